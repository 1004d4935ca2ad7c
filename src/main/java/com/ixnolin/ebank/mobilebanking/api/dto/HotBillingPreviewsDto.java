/*
 * Describes one bill preview: titles, amount, currency, payment and bill ids, a reference number
 * and a hot-bill flag. It is serialized as seven strings followed by one boolean. read and write
 * list the fields in the same order, and that order is the whole wire format, since nothing names
 * the fields on the stream. HotBillingPreviewsResponseDto uses it as the element type of its list.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HotBillingPreviewsDto extends BaseDto {

    private String title;
    private String foreignTitle;
    /**
     * The amount is kept as text, so this class does no numeric parsing or rounding.
     */
    private String amount;
    private String currency;
    private String payId;
    private String billId;
    private String referenceNumber;
    /**
     * A primitive flag, written directly with no null case and false by default.
     */
    private boolean hotBill;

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


    /**
     * Mirrors write, so any change to the field order must be made in both methods. super.read is
     * not called, matching write.
     */
    @Override
    public void read(DataInputStream in) throws IOException {
        // Each cast expects deserialize to return a String. Another type would raise
        // ClassCastException.
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        amount = (String) Serializer.deserialize(in);
        currency = (String) Serializer.deserialize(in);
        payId = (String) Serializer.deserialize(in);
        billId = (String) Serializer.deserialize(in);
        referenceNumber = (String) Serializer.deserialize(in);
        hotBill = in.readBoolean();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Null strings are replaced by empty strings so every slot is filled on the wire.
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", out);
        Serializer.serialize(amount != null ? amount : "", out);
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(payId != null ? payId : "", out);
        Serializer.serialize(billId != null ? billId : "", out);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", out);
        out.writeBoolean(hotBill);
    }

    @Override
    public String toString() {
        // The label printed is HotBillingDto, not this class's name.
        return "HotBillingDto{" + "\n" +
                "   Title='" + title + '\'' +
                "\n," +
                "  ForeignTitle='" + foreignTitle + '\'' +
                "\n" +
                "   Amount='" + amount + '\'' +
                "\n" +
                "   Currency='" + currency + '\'' +
                "\n," +
                "  PayId='" + payId + '\'' +
                "\n," +
                "  BillId='" + billId + '\'' +
                "\n," +
                "  ReferenceNumber='" + referenceNumber + '\'' +
                "\n," +
                "  IsHotBill='" + hotBill + '\'' + ",}";
    }

    @Override
    public short getSerialVersionId() {
        // Numeric type identifier, different from the values returned by the other DTOs shown.
        return 112;
    }
}
