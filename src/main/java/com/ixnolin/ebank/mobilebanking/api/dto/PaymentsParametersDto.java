/*
 * Holds a GeneralDto header plus an array of PaymentParametersDto. write emits the superclass
 * part, then an int count, then each element with this object's length-of-element flag copied into
 * it. read reverses that order and builds each element from a fresh instance.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentsParametersDto extends GeneralDto {

    private PaymentParametersDto[] paymentParametersDto;

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Null arrays and empty arrays are both encoded as count 0.
        if ((paymentParametersDto != null) && (paymentParametersDto.length > 0)) {
            out.writeInt(paymentParametersDto.length);
            for (int i = 0; i < paymentParametersDto.length; ++i) {
                paymentParametersDto[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, paymentParametersDto[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeInt(0);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int len = in.readInt();
        // A zero or negative count skips the loop and leaves the field as it was, which is null on
        // a new instance.
        if (len > 0) {
            List<PaymentParametersDto> items = new ArrayList<PaymentParametersDto>();
            for (int i = 0; i < len; i++) {
                PaymentParametersDto item = new PaymentParametersDto();
                Serializer.readElementOfArray(in, item);
                items.add(item);
            }
            paymentParametersDto = items.toArray(new PaymentParametersDto[items.size()]);
        }
    }

    /**
     * The getter name is plural and the setter name is singular, but both use the same field.
     */
    public PaymentParametersDto[] getPaymentParametersDtos() {
        return paymentParametersDto;
    }

    public void setPaymentParametersDto(PaymentParametersDto[] paymentParametersDto) {
        this.paymentParametersDto = paymentParametersDto;
    }

    @Override
    public short getSerialVersionId() {
        return 58;
    }

    @Override
    public String toString() {
        return "PaymentsParametersDto{" +
                "PaymentParametersDto=" + (paymentParametersDto == null ? null : arrayToString(paymentParametersDto)) +
                '}';
    }

}
