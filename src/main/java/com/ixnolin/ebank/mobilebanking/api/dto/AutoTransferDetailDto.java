/*
 * Carries one executed or scheduled transfer of an automatic transfer and converts it to and from
 * a binary form. write and read walk the fields in one fixed order, and that order alone defines
 * the byte layout: four strings, two doubles, a string, two dates as epoch-millisecond longs, a
 * string, a boolean and three strings. On writing, missing values become neutral values (empty
 * strings, 0, 0L or false), so the stream never holds a null for these fields. The getters and
 * setters only store and return fields.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class AutoTransferDetailDto extends BaseDto {

    /**
     * Named string values for the status field; nothing in this class checks that status holds one
     * of them.
     */
    public static final String ACTIVE = "ACTIVE";
    public static final String CANCELED = "CANCELED";
    public static final String FINISHED = "FINISHED";
    public static final String UNSUCCESSFUL = "UNSUCCESSFUL";

    private String serial;
    private String documentNumber;
    private String sourceDepositNumber;
    private String destinationDepositNumber;
    /**
     * Boxed, so "not set" differs from zero in memory, but on the wire null and 0.0 are written
     * the same way.
     */
    private Double requestedAmount;
    private Double transferredAmount;
    /**
     * Kept as a string, unlike the long counters of AutoTransferDto, and serialized as a string.
     */
    private String transactionCount;
    private Date transactionDate;
    private Date transferredDate;
    private String status;
    /**
     * Exposed through getSuccessful and setSuccessful rather than through accessors named after
     * the field.
     */
    private Boolean isSuccessful;
    private String autoWithdrawalType;
    private String currency;
    private String payId;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getSourceDepositNumber() {
        return sourceDepositNumber;
    }

    public void setSourceDepositNumber(String sourceDepositNumber) {
        this.sourceDepositNumber = sourceDepositNumber;
    }

    public String getDestinationDepositNumber() {
        return destinationDepositNumber;
    }

    public void setDestinationDepositNumber(String destinationDepositNumber) {
        this.destinationDepositNumber = destinationDepositNumber;
    }

    public Double getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(Double requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public Double getTransferredAmount() {
        return transferredAmount;
    }

    public void setTransferredAmount(Double transferredAmount) {
        this.transferredAmount = transferredAmount;
    }

    public String getTransactionCount() {
        return transactionCount;
    }

    public void setTransactionCount(String transactionCount) {
        this.transactionCount = transactionCount;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(Boolean successful) {
        isSuccessful = successful;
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

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
        // Each null string is written as an empty string, so every field keeps its slot in the
        // stream and the reader stays aligned; the order of these calls must match read exactly.
        Serializer.serialize(serial != null ? serial : "", outputStream);
        Serializer.serialize(documentNumber != null ? documentNumber : "", outputStream);
        Serializer.serialize(sourceDepositNumber != null ? sourceDepositNumber : "", outputStream);
        Serializer.serialize(destinationDepositNumber != null ? destinationDepositNumber : "", outputStream);
        // A null amount goes out as 0.0, so after a round trip a missing amount reads back as 0.0,
        // not null.
        outputStream.writeDouble(requestedAmount != null ? requestedAmount : 0);
        outputStream.writeDouble(transferredAmount != null ? transferredAmount : 0);
        Serializer.serialize(transactionCount != null ? transactionCount : "", outputStream);
        // A null date is encoded as 0; a date set exactly to the epoch also encodes as 0 and
        // cannot be told apart from null.
        if (transactionDate != null) {
            outputStream.writeLong(transactionDate.getTime());
        } else {
            outputStream.writeLong(0);
        }
        if (transferredDate != null) {
            outputStream.writeLong(transferredDate.getTime());
        } else {
            outputStream.writeLong(0);
        }
        Serializer.serialize(status != null ? status : "", outputStream);
        // Null is written as false, so it reads back as false.
        outputStream.writeBoolean(isSuccessful != null ? isSuccessful : false);
        Serializer.serialize(autoWithdrawalType != null ? autoWithdrawalType : "", outputStream);
        Serializer.serialize(currency != null ? currency : "", outputStream);
        Serializer.serialize(payId != null ? payId : "", outputStream);
    }

    @Override
	public void read(DataInputStream inputStream) throws IOException {
        // Reads fields in the same order write emits them; reordering or adding a field on only
        // one side shifts every later read, for the rest of this object and whatever follows it in
        // the stream.
        this.serial = (String) Serializer.deserialize(inputStream);
        this.documentNumber = (String) Serializer.deserialize(inputStream);
        this.sourceDepositNumber = (String) Serializer.deserialize(inputStream);
        this.destinationDepositNumber = (String) Serializer.deserialize(inputStream);
        // Always yields a non-null Double, 0.0 when the writer had null.
        this.requestedAmount = new Double(inputStream.readDouble());
        this.transferredAmount = new Double(inputStream.readDouble());
        this.transactionCount = (String) Serializer.deserialize(inputStream);
        long timeMillis;
        timeMillis = inputStream.readLong();
        // A stored 0 leaves the date untouched, so on a newly constructed object it stays null;
        // for example, reading 0 and then a positive value gives a null transactionDate and a set
        // transferredDate.
        if (timeMillis != 0) {
            transactionDate = new Date(timeMillis);
        }
        timeMillis = inputStream.readLong();
        if (timeMillis != 0) {
            transferredDate = new Date(timeMillis);
        }
        this.status = (String) Serializer.deserialize(inputStream);
        this.isSuccessful = new Boolean(inputStream.readBoolean());
        this.autoWithdrawalType = (String) Serializer.deserialize(inputStream);
        this.currency = (String) Serializer.deserialize(inputStream);
        this.payId = (String) Serializer.deserialize(inputStream);
    }

    @Override
	public short getSerialVersionId() {
        // Fixed type id 38, different from the ids returned by the other DTO classes alongside it.
        return 38;
    }

    @Override
	public String toString() {
        // Lists every field except the two dates; the entries are joined directly, with no comma
        // between them.
        return "AutoTransferDto{" + "serial='" + serial + '\'' +
                "documentNumber='" + documentNumber + '\'' +
                "sourceDepositNumber='" + sourceDepositNumber + '\'' +
                "destinationDepositNumber='" + destinationDepositNumber + '\'' +
                "requestedAmount='" + requestedAmount + '\'' +
                "transferredAmount='" + transferredAmount + '\'' +
                "transactionCount='" + transactionCount + '\'' +
                "status='" + status + '\'' +
                "isSuccessful='" + isSuccessful + '\'' +
                "autoWithdrawalType='" + autoWithdrawalType + '\'' +
                "currency='" + currency + '\'' +
                "pay id='" + payId + '\'' +
                '}';
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }
}
