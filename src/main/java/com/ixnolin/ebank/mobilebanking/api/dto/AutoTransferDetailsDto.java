/*
 * Carries a page of automatic-transfer detail records plus a total count, and serializes them
 * after whatever GeneralDto writes. write emits the superclass part, the total, an element count
 * and then each element; read consumes the same sequence and rebuilds the array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoTransferDetailsDto extends GeneralDto {

    private Integer totalRecord;
    /**
     * Never null after read: a count of zero yields an empty array.
     */
    private AutoTransferDetailDto[] details;

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    public AutoTransferDetailDto[] getDetails() {
        return details;
    }

    public void setDetails(AutoTransferDetailDto[] details) {
        this.details = details;
    }

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        // A null total becomes 0 and reads back as 0.
        outputStream.writeInt(totalRecord != null ? totalRecord : 0);
        if (details != null) {
            outputStream.writeInt(details.length);
            for (int i = 0; i < details.length; i++) {
                // Passes this container's own length flag to the serializer for each element; the
                // elements' own flags are not set here.
                Serializer.writeElementOfArray(outputStream, details[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
    }

    @Override
	public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        totalRecord = new Integer(inputStream.readInt());
        int tmp = inputStream.readInt();
        // A negative count raises an IOException instead of quietly producing an empty array.
        if (tmp < 0) {
            throw new IOException("Invalid array length: " + tmp);
        }
        List<AutoTransferDetailDto> list = new ArrayList<AutoTransferDetailDto>();
        for (int i = 0; i < tmp; i++) {
            AutoTransferDetailDto detail = new AutoTransferDetailDto();
            Serializer.readElementOfArray(inputStream, detail);
            list.add(detail);
        }
        details = list.toArray(new AutoTransferDetailDto[list.size()]);
    }

    @Override
	public String toString() {
        return "AutoTransferDetailsDto{" +
                "totalRecord=" + totalRecord +
                ", details=" + (details == null ? null : GeneralDto.arrayToString(details)) +
                '}';
    }

    @Override
	public short getSerialVersionId() {
        return 37;
    }
}
