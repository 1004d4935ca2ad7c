package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This instance holds an branch on map information list and total count
 */
public class BranchOnMapInfoListDto extends GeneralDto {

    /**
     * an array of branch on map dto to hold list of branches
     */
    private BranchOnMapInfoDto[] branchOnMapInfos;

    /**
     * holds total number of records
     */
    private int totalRecord;

    /**
     * Written as "" when null, so a reader gets "" instead of null.
     */
    private String version;

    /**
     * This method returns array of branch on map information
     *
     * @return branchOnMapInfos
     */
    public BranchOnMapInfoDto[] getBranchOnMapInfos() {
        return branchOnMapInfos;
    }

    /**
     * This method sets array of branch on map information
     *
     * @param branchOnMapInfos for set
     */
    public void setBranchOnMapInfos(BranchOnMapInfoDto[] branchOnMapInfos) {
        this.branchOnMapInfos = branchOnMapInfos;
    }

    /**
     * This method returns total number of records
     *
     * @return totalRecord
     */
    public int getTotalRecord() {
        return totalRecord;
    }

    /**
     * This method sets total number of records
     *
     * @param totalRecord for set
     */
    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Wire order is superclass part, totalRecord, version, array count, then elements; read
     * follows the same order.
     */
    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        dataOutputStream.writeInt(totalRecord);
        Serializer.serialize(version != null ? version : "", dataOutputStream);
        if (branchOnMapInfos != null && branchOnMapInfos.length > 0) {
            dataOutputStream.writeInt(branchOnMapInfos.length);
            for (int index = 0; index < branchOnMapInfos.length; index++) {
                // Each element gets this object's length-prefix flag so that writeElementOfArray
                // and the element's own write use the same framing.
                branchOnMapInfos[index].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, branchOnMapInfos[index],
                        isWritingTheLengthOfArrayElement());
            }
        } else {
            // An empty or null array is written as count 0. On read it comes back as a null field,
            // not an empty array.
            dataOutputStream.writeInt(0);
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);

        totalRecord = dataInputStream.readInt();

        version = (String) Serializer.deserialize(dataInputStream);

        int branchOnMapLength = dataInputStream.readInt();
        // A count of 0 or below skips allocation, so branchOnMapInfos keeps its previous value,
        // which is null on a new instance.
        if (branchOnMapLength > 0) {
            List<BranchOnMapInfoDto> infos = new ArrayList<BranchOnMapInfoDto>();
            for (int index = 0; index < branchOnMapLength; index++) {
                BranchOnMapInfoDto info = new BranchOnMapInfoDto();
                Serializer.readElementOfArray(dataInputStream, info);
                infos.add(info);
            }
            branchOnMapInfos = infos.toArray(new BranchOnMapInfoDto[infos.size()]);
        }


    }

    @Override
    public short getSerialVersionId() {
        return 87;
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToStringBuilder = new ModernToStringBuilderImpl(this);
        modernToStringBuilder.append("superClass",super.toString());
        modernToStringBuilder.append("totalRecord",String.valueOf(totalRecord));
        modernToStringBuilder.append("version",version);
        modernToStringBuilder.append("branchOnMapInfos",branchOnMapInfos==null?null:arrayToString(branchOnMapInfos));
        return modernToStringBuilder.toString();
    }
}
