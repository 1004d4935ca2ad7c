/*
 * Represents one transfer record and encodes it to, and decodes it from, a binary stream by
 * overriding the BaseDto write and read pair. write emits eleven values in a fixed order: strings
 * go through Serializer, and the flag, amount and date are written as primitives. read must
 * consume them in exactly the same order, so any field that is added, removed or moved means
 * changing both methods together. toString prints every value for logging.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class AchTransferDto extends BaseDto {
    private String serial;
    private String status;
    private boolean isTransferCancelable;
    private double amount;
    private String currency;
    private String sourceDeposit;
    private String destinationIban;
    private String destinationOwnerName;
    private Date registerDate;
    private String    note;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public boolean isTransferCancelable() {
        return isTransferCancelable;
    }

    public void setTransferCancelable(boolean isTransferCancelable) {
        this.isTransferCancelable = isTransferCancelable;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public String getDestinationIban() {
        return destinationIban;
    }

    public void setDestinationIban(String destinationIban) {
        this.destinationIban = destinationIban;
    }

    public String getDestinationOwnerName() {
        return destinationOwnerName;
    }

    public void setDestinationOwnerName(String destinationOwnerName) {
        this.destinationOwnerName = destinationOwnerName;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // A null string is written as an empty string, so Serializer.serialize never receives null
        // here and every field always takes its slot in the stream.
        Serializer.serialize(serial != null ? serial : "", out);
        Serializer.serialize(status != null ? status : "", out);
        out.writeBoolean(isTransferCancelable);
        out.writeDouble(amount);
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(sourceDeposit != null ? sourceDeposit : "", out);
        Serializer.serialize(destinationIban != null ? destinationIban : "", out);
        Serializer.serialize(destinationOwnerName != null ? destinationOwnerName : "", out);
        // The date travels as epoch milliseconds, with 0 standing for no date. A date exactly at
        // the epoch, new Date(0), is therefore written as 0 and cannot be told apart from null.
        out.writeLong(registerDate != null?registerDate.getTime():0);
        Serializer.serialize(note != null ? note : "", out);
        Serializer.serialize(payId != null ? payId : "", out);

    }

    @Override
    public void read(DataInputStream in) throws IOException {
        serial = (String) Serializer.deserialize(in);
        status = (String) Serializer.deserialize(in);
        // Each read mirrors a write one for one. A mismatch in order or type shifts every later
        // value.
        isTransferCancelable = in.readBoolean();
        amount = in.readDouble();
        currency = (String) Serializer.deserialize(in);
        sourceDeposit = (String) Serializer.deserialize(in);
        destinationIban = (String) Serializer.deserialize(in);
        destinationOwnerName = (String) Serializer.deserialize(in);
        long time = in.readLong();
        // A time of 0 leaves registerDate untouched rather than setting it to null. A freshly
        // built object keeps null, while a reused one keeps whatever date it already had.
        if (time != 0) {
            registerDate = new Date(time);
        }
        note = (String) Serializer.deserialize(in);
        payId = (String) Serializer.deserialize(in);

    }

    @Override
    public String toString() {
        // Unlike in AchApproveDto, no value here goes through LogProvider.fullMask. amount appears
        // in Java double form, for example 1500.0, and registerDate appears in Date.toString form.
        return "AchTransferDto{" +
                "serial='" + serial + '\'' +
                ", status='" + status + '\'' +
                ", isTransferCancelable='" + isTransferCancelable + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", sourceDeposit='" + sourceDeposit + '\'' +
                ", destinationIban='" + destinationIban + '\'' +
                ", destinationOwnerName='" + destinationOwnerName + '\'' +
                ", registerDate='" + registerDate + '\'' +
                ", note='" + note + '\'' +
                ", pay id='" + payId + '\'' +
                '}';
    }

    @Override
    public short getSerialVersionId() {
        return 69;
    }
    /**
     * Although payId is declared down here, it is part of the stream as its last value, after
     * note, in both write and read.
     */
    private String    payId;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

}
