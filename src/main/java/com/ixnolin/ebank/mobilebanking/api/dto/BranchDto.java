/*
 * Carries a branch's code, name, address, phone and fax numbers, and turns them into a stream of
 * five serialized strings and back. write and read keep the same field order, and that order is
 * the whole contract, because the class writes no count or field tags of its own.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One branch of the branch list. Null strings are written as "", so name and address are never
 * null after a read.
 */
public class BranchDto extends BaseDto {

    /**
     * Held as text, so a code such as "0012" keeps its leading zeros.
     */
    private String branchCode;
    private String name;
    private String address;
    private String phoneNumber;
    private String faxNumber;

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Each null string is replaced by an empty one before serializing, so a branch with only a
        // code set still writes all five values.
        Serializer.serialize(branchCode != null ? branchCode : "", out);
        Serializer.serialize(name != null ? name : "", out);
        Serializer.serialize(address != null ? address : "", out);
        Serializer.serialize(phoneNumber != null ? phoneNumber : "", out);
        Serializer.serialize(faxNumber != null ? faxNumber : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Read order mirrors write order exactly; a new field must go at the same position in both
        // methods, or every later field shifts.
        branchCode = (String) Serializer.deserialize(in);
        name = (String) Serializer.deserialize(in);
        address = (String) Serializer.deserialize(in);
        phoneNumber = (String) Serializer.deserialize(in);
        faxNumber = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Fixed id under which this class is identified in serialized form.
        return 4;
    }

    @Override
    public String toString() {
        return "BranchDto{" +
                "branchCode='" + branchCode + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", faxNumber='" + faxNumber + '\'' +
                '}';
    }
}
