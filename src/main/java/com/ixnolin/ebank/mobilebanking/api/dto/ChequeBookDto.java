/*
 * Carries the summary of one cheque book (its number, issue date, page count and seven per-status
 * cheque counts) and encodes it as a fixed-layout binary record. write and read must handle the
 * fields in the same order, because the stream carries no field names or tags. read assumes the
 * stream is positioned at the start of a record that write produced. write emits exactly 38 bytes:
 * three longs (24 bytes) plus seven shorts (14 bytes).
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class ChequeBookDto extends BaseDto {
    private long number;
    private Date issueDate;
    private long pageCount;
    /**
     * Each of the seven short counters below is written as two bytes, so each holds -32768..32767.
     * Their declaration order matches the wire order used by write and read.
     */
    private short numberOfPassCheque;
    private short numberOfUnusedCheque;
    private short numberOfRejectCheque;
    private short numberOfPermanentBlockedCheque;
    private short numberOfTemporaryBlockCheque;
    private short numberOfPartialCashCheque;
    private short numberOfExpiredCheque;

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public long getPageCount() {
        return pageCount;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public short getNumberOfPassCheque() {
        return numberOfPassCheque;
    }

    public void setNumberOfPassCheque(short numberOfPassCheque) {
        this.numberOfPassCheque = numberOfPassCheque;
    }

    public short getNumberOfUnusedCheque() {
        return numberOfUnusedCheque;
    }

    public void setNumberOfUnusedCheque(short numberOfUnusedCheque) {
        this.numberOfUnusedCheque = numberOfUnusedCheque;
    }


    public short getNumberOfRejectCheque() {
        return numberOfRejectCheque;
    }

    public void setNumberOfRejectCheque(short numberOfRejectCheque) {
        this.numberOfRejectCheque = numberOfRejectCheque;
    }

    public short getNumberOfPermanentBlockedCheque() {
        return numberOfPermanentBlockedCheque;
    }

    public void setNumberOfPermanentBlockedCheque(short numberOfPermanentBlockedCheque) {
        this.numberOfPermanentBlockedCheque = numberOfPermanentBlockedCheque;
    }

    public short getNumberOfTemporaryBlockCheque() {
        return numberOfTemporaryBlockCheque;
    }

    public void setNumberOfTemporaryBlockCheque(short numberOfTemporaryBlockCheque) {
        this.numberOfTemporaryBlockCheque = numberOfTemporaryBlockCheque;
    }

    public short getNumberOfPartialCashCheque() {
        return numberOfPartialCashCheque;
    }

    public void setNumberOfPartialCashCheque(short numberOfPartialCashCheque) {
        this.numberOfPartialCashCheque = numberOfPartialCashCheque;
    }

    public short getNumberOfExpiredCheque() {
        return numberOfExpiredCheque;
    }

    public void setNumberOfExpiredCheque(short numberOfExpiredCheque) {
        this.numberOfExpiredCheque = numberOfExpiredCheque;
    }

    /**
     * Writes number, the issue date in milliseconds, the page count, then the seven counters from
     * pass to expired. Example: with issueDate null and every count zero, 38 bytes go out, and the
     * eight bytes of the timestamp are all zero.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeLong(number);
        out.writeLong(issueDate != null ? issueDate.getTime() : 0);
        out.writeLong(pageCount);
        out.writeShort(numberOfPassCheque);
        out.writeShort(numberOfUnusedCheque);
        out.writeShort(numberOfRejectCheque);
        out.writeShort(numberOfPermanentBlockedCheque);
        out.writeShort(numberOfTemporaryBlockCheque);
        out.writeShort(numberOfPartialCashCheque);
        out.writeShort(numberOfExpiredCheque);
    }

    /**
     * Reads the fields back in the order write produced them, so reordering either side shifts
     * every later field. If the stream ends before 38 bytes, a DataInputStream read throws
     * EOFException partway through, and the fields read before that point are already overwritten.
     */
    public void read(DataInputStream in) throws IOException {
        number = in.readLong();
        long timeStamp = in.readLong();
        // Zero is the null marker that write uses, so it maps back to null. A date set exactly at
        // the epoch (time 0) therefore also reads back as null.
        issueDate = timeStamp != 0 ? new Date(timeStamp) : null;
        pageCount = in.readLong();
        numberOfPassCheque = in.readShort();
        numberOfUnusedCheque = in.readShort();
        numberOfRejectCheque = in.readShort();
        numberOfPermanentBlockedCheque = in.readShort();
        numberOfTemporaryBlockCheque = in.readShort();
        numberOfPartialCashCheque = in.readShort();
        numberOfExpiredCheque = in.readShort();
    }

    /**
     * Returns the fixed type identifier 90, which differs from the identifier of every other class
     * here that defines one.
     */
    @Override
    public short getSerialVersionId() {
        return 90;
    }

    @Override
    public String toString() {
        return "ChequeBookDto{" +
                "number=" + number +
                ", issueDate=" + issueDate +
                ", pageCount=" + pageCount +
                ", numberOfPassCheque=" + numberOfPassCheque +
                ", numberOfUnusedCheque=" + numberOfUnusedCheque +
                ", numberOfRejectCheque=" + numberOfRejectCheque +
                ", numberOfPermanentBlockedCheque=" + numberOfPermanentBlockedCheque +
                ", numberOfTemporaryBlockCheque=" + numberOfTemporaryBlockCheque +
                ", numberOfPartialCashCheque=" + numberOfPartialCashCheque +
                ", numberOfExpiredCheque=" + numberOfExpiredCheque +
                '}';
    }
}
