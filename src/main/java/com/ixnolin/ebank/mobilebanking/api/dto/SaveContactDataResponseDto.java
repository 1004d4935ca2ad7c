/*
 * Carries back the id of a saved contact as one string after the GeneralDto base fields. A null id
 * is sent as "". toString puts the base class text and the id into ModernToStringBuilderImpl.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveContactDataResponseDto extends GeneralDto {
    private String saveContactId;

    public String getSaveContactId() {
        return saveContactId;
    }

    public void setSaveContactId(String saveContactId) {
        this.saveContactId = saveContactId;
    }

    /**
     * Writes the base fields first and then the id, which is the order read expects.
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        Serializer.serialize(saveContactId != null ? saveContactId : "", outputStream);
    }

    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        saveContactId = (String) Serializer.deserialize(inputStream);
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToString = new ModernToStringBuilderImpl(this);
        // Nests the GeneralDto string under the superClass label, so the base fields appear before
        // the id.
        modernToString.append("superClass", super.toString());
        modernToString.append("saveContactId", saveContactId);
        return modernToString.toString();
    }

    @Override
    public short getSerialVersionId() {
        return 107;
    }
}
