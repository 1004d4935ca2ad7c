/*
 * Carries a name and a field type pair used in a receipt's ordered array. Both strings are written
 * after the GeneralDto base fields and are read back in the same order, with null written as "".
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReceiptOrderedParameterDto extends GeneralDto {
    private String name;
    private String fieldType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }


    /**
     * Writes name before fieldType; read relies on this order, and a null value reaches the stream
     * as "".
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        Serializer.serialize(name != null ? name : "", outputStream);
        Serializer.serialize(fieldType != null ? fieldType : "", outputStream);
    }

    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        name = (String) Serializer.deserialize(inputStream);
        fieldType = (String) Serializer.deserialize(inputStream);
    }

    @Override
    public String toString() {
        return "ReceiptOrderedParameterDto{" +
                "\n  name='" + name + '\'' +
                "\n, fieldType='" + fieldType + '\'' +
                ",}";
    }

    @Override
    public short getSerialVersionId() {
        return 114;
    }
}
