/*
 * Session status of a device; the lookup maps null or any unrecognized name to UNKNOWN.
 */
package net.gartavex.objectmodel;

public enum DeviceSessionStatusType {
    VALID,
    INVALID,
    UNKNOWN;

    public static DeviceSessionStatusType getDeviceSessionStatusType(String statusName) {
        if (statusName == null) return UNKNOWN;
        try {
            return valueOf(statusName);
        } catch (IllegalArgumentException ex) {
            return UNKNOWN;
        }
    }
}
