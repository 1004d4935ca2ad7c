/*
 * Extends GeneralDto, writing its header first and then the payment fields: type, title, amount,
 * currency, request id, pay time and reference number. Numbers and the date use DataOutputStream
 * primitives directly, while strings go through Serializer. Because read consumes exactly what
 * write produced, in the same order, the two methods must change together.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Bill payment by card: the reply to the payment command and to its confirmation, and the
 * payment written inline, header included, inside BatchBillPaymentResultDto.
 */
public class CardBillPaymentDto extends GeneralDto {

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

    /**
     * A null amount or request id goes out as 0 and reads back as 0, never null; a null pay time
     * goes out as 0 and reads back as null.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // The parent's fields come first on the stream, so super.read must likewise run before any
        // field here is read.
        super.write(out);
        Serializer.serialize(type != null ? type : "", out);
        Serializer.serialize(title != null ? title : "", out);
        // Sent as eight bytes of IEEE 754 double, so an amount such as 1250000.0 goes out as is,
        // with no rounding.
        out.writeDouble(amount != null ? amount : 0);
        Serializer.serialize(currency != null ? currency : "", out);
        out.writeLong(requestId != null ? requestId : 0);
        // The pay time travels as milliseconds since the epoch, for example 1000 for one second
        // after it.
        out.writeLong(payTime != null ? payTime.getTime() : 0);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        type = (String) Serializer.deserialize(in);
        title = (String) Serializer.deserialize(in);
        // Reads eight bytes, matching writeDouble; reading another width here would misalign every
        // later field.
        amount = new Double(in.readDouble());
        currency = (String) Serializer.deserialize(in);
        requestId = new Long(in.readLong());
        long time = in.readLong();
        // Only a positive time makes a Date; 0, the null marker, and any negative time leave
        // payTime as it was, which is null on a fresh object.
        if (time > 0)
            payTime = new Date(time);
        referenceNumber = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Fixed id of this class in serialized form.
        return 7;
    }

    @Override
    public String toString() {
        // super.toString comes right after the class name, so the header's text appears before the
        // payment fields.
        return "CardBillPaymentDto{" +
                super.toString() +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", amount=" + amount +
                ", currency='" + currency + '\'' +
                ", requestId=" + requestId +
                ", payTime=" + payTime +
                ", referenceNumber='" + referenceNumber + '\'' +
                '}';
    }
}
