/*
 * Carries one page of transfer report rows together with a total record count. write sends the
 * base fields, then a count followed by each TransferDetailDto, and then the total as a long. read
 * follows that same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RtgsReportsResponseDto extends GeneralDto {
    private TransferDetailDto[] detailDtos;
    /**
     * Sent as a separate eight-byte value after the rows, so it can differ from the number of rows
     * in detailDtos.
     */
    private long totalRecord;

    /**
     * Passes this object's length-writing flag to every row before writing it, and writes 0 for a
     * null or empty array. The total is written last, after the rows.
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        if (detailDtos != null && detailDtos.length > 0) {
            outputStream.writeInt(detailDtos.length);
            for (int i = 0; i < detailDtos.length; i++) {
                detailDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(outputStream, detailDtos[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
        outputStream.writeLong(totalRecord);
    }

    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        // A count of zero or less leaves detailDtos unchanged, but totalRecord is still read,
        // which keeps the stream aligned.
        int Size = inputStream.readInt();
        if (Size > 0) {
            detailDtos = new TransferDetailDto[Size];
            for (int i = 0; i < Size; i++) {
                detailDtos[i] = new TransferDetailDto();
                Serializer.readElementOfArray(inputStream, detailDtos[i]);
            }
        }
        totalRecord = inputStream.readLong();
    }

    @Override
    public short getSerialVersionId() {
        return 121;
    }

    public long getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(long totalRecord) {
        this.totalRecord = totalRecord;
    }

    public TransferDetailDto[] getDetailDtos() {
        return detailDtos;
    }

    public void setDetailDtos(TransferDetailDto[] detailDtos) {
        this.detailDtos = detailDtos;
    }
}
