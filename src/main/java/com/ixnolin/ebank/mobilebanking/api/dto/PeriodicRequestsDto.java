/*
 * Carries a GeneralDto header and a list of PeriodicRequestDto entries, written as an int count
 * followed by each entry and read back in the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PeriodicRequestsDto extends GeneralDto {

    private PeriodicRequestDto[] periodicRequestsDto;

    public PeriodicRequestDto[] getPeriodicRequestsDto() {
        return periodicRequestsDto;
    }

    public void setPeriodicRequestsDto(PeriodicRequestDto[] periodicRequestsDto) {
        this.periodicRequestsDto = periodicRequestsDto;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array writes count 0 and no elements, and so does an empty array.
        out.writeInt(periodicRequestsDto != null ? periodicRequestsDto.length : 0);
        if (periodicRequestsDto != null) {
            for (PeriodicRequestDto periodicRequestDto : periodicRequestsDto) {
                Serializer.writeElementOfArray(out, periodicRequestDto, isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int len = in.readInt();
        // A negative count is rejected, while zero is accepted.
        if (len < 0) {
            throw new IOException("Invalid array length: " + len);
        }
        // The list is built even for a count of 0, so after read the field is never null; count 0
        // yields an empty array.
        List<PeriodicRequestDto> items = new ArrayList<PeriodicRequestDto>();
        for (int i = 0; i < len; i++) {
            PeriodicRequestDto item = new PeriodicRequestDto();
            Serializer.readElementOfArray(in, item);
            items.add(item);
        }
        periodicRequestsDto = items.toArray(new PeriodicRequestDto[items.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 30;
    }

    @Override
    public String toString() {
        return "PeriodicRequestsDto{" +
                "periodicRequestsDto=" + (periodicRequestsDto == null ? null : arrayToString(periodicRequestsDto)) +
                '}';
    }

}
