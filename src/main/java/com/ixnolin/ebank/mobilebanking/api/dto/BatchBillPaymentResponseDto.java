/*
 * Carries the outcome of a batch bill payment: a currency, a pay date and one result object per
 * bill, and converts them to and from a binary stream. write and read must stay in step, field by
 * field: the currency string, an int element count, each element through Serializer's
 * array-element helpers, then the pay date as epoch milliseconds. Neither method calls the
 * superclass write or read, so no inherited fields go on the wire for this type.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchBillPaymentResponseDto extends GeneralDto {
    private BatchBillPaymentResultDto[] batchBillPaymentResultDTOs;
    private String currency;
    private Date payDate;

    @Override
    public short getSerialVersionId() {
        return 118;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public BatchBillPaymentResultDto[] getBatchBillPaymentResultDTOs() {
        return batchBillPaymentResultDTOs;
    }

    public void setBatchBillPaymentResultDTOs(BatchBillPaymentResultDto[] batchBillPaymentResultDTOs) {
        this.batchBillPaymentResultDTOs = batchBillPaymentResultDTOs;
    }

    /**
     * @return Returns the payDate.
     */
    public Date getPayDate() {
        return payDate;
    }

    /**
     * @param payDate The payDate to set.
     */
    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // A null currency is written the same way as an empty string.
        Serializer.serialize(currency != null ? currency : "", dataOutputStream);
        // The count goes before the elements so read knows how many to expect; a null array is
        // sent as zero elements.
        dataOutputStream.writeInt(batchBillPaymentResultDTOs != null ? batchBillPaymentResultDTOs.length : 0);
        if (batchBillPaymentResultDTOs != null) {
            for (int i = 0; i < batchBillPaymentResultDTOs.length; i++) {
                // Each element takes this object's length-writing flag before it is written, so
                // nested output uses the same framing; every element must be non-null here.
                batchBillPaymentResultDTOs[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, batchBillPaymentResultDTOs[i],
                        isWritingTheLengthOfArrayElement());
            }
        }
        // A null date is sent as 0 milliseconds.
        dataOutputStream.writeLong(payDate != null ? payDate.getTime() : 0);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        currency = (String) Serializer.deserialize(dataInputStream);
        int length = dataInputStream.readInt();
        // A negative count is rejected before any element is read, instead of quietly producing an
        // empty result.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        List<BatchBillPaymentResultDto> results = new ArrayList<BatchBillPaymentResultDto>();
        for (int i = 0; i < length; i++) {
            BatchBillPaymentResultDto result = new BatchBillPaymentResultDto();
            Serializer.readElementOfArray(dataInputStream, result);
            results.add(result);
        }
        // The array is always replaced, so a zero count gives an empty array, not null.
        batchBillPaymentResultDTOs = results.toArray(new BatchBillPaymentResultDto[results.size()]);

        long payDate = dataInputStream.readLong();
        // Only positive values become a Date; 0 (how write encodes null) and negatives leave
        // payDate as it was, null on a fresh instance.
        if (payDate > 0) {
            this.payDate = new Date(payDate);
        }
    }

    @Override
    public String toString() {

        return (new StringBuffer()).append("BatchBillPaymentResponseDto{currency='").append(currency).append('\'')
                .append("payDate='").append(payDate).append('\'')
                .append(" ,batchBillPaymentResultDTOs=")
                .append((batchBillPaymentResultDTOs == null) ? null : arrayToString(batchBillPaymentResultDTOs))
                .append('}').toString();

    }
}
