/*
 * Pairs a service name with an integer colour code and writes them as one string followed by a
 * four-byte int. It extends BaseDto, and its write and read handle only these two fields without
 * calling a parent method.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TileInfoDto extends BaseDto {

    private String serviceName;
    private Integer colorCode;

    public TileInfoDto() {
    }

    /**
     * Stores both values as given; either may be null, and write then sends an empty string or 0.
     */
    public TileInfoDto(String serviceName, Integer colorCode) {
        this.serviceName = serviceName;
        this.colorCode = colorCode;
    }

    public Integer getColorCode() {
        return colorCode;
    }

    public void setColorCode(Integer colorCode) {
        this.colorCode = colorCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize((serviceName != null) ? serviceName : "", out);
        // Writes the full int color code. A null code is sent as 0.
        out.writeInt((colorCode != null) ? colorCode.intValue() : 0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        this.serviceName = (String) Serializer.deserialize(in);
        // Always yields a non-null Integer, so a colour code sent as null comes back as 0.
        this.colorCode = new Integer(in.readInt());
    }

    @Override
    public short getSerialVersionId() {
        return 85;
    }

    @Override
    public String toString() {
        return "TileInfoDto{" +
                "ServiceNames='" + serviceName + '\'' +
                ", colorCode='" + colorCode + '\'' +
                '}';
    }
}
