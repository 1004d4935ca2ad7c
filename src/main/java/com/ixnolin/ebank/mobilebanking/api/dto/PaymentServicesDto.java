/*
 * Combines a GeneralDto header with a top-level list of PaymentServiceDto groups. write emits the
 * superclass data first, then a long count and each group, and read mirrors that order to rebuild
 * the array. The class also exposes constants for a fixed root group with an order, id, localized
 * title and foreign title.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentServicesDto extends GeneralDto {

    public static final int TempRootServiceGroupOrder = 1;
    public static final String TempRootServiceGroupId = "13961396";
    public static final String TempRootServiceGroupTitle = "سرویس‌های پرداخت";
    public static final String TempRootServiceGroupForeignTitle = "Payment Services";
    private PaymentServiceDto[] paymentServices;

    @Override
    public short getSerialVersionId() {
        return 45;
    }

    public PaymentServiceDto[] getPaymentServices() {
        return paymentServices;
    }

    public void setPaymentServices(PaymentServiceDto[] paymentServices) {
        this.paymentServices = paymentServices;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        if ((paymentServices != null) && (paymentServices.length > 0)) {
            // The count is written as an 8-byte long here, while the nested arrays inside each
            // PaymentServiceDto use 4-byte ints, so both sides must agree on this width.
            out.writeLong(paymentServices.length);
            for (int i = 0; i < paymentServices.length; ++i) {
                paymentServices[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, paymentServices[i],
                        isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeLong(0);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        long count = in.readLong();
        // Rejects counts that cannot be an array size: for example, -1 or 2147483648 throws, while
        // 2147483647 passes and is cast to int unchanged.
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new IOException("Invalid array length: " + count);
        }
        int len = (int) count;
        // A count of 0 leaves paymentServices as it was, which is null on a new object.
        if (len != 0) {
            List<PaymentServiceDto> items = new ArrayList<PaymentServiceDto>();
            for (int i = 0; i < len; i++) {
                PaymentServiceDto item = new PaymentServiceDto();
                Serializer.readElementOfArray(in, item);
                items.add(item);
            }
            paymentServices = items.toArray(new PaymentServiceDto[items.size()]);
        }
    }

    @Override
    public String toString() {
        return "PaymentServicesDto{" +
                "paymentServices=" + (paymentServices == null ? null : arrayToString(paymentServices)) +
                '}';
    }
}
