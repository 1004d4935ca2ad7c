/*
 * Lists the kartabl statuses, each with a fixed one-byte code and a mutable count that every user
 * of the constant shares, and resolves a status from a code or from a name.
 */
package net.gartavex.objectmodel;

/* define statuses and their byte counterparts */
public enum KartablStatus {
    WAITING_OR_CREATED((byte) 0x0),
    CANCELLED((byte) 0x1),
    APPROVED((byte) 0x2),
    DENIED((byte) 0x3),
    EXECUTE_ORDERED((byte) 0x4),
    IN_PROGRESS((byte) 0x5),
    SUCCESSFUL((byte) 0x6),
    UNSUCCESSFUL((byte) 0x7),
    EXPIRED((byte) 0x8),
    UNKNOWN((byte) 0x9);

    private final byte code;
    /**
     * Package-private and mutable, written by the repository through setCount; being on an enum
     * constant, one value per status exists for the whole process.
     */
    long count;

    KartablStatus(byte code) {
        this.code = code;
        this.count = 0;
    }
    /**
     * Linear scan over the constants. For example, 0x9 gives UNKNOWN, while a code with no
     * constant, such as 0xA, gives null rather than UNKNOWN.
     */
    public static KartablStatus getKartablStatusByCode(byte code) {
        for (KartablStatus status : KartablStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return null;
    }
    /**
     * Exact, case-sensitive match on the constant name; null or unmatched names such as "approved"
     * give UNKNOWN.
     */
    public static KartablStatus getKartablStatus(String type) {
        if (type == null) {
            return KartablStatus.UNKNOWN;
        } else {
            try {
                return KartablStatus.valueOf(type);
            } catch (IllegalArgumentException e) {
                return KartablStatus.UNKNOWN;
            }
        }
    }

    public byte getCode() {
        return code;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
