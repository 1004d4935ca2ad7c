/*
 * Common response header for the other response DTOs: three status flags, an error code and a
 * date, written to and read from a binary stream. The subclasses shown call super.write and
 * super.read first, so these fields lead their payloads on the wire. It also provides
 * arrayToString, which those subclasses use to print their element arrays one per line.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class GeneralDto extends BaseDto {

    private Boolean success;
    private Boolean fail;
    private Boolean confirm;
    private String errorCode;
    private Date date;

    public Boolean getFail() {
        return fail;
    }

    public void setFail(Boolean fail) {
        this.fail = fail;
    }

    public Boolean getConfirm() {
        return confirm;
    }

    public void setConfirm(Boolean confirm) {
        this.confirm = confirm;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("GeneralDto{")
                .append("success=").append(success)
                .append(", fail=").append(fail)
                .append(", confirm=").append(confirm)
                .append(", errorCode='").append(errorCode).append('\'')
                .append(", date=").append(date)
                .append('}');
        return buffer.toString();
    }

    /**
     * Null flags are written as false, a null error code as an empty string and a null date as 0,
     * so the header always has the same shape.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeBoolean(success != null && success);
        out.writeBoolean(fail != null && fail);
        out.writeBoolean(confirm != null && confirm);
        Serializer.serialize(errorCode != null ? errorCode : "", out);
        out.writeLong(date != null ? date.getTime() : 0);
    }

    public void read(DataInputStream in) throws IOException {
        // The flags are read back as non-null Booleans, so a flag that was null before write comes
        // back as FALSE.
        success = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        fail = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        confirm = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        errorCode = (String) Serializer.deserialize(in);
        long time = in.readLong();
        // Only a positive time sets date. A 0 or negative value leaves it unchanged, which is null
        // on a fresh instance.
        if (time > 0)
            date = new Date(time);
    }

    public short getSerialVersionId() {
        return 22;
    }

    /**
     * Prints each element through String.valueOf, separated by a space and newline and wrapped in
     * brackets. For example, elements a and b give "\n [a \nb] \n". An empty array gives [] and a
     * null array gives the text null.
     */
    public static String arrayToString(Object[] toStringArray) {
        if (toStringArray == null)
            return "null";
        int iMax = toStringArray.length - 1;
        if (iMax == -1)
            return "[]";
        StringBuffer b = new StringBuffer();
        b.append("\n [");
        // The loop has no condition and ends only through the return at the last index, which is
        // why the empty case must return before it.
        for (int i = 0; ; i++) {
            b.append(String.valueOf(toStringArray[i]));
            if (i == iMax)
                return b.append("] \n").toString();
            b.append(" \n");
        }
    }
}
