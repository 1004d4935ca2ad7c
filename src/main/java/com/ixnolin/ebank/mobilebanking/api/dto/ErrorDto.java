/*
 * Extends the common response header with an error reason text and an optional list of title/value
 * error parameters, and moves both across a binary stream. write appends the reason string and a
 * counted list of ErrorParametersDto elements after the GeneralDto fields. read takes them back in
 * the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ErrorDto extends GeneralDto {
    private String errorReason = null;
    /**
     * write treats null and an empty array the same, sending count 0 for both.
     */
    private ErrorParametersDto[] errorParam;

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public ErrorParametersDto[] getErrorParam() {
        return errorParam;
    }

    public void setErrorParam(ErrorParametersDto[] errprParam) {
        this.errorParam = errprParam;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        Serializer.serialize(errorReason != null ? errorReason : "", out);
        // Both null and zero-length arrays write a count of 0.
        if (errorParam != null && errorParam.length > 0) {
            out.writeInt(errorParam.length);
            for (int i = 0; i < errorParam.length; i++) {
                // The element takes this object's length-prefix flag before being written, so
                // element framing follows the parent's setting.
                errorParam[i].setWritingTheLengthOfArrayElement(this.isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, errorParam[i], this.isWritingTheLengthOfArrayElement());
            }
        } else
            out.writeInt(0);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        errorReason = (String) Serializer.deserialize(in);
        int length = in.readInt();
        // Only a positive count builds the array. Otherwise errorParam keeps whatever it held
        // before read, which is null on a fresh instance.
        if (length > 0) {
            List<ErrorParametersDto> params = new ArrayList<ErrorParametersDto>();
            for (int i = 0; i < length; i++) {
                ErrorParametersDto param = new ErrorParametersDto();
                Serializer.readElementOfArray(in, param);
                params.add(param);
            }
            errorParam = params.toArray(new ErrorParametersDto[params.size()]);
        }
    }

    @Override
    public String toString() {
        // Embeds the GeneralDto header text from super.toString ahead of the error fields.
        return "ErrorDto{" +
                super.toString() +
                "', errorReason='" + errorReason + "\n" +
                "', errorParam='" + (errorParam == null ? null : arrayToString(errorParam)) + "\n" +
                '}';
    }

    @Override
    public short getSerialVersionId() {
        return 95;
    }
}
