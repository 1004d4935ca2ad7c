/*
 * Describes one output parameter by id, title, foreign title and a protected flag, and serializes
 * those four values in that order. write and read do not call the superclass methods, so nothing
 * from this class precedes id in the stream.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OutputParametersDto extends BaseDto {

    private String id;
    private String title;
    private String foreignTitle;
    private Boolean isProtected;


    public void write(DataOutputStream out) throws IOException {
        // Null strings are sent as the empty string.
        Serializer.serialize((id != null) ? id : "", out);
        Serializer.serialize((title != null) ? title : "", out);
        Serializer.serialize((foreignTitle != null) ? foreignTitle : "", out);
        // A null isProtected is sent as false.
        out.writeBoolean(isProtected != null && isProtected);
    }

    public void read(DataInputStream in) throws IOException {
        id = (String) Serializer.deserialize(in);
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        // read always sets a non-null Boolean, so a parameter written with isProtected null reads
        // back as false rather than null.
        isProtected = new Boolean(in.readBoolean());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public Boolean getProtected() {
        return isProtected;
    }

    public void setProtected(Boolean aProtected) {
        isProtected = aProtected;
    }

    public short getSerialVersionId() {
        return 49;
    }

    @Override
    public String toString() {
        // Prints all four fields in declaration order, including any that are null.
        return new StringBuffer().append("OutputParametersDto{").append("id='").append(id).append('\'')
                .append(", title='").append(title).append('\'').append(", foreignTitle='").append(foreignTitle)
                .append('\'').append(", isProtected=").append(isProtected).append('}').toString();
    }
}
