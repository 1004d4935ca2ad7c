/*
 * Reuses the parent's stream format and appends one serialized string for the group.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A deposit interest plan with the name of the group it is listed under, written after the
 * parent's fields.
 */
public class DepositWithGroupInterestDto extends DepositInterestDto {

    private String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The parent's five values are written first, so they sit at the same place as in the base
        // layout.
        super.write(out);
        Serializer.serialize(group != null ? group : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Must call super.read first, to consume the parent's values before the group.
        super.read(in);
        group = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Its own id, so this subclass is told apart from DepositInterestDto in serialized form.
        return 55;
    }

    @Override
    public String toString() {
        return "DepositWithGroupInterestDto{" +
                super.toString() +
                ", group='" + group + '\'' +
                '}';
    }
}
