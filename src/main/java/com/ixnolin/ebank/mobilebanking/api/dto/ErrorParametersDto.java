/*
 * Holds one named error parameter, a title and a value. It is written to and read from a stream as
 * two strings in that order, and ErrorDto sends it as the element type of its parameter list.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ErrorParametersDto extends BaseDto {

    private String titleParam;
    private String valueParam;

    public String getTitleParam() {
        return titleParam;
    }

    public void setTitleParam(String titleParam) {
        this.titleParam = titleParam;
    }

    public String getValueParam() {
        return valueParam;
    }

    public void setValueParam(String valueParam) {
        this.valueParam = valueParam;
    }

    /**
     * super.write is not called, so only these two strings are written. Nulls go out as empty
     * strings so both slots are always present.
     */
    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize(titleParam != null ? titleParam : "", out);
        Serializer.serialize(valueParam != null ? valueParam : "", out);
    }

    public void read(DataInputStream in) throws IOException {
        titleParam = (String) Serializer.deserialize(in);
        valueParam = (String) Serializer.deserialize(in);
    }


    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The label printed is ErrorDto, and the value appears under the name errorParam.
        buffer.append("ErrorDto{").append(super.toString())
                .append(" titleParam=").append(titleParam)
                .append(" errorParam=").append(valueParam).append('}');
        return buffer.toString();
    }

    @Override
    public short getSerialVersionId() {
        return 97;
    }
}
