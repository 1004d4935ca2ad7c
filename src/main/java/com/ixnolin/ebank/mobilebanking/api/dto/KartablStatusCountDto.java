/*
 * Pairs a kartabl status string with a count and streams the two; write and read call no
 * superclass method.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KartablStatusCountDto extends BaseDto {
    private String status;
    /**
     * A full 64-bit count, written with writeLong.
     */
    private long count;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long unreadCount) {
        this.count = unreadCount;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("KartablStatusCountDto{");
        sb.append("status='").append(status).append('\'');
        sb.append(", count=").append(count);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // The count goes first, before the status, which is the reverse of declaration order, and
        // read expects the long first.
        dataOutputStream.writeLong(count);
        // A null status is written as an empty string.
        Serializer.serialize(status != null ? status : "", dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        // Reading the string before the long would misalign the stream for every value that
        // follows.
        count = dataInputStream.readLong();
        status = (String) Serializer.deserialize(dataInputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 101;
    }
}
