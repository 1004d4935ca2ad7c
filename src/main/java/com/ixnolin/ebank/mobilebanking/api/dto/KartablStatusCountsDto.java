/*
 * Carries an array of KartablStatusCountDto entries in the binary stream format the other DTOs
 * use. write emits the GeneralDto part through super.write, then an int count, then each element
 * through Serializer. read consumes the same sequence in the same order and rebuilds the array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class KartablStatusCountsDto extends GeneralDto {

    private KartablStatusCountDto[] statusCount;

    public KartablStatusCountDto[] getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(KartablStatusCountDto[] statusCount) {
        this.statusCount = statusCount;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("KartablStatusCountsDto{").
                append("statusCount=").append((statusCount == null) ? null : GeneralDto.arrayToString(statusCount) ).
                append('}').toString();
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array is sent as count 0, so after read it comes back as an empty array rather
        // than null.
        out.writeInt((statusCount!=null)? statusCount.length:0);
        if (statusCount!=null) {
            KartablStatusCountDto dto;
            for (int i = 0;i<statusCount.length; i++) {
                dto = statusCount[i];
                // Each element is given this container's length-prefix flag before it is written,
                // so the element and the writer agree on the flag; every element must therefore be
                // non-null.
                dto.setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, dto, isWritingTheLengthOfArrayElement());
            }
        }
    }
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int size = in.readInt();
        if (size < 0) {
            throw new IOException("Invalid array length: " + size);
        }
        Vector elements = new Vector();
        for (int i = 0; i<size;i++){
            KartablStatusCountDto dto = new KartablStatusCountDto();
            Serializer.readElementOfArray(in,dto);
            elements.addElement(dto);
        }
        statusCount = new KartablStatusCountDto[elements.size()];
        elements.copyInto(statusCount);
    }

    @Override
    public short getSerialVersionId() {
        return 102;
    }
}
