/*
 * Wraps an array of DepositInterestDto for the binary stream format. write puts the inherited
 * GeneralDto fields first, then an int count, then each element through
 * Serializer.writeElementOfArray, and read consumes the same sequence in the same order. A null
 * array is written as count 0, so after a round trip it comes back as an empty array rather than
 * null.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DepositInterestsDto extends GeneralDto {
    private DepositInterestDto[] depositInterests;

    public DepositInterestDto[] getDepositInterests() {
        return depositInterests;
    }

    public void setDepositInterests(DepositInterestDto[] depositInterests) {
        this.depositInterests = depositInterests;
    }

    /**
     * Must run after super.read so the stream position matches what write emitted. The count from
     * readInt sizes a fresh array, and each slot gets a new element before
     * Serializer.readElementOfArray fills it.
     */
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        this.depositInterests = new DepositInterestDto[length];
        for (int i = 0; i < length; i++) {
            depositInterests[i] = new DepositInterestDto();
            Serializer.readElementOfArray(in, depositInterests[i]);
        }
    }

    public short getSerialVersionId() {
        return 2;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // The count is written even for a null array, so read always finds an int at this
        // position.
        out.writeInt(this.depositInterests != null ? this.depositInterests.length : 0);
        if (depositInterests != null)
            for (int i = 0; i < this.depositInterests.length; i++)
                Serializer.writeElementOfArray(out, this.depositInterests[i], super.isWritingTheLengthOfArrayElement());
    }


    public String toString() {
        return "DepositInterestsDto{" +
                "depositInterests=" + (depositInterests == null ? null : arrayToString(depositInterests)) +
                '}';
    }
}
