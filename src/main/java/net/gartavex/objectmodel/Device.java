/*
 * Describes one registered device, built either from a server DeviceDto or from a database row,
 * and written back through getContentValues. Enum fields are stored by constant name and dates as
 * epoch milliseconds, so the cursor constructor must reverse both conversions. Changes are written
 * to the table named by AuthorizeDeviceRepository, which can also be told of the result. Equality
 * combines the base entity's check with deviceId.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DeviceDto;

import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class Device extends Entity {
    public Device() {
    }

    private String deviceId;
    private ApplicationType versionName;
    private String versionNumber;
    private String model;
    private OperatingSystemType operatingSystem;
    private String ipAddress;
    private DeviceSessionStatusType deviceSessionStatus;
    private Date lastLoginTime;
    private Date registerDate;

    /**
     * Copies every field from the transfer object; text enum values become constants through each
     * enum's lookup method.
     */
    public Device(DeviceDto deviceDto) {
        deviceId = deviceDto.getId();
        versionName = ApplicationType.getApplicationType(deviceDto.getVersionName());
        versionNumber = deviceDto.getVersionNumber();
        model = deviceDto.getModel();
        operatingSystem = OperatingSystemType.getOperatingSystemType(deviceDto.getOperatingSystem());
        ipAddress = deviceDto.getIpAddress();
        deviceSessionStatus = DeviceSessionStatusType.getDeviceSessionStatusType(deviceDto.getDeviceSessionStatusType());
        lastLoginTime = deviceDto.getLastLoginTime();
        registerDate = deviceDto.getRegisterDate();
    }

    /**
     * Column names read here must match those in getColumnNames and getContentValues.
     */
    public Device(Cursor cursor) {
        super(cursor);

        deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        versionName = ApplicationType.getApplicationType(cursor.getString(cursor.getColumnIndex("versionName")));
        versionNumber = cursor.getString(cursor.getColumnIndex("versionNumber"));
        model = cursor.getString(cursor.getColumnIndex("model"));
        operatingSystem = OperatingSystemType.getOperatingSystemType(cursor.getString(cursor.getColumnIndex("operatingSystem")));
        ipAddress = cursor.getString(cursor.getColumnIndex("ipAddress"));
        deviceSessionStatus = DeviceSessionStatusType.getDeviceSessionStatusType(cursor.getString(cursor.getColumnIndex("deviceSessionStatus")));
        // Dates come back as strings parsed as milliseconds; a null date was written as 0, so it
        // is read back as new Date(0), not null.
        lastLoginTime = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("lastLoginTime"))));
        registerDate = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("registerDate"))));
    }

    /**
     * Saves without reporting to the repository, since bChangeRepository is false.
     */
    public void saveChanges() {
        saveChanges(false, true);
    }

    /**
     * Writes this row with DataContext.update. The change flag is cleared only when something
     * changed, the write succeeded and bChangeRepository is false; when bChangeRepository is true
     * the repository is told through itemChanged, receiving null instead of this if the write
     * failed.
     */
    public void saveChanges(boolean bChangeRepository, boolean bObserversNotified) {
        boolean bResult = DataContext.getCurrent().update(null, AuthorizeDeviceRepository.getInstance().getTableName(), this);
        if (hasChanged() && bResult && !bChangeRepository) clearChanged();
        if (bChangeRepository)
            AuthorizeDeviceRepository.getInstance().itemChanged(bResult ? this : null, true);
    }

    public android.content.ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("deviceId", deviceId);
        // Null enums are stored as an empty string and null dates as 0, so every column gets a
        // value.
        values.put("versionName", (versionName == null) ? "" : versionName.name());
        values.put("versionNumber", versionNumber);
        values.put("model", model);
        values.put("operatingSystem", (operatingSystem == null) ? "" : operatingSystem.name());
        values.put("ipAddress", ipAddress);
        values.put("deviceSessionStatus", (deviceSessionStatus == null) ? "" : deviceSessionStatus.name());
        values.put("lastLoginTime", (lastLoginTime == null) ? 0 : lastLoginTime.getTime());
        values.put("registerDate", (registerDate == null) ? 0 : registerDate.getTime());
        return values;
    }

    /**
     * Lists _id from the base entity together with the device columns read by the cursor
     * constructor.
     */
    public String[] getColumnNames() {
        return new String[]{
                "_id",
                "deviceId",
                "versionName",
                "versionNumber",
                "model",
                "operatingSystem",
                "ipAddress",
                "deviceSessionStatus",
                "lastLoginTime",
                "registerDate"};
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ApplicationType getVersionName() {
        return versionName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getModel() {
        return model;
    }

    public OperatingSystemType getOperatingSystem() {
        return operatingSystem;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public DeviceSessionStatusType getDeviceSessionStatus() {
        return deviceSessionStatus;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    /**
     * Equal only for the same class, equal under the base entity check, and the same deviceId,
     * where two null ids count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Device device = (Device) o;

        return deviceId != null ? deviceId.equals(device.deviceId) : device.deviceId == null;

    }

    /**
     * Uses deviceId alone, which stays consistent with equals because equal devices always share a
     * deviceId.
     */
    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }
}
