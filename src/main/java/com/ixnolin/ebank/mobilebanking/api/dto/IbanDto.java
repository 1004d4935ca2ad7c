/*
 * Carries one IBAN string and streams it after the fields that GeneralDto handles: write calls
 * super.write and then sends the IBAN, and read follows the same order, so the two methods must
 * change together.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IbanDto extends GeneralDto {
    private String ibanNumber;

    public String getIbanNumber() {
        return ibanNumber;
    }

    public void setIbanNumber(String ibanNumber) {
        this.ibanNumber = ibanNumber;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("IbanDto");
        sb.append("{ibanNumber='").append(ibanNumber).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        // A null IBAN is sent as an empty string so that the serializer always gets a value; read
        // stores whatever deserialize returns for that slot.
        Serializer.serialize(ibanNumber != null ? ibanNumber : "", dataOutputStream);
    }

    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        ibanNumber = (String) Serializer.deserialize(dataInputStream);
    }

    public short getSerialVersionId() {
        return 34;
    }
}
