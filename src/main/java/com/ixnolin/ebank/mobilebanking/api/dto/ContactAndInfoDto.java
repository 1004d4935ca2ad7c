/*
 * Describes one contact (an id, native and foreign names, email and mobile) together with an array
 * of ContactInfoDto entries, and serializes it after the parent class's fields. write and read
 * walk the same order: the long id, six strings through Serializer, then a count and each entry
 * through the array-element helpers. toString gathers the same fields, plus the parent's own text,
 * through ModernToStringBuilderImpl.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactAndInfoDto extends GeneralDto {
    private long contactId;
    private String name;
    private String lastName;
    private String foreignName;
    private String foreignLastName;
    private String email;
    private String mobile;
    /**
     * A null array and an empty array are both written as count 0. On read, a count of 0 leaves
     * this field unset, so on a fresh instance both come back as null.
     */
    private ContactInfoDto[] contactInfos;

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

    public ContactInfoDto[] getContactInfos() {
        return contactInfos;
    }

    public void setContactInfos(ContactInfoDto[] contactInfos) {
        this.contactInfos = contactInfos;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeLong(contactId);
        // A null String is sent as an empty string, so null and empty fields cannot be told apart
        // after a round trip.
        Serializer.serialize(name != null ? name : "", out);
        Serializer.serialize(lastName != null ? lastName : "", out);
        Serializer.serialize(foreignName != null ? foreignName : "", out);
        Serializer.serialize(foreignLastName != null ? foreignLastName : "", out);
        Serializer.serialize(email != null ? email : "", out);
        Serializer.serialize(mobile != null ? mobile : "", out);
        if (contactInfos != null && contactInfos.length > 0) {
            out.writeInt(contactInfos.length);
            for (int i = 0; i < contactInfos.length; i++) {
                // Elements must be non-null. Each is given this object's length-prefix flag before
                // being written with that same flag.
                contactInfos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, contactInfos[i], isWritingTheLengthOfArrayElement());
            }
        } else
            out.writeInt(0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // Follows super.read exactly as write follows super.write, because the parent's fields
        // come first on the wire.
        contactId = in.readLong();
        name = (String) Serializer.deserialize(in);
        lastName = (String) Serializer.deserialize(in);
        foreignName = (String) Serializer.deserialize(in);
        foreignLastName = (String) Serializer.deserialize(in);
        email = (String) Serializer.deserialize(in);
        mobile = (String) Serializer.deserialize(in);
        // A zero or negative count skips the loop and leaves contactInfos as it was before the
        // call.
        int size = in.readInt();
        if (size > 0) {
            List<ContactInfoDto> contactInfoList = new ArrayList<ContactInfoDto>();
            for (int index = 0; index < size; index++) {
                ContactInfoDto contactInfo = new ContactInfoDto();
                Serializer.readElementOfArray(in, contactInfo);
                contactInfoList.add(contactInfo);
            }
            contactInfos = contactInfoList.toArray(new ContactInfoDto[contactInfoList.size()]);
        }
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToStringBuilder = new ModernToStringBuilderImpl(this);
        // Includes the parent's toString text as the first entry.
        modernToStringBuilder.append("superClass", super.toString());
        modernToStringBuilder.append("contactId", String.valueOf(contactId));
        modernToStringBuilder.append("name", name);
        modernToStringBuilder.append("lastName", lastName);
        modernToStringBuilder.append("foreignName", foreignName);
        modernToStringBuilder.append("foreignLastName", foreignLastName);
        modernToStringBuilder.append("email", email);
        modernToStringBuilder.append("mobile", mobile);
        // The array is listed under the label ContactInfoDto rather than the field name, and a
        // null array is passed as null.
        modernToStringBuilder.append("ContactInfoDto", contactInfos == null ? null : GeneralDto.arrayToString(contactInfos));
        return modernToStringBuilder.toString();
    }

    @Override
    public short getSerialVersionId() {
        return 83;
    }
}
