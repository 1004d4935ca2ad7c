/*
 * Wraps an array of ChequeInChequeBookDto and serializes it after the parent's fields, as an
 * element count followed by each element. read consumes them back in the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChequesInChequeBookDto extends GeneralDto {
    private ChequeInChequeBookDto[] chequeInChequeBookDtos;

    public ChequeInChequeBookDto[] getChequeInChequeBookDtos() {
        return chequeInChequeBookDtos;
    }

    public void setChequeInChequeBookDtos(ChequeInChequeBookDto[] chequeInChequeBookDtos) {
        this.chequeInChequeBookDtos = chequeInChequeBookDtos;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array is sent as count 0 and read back as an empty array rather than null.
        out.writeInt(chequeInChequeBookDtos != null ? chequeInChequeBookDtos.length : 0);
        if (chequeInChequeBookDtos != null) {
            for (int i = 0; i < chequeInChequeBookDtos.length; i++) {
                // Elements must be non-null. Each is given this object's length-prefix flag, and
                // the same flag is passed to writeElementOfArray, so the element and the call
                // agree.
                chequeInChequeBookDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, chequeInChequeBookDtos[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        // A negative count is rejected with IOException before any element is read.
        if (length < 0)
            throw new IOException("Invalid array length");
        List<ChequeInChequeBookDto> chequeList = new ArrayList<ChequeInChequeBookDto>();
        for (int i = 0; i < length; i++) {
            ChequeInChequeBookDto cheque = new ChequeInChequeBookDto();
            Serializer.readElementOfArray(in, cheque);
            chequeList.add(cheque);
        }
        chequeInChequeBookDtos = chequeList.toArray(new ChequeInChequeBookDto[chequeList.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 93;
    }

    @Override
    public String toString() {
        return "ChequesInChequeBookDto{" +
                "chequeInChequeBookDtos=" + (chequeInChequeBookDtos == null ? null : GeneralDto.arrayToString(chequeInChequeBookDtos)) +
                '}';
    }
}
