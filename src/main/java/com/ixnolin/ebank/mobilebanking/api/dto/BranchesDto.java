/*
 * Wraps a list of branches for binary transfer: after the GeneralDto fields it writes an element
 * count and then each branch through Serializer's array-element helpers, and read rebuilds the
 * array from the same sequence, placing the superclass fields first in both directions.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BranchesDto extends GeneralDto {

    private BranchDto[] branches;

    public BranchDto[] getBranches() {
        return branches;
    }

    public void setBranches(BranchDto[] branches) {
        this.branches = branches;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        // A null array is sent as zero elements, the same as an empty one.
        dataOutputStream.writeInt(branches != null ? branches.length : 0);
        if (branches != null) {
            for (int i = 0; i < branches.length; i++) {
                // Each branch takes this object's length-writing flag before it is written, so
                // every element must be non-null.
                branches[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, branches[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        int branchesLength = dataInputStream.readInt();
        // A negative count is rejected with an IOException before any branch is read.
        if (branchesLength < 0) {
            throw new IOException("Invalid array length: " + branchesLength);
        }
        List<BranchDto> branchList = new ArrayList<BranchDto>();
        for (int i = 0; i < branchesLength; i++) {
            BranchDto branch = new BranchDto();
            Serializer.readElementOfArray(dataInputStream, branch);
            branchList.add(branch);
        }
        // Always assigned, so a zero count gives an empty array rather than null.
        this.branches = branchList.toArray(new BranchDto[branchList.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 5;
    }

    @Override
    public String toString() {

        return new StringBuffer().append("BranchesDto{").append("branches=").
                append(branches == null ? null : arrayToString(branches)).
                append('}').
                toString();

    }
}
