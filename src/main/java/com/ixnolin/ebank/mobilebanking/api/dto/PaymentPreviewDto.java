/*
 * Holds titles, an amount, a parameter array, OTP, second-password and ticket constraint flags, a
 * currency and OTP challenge data, and moves them over a binary stream after the superclass's
 * fields. write emits the titles and amount, then an int count and each parameter through
 * Serializer.writeElementOfArray. Only when the inherited array-length flag is set does it go on
 * to the three constraint flags, the currency and the challenge fields. read assigns the fields in
 * that order. toString masks the challenge values for logging.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentPreviewDto extends GeneralDto {
    private String title;
    private String foreignTitle;
    private PaymentParameterDto[] inputParameters;
    /**
     * Boxed; write sends null as 0.0 and read always stores a non-null value.
     */
    private Double amount;
    /**
     * All three constraint flags default to false and are written only when the array-length flag
     * is set.
     */
    private boolean otpConstraint = false;
    private boolean secondPasswordConstraint = false;
    private boolean ticketConstraint = false;
    private String currency;
    /**
     * Declared here rather than inherited. These four challenge fields are written last, and only
     * when the array-length flag is set.
     */
    private boolean otpChallengeConstraint;
    private String otpChallengeParam1;
    private String otpChallengeParam2;
    private String otpChallengeIdentifier;


    @Override
    public void write(DataOutputStream dos) throws IOException {
        super.write(dos);
        Serializer.serialize(title != null ? title : "", dos);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", dos);
        // Amount sits between the titles and the parameter count, and read has to keep this order.
        dos.writeDouble((amount != null) ? amount : 0);
        // Null and empty parameter arrays both go out as a count of 0.
        if ((inputParameters != null) && (inputParameters.length > 0)) {
            dos.writeInt(inputParameters.length);
            for (int i = 0; i < inputParameters.length; i++) {
                // Passes this DTO's flag to each element before writing it, so elements use the
                // same layout as their container.
                inputParameters[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dos, inputParameters[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            dos.writeInt(0);
        }
        // Everything in this block is emitted only when the flag is set.
        if (isWritingTheLengthOfArrayElement()) {
            dos.writeBoolean(otpConstraint);
            dos.writeBoolean(secondPasswordConstraint);
            dos.writeBoolean(ticketConstraint);
            Serializer.serialize((currency != null) ? currency : "", dos);

            // Challenge fields come after currency; nulls become "" so the serializer always gets
            // a string.
            dos.writeBoolean(otpChallengeConstraint);
            Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", dos);
            Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", dos);
            Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", dos);
        }


    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        super.read(dis);
        title = (String) Serializer.deserialize(dis);
        foreignTitle = (String) Serializer.deserialize(dis);
        amount = new Double(dis.readDouble());
        int count = dis.readInt();
        // A count of zero or less leaves inputParameters unchanged, which is null on a fresh
        // instance.
        if (count > 0) {
            List<PaymentParameterDto> parameters = new ArrayList<PaymentParameterDto>();
            for (int i = 0; i < count; i++) {
                PaymentParameterDto parameter = new PaymentParameterDto();
                Serializer.readElementOfArray(dis, parameter);
                parameters.add(parameter);
            }
            inputParameters = parameters.toArray(new PaymentParameterDto[parameters.size()]);
        }
        // Constraint flags are read in the order OTP, second password, ticket, the same order
        // write uses.
        otpConstraint = dis.readBoolean();
        secondPasswordConstraint = dis.readBoolean();
        ticketConstraint = dis.readBoolean();
        currency = (String) Serializer.deserialize(dis);
        otpChallengeConstraint = dis.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(dis);
        otpChallengeParam2 = (String) Serializer.deserialize(dis);
        otpChallengeIdentifier = (String) Serializer.deserialize(dis);
    }

    public short getSerialVersionId() {
        return 52;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForeignTitle() {
        return foreignTitle;
    }

    public void setForeignTitle(String foreignTitle) {
        this.foreignTitle = foreignTitle;
    }

    public PaymentParameterDto[] getInputParameters() {
        return inputParameters;
    }

    public void setInputParameters(PaymentParameterDto[] inputParameters) {
        this.inputParameters = inputParameters;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public boolean isOtpConstraint() {
        return otpConstraint;
    }

    public void setOtpConstraint(boolean otpConstraint) {
        this.otpConstraint = otpConstraint;
    }

    public boolean isSecondPasswordConstraint() {
        return secondPasswordConstraint;
    }

    public void setSecondPasswordConstraint(boolean secondPasswordConstraint) {
        this.secondPasswordConstraint = secondPasswordConstraint;
    }

    public boolean isTicketConstraint() {
        return ticketConstraint;
    }

    public void setTicketConstraint(boolean ticketConstraint) {
        this.ticketConstraint = ticketConstraint;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isOtpChallengeConstraint() {
        return otpChallengeConstraint;
    }

    public void setOtpChallengeConstraint(boolean otpChallengeConstraint) {
        this.otpChallengeConstraint = otpChallengeConstraint;
    }

    public String getOtpChallengeParam1() {
        return otpChallengeParam1;
    }

    public void setOtpChallengeParam1(String otpChallengeParam1) {
        this.otpChallengeParam1 = otpChallengeParam1;
    }

    public String getOtpChallengeParam2() {
        return otpChallengeParam2;
    }

    public void setOtpChallengeParam2(String otpChallengeParam2) {
        this.otpChallengeParam2 = otpChallengeParam2;
    }

    public String getOtpChallengeIdentifier() {
        return otpChallengeIdentifier;
    }

    public void setOtpChallengeIdentifier(String otpChallengeIdentifier) {
        this.otpChallengeIdentifier = otpChallengeIdentifier;
    }

    @Override
    public String toString() {
        // Non-null challenge values go through LogProvider.fullMask, and null prints as null. The
        // other fields print as stored, with the parameter array rendered by
        // GeneralDto.arrayToString.
        return "PaymentPreviewDto{" +
                "title='" + title + '\'' +
                ", foreignTitle='" + foreignTitle + '\'' +
                ", inputParameters=" + (inputParameters == null ? null : GeneralDto.arrayToString(inputParameters)) +
                ", amount=" + amount +
                ", otpConstraint=" + otpConstraint +
                ", secondPasswordConstraint=" + secondPasswordConstraint +
                ", ticketConstraint=" + ticketConstraint +
                ", currency=" + currency +
                ",\n\t otpChallengeConstraint='" + otpChallengeConstraint + '\'' +
                ",\n\t otpChallengeParam1='" + ((otpChallengeParam1 == null) ? null : LogProvider.fullMask(otpChallengeParam1)) + '\'' +
                ",\n\t otpChallengeParam2='" + ((otpChallengeParam2 == null) ? null : LogProvider.fullMask(otpChallengeParam2)) + '\'' +
                ",\n\t otpChallengeIdentifier='" + ((otpChallengeIdentifier == null) ? null : LogProvider.fullMask(otpChallengeIdentifier)) + '\'' +
                '}';
    }


}
