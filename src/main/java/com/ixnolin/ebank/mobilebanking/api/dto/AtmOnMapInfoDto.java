/*
 * Describes one map point as a latitude and longitude held as strings, plus a status byte. It is
 * written to and read from a binary stream as the status first, then the two coordinates. Unlike
 * the other stream-writing classes here, write and read do not call the superclass, so only these
 * three values go on the wire.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AtmOnMapInfoDto extends BaseDto {
    /**
     * Byte codes for status. setStatus and read accept any byte without checking it against these
     * codes.
     */
    public static final byte ADD = 0X00;
    public static final byte REMOVE = 0X01;
    public static final byte CHANGE = 0X02;

    private String latitude;
    private String longitude;
    private byte status;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeByte(status);
        // Null coordinates are written as "", so after a round trip read yields "" rather than
        // null.
        Serializer.serialize(latitude != null ? latitude : "", out);
        Serializer.serialize(longitude != null ? longitude : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // The status byte is read first because write emits it before the coordinates.
        status = in.readByte();
        latitude = (String) Serializer.deserialize(in);
        longitude = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // This is a fixed type identifier for the serialization layer, distinct from the list
        // DTO's.
        return 88;
    }


    @Override
    public String toString() {
        ModernToStringBuilderImpl toStringBuilder = new ModernToStringBuilderImpl(this);
        toStringBuilder.append("superClass", super.toString());
        toStringBuilder.append("status", String.valueOf(status));
        toStringBuilder.append("latitude", latitude);
        toStringBuilder.append("longitude", longitude);
        return toStringBuilder.toString();
    }
}
