/*
 * Adds a correlation id string and an int reference number to the common response header and
 * serializes them after the GeneralDto fields. On the wire, correlationId comes first and then
 * referenceNumber, and read and write must keep that order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HarimResponseDto extends GeneralDto {

    /**
     * A primitive int, so it defaults to 0 and is written as is, with no null case.
     */
    private int referenceNumber;
    private String correlationId;

    public int getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(int referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        correlationId = (String) Serializer.deserialize(in);
        referenceNumber = in.readInt();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null correlation id is sent as an empty string so its slot is always filled.
        Serializer.serialize(correlationId != null ? correlationId : "", out);
        out.writeInt(referenceNumber);
    }

    @Override
    public String toString() {
        // The inherited header fields are left out of this text.
        return "HarimResponseDto{" + "\n," +
                "  referenceNumber='" + referenceNumber + '\'' +
                "\n," +
                "  correlationId='" + correlationId + '\'' +
                ",}";
    }

    @Override
    public short getSerialVersionId() {
        return 125;
    }
}
