/*
 * Records one result of an automatic transfer into a destination deposit: the deposits, serials,
 * success flag, requested and transferred amounts, document number, two timestamps, withdrawal
 * type, currency and pay id. write and read do not call the BaseDto versions, so this object's
 * stream data starts with its own fields. write replaces each null with an empty string, false or
 * 0. read takes the values back in the same order and restores a date only when the stored millis
 * are non-zero.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DestinationAutoTransferDetailDto extends BaseDto {
    private String sourceDeposit;
    private String destinationDeposit;
    private String serial;
    private String transactionSerial;
    private Boolean successful;
    private Double requestedAmount;
    private String docNumber;
    private Date transactionDate;
    private Date transferredDate;
    private Double transferredAmount;
    private String autoWithdrawalType;
    private String currency;

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public String getDestinationDeposit() {
        return destinationDeposit;
    }

    public void setDestinationDeposit(String destinationDeposit) {
        this.destinationDeposit = destinationDeposit;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getTransactionSerial() {
        return transactionSerial;
    }

    public void setTransactionSerial(String transactionSerial) {
        this.transactionSerial = transactionSerial;
    }

    public Boolean getSuccessful() {
        return successful;
    }

    public void setSuccessful(Boolean successful) {
        this.successful = successful;
    }

    public Double getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(Double requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public Date getTransferredDate() {
        return transferredDate;
    }

    public void setTransferredDate(Date transferredDate) {
        this.transferredDate = transferredDate;
    }

    public Double getTransferredAmount() {
        return transferredAmount;
    }

    public void setTransferredAmount(Double transferredAmount) {
        this.transferredAmount = transferredAmount;
    }

    public String getAutoWithdrawalType() {
        return autoWithdrawalType;
    }

    public void setAutoWithdrawalType(String autoWithdrawalType) {
        this.autoWithdrawalType = autoWithdrawalType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * payId is declared after the other fields and accessors but serialized last, after currency.
     * Its position in write and read is what matters, not where it is declared.
     */
    private String payId;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    /**
     * The fixed layout is four strings, a boolean, a double, a string, two longs, a double and
     * three strings, and read expects exactly this layout.
     */
    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize(this.sourceDeposit != null ? this.sourceDeposit : "", out);
        Serializer.serialize(this.destinationDeposit != null ? this.destinationDeposit : "", out);
        Serializer.serialize(this.serial != null ? this.serial : "", out);
        Serializer.serialize(this.transactionSerial != null ? this.transactionSerial : "", out);
        // A null successful flag is written as false, so it reads back as Boolean.FALSE rather
        // than null.
        out.writeBoolean(this.successful != null && this.successful);
        // Null amounts go out as 0.0 and come back as 0.0.
        out.writeDouble(this.requestedAmount != null ? this.requestedAmount : 0);
        Serializer.serialize(this.docNumber != null ? this.docNumber : "", out);
        // Both dates use epoch millis, with 0 standing for null. transactionDate is written before
        // transferredDate, and read keeps that order.
        out.writeLong(this.transactionDate != null ? this.transactionDate.getTime() : 0);
        out.writeLong(this.transferredDate != null ? this.transferredDate.getTime() : 0);
        out.writeDouble(this.transferredAmount != null ? this.transferredAmount : 0);
        Serializer.serialize(this.autoWithdrawalType != null ? this.autoWithdrawalType : "", out);
        Serializer.serialize(this.currency != null ? this.currency : "", out);
        Serializer.serialize(this.payId != null ? this.payId : "", out);
    }

    public void read(DataInputStream in) throws IOException {
        // Mirrors write field for field. Inserting or reordering a field in one method without the
        // other shifts every later value.
        this.sourceDeposit = (String) Serializer.deserialize(in);
        this.destinationDeposit = (String) Serializer.deserialize(in);
        this.serial = (String) Serializer.deserialize(in);
        this.transactionSerial = (String) Serializer.deserialize(in);
        this.successful = new Boolean(in.readBoolean());
        this.requestedAmount = new Double(in.readDouble());
        this.docNumber = (String) Serializer.deserialize(in);
        long time = in.readLong();
        // Any non-zero value, including a negative one, becomes a Date, while 0 leaves the field
        // null. For example, a stored 0 from a null transferredDate reads back as null, not as the
        // epoch start.
        if (time != 0)
            this.transactionDate = new Date(time);
        // The same local is reused for the second timestamp, which follows the first directly in
        // the stream.
        time = in.readLong();
        if (time != 0)
            this.transferredDate = new Date(time);
        this.transferredAmount = new Double(in.readDouble());
        this.autoWithdrawalType = (String) Serializer.deserialize(in);
        this.currency = (String) Serializer.deserialize(in);
        this.payId = (String) Serializer.deserialize(in);
    }

    public short getSerialVersionId() {
        return 40;
    }

    /**
     * Prints every field including payId. Unlike DepositStatementDto, it does not mask the
     * amounts.
     */
    public String toString() {
        return "DestinationAutoTransferDetailDto{" +
                "sourceDeposit='" + sourceDeposit + '\'' +
                ", destinationDeposit='" + destinationDeposit + '\'' +
                ", serial='" + serial + '\'' +
                ", transactionSerial='" + transactionSerial + '\'' +
                ", successful=" + successful +
                ", requestedAmount=" + requestedAmount +
                ", docNumber='" + docNumber + '\'' +
                ", transactionDate=" + transactionDate +
                ", transferredDate=" + transferredDate +
                ", transferredAmount=" + transferredAmount +
                ", autoWithdrawalType='" + autoWithdrawalType + '\'' +
                ", currency='" + currency + '\'' +
                ", pay id='" + payId + '\'' +
                '}';
    }
}
