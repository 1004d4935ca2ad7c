/*
 * A title, foreign title and value triple that write puts on the tagged binary wire as three
 * strings and read takes back in the same order, with no superclass part before them.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One titled value of a payment preview or payment result. Null strings are written as "", so
 * both titles are non-null after a read.
 */
public class PaymentParameterDto extends BaseDto {

    private String title;
    private String foreignTitle;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForeignTitle() {
        return foreignTitle;
    }

    public void setForeignTitle(String foreignTitle) {
        this.foreignTitle = foreignTitle;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", out);
        // The value gets the same empty-string default, so it too is never null after a read.
        Serializer.serialize(value != null ? value : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Each call consumes one tag and its body; the casts hold because write only ever puts
        // strings here.
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        value = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Serial id the reader's finder maps back to this class.
        return 50;
    }

    @Override
    public String toString() {
        return "PaymentParameterDto{" +
                "title='" + title + '\'' +
                ", foreignTitle='" + foreignTitle + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
