/*
 * Describes one branch map entry together with what to do with it, and moves it over a data stream
 * as one raw status byte followed by seven serialized strings. Coordinates and contact details are
 * kept as text, so any numeric use of latitude and longitude needs parsing first. toString goes
 * through ModernToStringBuilderImpl instead of string concatenation, and puts the parent's
 * toString in as its first entry.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One change to the branch map. The status byte is one of ADD, REMOVE or CHANGE, as for the ATM
 * map; latitude and longitude are the text of a double.
 */
public class BranchOnMapInfoDto extends BaseDto {
    /**
     * These are the status values; write sends whatever byte status holds, so a value outside
     * these three is not rejected here.
     */
    public static final byte ADD = 0X00;
    public static final byte REMOVE = 0X01;
    public static final byte CHANGE = 0X02;

    /**
     * Defaults to 0, which equals ADD, until it is set or read.
     */
    private byte status;
    private String code;
    private String name;
    /**
     * Text of a double, for example "35.6892", which Double.parseDouble turns into 35.6892.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String telNumber;
    private String faxNumber;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The status goes first as a single raw byte, outside Serializer, so read must take it
        // with readByte before any string.
        out.writeByte(status);
        Serializer.serialize(code != null ? code : "", out);
        Serializer.serialize(name != null ? name : "", out);
        Serializer.serialize(latitude != null ? latitude : "", out);
        Serializer.serialize(longitude != null ? longitude : "", out);
        Serializer.serialize(address != null ? address : "", out);
        Serializer.serialize(telNumber != null ? telNumber : "", out);
        Serializer.serialize(faxNumber != null ? faxNumber : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Order is status, code, name, latitude, longitude, address, telNumber, faxNumber, and it
        // must stay identical to write.
        status = in.readByte();
        code = (String) Serializer.deserialize(in);
        name = (String) Serializer.deserialize(in);
        latitude = (String) Serializer.deserialize(in);
        longitude = (String) Serializer.deserialize(in);
        address = (String) Serializer.deserialize(in);
        telNumber = (String) Serializer.deserialize(in);
        faxNumber = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        return 86;
    }

    @Override
    public String toString() {
        // Collects name and value pairs in append order and renders them in the returned string.
        ModernToStringBuilderImpl toStringBuilder = new ModernToStringBuilderImpl(this);
        // The parent's toString goes in as one entry named superClass.
        toStringBuilder.append("superClass", super.toString());
        // status is turned into text first, so a CHANGE entry shows as "2".
        toStringBuilder.append("status", String.valueOf(status));
        toStringBuilder.append("code", code);
        toStringBuilder.append("name", name);
        toStringBuilder.append("latitude", latitude);
        toStringBuilder.append("longitude", longitude);
        toStringBuilder.append("address", address);
        toStringBuilder.append("telNumber", telNumber);
        toStringBuilder.append("faxNumber", faxNumber);
        return toStringBuilder.toString();
    }
}
