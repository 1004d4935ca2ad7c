/*
 * Reasons for blocking a cheque, each paired with a string code. getBlockReason returns the
 * constant whose code equals the argument exactly; an unmatched code or null gives null.
 */
package net.gartavex.objectmodel;

public enum ChequeBlockReason {
    OWNER_REQUEST("0"),
    LOSE("2"),
    LIFT("3"),
    BAD_HESAB("4"),
    DASTORE_MAGHAMATE_KEYFARI("1"),
    DASTORE_HEFAZAT("5"),
    DASTORE_EDARE_KOLE_BODJEH("6"),
    BARRATRY("7");

    private final String code;


    ChequeBlockReason(String code) {
        this.code =code;
    }

    public String getCode() {
        return this.code;
    }
    public static ChequeBlockReason getBlockReason(String code){
        for(ChequeBlockReason request:values())
            if(request.getCode().equals(code))
                return request;
        return null;
    }
}
