/*
 * Writes the ServiceConstraintDto part first, then seven payment fields, then one boolean and
 * three strings for the OTP challenge, and reads them back in the same order. The inherited OTP
 * fields sit after this class's own fields rather than next to the parent's. A new payment field
 * therefore goes before them, with read changed at the same spot.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Bill payment from a deposit. It has the fields of CardBillPaymentDto after the constraint
 * flags, and then, like TopUpByDepositDto, the OTP challenge fields, which the parent does not
 * write.
 */
public class DepositBillPaymentDto extends ServiceConstraintDto {

    private String type;
    private String title;
    private Double amount;
    private String currency;
    private Long requestId;
    private Date payTime;
    private String referenceNumber;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Parent fields come first, so super.read must likewise precede the rest of read.
        super.write(out);
        Serializer.serialize(type != null ? type : "", out);
        Serializer.serialize(title != null ? title : "", out);
        // A null amount or request id goes out as 0, and read turns that into a non-null 0.0 or 0.
        out.writeDouble(amount != null ? amount : 0);
        Serializer.serialize(currency != null ? currency : "", out);
        out.writeLong(requestId != null ? requestId : 0);
        // A null pay time is sent as 0 milliseconds, which read treats as no date.
        out.writeLong(payTime != null ? payTime.getTime() : 0);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", out);
        // The OTP block follows the reference number, and read takes it last, in this same order.
        out.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", out);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", out);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        type = (String) Serializer.deserialize(in);
        title = (String) Serializer.deserialize(in);
        // Reads eight bytes, to match writeDouble.
        amount = new Double(in.readDouble());
        currency = (String) Serializer.deserialize(in);
        requestId = new Long(in.readLong());
        // Only a positive time builds a Date, so 0 and negative values leave payTime as it was.
        long time = in.readLong();
        if (time > 0)
            payTime = new Date(time);
        referenceNumber = (String) Serializer.deserialize(in);
        // From here the inherited OTP fields are filled, in the order write sent them.
        otpChallengeConstraint = in.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(in);
        otpChallengeParam2 = (String) Serializer.deserialize(in);
        otpChallengeIdentifier = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Fixed id of this class in serialized form.
        return 62;
    }

    @Override
    public String toString() {
        // Each field goes on its own tab-indented line, and the parent's text comes last rather
        // than first as in CardBillPaymentDto.
        return "DepositBillPaymentDto{" +
                "\n\t type='" + type + '\'' +
                ",\n\t title='" + title + '\'' +
                ",\n\t amount='" + amount + '\'' +
                ",\n\t currency='" + currency + '\'' +
                ",\n\t requestId='" + requestId + '\'' +
                ",\n\t payTime='" + payTime + '\'' +
                ",\n\t referenceNumber='" + referenceNumber + '\'' +
                ",\n\t " + super.toString() + "}";
    }
}
