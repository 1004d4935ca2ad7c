/*
 * Wraps a list of receipts so that they can be sent together. write sends the base fields and then
 * a count followed by each ReceiptDto, and read rebuilds a new ReceiptDto for each counted slot.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * this class for sending collection of receipt detail
 *
 */

public class ReceiptsDto extends GeneralDto {
    private ReceiptDto[] receiptDtos;

    public ReceiptDto[] getReceiptDtos() {
        return receiptDtos;
    }

    public void setReceiptDtos(ReceiptDto[] receiptDtos) {
        this.receiptDtos = receiptDtos;
    }

    /**
     * Passes this object's length-writing flag to every receipt before writing it. A null or empty
     * array is written as the count 0, and a null element throws NullPointerException.
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        if (receiptDtos != null && receiptDtos.length > 0) {
            outputStream.writeInt(receiptDtos.length);
            for (int i = 0; i < receiptDtos.length; i++) {
                receiptDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(outputStream, receiptDtos[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
    }

    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        int size = inputStream.readInt();
        // A count of zero or less leaves receiptDtos unchanged, so an empty list comes back as
        // null rather than as an empty array.
        if (size > 0) {
            receiptDtos = new ReceiptDto[size];
            for (int i = 0; i < size; i++) {
                receiptDtos[i] = new ReceiptDto();
                Serializer.readElementOfArray(inputStream, receiptDtos[i]);

            }
        }
    }


    @Override
    public String toString() {
        return "ReceiptsDto{\n" +
                " receiptDtos='" + (receiptDtos == null ? null : arrayToString(receiptDtos) + "'}");
    }

    @Override
    public short getSerialVersionId() {
        return 68;
    }
}
