/*
 * Card balance snapshot (PAN, balance, available balance, currency, transaction date, IBAN) that
 * streams itself after the GeneralDto fields. write and read follow one fixed order: PAN string,
 * two doubles, the date as epoch milliseconds, then currency and IBAN, so any change must be made
 * to both. Nulls are replaced with defaults on write, so a round trip turns null balances into
 * 0.0.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Card balance snapshot. toString prints "ENCODED" in place of balance amounts and passes the PAN
 * through LogProvider.maskPan.
 */
public class CardBalanceDto extends GeneralDto {
    private String pan;
    /**
     * Boxed Double so a missing value can be null in memory; the wire format has no null marker
     * for it.
     */
    private Double balance;
    private Double availableBalance;
    private String currency;
    private Date transactionDate;

    private String iban;


    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(Double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    @Override
    public String toString() {

        // Only the PAN and the two amounts are hidden; currency, transaction date and IBAN are
        // printed as they are.
        return (new StringBuffer()).append("CardBalanceDto{\n, pan='").append(LogProvider.maskPan(pan)).append('\'')
                .append('\n').append(", balance=").append("ENCODED")
                .append('\n').append(", availableBalance=").append("ENCODED")
                .append('\n').append(", currency=").append(currency)
                .append('\n').append(", transactionDate=").append(transactionDate)
                .append('\n').append(", iban='").append(iban).append("'}")
                .toString();

    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Superclass fields precede this class's fields; read mirrors this at the same point.
        super.write(dataOutputStream);
        Serializer.serialize(pan != null ? pan : "", dataOutputStream);
        // A null balance is sent as 0, the same as a real zero balance, so the reader cannot tell
        // them apart.
        dataOutputStream.writeDouble(balance != null ? balance : 0);
        dataOutputStream.writeDouble(availableBalance != null ? availableBalance : 0);
        // A null date is written as 0 milliseconds.
        dataOutputStream.writeLong(transactionDate != null ? transactionDate.getTime() : 0);
        Serializer.serialize(currency != null ? currency : "", dataOutputStream);
        Serializer.serialize(iban != null ? iban : "", dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
            super.read(dataInputStream);
            pan = (String) Serializer.deserialize(dataInputStream);
            // The double is auto-boxed, so after read neither balance is ever null.
            balance = dataInputStream.readDouble();
            availableBalance = dataInputStream.readDouble();
            long l = dataInputStream.readLong();
            // Only non-zero values create a Date; 0 keeps the existing value, null on a fresh
            // instance.
            if (l != 0) {
                transactionDate = new Date(l);
            }
            currency = (String) Serializer.deserialize(dataInputStream);
            iban = (String) Serializer.deserialize(dataInputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 6;
    }
}
