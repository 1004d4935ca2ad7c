/*
 * Carries a page of automatic-transfer orders and a total count. write emits GeneralDto's part,
 * the total, the element count and each AutoTransferDto; read consumes the same sequence into a
 * new array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoTransfersDto extends GeneralDto {
    private Integer totalRecord;

    private AutoTransferDto[] autoTransfers;

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    /**
     * The accessors use the name AutoTransferDetails but hold AutoTransferDto items, not
     * AutoTransferDetailDto; the caller's array is stored and returned as it is, without copying.
     */
    public AutoTransferDto[] getAutoTransferDetails() {
        return autoTransfers;
    }

    public void setAutoTransferDetails(AutoTransferDto[] autoTransfers) {
        this.autoTransfers = autoTransfers;
    }

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        // A null total is sent as 0.
        outputStream.writeInt(totalRecord != null ? totalRecord : 0);
        // A null array and an empty array both produce a count of 0, and both read back as an
        // empty array.
        if (autoTransfers != null) {
            outputStream.writeInt(autoTransfers.length);
            for (int i = 0; i < autoTransfers.length; i++) {
                Serializer.writeElementOfArray(outputStream, autoTransfers[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
    }

    @Override
	public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        this.totalRecord = new Integer(inputStream.readInt());
        int size = inputStream.readInt();
        // A negative count ends the read with an IOException; a count of zero gives an empty
        // array.
        if (size < 0) {
            throw new IOException("Invalid array length: " + size);
        }
        List<AutoTransferDto> list = new ArrayList<AutoTransferDto>();
        for (int i = 0; i < size; i++) {
            AutoTransferDto autoTransfer = new AutoTransferDto();
            Serializer.readElementOfArray(inputStream, autoTransfer);
            list.add(autoTransfer);
        }
        autoTransfers = list.toArray(new AutoTransferDto[list.size()]);
    }

    @Override
	public String toString() {
        return "AutoTransfersDto{" +
                "totalRecord=" + totalRecord +
                ", autoTransferDetails=" + (autoTransfers == null ? null : GeneralDto.arrayToString(autoTransfers)) +
                '}';
    }

    @Override
	public short getSerialVersionId() {
        // Fixed type id 41.
        return 41;
    }
}
