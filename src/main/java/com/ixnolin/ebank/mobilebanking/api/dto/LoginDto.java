/*
 * Holds a session id, version number and download link, last login time, first-login change flags,
 * password-expiry days, a transfer-availability flag, two names and a device-relation flag. write
 * sends the GeneralDto part and then these values in a fixed positional order. read must consume
 * them in exactly that order, since the stream carries no field names. toString prints one field
 * per line and passes the session id through LogProvider masking.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class LoginDto extends GeneralDto {

    /**
     * Sentinel stored in remainingDaysToExpirePassword. It is written and read as a plain int, so
     * it travels through the stream unchanged.
     */
    public final static int NEVER = Integer.MIN_VALUE;
    private String sessionId;
    private Date lastLoginTime;
    private String versionNumber;
    private String downloadLink;
    private boolean forceChangeUserNameInFirstLogin;
    private boolean forceChangePasswordInFirstLogin;
    private boolean isShetabicTransferAvailable;
    private int remainingDaysToExpirePassword; //If previous user login has occurred before, this number represents
    // remaining days left to expire password for this user, this number could be negative if the password of user has
    // expired, If previous user login has not occurred before this number will be equal to {@link NEVER}
    private String persianName;
    private String foreignName;
    private boolean userAndDeviceRelated;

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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean getForceChangePasswordInFirstLogin() {
        return forceChangePasswordInFirstLogin;
    }

    public void setForceChangePasswordInFirstLogin(boolean forceChangePasswordInFirstLogin) {
        this.forceChangePasswordInFirstLogin = forceChangePasswordInFirstLogin;
    }

    public boolean getForceChangeUserNameInFirstLogin() {
        return forceChangeUserNameInFirstLogin;
    }

    public void setForceChangeUserNameInFirstLogin(boolean forceChangeUserNameInFirstLogin) {
        this.forceChangeUserNameInFirstLogin = forceChangeUserNameInFirstLogin;
    }

    public int getRemainingDaysToExpirePassword() {
        return remainingDaysToExpirePassword;
    }

    public void setRemainingDaysToExpirePassword(int remainingDaysToExpirePassword) {
        this.remainingDaysToExpirePassword = remainingDaysToExpirePassword;
    }

    public boolean isShetabicTransferAvailable() {
        return isShetabicTransferAvailable;
    }

    public void setShetabicTransferAvailable(boolean shetabicTransferAvailable) {
        isShetabicTransferAvailable = shetabicTransferAvailable;
    }

    public String getPersianName() {
        return persianName;
    }

    public void setPersianName(String persianName) {
        this.persianName = persianName;
    }

    public String getForeignName() {
        return foreignName;
    }

    public void setForeignName(String foreignName) {
        this.foreignName = foreignName;
    }

    public boolean isUserAndDeviceRelated() {
        return userAndDeviceRelated;
    }

    public void setUserAndDeviceRelated(boolean userAndDeviceRelated) {
        this.userAndDeviceRelated = userAndDeviceRelated;
    }

    /**
     * Each write below pairs with the read at the same position in read. Moving a line in one
     * method without the other shifts every following value, for example a boolean byte being read
     * as part of an int.
     */
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Null strings are sent as the empty string.
        Serializer.serialize((sessionId != null) ? sessionId : "", out);
        Serializer.serialize((versionNumber != null) ? versionNumber : "", out);
        Serializer.serialize((downloadLink != null) ? downloadLink : "", out);
        // A null lastLoginTime is sent as 0 milliseconds.
        out.writeLong((lastLoginTime != null) ? lastLoginTime.getTime() : 0);
        out.writeBoolean(forceChangeUserNameInFirstLogin);
        out.writeBoolean(forceChangePasswordInFirstLogin);
        // Sent as-is, so both the NEVER sentinel and negative values for expired passwords survive
        // the round trip.
        out.writeInt(remainingDaysToExpirePassword);
        out.writeBoolean(isShetabicTransferAvailable);
        Serializer.serialize((persianName != null) ? persianName : "", out);
        Serializer.serialize((foreignName != null) ? foreignName : "", out);
        // userAndDeviceRelated is the last value in the stream; any field added after it must also
        // be read at the same point in read.
        out.writeBoolean(userAndDeviceRelated);
    }

    /**
     * Restores the fields written by write, beginning with the GeneralDto part through super.read,
     * which must consume exactly what super.write produced.
     */
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        sessionId = (String) Serializer.deserialize(in);
        versionNumber = (String) Serializer.deserialize(in);
        downloadLink = (String) Serializer.deserialize(in);
        long lastLoginDate = in.readLong();
        // Only 0 is treated as no previous login, leaving lastLoginTime null on a fresh object;
        // negative values still produce a Date, whereas LoanRowDto drops any value that is not
        // positive.
        if (lastLoginDate != 0)
            lastLoginTime = new Date(lastLoginDate);
        forceChangeUserNameInFirstLogin = in.readBoolean();
        forceChangePasswordInFirstLogin = in.readBoolean();
        remainingDaysToExpirePassword = in.readInt();
        isShetabicTransferAvailable = in.readBoolean();
        persianName = (String) Serializer.deserialize(in);
        foreignName = (String) Serializer.deserialize(in);
        userAndDeviceRelated = in.readBoolean();
    }

    /**
     * Type constant for the serialization layer, distinct from the other DTOs' constants such as
     * 25 for LoanDto.
     */
    public short getSerialVersionId() {
        return 29;
    }

    @Override
    public String toString() {
        // sessionId goes through LogProvider.maskLastFive instead of being printed raw; every
        // other field is printed as-is, each preceded by a newline.
        return new StringBuffer().append("LoginDto{\n").append(", sessionId='").append(LogProvider.maskLastFive(sessionId)).append('\'').append('\n')
                .append(", lastLoginTime=").append(lastLoginTime).append('\n')
                .append(", versionNumber='").append(versionNumber).append('\'').append('\n')
                .append(", downloadLink='").append(downloadLink).append('\'').append('\n')
                .append(", forceChangeUserNameInFirstLogin='").append(forceChangeUserNameInFirstLogin).append('\'').append('\n')
                .append(", forceChangePasswordInFirstLogin='").append(forceChangePasswordInFirstLogin).append('\'').append('\n')
                .append(", remainingDaysToExpirePassword='").append(remainingDaysToExpirePassword).append('\'').append('\n')
                .append(", isShetabicTransferAvailable='").append(isShetabicTransferAvailable).append('\'').append('\n')
                .append(", persianName='").append(persianName).append('\'').append('\n')
                .append(", foreignName='").append(foreignName).append('\'').append('\n')
                .append(", userAndDeviceRelated='").append(userAndDeviceRelated).append('\'')
                .append('}').toString();
    }
}
