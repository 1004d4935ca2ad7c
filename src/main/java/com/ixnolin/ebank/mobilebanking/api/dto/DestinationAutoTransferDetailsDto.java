/*
 * Carries a set of destination auto-transfer detail records plus a record total, and moves them
 * over a binary stream after the inherited GeneralDto header fields. write and read mirror each
 * other. The order on the wire is the header, totalRecord as an int, an element count, then each
 * element through Serializer's array-element helpers. read must therefore be given a stream laid
 * out exactly as write produces it.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DestinationAutoTransferDetailsDto extends GeneralDto {


    /**
     * Kept apart from the array length, which is written in its own int slot. A null is written as
     * 0, and read always stores the int back, never null.
     */
    private Integer totalRecord;
    private DestinationAutoTransferDetailDto[] autoTransferDetails;

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    public DestinationAutoTransferDetailDto[] getAutoTransferDetails() {
        return autoTransferDetails;
    }

    public void setAutoTransferDetails(DestinationAutoTransferDetailDto[] autoTransferDetails) {
        this.autoTransferDetails = autoTransferDetails;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null total is sent as 0 so the int slot is always filled and the reader stays aligned
        // with the count that follows.
        out.writeInt(totalRecord != null ? totalRecord : 0);
        // A null array writes a count of 0, so it reads back as an empty array rather than null.
        if (autoTransferDetails != null) {
            out.writeInt(autoTransferDetails.length);
            for (int i = 0; i < autoTransferDetails.length; i++)
                Serializer.writeElementOfArray(out, autoTransferDetails[i], isWritingTheLengthOfArrayElement());
        } else out.writeInt(0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        totalRecord = in.readInt();
        int length = in.readInt();
        // A negative count is rejected before any element is read. A count of 0 yields an empty
        // array.
        if (length < 0)
            throw new IOException("Invalid array length: " + length);
        List<DestinationAutoTransferDetailDto> details = new ArrayList<DestinationAutoTransferDetailDto>();
        for (int i = 0; i < length; i++) {
            DestinationAutoTransferDetailDto detail = new DestinationAutoTransferDetailDto();
            Serializer.readElementOfArray(in, detail);
            details.add(detail);
        }
        autoTransferDetails = details.toArray(new DestinationAutoTransferDetailDto[details.size()]);
    }

    @Override
    public String toString() {
        return "DestinationAutoTransferDetailsDto{" +
                "totalRecord=" + totalRecord +
                ", autoTransferDetails=" + (autoTransferDetails == null ? null : GeneralDto.arrayToString(autoTransferDetails)) +
                '}';
    }

    @Override
    public short getSerialVersionId() {
        return 39;
    }
}
