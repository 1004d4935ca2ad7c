/*
 * Statuses of a cardless cash request. getCardlessRequestStatus matches the constant name exactly
 * as spelled; null or any unmatched string gives UNKNOWN instead of throwing.
 */
package net.gartavex.objectmodel;

public enum CardlessRequestStatus {
    REGISTERED,
    SUCCESSFUL,
    CANCELED,
    EXPIRED,
    REVERSED,
    UNKNOWN;

    public static CardlessRequestStatus getCardlessRequestStatus(String status) {
        if (status == null) {
            return CardlessRequestStatus.UNKNOWN;
        }
        try {
            return CardlessRequestStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return CardlessRequestStatus.UNKNOWN;
        }
    }
}
