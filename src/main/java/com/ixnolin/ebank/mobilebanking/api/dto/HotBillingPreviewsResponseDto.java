/*
 * Wraps a list of bill previews in the common response header. write sends the GeneralDto fields,
 * an int count and then each HotBillingPreviewsDto through Serializer.writeElementOfArray. read
 * takes them in the same order, rejects a negative count and rebuilds the array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotBillingPreviewsResponseDto extends GeneralDto {

    private HotBillingPreviewsDto[] hotBillingDtos;

    public HotBillingPreviewsDto[] getHotBillingDtos() {
        return hotBillingDtos;
    }

    public void setHotBillingDtos(HotBillingPreviewsDto[] hotBillingDtos) {
        this.hotBillingDtos = hotBillingDtos;
    }

    @Override
    public String toString() {
        return "HotBillingPreviewsResponseDto{" +
                "\nrecords Number ='" + (hotBillingDtos == null ? 0 : hotBillingDtos.length) + '\'' +
                ",\n hotBillingDtos=" + (hotBillingDtos == null ? null : GeneralDto.arrayToString(hotBillingDtos)) +
                '}';
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array writes count 0, so a reader gets an empty array rather than null.
        out.writeInt(hotBillingDtos != null ? hotBillingDtos.length : 0);
        if (hotBillingDtos != null)
            for (int i = 0; i < hotBillingDtos.length; i++) {
                // Copies this object's length-prefix flag onto each element before writing it, so
                // the element and the call agree on framing. Elements must not be null, since the
                // setter call would throw.
                hotBillingDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, hotBillingDtos[i], isWritingTheLengthOfArrayElement());
            }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        // A negative count from the stream fails with IOException before any element is read.
        if (length < 0)
            throw new IOException("Invalid array length: " + length);
        List<HotBillingPreviewsDto> bills = new ArrayList<HotBillingPreviewsDto>();
        for (int i = 0; i < length; i++) {
            HotBillingPreviewsDto bill = new HotBillingPreviewsDto();
            Serializer.readElementOfArray(in, bill);
            bills.add(bill);
        }
        hotBillingDtos = bills.toArray(new HotBillingPreviewsDto[bills.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 113;
    }
}
