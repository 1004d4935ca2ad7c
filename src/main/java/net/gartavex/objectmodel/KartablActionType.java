/*
 * Lists the four action kinds a KartablAction can send; getKartablStatus maps an exact constant
 * name to its value, or returns null.
 */
package net.gartavex.objectmodel;

public enum KartablActionType {
    APPROVE,
    DENY,
    CANCEL,
    EXECUTE;

    /**
     * The match is case-sensitive: "approve" and null both yield null, while "APPROVE" yields
     * APPROVE.
     */
    public static KartablActionType getKartablStatus(String status) {
        KartablActionType result = null;
        if (status != null) {
            try {
                result = Enum.valueOf(KartablActionType.class, status);
            } catch (IllegalArgumentException expctn) {
                result = null;
            }
        }
        return result;
    }
}
