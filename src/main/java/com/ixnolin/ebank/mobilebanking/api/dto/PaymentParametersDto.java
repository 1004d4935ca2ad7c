/*
 * Wraps an array of payment parameters together with a reference number, titles, amount and
 * currency, and moves them over a binary stream after the superclass's fields. write emits an int
 * count, then each element through Serializer.writeElementOfArray, then five strings with nulls
 * replaced by "". read follows the same order. Before each element is written, it receives this
 * DTO's array-length flag, so nested elements are written in the same mode as their container.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentParametersDto extends GeneralDto {
    private PaymentParameterDto[] paymentParameters;
    private String referenceNum;
    private String paymentTitle;
    private String paymentForeignTitle;
    /**
     * Carried as text; write sends a null amount as "" rather than as a number.
     */
    private String amount;
    private String currency;

    @Override
    public void write(DataOutputStream dos) throws IOException {
        super.write(dos);
        // Null and empty arrays both go out as a count of 0 and cannot be told apart on read.
        if ((paymentParameters != null) && (paymentParameters.length > 0)) {
            dos.writeInt(paymentParameters.length);
            for (int i = 0; i < paymentParameters.length; i++) {
                // Copies this DTO's flag into the element before writing, so the element's nested
                // fields follow the same layout; the same flag also goes to writeElementOfArray.
                paymentParameters[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dos, paymentParameters[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            dos.writeInt(0);
        }
        Serializer.serialize((referenceNum != null) ? referenceNum : "", dos);
        Serializer.serialize(paymentTitle != null ? paymentTitle : "", dos);
        Serializer.serialize(paymentForeignTitle != null ? paymentForeignTitle : "", dos);
        Serializer.serialize(amount != null ? amount : "", dos);
        Serializer.serialize(currency != null ? currency : "", dos);
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        super.read(dis);
        int count = dis.readInt();
        // A count of zero or less builds nothing and leaves paymentParameters as it was, which is
        // null on a fresh instance.
        if (count > 0) {
            List<PaymentParameterDto> parameters = new ArrayList<PaymentParameterDto>();
            for (int i = 0; i < count; i++) {
                PaymentParameterDto parameter = new PaymentParameterDto();
                // Serializer.readElementOfArray fills each new element in place from the stream.
                Serializer.readElementOfArray(dis, parameter);
                parameters.add(parameter);
            }
            paymentParameters = parameters.toArray(new PaymentParameterDto[parameters.size()]);
        }
        // The five strings follow the array, in the order write emitted them.
        referenceNum = (String) Serializer.deserialize(dis);
        paymentTitle = (String) Serializer.deserialize(dis);
        paymentForeignTitle = (String) Serializer.deserialize(dis);
        amount = (String) Serializer.deserialize(dis);
        currency = (String) Serializer.deserialize(dis);
    }

    public PaymentParameterDto[] getPaymentParameters() {
        return paymentParameters;
    }

    public void setPaymentParameters(PaymentParameterDto[] paymentParameters) {
        this.paymentParameters = paymentParameters;
    }

    @Override
    public short getSerialVersionId() {
        return 51;
    }

    public void setReferenceNum(String referenceNum) {
        this.referenceNum = referenceNum;
    }

    public String getReferenceNum() {
        return referenceNum;
    }
    public String getPaymentTitle() {
        return paymentTitle;
    }

    public void setPaymentTitle(String paymentTitle) {
        this.paymentTitle = paymentTitle;
    }

    public String getPaymentForeignTitle() {
        return paymentForeignTitle;
    }

    public void setPaymentForeignTitle(String paymentForeignTitle) {
        this.paymentForeignTitle = paymentForeignTitle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Prints only referenceNum (NOT available when null), the parameters and currency (empty
        // when null); titles and amount are left out.
        return "PaymentParametersDto{" +
                "referenceNum=" + (referenceNum != null ? referenceNum : "NOT available") +
                "paymentParameters=" + (paymentParameters == null ? null : GeneralDto.arrayToString(paymentParameters)) +
                "currency=" + (currency != null ? currency : "") +
                '}';
    }


}
