/*
 * Carries one name, type and value triple that appears in a receipt's params array. write sends
 * the base fields and then the three strings in order, with null sent as "". read takes them back
 * in that same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReceiptOperationalParameterDto extends GeneralDto {
    private String name;
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    /**
     * Writes the fields in the order name, type, value, which read must match; a null field
     * reaches the stream as "".
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        Serializer.serialize(name != null ? name : "", outputStream);
        Serializer.serialize(type != null ? type : "", outputStream);
        Serializer.serialize(value != null ? value : "", outputStream);
    }

    /**
     * Casts each deserialized object to String, so the stream must hold three strings after the
     * base fields.
     */
    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        name = (String) Serializer.deserialize(inputStream);
        type = (String) Serializer.deserialize(inputStream);
        value = (String) Serializer.deserialize(inputStream);
    }

    @Override
    public String toString() {
        return "ReceiptOperationalParameterDto{" +
                "\n  name='" + name + '\'' +
                "\n, type='" + type + '\'' +
                "\n, value='" + value + '\'' +
                ",}";
    }

    @Override
    public short getSerialVersionId() {
        return 114;
    }
}
