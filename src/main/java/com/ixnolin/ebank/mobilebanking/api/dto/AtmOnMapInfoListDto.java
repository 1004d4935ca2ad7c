/*
 * Wraps an array of AtmOnMapInfoDto together with a total record count and a version string. It
 * serializes them after the superclass's data as the count, the version, and then a counted array
 * of elements. read consumes the same sequence, rebuilding each element as a fresh object.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AtmOnMapInfoListDto extends GeneralDto {
    private AtmOnMapInfoDto[] atmOnMapInfos;
    /**
     * Set and serialized independently of the array length, so the two numbers can differ. Nothing
     * in this class ties them together.
     */
    private int totalRecord;
    private String version;

    public AtmOnMapInfoDto[] getAtmOnMapInfos() {
        return atmOnMapInfos;
    }

    public void setAtmOnMapInfos(AtmOnMapInfoDto[] atmOnMapInfos) {
        this.atmOnMapInfos = atmOnMapInfos;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The superclass data goes first, so super.read must run before these fields are parsed.
        super.write(out);
        out.writeInt(totalRecord);
        Serializer.serialize(version != null ? version : "", out);
        // A null array and an empty array both write count 0.
        if (atmOnMapInfos != null && atmOnMapInfos.length > 0) {
            out.writeInt(atmOnMapInfos.length);
            for (int i = 0; i < atmOnMapInfos.length; i++) {
                // Each element takes this list's length-prefix flag, and the same flag is passed
                // to Serializer.writeElementOfArray, so elements are framed consistently.
                atmOnMapInfos[i].setWritingTheLengthOfArrayElement(this.isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, atmOnMapInfos[i], this.isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeInt(0);
        }
    }


    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        totalRecord = in.readInt();
        // A version written as null comes back as "".
        version = (String) Serializer.deserialize(in);
        int size = in.readInt();
        // A count of zero or less leaves atmOnMapInfos untouched, so a fresh object keeps null
        // here, unlike AppConfigDto's tiles.
        if (size > 0) {
            atmOnMapInfos = new AtmOnMapInfoDto[size];
            for (int i = 0; i < size; i++) {
                atmOnMapInfos[i] = new AtmOnMapInfoDto();
                Serializer.readElementOfArray(in, atmOnMapInfos[i]);
            }
        }
    }

    @Override
    public short getSerialVersionId() {
        return 89;
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl toStringBuilder = new ModernToStringBuilderImpl(this);
        toStringBuilder.append("superClass", super.toString());
        toStringBuilder.append("totalRecord", String.valueOf(totalRecord));
        toStringBuilder.append("version", version);
        // A null array prints as null instead of being passed to arrayToString.
        toStringBuilder.append("atmOnMapInfos", atmOnMapInfos == null ? null : arrayToString(atmOnMapInfos));
        return toStringBuilder.toString();
    }
}
