/*
 * Names the service types a kartabl entry can refer to, resolving unmatched names to UNKNOWN.
 */
package net.gartavex.objectmodel;

public enum KartablableServiceNameType {
    NORMAL_TRANSFER,
    BATCH_TRANSFER,
    AUTO_TRANSFER,
    ACH_NORMAL_TRANSFER,
    ACH_BATCH_TRANSFER,
    ACH_AUTO_TRANSFER,
    RTGS_TRANSFER,
    INAUGURATE_DEPOSIT,
    INSTITUTIONAL_TRANSFER,
    PAY_LOAN,
    CREDIT_CARD_PAY_BILL,
    EXCHANGE_AUTHORIZE,
    DEPOSIT_BILL_PAYMENT,
    DEPOSIT_BATCH_BILL_PAYMENT,
    RECHARGE_CORPORATE_MEMBER,
    RECHARGE_CORPORATE_GROUP,
    ADD_CORPORATE_GROUP_SCHEDULE_JOB,
    UNKNOWN;

    /**
     * Uses valueOf, so matching is exact and case-sensitive. A null name, or any unmatched name
     * such as "normal_transfer", yields UNKNOWN instead of an exception.
     */
    public static KartablableServiceNameType getKartablableServiceNameType(String type) {
        if (type == null) {
            return KartablableServiceNameType.UNKNOWN;
        } else {
            try {
                return KartablableServiceNameType.valueOf(type);
            } catch (IllegalArgumentException e) {
                return KartablableServiceNameType.UNKNOWN;
            }
        }
    }

}
