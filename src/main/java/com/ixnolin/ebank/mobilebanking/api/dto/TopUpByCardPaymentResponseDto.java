/*
 * Describes a finished top-up paid by card, with operator, reference number, amounts, currency and
 * pay date, serialized after the parent's fields. write replaces null strings with empty strings
 * and null numbers or dates with 0, so the reader sees 0.0 rather than null for an amount that was
 * never set. read mirrors write field by field. Currency travels after the three amounts rather
 * than in declaration order, and both methods must keep that sequence.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class TopUpByCardPaymentResponseDto extends GeneralDto {

    private String operatorId;
    private String operatorTitle;
    private String operatorForeignTitle;
    private String referenceNumber;
    /**
     * The amounts are boxed Doubles and can be unset here, but after a stream round trip they are
     * never null.
     */
    private Double amount;
    private Double taxAmount;
    private String currency;
    private Double appliedAmount;
    private Date payDate;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorTitle() {
        return operatorTitle;
    }

    public void setOperatorTitle(String operatorTitle) {
        this.operatorTitle = operatorTitle;
    }

    public String getOperatorForeignTitle() {
        return operatorForeignTitle;
    }

    public void setOperatorForeignTitle(String operatorForeignTitle) {
        this.operatorForeignTitle = operatorForeignTitle;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getAppliedAmount() {
        return appliedAmount;
    }

    public void setAppliedAmount(Double appliedAmount) {
        this.appliedAmount = appliedAmount;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        Serializer.serialize((operatorId != null) ? operatorId : "", out);
        Serializer.serialize((operatorTitle != null) ? operatorTitle : "", out);
        Serializer.serialize((operatorForeignTitle != null) ? operatorForeignTitle : "", out);
        Serializer.serialize((referenceNumber != null) ? referenceNumber : "", out);
        // The Double is unboxed only in the non-null branch, so a null amount writes 0.0.
        out.writeDouble((amount != null) ? amount : 0);
        out.writeDouble((taxAmount != null) ? taxAmount : 0);
        out.writeDouble((appliedAmount != null) ? appliedAmount : 0);
        Serializer.serialize((currency != null) ? currency : "", out);
        // The pay date goes as epoch milliseconds, with null sent as 0.
        out.writeLong((payDate != null) ? payDate.getTime() : 0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        operatorId = (String) Serializer.deserialize(in);
        operatorTitle = (String) Serializer.deserialize(in);
        operatorForeignTitle = (String) Serializer.deserialize(in);
        referenceNumber = (String) Serializer.deserialize(in);
        // Each read creates a new Double, so amount, taxAmount and appliedAmount are non-null
        // after read even if the sender left them unset.
        amount = new Double(in.readDouble());
        taxAmount = new Double(in.readDouble());
        appliedAmount = new Double(in.readDouble());
        currency = (String) Serializer.deserialize(in);
        long longPayDate = in.readLong();
        // Only positive values set payDate; 0 or a negative time leaves the field untouched, so
        // -5000, a time before the epoch, would be dropped.
        if (longPayDate > 0) {
            payDate = new Date(longPayDate);
        }
    }

    @Override
    public short getSerialVersionId() {
        // Constant id 120.
        return 120;
    }

    @Override
    public String toString() {
        // Prints every field unmasked and leaves out the parent's toString.
        return "TopUpByCardPaymentResponseDto{" +
                "operatorId='" + operatorId + '\'' +
                ", operatorTitle='" + operatorTitle + '\'' +
                ", operatorForeignTitle='" + operatorForeignTitle + '\'' +
                ", referenceNumber='" + referenceNumber + '\'' +
                ", amount=" + amount +
                ", taxAmount=" + taxAmount +
                ", currency='" + currency + '\'' +
                ", appliedAmount=" + appliedAmount +
                ", payDate=" + payDate +
                '}';
    }
}
