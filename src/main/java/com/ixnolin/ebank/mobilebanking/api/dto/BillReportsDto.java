/*
 * Holds one page of bill reports plus a total record count, streamed after the GeneralDto fields.
 * The element count goes before the reports, each report passes through Serializer's array-element
 * helpers with this object's length-writing flag, and totalRecord is written last as a long; read
 * takes them back in the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillReportsDto extends GeneralDto {
    private long totalRecord;
    private BillReportDto[] billReports;

    @Override
    public short getSerialVersionId() {
        return 63;
    }

    public long getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(long totalRecord) {
        this.totalRecord = totalRecord;
    }

    public BillReportDto[] getBillReports() {
        return billReports;
    }

    public void setBillReports(BillReportDto[] billReports) {
        this.billReports = billReports;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        // Null and empty arrays are both sent as a zero count.
        if (billReports != null && billReports.length > 0) {
            dataOutputStream.writeInt(billReports.length);
            for (int i = 0; i < billReports.length; i++) {
                // Passes this object's framing flag down to each report before writing it;
                // elements must be non-null.
                billReports[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, billReports[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            dataOutputStream.writeInt(0);
        }
        dataOutputStream.writeLong(totalRecord);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
            super.read(dataInputStream);
            int length = dataInputStream.readInt();
            // A zero or negative count reads no elements and leaves billReports as it was, null on
            // a fresh instance.
            if (length > 0) {
                List<BillReportDto> reports = new ArrayList<BillReportDto>();
                for (int i = 0; i < length; i++) {
                    BillReportDto report = new BillReportDto();
                    Serializer.readElementOfArray(dataInputStream, report);
                    reports.add(report);
                }
                billReports = reports.toArray(new BillReportDto[reports.size()]);
            }

            // Read after the reports, matching write, whatever the count was.
            totalRecord = dataInputStream.readLong();


    }

    @Override
    public String toString() {
        String s = "\nBillReportsDto{\n\ttotalRecord='" + totalRecord + '\'';
        // The null check in the loop condition makes the output show only the total when no
        // reports are set.
        for (int index = 0; billReports != null && index < billReports.length; index++) {
            s = s.concat("\n\tbillReport='" + billReports[index].toString());
        }
        return (s);

    }
}
