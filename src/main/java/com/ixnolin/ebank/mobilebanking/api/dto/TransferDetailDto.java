/*
 * Describes one completed transfer: destination account and owner, destination bank, source
 * account, timestamp, amount and status codes. It writes itself field by field in a fixed order
 * with no superclass part. Strings go through Serializer, the bank is nested inline through its
 * own write and read, and the date and balance are written as primitives. The read method consumes
 * the same sequence, so both methods must change together.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

public class TransferDetailDto extends BaseDto {

    /**
     * Each String field is written as an empty string when null, so the stream never holds a null
     * string marker from this class.
     */
    private String destinationDepositNumber;
    private String destinationFirstName;
    private String destinationLastName;
    private BankDto destinationBank;
    private String destinationTelNumber;
    private String sourceDepositNumber;
    /**
     * This is sent as epoch milliseconds.
     */
    private Date registerDate;
    /**
     * This is sent as a double, so its BigDecimal precision is not kept on the wire.
     */
    private BigDecimal balance;
    private String currency;
    private String factorNumber;
    private String serial;
    private String statusCode;
    private String systemCode;
    private String description;

    public TransferDetailDto() {
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {

        Serializer.serialize(destinationDepositNumber != null ? destinationDepositNumber : "", dataOutputStream);
        Serializer.serialize(destinationFirstName != null ? destinationFirstName : "", dataOutputStream);
        Serializer.serialize(destinationLastName != null ? destinationLastName : "", dataOutputStream);
        // The bank's fields are embedded directly between the last-name and telephone strings,
        // with no length or count in front of them.
        destinationBank.write(dataOutputStream);
        Serializer.serialize(destinationTelNumber != null ? destinationTelNumber : "", dataOutputStream);
        Serializer.serialize(sourceDepositNumber != null ? sourceDepositNumber : "", dataOutputStream);
        // A null date is sent as 0. On read, 0 leaves registerDate null, so a missing date
        // survives the round trip.
        dataOutputStream.writeLong(registerDate != null ? registerDate.getTime() : 0);
        // A null balance is sent as 0.0, and read turns 0.0 back into null.
        dataOutputStream.writeDouble(balance != null ? balance.doubleValue() : 0);
        Serializer.serialize(currency != null ? currency : "", dataOutputStream);
        Serializer.serialize(factorNumber != null ? factorNumber : "", dataOutputStream);
        Serializer.serialize(serial != null ? serial : "", dataOutputStream);
        Serializer.serialize(statusCode != null ? statusCode : "", dataOutputStream);
        Serializer.serialize(systemCode != null ? systemCode : "", dataOutputStream);
        Serializer.serialize(description != null ? description : "", dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        destinationDepositNumber = (String) Serializer.deserialize(dataInputStream);
        destinationFirstName = (String) Serializer.deserialize(dataInputStream);
        destinationLastName = (String) Serializer.deserialize(dataInputStream);
        // A new BankDto is always created here and then filled from the stream. Whatever bank
        // object was set before is replaced.
        destinationBank = new BankDto();
        destinationBank.read(dataInputStream);
        destinationTelNumber = (String) Serializer.deserialize(dataInputStream);
        sourceDepositNumber = (String) Serializer.deserialize(dataInputStream);
        // The long must be read between the source deposit number and the balance, matching where
        // write puts it.
        long registerDateTime = dataInputStream.readLong();
        if (registerDateTime > 0) {
            registerDate = new Date(registerDateTime);
        }
        // For example, a written 150.5 is read back as a BigDecimal built from 150.5, while a
        // written 0.0 leaves balance null.
        double balanceDouble = dataInputStream.readDouble();
        if (balanceDouble > 0) {
            balance = new BigDecimal(balanceDouble);
        }
        // The six trailing strings are read in the same order write emits them: currency, factor
        // number, serial, status code, system code, description.
        currency = (String) Serializer.deserialize(dataInputStream);
        factorNumber = (String) Serializer.deserialize(dataInputStream);
        serial = (String) Serializer.deserialize(dataInputStream);
        statusCode = (String) Serializer.deserialize(dataInputStream);
        systemCode = (String) Serializer.deserialize(dataInputStream);
        description = (String) Serializer.deserialize(dataInputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 122;
    }

    public String getDestinationDepositNumber() {
        return destinationDepositNumber;
    }

    public void setDestinationDepositNumber(String destinationDepositNumber) {
        this.destinationDepositNumber = destinationDepositNumber;
    }

    public String getDestinationFirstName() {
        return destinationFirstName;
    }

    public void setDestinationFirstName(String destinationFirstName) {
        this.destinationFirstName = destinationFirstName;
    }

    public String getDestinationLastName() {
        return destinationLastName;
    }

    public void setDestinationLastName(String destinationLastName) {
        this.destinationLastName = destinationLastName;
    }

    public BankDto getDestinationBank() {
        return destinationBank;
    }

    public void setDestinationBank(BankDto destinationBank) {
        this.destinationBank = destinationBank;
    }

    public String getDestinationTelNumber() {
        return destinationTelNumber;
    }

    public void setDestinationTelNumber(String destinationTelNumber) {
        this.destinationTelNumber = destinationTelNumber;
    }

    public String getSourceDepositNumber() {
        return sourceDepositNumber;
    }

    public void setSourceDepositNumber(String sourceDepositNumber) {
        this.sourceDepositNumber = sourceDepositNumber;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFactorNumber() {
        return factorNumber;
    }

    public void setFactorNumber(String factorNumber) {
        this.factorNumber = factorNumber;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "TransferDetailDto{" +
                "destinationDepositNumber='" + destinationDepositNumber + '\'' +
                ", destinationFirstName='" + destinationFirstName + '\'' +
                ", destinationLastName='" + destinationLastName + '\'' +
                ", destinationBank=" + destinationBank +
                ", destinationTelNumber='" + destinationTelNumber + '\'' +
                ", sourceDepositNumber='" + sourceDepositNumber + '\'' +
                ", registerDate=" + registerDate +
                ", balance=" + balance +
                ", currency='" + currency + '\'' +
                ", factorNumber='" + factorNumber + '\'' +
                ", serial='" + serial + '\'' +
                ", statusCode=" + statusCode +
                ", systemCode=" + systemCode +
                ", description='" + description + '\'' +
                '}';
    }
}
