/*
 * Writes a bank's code and name as two serialized strings in a fixed order, and reads them back in
 * that same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A bank by code and name. It travels both ways: as an element of BanksDto, inline inside
 * TransferDetailDto, and as the bank field of the RTGS report request JSON.
 */
public class BankDto extends BaseDto {

    private String code;
    private String name;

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

    @Override
    public void write(DataOutputStream out) throws IOException {
        // A null field goes out as an empty string, so both strings are always present on the
        // stream.
        Serializer.serialize(code != null ? code : "", out);
        Serializer.serialize(name != null ? name : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Reads must follow the order of write, code first and then name; swapping them would mix
        // the two up.
        code = (String) Serializer.deserialize(in);
        name = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Returns the fixed id this class is known by in serialized form.
        return 123;
    }

    @Override
    public String toString() {
        return "BankDto{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
