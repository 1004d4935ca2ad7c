/*
 * Wraps a user's id and an array of BaseLoanDto summaries for transfer. write emits the GeneralDto
 * part, the id as a long, a count and each element through Serializer, and read consumes them in
 * that order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LoansDto extends GeneralDto {

    private BaseLoanDto[] loans;
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public BaseLoanDto[] getLoans() {
        return loans;
    }

    public void setLoans(BaseLoanDto[] loans) {
        this.loans = loans;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null userId is written as 0, and read always builds a Long from the stream, so null
        // comes back as 0L rather than null.
        out.writeLong((userId == null) ? 0 : userId);
        out.writeInt((loans != null) ? loans.length : 0);
        if (loans != null) {
            BaseLoanDto baseLoanDto;
            for (int i = 0; i < loans.length; i++) {
                baseLoanDto = loans[i];
                // Elements take this container's length-prefix flag before they are written, so
                // they must be non-null.
                baseLoanDto.setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, baseLoanDto, isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        userId = new Long(in.readLong());
        int size = in.readInt();
        // A negative count is rejected with an IOException. A count of 0 yields an empty array, so
        // a null loans array also reads back as empty.
        if (size < 0) {
            throw new IOException("Invalid array length: " + size);
        }
        Vector elements = new Vector();
        for (int i = 0; i < size; i++) {
            BaseLoanDto baseLoanDto = new BaseLoanDto();
            Serializer.readElementOfArray(in, baseLoanDto);
            elements.addElement(baseLoanDto);
        }
        loans = new BaseLoanDto[elements.size()];
        elements.copyInto(loans);
    }

    @Override
    public String toString() {
        return new StringBuffer().append("LoansDto{").append("loans=").append((loans == null) ? null : GeneralDto.arrayToString(loans))
                .append(", userId=").append(userId).append('}').toString();
    }

    @Override
    public short getSerialVersionId() {
        return 26;
    }
}
