/*
 * Wraps an array of KartablDto for transfer after the GeneralDto fields. write sends an int count
 * and then each entry through Serializer.writeElementOfArray. read reads the count and rebuilds
 * that many KartablDto objects with readElementOfArray.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KartablListDto extends GeneralDto {

    private KartablDto[] kartabls;

    public KartablDto[] getKartabls() {
        return kartabls;
    }

    public void setKartabls(KartablDto[] kartabls) {
        this.kartabls = kartabls;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("KartablListDto");
        sb.append("{kartabls=").append(GeneralDto.arrayToString(kartabls));
        sb.append('}');
        return sb.toString();
    }

    public void write(DataOutputStream dataOutputStream) throws IOException {

        super.write(dataOutputStream);

        // A null array goes out as count 0 and comes back from read as an empty array rather than
        // null.
        dataOutputStream.writeInt(kartabls != null ? kartabls.length : 0);
        if (kartabls != null) {
            for (int i = 0; i < kartabls.length; i++) {
                // Each entry gets this list's length flag before it is written, so its mode
                // matches the one passed to writeElementOfArray.
                kartabls[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, kartabls[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        int length = dataInputStream.readInt();
        // A negative count is rejected with an IOException before the loop runs.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        List<KartablDto> list = new ArrayList<KartablDto>();
        for (int i = 0; i < length; i++) {
            KartablDto kartabl = new KartablDto();
            Serializer.readElementOfArray(dataInputStream, kartabl);
            list.add(kartabl);
        }
        kartabls = list.toArray(new KartablDto[list.size()]);
    }

    public short getSerialVersionId() {
        return 103;
    }
}
