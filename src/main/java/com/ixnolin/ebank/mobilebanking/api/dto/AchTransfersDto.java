/*
 * Wraps a total count and an array of AchTransferDto for the stream format. write emits the
 * GeneralDto part first, then the count, then an element count followed by each element through
 * Serializer. read follows the same order and rebuilds the array from a list.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AchTransfersDto extends GeneralDto {


    private int totalRecord;
    private AchTransferDto[] transfers;

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public AchTransferDto[] getTransfers() {
        return transfers;
    }

    public void setTransfers(AchTransferDto[] transfers) {
        this.transfers = transfers;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(totalRecord);
        if (transfers != null) {
            out.writeInt(transfers.length);

            for (int i=0; i< transfers.length; i++) {
                // Each element must be non-null, since this call dereferences it. The container's
                // flag is copied onto the element and also passed to writeElementOfArray, so both
                // use one setting.
                transfers[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, transfers[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            // read() always expects a length
            out.writeInt(0);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        totalRecord = in.readInt();
        int size = in.readInt();
        // A negative count from a corrupt stream stops the read here. A null array is written as
        // 0, so it comes back as an empty array, not null.
        if (size < 0) {
            throw new IOException("Invalid array length: " + size);
        }
        List<AchTransferDto> items = new ArrayList<AchTransferDto>();
        for (int i=0 ;i < size; i++) {
            AchTransferDto item = new AchTransferDto();
            Serializer.readElementOfArray(in, item);
            items.add(item);
        }
        transfers = items.toArray(new AchTransferDto[items.size()]);
    }

    @Override
    public String toString() {
        return "AchTransfersDto{" +
                "transfers=" + arrayToString(transfers) +
                '}';
    }

    @Override
    public short getSerialVersionId() {
        return 70;
    }
}
