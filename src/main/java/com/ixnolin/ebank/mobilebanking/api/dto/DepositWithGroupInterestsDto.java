/*
 * Uses the same array-wrapper encoding as DepositInterestsDto, but for DepositWithGroupInterestDto
 * elements: the GeneralDto fields, an int count, then each element via Serializer. read consumes
 * the same sequence. A null array is sent as count 0 and comes back as an empty array, not null.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DepositWithGroupInterestsDto extends GeneralDto {
    private DepositWithGroupInterestDto[] depositInterestDtos;

    public DepositWithGroupInterestDto[] getDepositInterests() {
        return depositInterestDtos;
    }

    public void setDepositInterests(DepositWithGroupInterestDto[] depositInterestDtos) {
        this.depositInterestDtos = depositInterestDtos;
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // This count must be the one write emitted right after the parent's fields. It sizes a new
        // array, and each slot is created before Serializer fills it.
        int length = in.readInt();
        this.depositInterestDtos = new DepositWithGroupInterestDto[length];
        for (int i = 0; i < length; i++) {
            depositInterestDtos[i] = new DepositWithGroupInterestDto();
            Serializer.readElementOfArray(in, depositInterestDtos[i]);
        }
    }

    public short getSerialVersionId() {
        return 56;
    }

    public String toString() {
        return "DepositWithGroupInterestsDto{" +
                "depositInterests=" + (depositInterestDtos == null ? null : arrayToString(depositInterestDtos)) +
                '}';
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // The count is written even when the array is null, so read never runs past the parent
        // data into the next object.
        out.writeInt(this.depositInterestDtos != null ? this.depositInterestDtos.length : 0);
        if (depositInterestDtos != null)
            for (int i = 0; i < this.depositInterestDtos.length; i++)
                Serializer.writeElementOfArray(out, this.depositInterestDtos[i], super.isWritingTheLengthOfArrayElement());
    }
}
