/*
 * Holds one card transaction's user and request ids, destination deposit, amount, owner name,
 * reference number, payment-id flag and currency, and serializes them in a fixed order after the
 * GeneralDto part. A null boxed number is written as zero, and read always wraps what it reads in
 * a new boxed value. After a round trip, a null userId, requestId, amount or referenceNumber
 * therefore comes back as 0 or 0.0, never null. Null strings are written as empty strings, so the
 * reading side cannot tell null from "".
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CardTransactionDto extends GeneralDto {
    /**
     * User Identifier
     */
    private Long userId;
    /**
     * Request Identifier
     */
    private Long requestId;
    /**
     * Destination Deposit
     */
    private String destinationDeposit;
    /**
     * Money for transfer
     */
    private Double amount;
    /**
     * Card owner name(Series Name)
     */
    private String owner;
    /**
     * Reference number (tracking number)
     */
    private Long referenceNumber;
    /**
     * Payment Identifier has value or not
     */
    private boolean paymentIdRequired;
    /**
     * currency
     */
    private String currency;

    public Long getUserId() {
        return userId;
    }

    /**
     * set userId value
     *
     * @param userId userId
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRequestId() {
        return requestId;
    }

    /**
     * set requestId value
     *
     * @param requestId requestId
     */
    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getDestinationDeposit() {
        return destinationDeposit;
    }

    /**
     * set destinationDeposit value
     *
     * @param destinationDeposit destinationDeposit
     */
    public void setDestinationDeposit(String destinationDeposit) {
        this.destinationDeposit = destinationDeposit;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * set amount value
     *
     * @param amount   amount
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * set owner value
     *
     * @param owner owner
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Long getReferenceNumber() {
        return referenceNumber;
    }

    /**
     * set referenceNumber value
     *
     * @param referenceNumber referenceNumber
     */
    public void setReferenceNumber(Long referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public boolean isPaymentIdRequired() {
        return paymentIdRequired;
    }

    /**
     * set paymentIdRequired value
     *
     * @param paymentIdRequired paymentIdRequired
     */
    public void setPaymentIdRequired(boolean paymentIdRequired) {
        this.paymentIdRequired = paymentIdRequired;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * set currency value
     *
     * @param currency   currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order. paymentIdRequired appears under the label
        // paymentId, so searches in logged output must use that label.
        final StringBuffer sb = new StringBuffer();
        sb.append("CardTransactionDto");
        sb.append("{userId=").append(this.userId);
        sb.append(", requestId=").append(this.requestId);
        sb.append(", destinationDeposit='").append(this.destinationDeposit).append('\'');
        sb.append(", amount=").append(this.amount);
        sb.append(", owner='").append(this.owner).append('\'');
        sb.append(", referenceNumber=").append(this.referenceNumber);
        sb.append(", paymentId=").append(this.paymentIdRequired);
        sb.append(", currency=").append(this.currency);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        // Each Long takes eight bytes. For example, userId == null is sent as eight zero bytes,
        // exactly like a userId of 0.
        dataOutputStream.writeLong((userId != null ? userId.longValue() : 0L));
        dataOutputStream.writeLong((requestId != null ? requestId.longValue() : 0L));
        Serializer.serialize((destinationDeposit == null) ? "" : destinationDeposit, dataOutputStream);
        // amount goes out as an eight-byte double, with null mapped to 0.0.
        dataOutputStream.writeDouble((amount != null ? amount.doubleValue() : 0.0));
        Serializer.serialize((owner == null) ? "" : owner, dataOutputStream);
        dataOutputStream.writeLong(referenceNumber != null ? referenceNumber.longValue() : 0L);
        // paymentIdRequired is a primitive, so it needs no null check and is written as a single
        // byte.
        dataOutputStream.writeBoolean(paymentIdRequired);
        Serializer.serialize((currency == null) ? "" : currency, dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        // The value read is wrapped unconditionally, so a sender's null userId arrives here as
        // Long 0.
        userId = new Long(dataInputStream.readLong());
        requestId = new Long(dataInputStream.readLong());
        destinationDeposit = (String) Serializer.deserialize(dataInputStream);
        amount = new Double(dataInputStream.readDouble());
        owner = (String) Serializer.deserialize(dataInputStream);
        referenceNumber = new Long(dataInputStream.readLong());
        // The boolean sits between referenceNumber and currency in write, so it must be read at
        // exactly this point for currency to line up.
        paymentIdRequired = dataInputStream.readBoolean();
        currency = (String) Serializer.deserialize(dataInputStream);
    }

    /**
     * getSerialVersionId method
     *
     * @return short
     */
    @Override
    public short getSerialVersionId() {
        // This class reports 12. The other dtos in this package report 9, 11, 98, 99 and 100.
        return 12;
    }
}
