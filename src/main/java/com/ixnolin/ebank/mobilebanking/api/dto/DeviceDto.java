/*
 * Holds one device's registration and session details and writes them as a fixed sequence of
 * fields to a binary stream. write sends seven strings, two millisecond timestamps and a final
 * string. read must consume them in exactly that order, because the stream carries no field names.
 * Null strings go out as empty strings and null dates as 0, so every slot is present on the wire.
 * toString builds a labelled dump through ModernToStringBuilderImpl that includes the parent's
 * text.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DeviceDto extends BaseDto {

    private String id;
    private String versionName;
    private String versionNumber;
    private String model;
    private String operatingSystem;
    private String ipAddress;
    private String deviceSessionStatusType;
    /**
     * A 0 timestamp on the wire stands for no date. write turns null into 0 and read turns 0 back
     * into null, so new Date(0) is read back as null.
     */
    private Date lastLoginTime;
    private Date registerDate;
    private String authenticationType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDeviceSessionStatusType() {
        return deviceSessionStatusType;
    }

    public void setDeviceSessionStatusType(String deviceSessionStatusType) {
        this.deviceSessionStatusType = deviceSessionStatusType;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    /**
     * The field order here is the wire format. Adding, removing or reordering a field needs the
     * same change in read. super.write is not called, so no parent fields precede these.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // An empty string replaces null so Serializer.serialize is never handed a null.
        Serializer.serialize(id != null ? id : "", out);
        Serializer.serialize(versionName != null ? versionName : "", out);
        Serializer.serialize(versionNumber != null ? versionNumber : "", out);
        Serializer.serialize(model != null ? model : "", out);
        Serializer.serialize(operatingSystem != null ? operatingSystem : "", out);
        Serializer.serialize(ipAddress != null ? ipAddress : "", out);
        Serializer.serialize(deviceSessionStatusType != null ? deviceSessionStatusType : "", out);
        // Dates go out as epoch milliseconds, with null written as 0. For example, a login at
        // epoch millis 1000 is written as the long 1000.
        out.writeLong(lastLoginTime != null ? lastLoginTime.getTime() : 0);
        out.writeLong(registerDate != null ? registerDate.getTime() : 0);
        Serializer.serialize(authenticationType != null ? authenticationType : "", out);
    }

    /**
     * Does not call super.read, matching write, which does not call super.write.
     */
    @Override
    public void read(DataInputStream in) throws IOException {
        // Each string is cast from the Object that Serializer.deserialize returns. A value of
        // another type would throw ClassCastException.
        id = (String) Serializer.deserialize(in);
        versionName = (String) Serializer.deserialize(in);
        versionNumber = (String) Serializer.deserialize(in);
        model = (String) Serializer.deserialize(in);
        operatingSystem = (String) Serializer.deserialize(in);
        ipAddress = (String) Serializer.deserialize(in);
        deviceSessionStatusType = (String) Serializer.deserialize(in);
        // The one local time is reused for both timestamps. A 0 value maps to null, a non-zero
        // value to a new Date.
        long time = in.readLong();
        lastLoginTime = time != 0 ? new Date(time) : null;
        time = in.readLong();
        registerDate = time != 0 ? new Date(time) : null;
        authenticationType = (String) Serializer.deserialize(in);
    }

    @Override
    public String toString() {
        ModernToStringBuilderImpl modernBuilder = new ModernToStringBuilderImpl(this);
        // The parent's toString text is embedded under the label superClass.
        modernBuilder.append("superClass", super.toString());
        modernBuilder.append("id", id);
        modernBuilder.append("versionName", versionName);
        modernBuilder.append("versionNumber", versionNumber);
        modernBuilder.append("model", model);
        modernBuilder.append("operatingSystem", operatingSystem);
        modernBuilder.append("ipAddress", ipAddress);
        modernBuilder.append("deviceSessionStatusType", deviceSessionStatusType);
        modernBuilder.append("lastLoginTime", lastLoginTime);
        modernBuilder.append("registerDate", registerDate);
        modernBuilder.append("authenticationType", authenticationType);
        return modernBuilder.toString();
    }

    @Override
    public short getSerialVersionId() {
        // Numeric type identifier. Each DTO in this package that overrides it returns a different
        // number.
        return 108;
    }
}
