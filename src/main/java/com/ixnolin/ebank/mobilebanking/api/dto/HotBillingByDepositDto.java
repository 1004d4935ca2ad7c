/*
 * Writes the ServiceConstraintDto part, then the bill's seven strings, a hot-bill flag and a
 * request id, then the inherited OTP flag and three OTP strings, and reads them back in that
 * order. Unlike the deposit bill payment, the amount here is text rather than a double, so it
 * reaches the stream exactly as set. A new field must go at the same spot in write and read.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Phone bill to pay from a deposit. It has the fields of HotBillingDto after the constraint
 * flags, then the OTP challenge fields, which the parent does not write.
 */
public class HotBillingByDepositDto extends ServiceConstraintDto {

    private String title;
    private String foreignTitle;
    /**
     * Held as a string, so any formatting in it travels unchanged; it must be parsed before any
     * arithmetic.
     */
    private String amount;
    private String currency;
    private String payId;
    private String billId;
    private String referenceNumber;
    /**
     * A primitive, so it is false when never set or read.
     */
    private boolean hotBill;
    /**
     * Boxed, but write sends 0 when it is null and read always boxes the long it finds, so it is
     * never null after a read.
     */
    private Long requestId;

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

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public boolean isHotBill() {
        return hotBill;
    }

    public void setHotBill(boolean hotBill) {
        this.hotBill = hotBill;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Parent fields lead the stream, and read calls super.read first to match.
        super.write(out);
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", out);
        // Null strings become empty ones, so each of the seven string slots is always filled.
        Serializer.serialize(amount != null ? amount : "", out);
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(payId != null ? payId : "", out);
        Serializer.serialize(billId != null ? billId : "", out);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", out);
        // One byte for the flag, then eight for the request id.
        out.writeBoolean(hotBill);
        out.writeLong(requestId != null ? requestId : 0);
        // The OTP fields come after this class's own, so read takes them last.
        out.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", out);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", out);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        amount = (String) Serializer.deserialize(in);
        currency = (String) Serializer.deserialize(in);
        payId = (String) Serializer.deserialize(in);
        billId = (String) Serializer.deserialize(in);
        referenceNumber = (String) Serializer.deserialize(in);
        hotBill = in.readBoolean();
        // new Long boxes the value, so a sent 0 reads back as 0L rather than null.
        requestId = new Long(in.readLong());
        // Fills the inherited OTP fields in the order write sent them.
        otpChallengeConstraint = in.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(in);
        otpChallengeParam2 = (String) Serializer.deserialize(in);
        otpChallengeIdentifier = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Fixed id of this class in serialized form.
        return 111;
    }

    @Override
    public String toString() {
        // Same tab-indented layout as the deposit bill payment, with hotBill and requestId quoted
        // like strings and the parent's text last.
        return "HotBillingByDepositDto{" +
                "\n\t title='" + title + '\'' +
                ",\n\t foreignTitle='" + foreignTitle + '\'' +
                ",\n\t amount='" + amount + '\'' +
                ",\n\t currency='" + currency + '\'' +
                ",\n\t payId='" + payId + '\'' +
                ",\n\t billId='" + billId + '\'' +
                ",\n\t referenceNumber='" + referenceNumber + '\'' +
                ",\n\t hotBill='" + hotBill + '\'' +
                ",\n\t requestId='" + requestId + '\'' +
                ",\n\t " + super.toString() + "}";
    }
}
