/*
 * Carries a list of DepositDto after the GeneralDto fields, as an int count followed by each
 * deposit, with read mirroring write. A null array is written as count 0 and reads back as an
 * empty array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DepositsDto extends GeneralDto {
    private DepositDto[] deposits;

    public DepositDto[] getDeposits() {
        return deposits;
    }

    public void setDeposits(DepositDto[] deposits) {
        this.deposits = deposits;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(this.deposits != null ? this.deposits.length : 0);
        if (deposits != null)
            for (int i = 0; i < this.deposits.length; i++) {
                // Each deposit gets this container's isWritingTheLengthOfArrayElement setting
                // before it is written. Its own write then sees the same setting the container
                // passes to Serializer.writeElementOfArray.
                this.deposits[i].setWritingTheLengthOfArrayElement(super.isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, this.deposits[i], super.isWritingTheLengthOfArrayElement());
            }
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        deposits = new DepositDto[length];
        for (int i = 0; i < length; i++) {
            deposits[i] = new DepositDto();
            Serializer.readElementOfArray(in, this.deposits[i]);
        }
    }

    public short getSerialVersionId() {
        return 19;
    }

    public String toString() {
        return "DepositsDto{" +
                "deposits=" + (deposits == null ? null : arrayToString(deposits)) +
                '}';
    }
}
