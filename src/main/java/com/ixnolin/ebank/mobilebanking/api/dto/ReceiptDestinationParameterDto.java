/*
 * Holds one parameter of a receipt destination (a title, a value and a name), appended after the
 * GeneralDto part as three strings and read back in the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReceiptDestinationParameterDto extends GeneralDto {

    private String title;
    private String value;
    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Null strings are written as empty strings, so null and empty look the same to the
        // reader.
        String s = title != null ? title : "";
        Serializer.serialize(s, out);
        s = value != null ? value : "";
        Serializer.serialize(s, out);
        s = name != null ? name : "";
        Serializer.serialize(s, out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Reading must follow write's order of title, value, name; swapping any two would assign
        // values to the wrong fields.
        super.read(in);
        title = (String) Serializer.deserialize(in);
        value = (String) Serializer.deserialize(in);
        name = (String) Serializer.deserialize(in);
    }

    @Override
    public String toString() {
        return "ReceiptDestinationParameterDto{" +
                "\n  title='" + title + '\'' +
                "\n, value='" + value + '\'' +
                "\n, name='" + name + '\'' +
                ",}";
    }

    @Override
    public short getSerialVersionId() {
        return 65;
    }
}
