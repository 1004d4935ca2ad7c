/*
 * Reports a transfer's serial, its status text, the status time and whether the transfer can still
 * be cancelled, and streams these after the GeneralDto fields. write and read handle the serial,
 * the status, the date as epoch milliseconds and the cancel flag in the same order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class IbanTransferStatusDto extends GeneralDto {
    private String serial;
    private String status;
    private Date statusDate;
    /**
     * Sent last on the wire as a single boolean, after the date's long value.
     */
    private boolean isTransferCancelable;
    public Date getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTransferCancelable(boolean transferCancelable) {
        isTransferCancelable = transferCancelable;
    }

    public boolean isTransferCancelable() {
        return isTransferCancelable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        Serializer.serialize(this.serial != null ? this.serial : "", dataOutputStream);
        Serializer.serialize(this.status != null ? this.status : "", dataOutputStream);
        // A null date is encoded as 0 milliseconds, and read treats 0 as absent, so a date exactly
        // at the epoch also comes back as null on a new object.
        dataOutputStream.writeLong(statusDate != null ? statusDate.getTime() : 0);
        dataOutputStream.writeBoolean(isTransferCancelable);
    }

    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        this.serial = (String) Serializer.deserialize(dataInputStream);
        this.status = (String) Serializer.deserialize(dataInputStream);
        long temp = dataInputStream.readLong();
        // Any non-zero value creates a Date, so negative values for times before the epoch are
        // kept. Example: 0 leaves statusDate as it was.
        if (temp != 0) {
            this.statusDate = new Date(temp);
        }
        this.isTransferCancelable = dataInputStream.readBoolean();

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("IbanTransferStatusDto");
        sb.append("{serial='").append(serial).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", statusDate=").append(statusDate);
        sb.append(", isTransferCancelable='").append(isTransferCancelable).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public short getSerialVersionId() {
        return 57;
    }
}
