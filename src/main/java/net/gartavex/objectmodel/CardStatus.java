/*
 * Card states, each tied to a fixed byte code from 0 to 10 and found again by that code.
 */
package net.gartavex.objectmodel;

public enum CardStatus {
    OK ((byte)0),
    HOT ((byte)1),
    WARM ((byte)2),
    BLOCKED((byte)3),
    CAPTURED ((byte)4),
    EXPIRED ((byte)5),
    INACTIVE ((byte)6),
    SETTLEMENT ((byte)7),
    CLOSED ((byte)8),
    DISABLE((byte)9),
    UNKNOWN((byte)10);
    private final byte code;

    public byte getCode() {
            return code;
        }
    CardStatus(byte code) {
            this.code = code;
        }

    /**
     * Linear search; a code outside 0 to 10 returns null, not UNKNOWN.
     */
    public static CardStatus getCardStatus(byte code) {
        for (CardStatus status : CardStatus.values())
            if (status.getCode() == code)
                return status;
        return null;
    }
}
