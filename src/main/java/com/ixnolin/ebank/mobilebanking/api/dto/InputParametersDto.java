/*
 * Describes one input parameter: its id, title, foreign title, protected flag, a list of input
 * style strings, and minimum and maximum value lengths. Unlike the GeneralDto subclasses here,
 * write and read call no superclass method and begin directly with the id. The boxed fields let
 * callers leave values unset in memory, but the stream format has no null markers. Unset values
 * are therefore replaced by defaults on write and come back as those defaults on read.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InputParametersDto extends BaseDto {
    private String id;
    private String title;
    private String foreignTitle;
    private Boolean isProtected;
    private String[] inputStyle;
    private Short maxValueLength;
    private Short minValueLength;

    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize(id != null ? id : "", out);
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(foreignTitle != null ? foreignTitle : "", out);
        // A null isProtected is written as false, and read always returns a non-null Boolean.
        out.writeBoolean(isProtected != null && isProtected);
        // A null array and an empty array are both sent as count 0, with no strings after it.
        if (inputStyle != null && inputStyle.length > 0) {
            out.writeInt(inputStyle.length);
            for (int i = 0; i < inputStyle.length; i++) {
                Serializer.serialize(inputStyle[i] != null ? inputStyle[i] : "", out);
            }
        } else {
            out.writeInt(0);
        }
        // The Short is unboxed for writeShort, and a null length becomes 0, so read gives 0 rather
        // than null.
        out.writeShort(maxValueLength != null ? maxValueLength : 0);
        out.writeShort(minValueLength != null ? minValueLength : 0);
    }

    public void read(DataInputStream in) throws IOException {
        id = (String) Serializer.deserialize(in);
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        // The value is boxed even though the stream value is primitive, so getProtected never
        // returns null after read.
        isProtected = new Boolean(in.readBoolean());
        int length = in.readInt();
        // When the count is 0 or below, no strings are read and inputStyle keeps its current
        // value, which is null on a new instance. Example: an empty array that was written out
        // comes back as null.
        if (length > 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                list.add((String) Serializer.deserialize(in));
            }
            inputStyle = list.toArray(new String[list.size()]);
        }
        // Read in the order they were written: the maximum first, then the minimum.
        maxValueLength = new Short(in.readShort());
        minValueLength = new Short(in.readShort());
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

    public String[] getInputStyle() {
        return inputStyle;
    }

    public void setInputStyle(String[] inputStyle) {
        this.inputStyle = inputStyle;
    }

    public Short getMaxValueLength() {
        return maxValueLength;
    }

    public void setMaxValueLength(Short maxValueLength) {
        this.maxValueLength = maxValueLength;
    }

    public Short getMinValueLength() {
        return minValueLength;
    }

    public void setMinValueLength(Short minValueLength) {
        this.minValueLength = minValueLength;
    }

    @Override
    public short getSerialVersionId() {
        return 48;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("InputParametersDto");
        sb.append("{id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", foreignTitle='").append(foreignTitle).append('\'');
        sb.append(", isProtected=").append(isProtected);
        sb.append(", inputStyle=").append(inputStyle == null ? null : GeneralDto.arrayToString(inputStyle));
        sb.append(", maxValueLength=").append(maxValueLength);
        sb.append(", minValueLength=").append(minValueLength);
        sb.append('}');
        return sb.toString();
    }
}
