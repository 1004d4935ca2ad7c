/*
 * Maps the server's RTGS status codes, the strings 1 to 9, to enum constants.
 */
package net.gartavex.objectmodel;

public enum RtgsTransferStatus {
    SABT_SHODE("1"),
    TAEED_SHOBE_SHODE("2"),
    ADAM_TAEED_SHOBE("3"),
    HAZF_SHODE("4"),
    TAEED_SHOBE_SATNA("5"),
    ADAM_TAEED_SHOBE_SATNA("6"),
    ERSAL_SHODE("7"),
    TASFIYEH_SHODE("8"),
    TASFIYEH_NASHODE("9");

    private final String code;

    RtgsTransferStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Searches linearly by string equality; for example, 5 gives TAEED_SHOBE_SATNA, while null or
     * an unknown code gives null.
     */
    public static RtgsTransferStatus getRtgsTransferStatus(String code) {
        for (RtgsTransferStatus status : RtgsTransferStatus.values()) {
            if (status.getCode().equals(code))
                return status;
        }
        return null;
    }
}
