/*
 * Holds the details of one receipt, for a single or a batch operation, and moves them over a
 * binary stream in a fixed field order. write sends the GeneralDto base fields first, then the
 * operation date as a long, then twelve strings. After those come the destinations and ordered
 * arrays, the source owner name and last the params array. read takes the same sequence back, so
 * the two methods must always change together. Null strings are sent as empty strings, a null date
 * as 0, and every array is sent as its element count followed by its elements.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * this class for sending receipt details (simple and batch receipt)
 *
 */
public class ReceiptDto extends GeneralDto {
    /**
     * Sent as epoch milliseconds, with 0 meaning no date; a receipt dated exactly at the epoch
     * therefore reads back as having no date.
     */
    private Date operationDate;
    private String serviceTitle;
    private String referId;
    private String operationDescription;
    private String channelName;
    private String source;
    private String sourceType;
    private String currency;
    /**
     * The amount fields and balance are kept and sent as text exactly as set; nothing here parses
     * or checks them as numbers.
     */
    private String totalAmount;
    private String totalFailedAmount;
    private String totalSuccessfulAmount;
    private String balance;
    private String receiptType;
    /**
     * The three arrays each travel as a four-byte count followed by their elements, with the
     * elements written through Serializer.
     */
    private ReceiptDestinationDto[] destinations;
    private ReceiptOrderedParameterDto[] ordered;
    private String sourceOwnerName;
    private ReceiptOperationalParameterDto [] params;

    public Date getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalFailedAmount() {
        return totalFailedAmount;
    }

    public void setTotalFailedAmount(String totalFailedAmount) {
        this.totalFailedAmount = totalFailedAmount;
    }

    public String getTotalSuccessfulAmount() {
        return totalSuccessfulAmount;
    }

