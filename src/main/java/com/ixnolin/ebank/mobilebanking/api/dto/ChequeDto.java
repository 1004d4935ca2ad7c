/*
 * Moves one cheque over a data stream: number, amount, currency, status, status-change date, type,
 * register date and pay id, in that order. Strings go through Serializer, with null written as an
 * empty string, the amount goes as a raw double and both dates as raw longs of epoch milliseconds.
 * read takes the values in exactly the order write puts them.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * One cheque of the last-cheques list. The type "T" marks an incoming cheque; a null type is
 * written as "", so it is never null after a read.
 */
public class ChequeDto extends BaseDto {

    private String number;
    private Double amount;
    private String currency;
    private String status;
    private Date changeStatusDate;
    private String type;
    private Date registerDate;
    private String payId;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getChangeStatusDate() {
        return changeStatusDate;
    }

    public void setChangeStatusDate(Date changeStatusDate) {
        this.changeStatusDate = changeStatusDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The order here is the stream format that read depends on, so reorder both methods or
        // neither.
        Serializer.serialize(number != null ? number : "", out);
        // A null amount goes out as 0.0 and reads back as a non-null 0.0.
        out.writeDouble(amount != null ? amount : 0);
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(status != null ? status : "", out);
        // A null date goes out as 0, and read treats 0 as no date.
        out.writeLong(changeStatusDate != null ? changeStatusDate.getTime() : 0);
        Serializer.serialize(type != null ? type : "", out);
        out.writeLong(registerDate != null ? registerDate.getTime() : 0);
        Serializer.serialize(payId != null ? payId : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        number = (String) Serializer.deserialize(in);
        amount = new Double(in.readDouble());
        currency = (String) Serializer.deserialize(in);
        status = (String) Serializer.deserialize(in);
        // One local holds each date's raw value in turn; only a positive value becomes a Date, so
        // a date at or before the epoch is not restored and the field keeps its earlier value,
        // which is null on a fresh object.
        long time = in.readLong();
        if (time > 0)
            changeStatusDate = new Date(time);
        type = (String) Serializer.deserialize(in);
        // Reuses time for the register date, which sits after type on the stream.
        time = in.readLong();
        if (time > 0)
            registerDate = new Date(time);
        payId = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Fixed id of this class in serialized form.
        return 53;
    }

    @Override
    public String toString() {
        // Dates print through Date.toString, so they show in the default time zone.
        return "ChequeDto{" +
                "number='" + number + '\'' +
                ", amount=" + amount +
                ", currency='" + currency + '\'' +
                ", status='" + status + '\'' +
                ", changeStatusDate=" + changeStatusDate +
                ", type='" + type + '\'' +
                ", registerDate=" + registerDate +
                ", payId='" + payId + '\'' +
                '}';
    }
}
