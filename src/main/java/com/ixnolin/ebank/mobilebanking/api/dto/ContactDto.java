/*
 * Holds one contact's identifier, native and foreign names, email and mobile, and serializes them
 * after the GeneralDto fields. write emits contactId as a long and then six strings in a fixed
 * order, replacing each null with an empty string. read pulls them back in that same order, so the
 * two methods must be edited together. toString passes the raw field values, including nulls, to
 * ModernToStringBuilderImpl under their field names.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactDto extends GeneralDto {
    private long contactId;
    private String name;
    private String lastName;
    private String foreignName;
    private String foreignLastName;
    private String email;
    private String mobile;

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getForeignName() {
        return foreignName;
    }

    public void setForeignName(String foreignName) {
        this.foreignName = foreignName;
    }

    public String getForeignLastName() {
        return foreignLastName;
    }

    public void setForeignLastName(String foreignLastName) {
        this.foreignLastName = foreignLastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The parent's fields go first, and read calls super.read at the same point so both sides
        // stay aligned on the stream.
        super.write(out);
        out.writeLong(contactId);
        // Each null string is written as "", so after a round trip a field that was null holds the
        // deserialized empty string. Null and empty are not distinguished on the wire.
        Serializer.serialize(name != null ? name : "", out);
        Serializer.serialize(lastName != null ? lastName : "", out);
        Serializer.serialize(foreignName != null ? foreignName : "", out);
        Serializer.serialize(foreignLastName != null ? foreignLastName : "", out);
        Serializer.serialize(email != null ? email : "", out);
        Serializer.serialize(mobile != null ? mobile : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // The read order must match write exactly: the 8-byte id, then name, lastName,
        // foreignName, foreignLastName, email, mobile. All six are strings, so swapping two reads
        // would not fail. It would silently put values into the wrong fields.
        contactId = in.readLong();
        name = (String) Serializer.deserialize(in);
        lastName = (String) Serializer.deserialize(in);
        foreignName = (String) Serializer.deserialize(in);
        foreignLastName = (String) Serializer.deserialize(in);
        email = (String) Serializer.deserialize(in);
        mobile = (String) Serializer.deserialize(in);
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToStringBuilderImpl = new ModernToStringBuilderImpl(this);
        // The parent's toString output is nested under the superClass key, ahead of this class's
        // own fields.
        modernToStringBuilderImpl.append("superClass", super.toString());
        modernToStringBuilderImpl.append("contactId", String.valueOf(contactId));
        modernToStringBuilderImpl.append("name", name);
        modernToStringBuilderImpl.append("lastName", lastName);
        modernToStringBuilderImpl.append("foreignName", foreignName);
        modernToStringBuilderImpl.append("foreignLastName", foreignLastName);
        modernToStringBuilderImpl.append("email", email);
        modernToStringBuilderImpl.append("mobile", mobile);
        return modernToStringBuilderImpl.toString();
    }

    @Override
    public short getSerialVersionId() {
        return 81;
    }
}
