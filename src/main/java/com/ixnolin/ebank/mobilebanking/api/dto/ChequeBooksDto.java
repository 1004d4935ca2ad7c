/*
 * Wraps an array of cheque books and an array of integers held in sheet, and serializes both after
 * the fields written by the parent class. write sends both counts before either array's contents.
 * read therefore pulls both lengths first, then consumes the books, then the integers.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChequeBooksDto extends GeneralDto {
    private ChequeBookDto[] chequeBookDtos;
    /**
     * A null element is written as 0, so it reads back as the value 0 rather than null.
     */
    private Integer[] sheet;

    public ChequeBookDto[] getChequeBookDtos() {
        return chequeBookDtos;
    }

    public void setChequeBookDtos(ChequeBookDto[] chequeBookDtos) {
        this.chequeBookDtos = chequeBookDtos;
    }

    public Integer[] getSheet() {
        return sheet;
    }

    public void setSheet(Integer[] sheet) {
        this.sheet = sheet;
    }


    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array is sent as count 0 and read back as an empty array, not null.
        out.writeInt(chequeBookDtos != null ? chequeBookDtos.length : 0);
        out.writeInt(sheet != null ? sheet.length : 0);
        if (chequeBookDtos != null) {
            for (int i = 0; i < chequeBookDtos.length; i++) {
                // Each element takes this object's length-prefix flag, and the same flag is passed
                // to the write call. Every element must be non-null, because a method is invoked
                // on it.
                chequeBookDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, chequeBookDtos[i], isWritingTheLengthOfArrayElement());
            }
        }
        if (sheet != null)
            for (int i = 0; i < sheet.length; i++)
                out.writeInt(sheet[i] != null ? sheet[i] : 0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int chequeBookLength = in.readInt();
        int sheetLength = in.readInt();
        // Negative counts are rejected with IOException before any list is built or any element is
        // read.
        if (chequeBookLength < 0 || sheetLength < 0)
            throw new IOException("Invalid array length");
        List<ChequeBookDto> chequeBookList = new ArrayList<ChequeBookDto>();
        int i;
        for (i = 0; i < chequeBookLength; i++) {
            ChequeBookDto chequeBookDto = new ChequeBookDto();
            Serializer.readElementOfArray(in, chequeBookDto);
            chequeBookList.add(chequeBookDto);
        }
        chequeBookDtos = chequeBookList.toArray(new ChequeBookDto[chequeBookList.size()]);
        List<Integer> sheetList = new ArrayList<Integer>();
        for (i = 0; i < sheetLength; i++)
            sheetList.add(in.readInt());
        sheet = sheetList.toArray(new Integer[sheetList.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 91;
    }

    @Override
    public String toString() {
        return "ChequeBooksDto{" +
                "chequeBookDtos=" + (chequeBookDtos == null ? null : GeneralDto.arrayToString(chequeBookDtos)) +
                "sheet=" + (sheet != null ? GeneralDto.arrayToString(sheet) : null) +
                '}';
    }
}
