/*
 * Describes a top-up paid from a deposit, with titles, reference, currency, amounts as strings, a
 * request id and tax, plus the inherited service constraint flags. write sends the parent chain's
 * data, then its own fields, then the four OTP challenge fields declared in ServiceConstraintDto,
 * and read consumes them in exactly that order. The parent's read and write skip those challenge
 * fields, so this class is where they reach the stream. toString lists its own fields and then
 * embeds ServiceConstraintDto's string.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TopUpByDepositDto extends ServiceConstraintDto {

    private String title;
    private String foreignTitle;
    private String referenceNumber;
    private String currency;
    /**
     * Amounts are kept as strings, so this class does no number formatting or parsing.
     */
    private String amount;
    private String appliedAmount;
    private Long requestId;
    private String taxAmount;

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

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAppliedAmount() {
        return appliedAmount;
    }

    public void setAppliedAmount(String appliedAmount) {
        this.appliedAmount = appliedAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        referenceNumber = (String) Serializer.deserialize(in);
        currency = (String) Serializer.deserialize(in);
        amount = (String) Serializer.deserialize(in);
        appliedAmount = (String) Serializer.deserialize(in);
        // requestId is always non-null after read; a null sent by write arrives as 0.
        requestId = new Long(in.readLong());
        taxAmount = (String) Serializer.deserialize(in);
        // The challenge fields come after taxAmount in the stream, so they are read here and not
        // in the parent, whose read runs before this class's fields.
        otpChallengeConstraint = in.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(in);
        otpChallengeParam2 = (String) Serializer.deserialize(in);
        otpChallengeIdentifier = (String) Serializer.deserialize(in);
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", out);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", out);
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(amount != null ? amount : "", out);
        Serializer.serialize(appliedAmount != null ? appliedAmount : "", out);
        out.writeLong(requestId != null ? requestId : 0);
        Serializer.serialize(taxAmount != null ? taxAmount : "", out);
        // The challenge flag, two params and identifier follow taxAmount; null params and
        // identifier are sent as empty strings, so the receiver cannot tell them apart from real
        // empty values.
        out.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", out);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", out);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", out);
    }

    @Override
    public String toString() {
        // The challenge values are printed by super.toString, which passes non-null ones through
        // LogProvider.fullMask; this class's own fields print unmasked.
        return "TopUpByDepositDto{" +
                "\n\t title='" + title + '\'' +
                ",\n\t foreignTitle='" + foreignTitle + '\'' +
                ",\n\t referenceNumber='" + referenceNumber + '\'' +
                ",\n\t currency='" + currency + '\'' +
                ",\n\t amount='" + amount + '\'' +
                ",\n\t taxAmount='" + taxAmount + '\'' +
                ",\n\t appliedAmount='" + appliedAmount + '\'' +
                ",\n\t requestId='" + requestId + '\'' +
                ",\n\t " + super.toString() + "}";
    }

    @Override
    public short getSerialVersionId() {
        // Constant id 110.
        return 110;
    }
}
