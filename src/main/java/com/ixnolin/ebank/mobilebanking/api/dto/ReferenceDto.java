/*
 * Carries a single reference id string, serialized after the GeneralDto base fields. A null id is
 * sent as "", so the reader gets "" back.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * this class for sending reference id
 *
 */

public class ReferenceDto extends GeneralDto {
    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public String toString() {
        return "ReferenceDto{" +
                "referenceId='" + referenceId + '\'' +
                '}';
    }

    /**
     * The id is the only field after the base fields, so read takes exactly one deserialized
     * String.
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        Serializer.serialize(referenceId != null ? referenceId : "", outputStream);
    }

    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        referenceId = (String) Serializer.deserialize(inputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 33;
    }
}
