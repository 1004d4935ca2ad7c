/*
 * Holds loan-payment data (document, loan number, price, request id, pan, owner, pay-id flag,
 * currency) and moves it over a binary stream. write lets the superclass emit its own fields
 * first, then writes this class's fields in a fixed order, with nulls replaced by "" or 0. It ends
 * with the inherited OTP challenge fields. read calls super.read and then assigns fields in that
 * same order. The inherited isWritingTheLengthOfArrayElement setting decides whether the pay-id
 * flag and currency are emitted.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PayLoanDto extends ServiceConstraintDto {
    private String documentTitle;
    private String documentNumber;
    private String loanNumber;
    /**
     * Boxed, so it can be null, but write sends null as 0.0 and read always stores a non-null
     * value.
     */
    private Double price;
    private Long requestId;
    private String pan;
    private String loanOwner;
    /**
     * Stays null until setPayIdRequired or read assigns it; write treats null as false.
     */
    private Boolean isPayIdRequired;
    private String currency;

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPan() {
        return pan;
    }

    public void setLoanOwner(String loanOwner) {
        this.loanOwner = loanOwner;
    }

    public String getLoanOwner() {
        return loanOwner;
    }

    public Boolean isPayIdRequired() {
        return isPayIdRequired;
    }

    /**
     * The parameter is a primitive, so this setter never stores null; the ternary maps it to the
     * shared Boolean constants.
     */
    public void setPayIdRequired(boolean payIdRequired) {
        isPayIdRequired = payIdRequired ? Boolean.TRUE : Boolean.FALSE;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Puts one field per tab-indented line and appends super.toString() before the closing brace,
     * so inherited fields are printed too.
     */
    @Override
    public String toString() {
        // The pan goes through LogProvider.maskPan, so the value printed is the helper's result
        // rather than the pan as stored. The other fields print as stored, and a null prints as
        // null.
        return new StringBuffer("PayLoanDto{").append("\n\t documentTitle='").append(documentTitle).append('\'').append(",\n\t documentNumber='").append(documentNumber).append('\'').append(",\n\t loanNumber='").append(loanNumber).append('\'').append(",\n\t price='").append(price).append('\'').append(",\n\t requestId='").append(requestId).append('\'').append(",\n\t pan='").append(LogProvider.maskPan(pan)).append('\'').append(",\n\t loanOwner='").append(loanOwner).append('\'').append(",\n\t isPayIdRequired='").append(isPayIdRequired).append('\'').append(",\n\t currency='").append(currency).append('\'').append(",\n\t ").append(super.toString()).append('}').toString();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Superclass fields come first on the stream, so read has to call super.read before it
        // reads anything of its own.
        super.write(dos);
        // Null strings go out as "" so the serializer always gets a string; document number is
        // written before document title, and read takes them in that order.
        Serializer.serialize((documentNumber != null) ? documentNumber : "", dos);
        Serializer.serialize((documentTitle != null) ? documentTitle : "", dos);
        Serializer.serialize((loanNumber != null) ? loanNumber : "", dos);
        // A null price or requestId is written as 0, so after a round trip the field reads back as
        // 0 rather than null.
        dos.writeDouble((price != null) ? price : 0);
        dos.writeLong((requestId != null) ? requestId : 0);
        Serializer.serialize((pan != null) ? pan : "", dos);
        Serializer.serialize((loanOwner != null) ? loanOwner : "", dos);

        // The pay-id flag and currency are emitted only when the inherited array-length flag is
        // on.
        if (isWritingTheLengthOfArrayElement()) {
            dos.writeBoolean((isPayIdRequired != null) && (isPayIdRequired.booleanValue()));
            Serializer.serialize((currency != null) ? currency : "", dos);
        }
        // These OTP challenge fields are inherited and are written after this class's own fields
        // whatever the flag says.
        dos.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", dos);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", dos);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", dos);
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        super.read(dis);
        documentNumber = (String) Serializer.deserialize(dis);
        documentTitle = (String) Serializer.deserialize(dis);
        loanNumber = (String) Serializer.deserialize(dis);
        // Always boxes the primitive that was read, so price and requestId are non-null after
        // read.
        price = new Double(dis.readDouble());
        requestId = new Long(dis.readLong());
        pan = (String) Serializer.deserialize(dis);
        loanOwner = (String) Serializer.deserialize(dis);
        isPayIdRequired = dis.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        currency = (String) Serializer.deserialize(dis);
        otpChallengeConstraint = dis.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(dis);
        otpChallengeParam2 = (String) Serializer.deserialize(dis);
        otpChallengeIdentifier = (String) Serializer.deserialize(dis);
    }

    @Override
    public short getSerialVersionId() {
        return 32;
    }
}
