/*
 * Describes one piece of contact information (an id, a title, a value, a note and a type string)
 * and serializes it after the GeneralDto fields. write emits the id as a long followed by four
 * strings, replacing nulls with empty strings. read consumes them in the same order. toString
 * lists the raw values through ModernToStringBuilderImpl.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactInfoDto extends GeneralDto {
    private long contactInfoId;
    private String title;
    private String value;
    private String note;
    private String contactInfoType;

    public long getContactInfoId() {
        return contactInfoId;
    }

    public void setContactInfoId(long contactInfoId) {
        this.contactInfoId = contactInfoId;
    }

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContactInfoType() {
        return contactInfoType;
    }

    public void setContactInfoType(String contactInfoType) {
        this.contactInfoType = contactInfoType;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // After the parent part the layout is the 8-byte id, then title, value, note and
        // contactInfoType. read depends on this exact sequence.
        out.writeLong(contactInfoId);
        // Null maps to "" here and on the next three lines, so none of the four strings is ever
        // handed to the serializer as null.
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(value != null ? value : "", out);
        Serializer.serialize(note != null ? note : "", out);
        Serializer.serialize(contactInfoType != null ? contactInfoType : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        contactInfoId = in.readLong();
        title = (String) Serializer.deserialize(in);
        value = (String) Serializer.deserialize(in);
        note = (String) Serializer.deserialize(in);
        // contactInfoType is read as a free string and is not checked against any set of values.
        contactInfoType = (String) Serializer.deserialize(in);
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToStringBuilderImpl = new ModernToStringBuilderImpl(this);
        modernToStringBuilderImpl.append("superClass", super.toString());
        modernToStringBuilderImpl.append("contactInfoId", String.valueOf(contactInfoId));
        modernToStringBuilderImpl.append("title", title);
        modernToStringBuilderImpl.append("value", value);
        modernToStringBuilderImpl.append("note", note);
        modernToStringBuilderImpl.append("contactInfoType", contactInfoType);
        return modernToStringBuilderImpl.toString();
    }

    @Override
    public short getSerialVersionId() {
        return 82;
    }
}
