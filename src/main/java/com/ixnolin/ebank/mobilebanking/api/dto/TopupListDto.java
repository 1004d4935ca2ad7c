/*
 * Carries a list of top-up entries between the two ends of the mobile banking API, using a fixed
 * binary layout. After the fields inherited from GeneralDto, the stream holds an int count and
 * then that many TopupInfoDto entries, each handled by Serializer's array-element helpers. The
 * write and read methods must keep the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * data transfer object for list of topup
 */
public class TopupListDto extends GeneralDto {

    /**
     * Null and empty arrays are both written as a count of zero.
     */
    private TopupInfoDto[] topupInfoDtos;

    public TopupInfoDto[] getTopupInfoDtos() {
        return topupInfoDtos;
    }

    public void setTopupInfoDtos(TopupInfoDto[] topupInfoDtos) {
        this.topupInfoDtos = topupInfoDtos;
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        // The inherited fields come first in the stream, so this call must run before the count is
        // read.
        super.read(dataInputStream);
        int length = dataInputStream.readInt();
        // When the count is zero, no array is allocated and the field keeps its current value. A
        // freshly built object therefore reads back null rather than an empty array.
        if (length > 0) {
            topupInfoDtos = new TopupInfoDto[length];
            for (int i = 0; i < length; i++) {
                topupInfoDtos[i] = new TopupInfoDto();
                Serializer.readElementOfArray(dataInputStream, topupInfoDtos[i]);
            }
        }
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        if (topupInfoDtos != null && topupInfoDtos.length > 0) {
            dataOutputStream.writeInt(topupInfoDtos.length);
            for (int i = 0; i < topupInfoDtos.length; i++) {
                // Each element is given the same length-prefix flag as this list before it is
                // written. This keeps the element's own setting in line with the flag passed to
                // the Serializer.
                topupInfoDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, topupInfoDtos[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            dataOutputStream.writeInt(0);
        }
    }

    @Override
    public short getSerialVersionId() {
        return 73;
    }

    @Override
    public String toString() {
        return "TopupListDto{" + "\n" +
                ",  TopupInfoDto='" + (topupInfoDtos == null ? null : arrayToString(topupInfoDtos)) + '\'' +
                ",}";
    }
}
