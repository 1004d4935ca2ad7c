/*
 * Carries the same top-up fields as TopUpByDepositDto but builds on GeneralDto and has no
 * constraint flags or OTP challenge data. write sends the parent's data, then six strings, then
 * the request id as a long, then the tax amount as a string, and read must follow that exact
 * sequence. Nulls become empty strings or 0 on write, so after a round trip requestId is never
 * null.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TopupDto extends GeneralDto{

    private String title;
    private String foreignTitle;
    private String referenceNumber;
    private String currency;
    private String amount;
    private String appliedAmount;
    /**
     * Boxed so it can be unset before sending; read always fills it.
     */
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

        this.title = (String) Serializer.deserialize(in);
        this.foreignTitle = (String) Serializer.deserialize(in);
        this.referenceNumber = (String) Serializer.deserialize(in);
        this.currency = (String) Serializer.deserialize(in);
        this.amount = (String) Serializer.deserialize(in);
        this.appliedAmount = (String) Serializer.deserialize(in);
        // Sits between appliedAmount and taxAmount in the stream, matching write; moving it in
        // only one of the two methods would shift every later field.
        this.requestId = new Long(in.readLong());
        this.taxAmount = (String) Serializer.deserialize(in);

    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Nulls are replaced before serialize is called, so Serializer never receives null from
        // this method.
        Serializer.serialize((this.title != null) ? this.title : "",out);
        Serializer.serialize((this.foreignTitle != null) ? this.foreignTitle : "",out);
        Serializer.serialize((this.referenceNumber != null) ? this.referenceNumber : "",out);
        Serializer.serialize((this.currency != null) ? this.currency : "",out);
        Serializer.serialize((this.amount != null) ? this.amount : "",out);
        Serializer.serialize((this.appliedAmount != null) ? this.appliedAmount : "",out);
        // A null requestId is written as 0; a non-null one is unboxed.
        out.writeLong((this.requestId != null) ? this.requestId : 0);
        Serializer.serialize((this.taxAmount != null) ? this.taxAmount : "",out);
    }

    @Override
    public String toString() {
        // Prints title through appliedAmount only; requestId, taxAmount and the parent's state are
        // not included.
        return "TopupDto{" +
        "\n  title='" + title + '\''+
                "\n,  foreignTitle='" + foreignTitle + '\''+
                "\n,  referenceNumber='" + referenceNumber + '\''+
                "\n,  currency='" + currency + '\''+
                "\n,  amount='" + amount + '\''+
                "\n,  appliedAmount='" + appliedAmount + '\''+                
        "," +"}";
    }

	public short getSerialVersionId() {
		return 74;
	}

}
