/*
 * Maps each cheque status to the single-letter code used to store or exchange it. getChequeStatus
 * converts a code back to its constant.
 */
package net.gartavex.objectmodel;

public enum ChequeStatusType {

    USED("U"),
    CASH("C"),
    REJECT("R"),
    RETURN("O"),
    PAY("P"),
    HOLD("H"),
    SCAN("S"),
    INTERBANK_BLOCK("I"),
    INVALID("X"),
    REGISTER("A");

    private final String code;

    ChequeStatusType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A linear scan over all constants. An unknown code or null returns null rather than throwing.
     */
    public static ChequeStatusType getChequeStatus(String code) {
        for (ChequeStatusType temp : values()) {
            if (temp.getCode().equals(code)) {
                return temp;
            }
        }
        return null;
    }
}
