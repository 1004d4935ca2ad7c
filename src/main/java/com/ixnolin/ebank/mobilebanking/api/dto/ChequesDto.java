/*
 * Wraps an array of ChequeDto and serializes it after the parent's fields, as a count followed by
 * each element.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChequesDto extends GeneralDto {
    private ChequeDto[] cheques;

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        if (cheques != null) {
            out.writeInt(cheques.length);
            for (int i = 0; i < cheques.length; i++) {
                // Each element takes this object's length-prefix flag and is then written with
                // that same flag. Elements must be non-null.
                cheques[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, cheques[i], isWritingTheLengthOfArrayElement());
            }
        } else
            out.writeInt(0);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int len = in.readInt();
        // A count of zero or less builds nothing and leaves cheques as it was. On a fresh
        // instance, a null array and an empty array both read back as null.
        if (len > 0) {
            List<ChequeDto> chequeList = new ArrayList<ChequeDto>();
            for (int i = 0; i < len; i++) {
                ChequeDto cheque = new ChequeDto();
                Serializer.readElementOfArray(in, cheque);
                chequeList.add(cheque);
            }
            cheques = chequeList.toArray(new ChequeDto[chequeList.size()]);
        }
    }

    public short getSerialVersionId() {
        return 54;
    }

    public ChequeDto[] getCheques() {
        return cheques;
    }

    public void setCheques(ChequeDto[] cheques) {
        this.cheques = cheques;
    }

    @Override
    public String toString() {
        return "ChequesDto{" +
                "cheques=" + (cheques == null ? null : GeneralDto.arrayToString(cheques)) +
                '}';
    }
}
