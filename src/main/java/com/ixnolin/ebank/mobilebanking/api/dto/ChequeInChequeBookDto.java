/*
 * Holds one cheque within a cheque book (identifiers, status, balance and currency as text, two
 * dates, a block reason and a blockable flag) and encodes it as a binary record. String fields go
 * through Serializer.serialize and deserialize, dates go out as raw millisecond longs, and the
 * flag as one boolean. write and read must keep the same order: number, status,
 * passDocumentNumber, description, balance, currency, changeStatusDate, registeredCheckDate,
 * blockReason, then blockable.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class ChequeInChequeBookDto extends BaseDto{
    private String number;
    private String status;
    private String passDocumentNumber;
    private String description;
    /**
     * Held as text, not as a number, and carried through the same string path as the other String
     * fields.
     */
    private String balance;
    private String currency;
    private Date changeStatusDate;
    private Date registeredCheckDate;
    private String blockReason;
    private boolean blockable;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPassDocumentNumber() {
        return passDocumentNumber;
    }

    public void setPassDocumentNumber(String passDocumentNumber) {
        this.passDocumentNumber = passDocumentNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Date getChangeStatusDate() {
        return changeStatusDate;
    }

    public void setChangeStatusDate(Date changeStatusDate) {
        this.changeStatusDate = changeStatusDate;
    }

    public Date getRegisteredCheckDate() {
        return registeredCheckDate;
    }

    public void setRegisteredCheckDate(Date registeredCheckDate) {
        this.registeredCheckDate = registeredCheckDate;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }


    public boolean isBlockable() {
        return blockable;
    }

    public void setBlockable(boolean blockable) {
        this.blockable = blockable;
    }

    /**
     * A null String is sent as an empty string, so after a round trip the reader cannot tell a
     * null field from an empty one.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize(number != null ? number : "", out);
        Serializer.serialize(status != null ? status : "", out);
        Serializer.serialize(passDocumentNumber != null ? passDocumentNumber : "", out);
        Serializer.serialize(description != null ? description : "", out);
        Serializer.serialize(balance != null ? balance : "", out);
        Serializer.serialize(currency != null ? currency : "", out);
        // An absent date is sent as 0, and read treats 0 as absent.
        out.writeLong(changeStatusDate != null ? changeStatusDate.getTime() : 0);
        out.writeLong(registeredCheckDate != null ? registeredCheckDate.getTime() : 0);
        Serializer.serialize(blockReason != null ? blockReason : "", out);
        out.writeBoolean(blockable);
    }

    /**
     * Each string is cast from the result of Serializer.deserialize, so a non-String value at that
     * position throws ClassCastException.
     */
    @Override
    public void read(DataInputStream in) throws IOException {
        number = (String) Serializer.deserialize(in);
        status = (String) Serializer.deserialize(in);
        passDocumentNumber = (String) Serializer.deserialize(in);
        description = (String) Serializer.deserialize(in);
        balance = (String) Serializer.deserialize(in);
        currency = (String) Serializer.deserialize(in);
        long time = in.readLong();
        // A zero timestamp leaves the field untouched rather than setting it to null. On a fresh
        // instance the field stays null, but an instance that already held a date keeps that old
        // date.
        if (time != 0)
            changeStatusDate = new Date(time);
        time = in.readLong();
        if (time != 0)
            registeredCheckDate = new Date(time);
        blockReason = (String) Serializer.deserialize(in);
        blockable = in.readBoolean();
    }

    /**
     * Returns 92, which is distinct from the other DTO identifiers shown here.
     */
    @Override
    public short getSerialVersionId() {
        return 92;
    }

    @Override
    public String toString() {
        return "ChequeInChequeBookDto{" +
                "number='" + number + '\'' +
                ", status='" + status + '\'' +
                ", passDocumentNumber='" + passDocumentNumber + '\'' +
                ", description='" + description + '\'' +
                ", balance='" + balance + '\'' +
                ", currency='" + currency + '\'' +
                ", changeStatusDate=" + changeStatusDate +
                ", registeredCheckDate=" + registeredCheckDate +
                ", blockReason='" + blockReason + '\'' +
                ", blockable=" + blockable +
                '}';
    }
}
