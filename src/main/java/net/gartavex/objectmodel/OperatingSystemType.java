/*
 * Maps a text value to a constant by exact, case-sensitive name: "ANDROID" gives ANDROID, while
 * null, "android" or "ios" give UNKNOWN.
 */
package net.gartavex.objectmodel;

public enum OperatingSystemType {
    ANDROID, IOS, UNKNOWN;

    public static OperatingSystemType getOperatingSystemType(String operatingSystemType) {
        OperatingSystemType type;
        if (operatingSystemType == null) {
            type = UNKNOWN;
        } else {
            try {
                type = valueOf(operatingSystemType);
            } catch (IllegalArgumentException e) {
                type = UNKNOWN;
            }
        }
        return type;
    }
}
