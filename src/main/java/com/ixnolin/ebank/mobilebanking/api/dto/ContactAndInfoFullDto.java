/*
 * Carries a page of ContactAndInfoDto entries with a record total and a hash string, and moves
 * them over a binary stream. write emits the GeneralDto part first, then totalRecord, then hash,
 * then a counted list of elements. read must consume the same fields in the same order. Before
 * each element is written, the container copies its array-length flag onto it, so the element and
 * its framing use the same setting.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactAndInfoFullDto extends GeneralDto {
    private ContactAndInfoDto[] contactAndInfos;
    private String hash;
    private int totalRecord;

    public ContactAndInfoDto[] getContactAndInfos() {
        return contactAndInfos;
    }

    public void setContactAndInfos(ContactAndInfoDto[] contactAndInfos) {
        this.contactAndInfos = contactAndInfos;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(totalRecord);
        // A null hash goes out as the empty string, so the stream cannot tell a null hash from an
        // empty one.
        Serializer.serialize(hash != null ? hash : "", out);
        // A null array and an empty array both produce a count of 0, so the reader sees no
        // elements in either case.
        if (contactAndInfos != null && contactAndInfos.length > 0) {
            out.writeInt(contactAndInfos.length);
            for (int index = 0; index < contactAndInfos.length; index++) {
                // The element gets the container's flag before it is written, so it serializes
                // with the same setting that writeElementOfArray is told to frame it with.
                contactAndInfos[index].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, contactAndInfos[index], isWritingTheLengthOfArrayElement());
            }

        } else {
            out.writeInt(0);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        totalRecord = in.readInt();
        hash = (String) Serializer.deserialize(in);
        int size = in.readInt();
        // A count of 0 or less skips the loop and leaves contactAndInfos as it was, so a freshly
        // built object keeps a null array rather than an empty one.
        if (size > 0) {
            List<ContactAndInfoDto> items = new ArrayList<ContactAndInfoDto>();
            for (int index = 0; index < size; index++) {
                ContactAndInfoDto item = new ContactAndInfoDto();
                Serializer.readElementOfArray(in, item);
                items.add(item);
            }
            // The list is only a builder. The field always ends up as an array sized exactly to
            // the elements read.
            contactAndInfos = items.toArray(new ContactAndInfoDto[items.size()]);
        }
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToStringBuilderImpl = new ModernToStringBuilderImpl(this);
        modernToStringBuilderImpl.append("superClass", super.toString());
        modernToStringBuilderImpl.append("totalRecord", String.valueOf(totalRecord));
        modernToStringBuilderImpl.append("hash", hash);
        modernToStringBuilderImpl
                .append("ContactAndInfoDto", contactAndInfos == null ? null : arrayToString(contactAndInfos));
        return modernToStringBuilderImpl.toString();
    }

    @Override
    public short getSerialVersionId() {
        return 84;
    }
}
