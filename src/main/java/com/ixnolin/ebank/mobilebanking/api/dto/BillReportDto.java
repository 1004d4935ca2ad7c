/*
 * Registers an empty serialized body under its own id: write puts nothing on the stream and read
 * takes nothing off it.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Element of BillReportsDto, registered in SerialVersionIds. No caller reads a field of it, so
 * its body on the wire is empty.
 */
public class BillReportDto extends BaseDto {

    /**
     * Any field added later must be written here and read in read in the same order.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
    }

    @Override
    public void read(DataInputStream in) throws IOException {
    }

    @Override
    public short getSerialVersionId() {
        return 64;
    }

    @Override
    public String toString() {
        return "BillReportDto{}";
    }
}
