/*
 * Carries one automatic-transfer order with its source deposit, note, dates, status, disable flag
 * and five transaction counters, and converts it to and from a binary form. write emits three
 * strings, two dates as epoch-millisecond longs, a string, a boolean and five longs; read consumes
 * them in the same order, so both methods must change together. On writing, nulls are replaced by
 * empty strings, 0 or false.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class AutoTransferDto extends BaseDto {

    private String serial;
    private String sourceDepositNumber;
    private String note;
    private Date registerDate;
    private Date startDate;
    private String status;
    /**
     * Boxed; null is written as false and reads back as Boolean.FALSE, so a null value does not
     * survive a round trip.
     */
    private Boolean disable;
    /**
     * These primitive counters default to 0 and are always written, so they need no null handling.
     */
    private long transactionCount;
    private long unProcessedCount;
    private long failedCount;
    private long suspendedCount;
    private long successTransactionCount;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSourceDepositNumber() {
        return sourceDepositNumber;
    }

    public void setSourceDepositNumber(String sourceDepositNumber) {
        this.sourceDepositNumber = sourceDepositNumber;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getDisable() {
        return disable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public long getTransactionCount() {
        return transactionCount;
    }

    public void setTransactionCount(long transactionCount) {
        this.transactionCount = transactionCount;
    }

    public long getUnProcessedCount() {
        return unProcessedCount;
    }

    public void setUnProcessedCount(long unProcessedCount) {
        this.unProcessedCount = unProcessedCount;
    }

    public long getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
    }

    public long getSuspendedCount() {
        return suspendedCount;
    }

    public void setSuspendedCount(long suspendedCount) {
        this.suspendedCount = suspendedCount;
    }

    public long getSuccessTransactionCount() {
        return successTransactionCount;
    }

    public void setSuccessTransactionCount(long successTransactionCount) {
        this.successTransactionCount = successTransactionCount;
    }

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
        // Null strings go out as empty strings so each field keeps its slot in the stream.
        Serializer.serialize(serial != null ? serial : "", outputStream);
        Serializer.serialize(sourceDepositNumber != null ? sourceDepositNumber : "", outputStream);
        Serializer.serialize(note != null ? note : "", outputStream);
        // A null date is written as 0, and so is a date at the epoch itself.
        outputStream.writeLong(registerDate != null ? registerDate.getTime() : 0);
        outputStream.writeLong(startDate != null ? startDate.getTime() : 0);
        Serializer.serialize(status != null ? status : "", outputStream);
        outputStream.writeBoolean(disable != null ? disable : false);
        // The counter order here fixes the wire layout: transaction, unprocessed, failed,
        // suspended, success.
        outputStream.writeLong(transactionCount);
        outputStream.writeLong(unProcessedCount);
        outputStream.writeLong(failedCount);
        outputStream.writeLong(suspendedCount);
        outputStream.writeLong(successTransactionCount);
    }

    @Override
	public void read(DataInputStream inputStream) throws IOException {
        // Mirrors write step for step; reading a field out of order shifts every later read.
        this.serial = (String) Serializer.deserialize(inputStream);
        this.sourceDepositNumber = (String) Serializer.deserialize(inputStream);
        this.note = (String) Serializer.deserialize(inputStream);
        long timeMillis;
        timeMillis = inputStream.readLong();
        // Zero means no date: the field is left as it was, which is null on a new instance; for
        // example, a null registerDate and a set startDate read back as null and that same
        // startDate.
        if (timeMillis != 0) {
            registerDate = new Date(timeMillis);
        }
        timeMillis = inputStream.readLong();
        if (timeMillis != 0) {
            startDate = new Date(timeMillis);
        }
        this.status = (String) Serializer.deserialize(inputStream);
        // Maps the byte to the shared Boolean constants, so disable is always non-null after read.
        this.disable = inputStream.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        transactionCount = inputStream.readLong();
        unProcessedCount = inputStream.readLong();
        failedCount = inputStream.readLong();
        suspendedCount = inputStream.readLong();
        successTransactionCount = inputStream.readLong();

    }

    @Override
	public short getSerialVersionId() {
        // Fixed type id 42 for this class.
        return 42;
    }

    @Override
	public String toString() {
        // Prints both dates using Date.toString, which renders them in the default time zone.
        return "AutoTransferDto{" +
                "serial='" + serial + '\'' +
                ", sourceDepositNumber='" + sourceDepositNumber + '\'' +
                ", note='" + note + '\'' +
                ", registerDate=" + registerDate +
                ", startDate=" + startDate +
                ", status='" + status + '\'' +
                ", disable=" + disable +
                ", transactionCount=" + transactionCount +
                ", unProcessedCount=" + unProcessedCount +
                ", failedCount=" + failedCount +
                ", suspendedCount=" + suspendedCount +
                ", successTransactionCount=" + successTransactionCount +
                '}';
    }
}
