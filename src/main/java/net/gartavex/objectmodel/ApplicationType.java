/*
 * Maps a platform name to a known application type and falls back to UNKNOWN for null or for any
 * name that is not an exact constant match.
 */
package net.gartavex.objectmodel;

public enum ApplicationType {
    TOSANDROID,
    MOBAPP_IOS,
    UNKNOWN;

    public static ApplicationType getApplicationType(String applicationType) {
        if (applicationType == null) {
            return UNKNOWN;
        } else {
            try {
                return ApplicationType.valueOf(applicationType);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

    }
}
