/*
 * Flattens one periodic request (deposit number, duration length, duration type, request type and
 * id) into a fixed sequence of string, short, string, string, long, and read takes the values back
 * in that sequence. Unlike the GeneralDto types, it extends BaseDto and writes no superclass data.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PeriodicRequestDto extends BaseDto {

    private String depositNumber;
    private Short durationLength;
    private String durationType;
    private String requestType;
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getDurationType() {
        return durationType;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public Short getDurationLength() {
        return durationLength;
    }

    public void setDurationLength(Short durationLength) {
        this.durationLength = durationLength;
    }

    public void write(DataOutputStream out) throws IOException {
        // Null strings go out as empty strings, so null and empty look the same to the reader.
        String s = depositNumber != null ? depositNumber : "";
        Serializer.serialize(s, out);
        // A null duration is written as 0, so after read the field holds Short 0 rather than null;
        // the same holds for id, which is written as 0L.
        out.writeShort(durationLength != null ? durationLength : 0);
        s = durationType != null ? durationType : "";
        Serializer.serialize(s, out);
        s = requestType != null ? requestType : "";
        Serializer.serialize(s, out);
        out.writeLong(id != null ? id : 0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // The read order must match write exactly; the short and the long are read raw, so a
        // stream that ends at either of those points throws an EOFException from DataInputStream.
        depositNumber = (String) Serializer.deserialize(in);
        durationLength = in.readShort();
        durationType = (String) Serializer.deserialize(in);
        requestType = (String) Serializer.deserialize(in);
        id = in.readLong();
    }

    @Override
    public short getSerialVersionId() {
        return 31;
    }

    @Override
    public String toString() {
        return "PeriodicRequestDto{" +
                "depositNumber='" + depositNumber + '\'' +
                ", durationLength=" + durationLength +
                ", durationType='" + durationType + '\'' +
                ", requestType='" + requestType + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