    public void setTotalSuccessfulAmount(String totalSuccessfulAmount) {
        this.totalSuccessfulAmount = totalSuccessfulAmount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public ReceiptDestinationDto[] getDestinations() {
        return destinations;
    }

    public void setDestinations(ReceiptDestinationDto[] destinations) {
        this.destinations = destinations;
    }

    public ReceiptOrderedParameterDto[] getOrdered() {
        return ordered;
    }

    public void setOrdered(ReceiptOrderedParameterDto[] ordered) {
        this.ordered = ordered;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }


    public String getSourceOwnerName() {
        return sourceOwnerName;
    }

    public void setSourceOwnerName(String sourceOwnerName) {
        this.sourceOwnerName = sourceOwnerName;
    }

    public ReceiptOperationalParameterDto[] getParams() {
        return params;
    }

    public void setParams(ReceiptOperationalParameterDto[] params) {
        this.params = params;
    }

    /**
     * Writes the base fields through super.write and then this class's fields; the order has to
     * match read step for step, or every field after the first difference is decoded from the
     * wrong bytes.
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        // DataOutputStream.writeLong always takes eight bytes, so a null date is written as 0 to
        // keep the layout the same length.
        outputStream.writeLong(operationDate != null ? operationDate.getTime() : 0);
        // A null string is replaced by "" before serializing, so a reader gets "" back and never
        // null for these fields.
        Serializer.serialize(serviceTitle != null ? serviceTitle : "", outputStream);
        Serializer.serialize(referId != null ? referId : "", outputStream);
        Serializer.serialize(operationDescription != null ? operationDescription : "", outputStream);
        Serializer.serialize(channelName != null ? channelName : "", outputStream);
        Serializer.serialize(source != null ? source : "", outputStream);
        Serializer.serialize(sourceType != null ? sourceType : "", outputStream);
        Serializer.serialize(currency != null ? currency : "", outputStream);
        Serializer.serialize(totalAmount != null ? totalAmount : "", outputStream);
        Serializer.serialize(totalFailedAmount != null ? totalFailedAmount : "", outputStream);
        Serializer.serialize(totalSuccessfulAmount != null ? totalSuccessfulAmount : "", outputStream);
        Serializer.serialize(balance != null ? balance : "", outputStream);
        Serializer.serialize(receiptType != null ? receiptType : "", outputStream);
        // A null array and an empty array are written the same way, as the int 0. A two-element
        // array is written as the int 2 followed by two framed elements. Every element must be
        // non-null, or the setter call below throws NullPointerException.
        if (destinations != null && destinations.length > 0) {
            outputStream.writeInt(destinations.length);
            for (int i = 0; i < destinations.length; i++) {
                // Each element is given this object's length-writing flag before it is written, so
                // nested elements are framed the same way as their parent.
                destinations[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(outputStream, destinations[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
        if (ordered != null && ordered.length > 0) {
            outputStream.writeInt(ordered.length);
            for (int i = 0; i < ordered.length; i++) {
                ordered[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(outputStream, ordered[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
        // sourceOwnerName sits between the ordered and params arrays on the stream; read expects
        // it in exactly this position.
        Serializer.serialize(sourceOwnerName != null ? sourceOwnerName : "", outputStream);
        if (params != null && params.length > 0) {
            outputStream.writeInt(params.length);
            for (int i = 0; i < params.length; i++) {
                params[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(outputStream, params[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
    }

    /**
     * Fills this object from the stream in the same order that write produces, starting with the
     * base fields.
     */
    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        long date = inputStream.readLong();
        // A value of 0 leaves operationDate unchanged, which is null on a freshly built instance.
        if (date != 0)
            operationDate = new Date(date);
        // Each cast expects Serializer.deserialize to return a String at this point; any other
        // type throws ClassCastException.
        serviceTitle = (String) Serializer.deserialize(inputStream);
        referId = (String) Serializer.deserialize(inputStream);
        operationDescription = (String) Serializer.deserialize(inputStream);
        channelName = (String) Serializer.deserialize(inputStream);
        source = (String) Serializer.deserialize(inputStream);
        sourceType = (String) Serializer.deserialize(inputStream);
        currency = (String) Serializer.deserialize(inputStream);
        totalAmount = (String) Serializer.deserialize(inputStream);
        totalFailedAmount = (String) Serializer.deserialize(inputStream);
        totalSuccessfulAmount = (String) Serializer.deserialize(inputStream);
        balance = (String) Serializer.deserialize(inputStream);
        receiptType = (String) Serializer.deserialize(inputStream);

        int numberOfElements = inputStream.readInt();
        // A count of zero or less leaves the field unchanged, so null and empty arrays both arrive
        // as null on a new instance.
        if (numberOfElements > 0) {
            destinations = new ReceiptDestinationDto[numberOfElements];
            for (int i = 0; i < numberOfElements; i++) {
                // A new element is built for each slot and then filled by readElementOfArray from
                // the stream.
                destinations[i] = new ReceiptDestinationDto();
                Serializer.readElementOfArray(inputStream, destinations[i]);
            }
        }
        numberOfElements = inputStream.readInt();
        if (numberOfElements > 0) {
            ordered = new ReceiptOrderedParameterDto[numberOfElements];
            for (int i = 0; i < numberOfElements; i++) {
                ordered[i] = new ReceiptOrderedParameterDto();
                Serializer.readElementOfArray(inputStream, ordered[i]);
            }
        }
        sourceOwnerName = (String) Serializer.deserialize(inputStream);
        numberOfElements = inputStream.readInt();
        if (numberOfElements > 0) {
            params = new ReceiptOperationalParameterDto[numberOfElements];
            for (int i = 0; i < numberOfElements; i++) {
                params[i] = new ReceiptOperationalParameterDto();
                Serializer.readElementOfArray(inputStream, params[i]);
            }
        }
    }



    /**
     * Builds a multi-line text dump of the fields; arrays are expanded through arrayToString, and
     * a null array prints as null.
     */
    @Override
    public String toString() {
        return "ReceiptDto{\n" +
                "  operationDate='" + operationDate + '\'' +
                "\n,  serviceTitle='" + serviceTitle + '\'' +
                "\n,  operationDescription='" + operationDescription + '\'' +
                "\n,  channelName='" + channelName + '\'' +
                "\n,  source='" + source + '\'' +
                "\n,  sourceType='" + sourceType + '\'' +
                "\n,  currency='" + currency + '\'' +
                "\n,  totalAmount='" + totalAmount + '\'' +
                "\n,  getTotalFailedAmount='" + totalFailedAmount + '\'' +
                "\n,  getTotalSuccessfulAmount='" + totalSuccessfulAmount + '\'' +
                "\n,  balance='" + balance + '\'' +
                "\n,  receiptType='" + receiptType + '\'' +
                "\n,  destinations='" + (destinations == null ? null : arrayToString(destinations)) + '\'' +
                "\n,  ordered='" + (ordered == null ? null : arrayToString(ordered)) + '\'' +
                "\n,  reference id='" + referId + '\'' +
                "\n,  params='" + (params != null ? arrayToString(params) : null) + '\'' +
                ",}";
    }

    /**
     * Returns the constant 67 for every instance, whatever its field values.
     */
    @Override
    public short getSerialVersionId() {
        return 67;
    }
}
