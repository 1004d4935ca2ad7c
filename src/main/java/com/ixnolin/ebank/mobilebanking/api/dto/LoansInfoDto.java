/*
 * Transfers an array of LoanInfoDto entries after the GeneralDto part: an int count, then each
 * element through Serializer. read takes them back in the same order into a freshly sized array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LoansInfoDto extends GeneralDto {

    private LoanInfoDto[] loans;

    public LoanInfoDto[] getLoans() {
        return loans;
    }

    public void setLoans(LoanInfoDto[] loans) {
        this.loans = loans;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt((loans != null) ? loans.length : 0);
        if (loans != null) {
            LoanInfoDto loanInfoDto;
            for (int i = 0; i < loans.length; i++) {
                loanInfoDto = loans[i];
                // The element is handed over together with this container's length-prefix flag; no
                // flag is set on the element itself before the call.
                Serializer.writeElementOfArray(out, loanInfoDto, isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int size = in.readInt();
        // Negative counts fail with an IOException, while 0 gives an empty array, so a null loans
        // array on the writer side arrives as an empty one.
        if (size < 0) {
            throw new IOException("Invalid array length: " + size);
        }
        Vector elements = new Vector();
        for (int i = 0; i < size; i++) {
            LoanInfoDto loanInfoDto = new LoanInfoDto();
            Serializer.readElementOfArray(in, loanInfoDto);
            elements.addElement(loanInfoDto);
        }
        loans = new LoanInfoDto[elements.size()];
        elements.copyInto(loans);
    }

    @Override
    public String toString() {
        return new StringBuffer().append("LoansInfoDto{").append("loans=").append((loans == null) ? null :
                GeneralDto.arrayToString(loans)).append('}').toString();
    }

    @Override
    public short getSerialVersionId() {
        return 28;
    }
}
