/*
 * Holds a session id, version number, download link, last login time and server time-to-live, and
 * serializes them after the parent's fields. write turns null strings into empty strings and a
 * null date into 0, and read treats 0 as no date, so the field order in write and read must stay
 * identical. toString passes only the session id through LogProvider.fullMask; the other values
 * print as they are.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class SessionDto extends GeneralDto {
    private String sessionId;
    private String versionNumber;
    private String downloadLink;
    private Date lastLoginTime;
    private long serverTimeToLive;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getServerTimeToLive() {
        return serverTimeToLive;
    }

    public void setServerTimeToLive(long serverTimeToLive) {
        this.serverTimeToLive = serverTimeToLive;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);

        Serializer.serialize((sessionId != null) ? sessionId : "", out);
        Serializer.serialize((versionNumber != null) ? versionNumber : "", out);
        Serializer.serialize((downloadLink != null) ? downloadLink : "", out);
        // The date is sent as epoch milliseconds, with null sent as 0.
        out.writeLong((lastLoginTime != null) ? lastLoginTime.getTime() : 0);
        // A primitive long needs no null check and is 0 when it was never set.
        out.writeLong(serverTimeToLive);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        sessionId = (String) Serializer.deserialize(in);
        versionNumber = (String) Serializer.deserialize(in);
        downloadLink = (String) Serializer.deserialize(in);
        long lastLoginMillis = in.readLong();
        // Zero means no date, and the field is assigned only for non-zero values, so a reused
        // instance keeps any earlier lastLoginTime when 0 arrives.
        if (lastLoginMillis != 0) {
            lastLoginTime = new Date(lastLoginMillis);
        }
        serverTimeToLive = in.readLong();
    }

    @Override
    public short getSerialVersionId() {
        return 77;
    }

    @Override
    public String toString() {
        return "SessionDto{" +
                "sessionId='" + LogProvider.fullMask(sessionId) + '\'' +
                ", versionNumber='" + versionNumber + '\'' +
                ", downloadLink='" + downloadLink + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", serverTimeToLive=" + serverTimeToLive +
                '}';
    }
}
