/*
 * Maps IBAN kind byte codes, 0 for deposit and 1 for loan, to constants; getIbanType returns null
 * for any other code.
 */
package net.gartavex.objectmodel;

public enum IbanType {
    IBAN_TYPE_DEPOSIT((byte) 0),
    IBAN_TYPE_LOAN((byte) 1);

    private final byte code;

    public byte getCode() {
        return this.code;
    }

    private IbanType(byte code) {
        this.code = code;
    }

    public static IbanType getIbanType(byte type) {
        for (IbanType me : values())
            if (me.getCode() == type)
                return me;
        return null;
    }
}
