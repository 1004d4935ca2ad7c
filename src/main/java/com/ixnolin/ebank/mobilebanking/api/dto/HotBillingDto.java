/*
 * Holds one phone bill's titles, amount, currency, pay and bill ids, reference number, hot-bill
 * flag and request id, and moves them over the tagged binary wire. write and read first hand the
 * stream to GeneralDto, then handle this class's fields in one fixed order, so a field added to
 * one method must be added at the same place in the other. Null strings go out as empty strings,
 * so a read object holds "" where the sender had null.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Phone bill to pay by card: the reply to the bill request and to the payment. The fields follow
 * HotBillingPreviewsDto's order, then the request id; the bill date is the header's date.
 */
public class HotBillingDto extends GeneralDto {

    private String title;
    private String foreignTitle;
    /**
     * The amount is carried as text and never parsed here; whatever format the sender used comes
     * back unchanged.
     */
    private String amount;
    private String currency;
    private String payId;
    private String billId;
    private String referenceNumber;
    /**
     * A primitive, so it is always written; an unset flag goes out as false.
     */
    private boolean hotBill;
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
        // GeneralDto's part must come first, since read calls super.read before its own fields and
        // takes bytes strictly in order.
        super.write(out);
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", out);
        Serializer.serialize(amount != null ? amount : "", out);
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(payId != null ? payId : "", out);
        Serializer.serialize(billId != null ? billId : "", out);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", out);
        // One byte, 1 for true and 0 for false, as DataOutput writes booleans.
        out.writeBoolean(hotBill);
        // A null request id goes out as 0 and reads back as 0, never null.
        out.writeLong(requestId != null ? requestId : 0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // Seven tagged strings, then one boolean byte and an eight-byte long, exactly the writer's
        // order; reading them in another order would shift every later field.
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        amount = (String) Serializer.deserialize(in);
        currency = (String) Serializer.deserialize(in);
        payId = (String) Serializer.deserialize(in);
        billId = (String) Serializer.deserialize(in);
        referenceNumber = (String) Serializer.deserialize(in);
        hotBill = in.readBoolean();
        requestId = new Long(in.readLong());
    }

    @Override
    public short getSerialVersionId() {
        // Serializer writes this id right after the object tag, and the reader's finder maps it
        // back to this class before read is called.
        return 76;
    }

    @Override
    public String toString() {
        return "HotBillingDto{" +
                super.toString() +
                ", title='" + title + '\'' +
                ", foreignTitle='" + foreignTitle + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", payId='" + payId + '\'' +
                ", billId='" + billId + '\'' +
                ", referenceNumber='" + referenceNumber + '\'' +
                ", hotBill=" + hotBill +
                ", requestId=" + requestId +
                '}';
    }
}
