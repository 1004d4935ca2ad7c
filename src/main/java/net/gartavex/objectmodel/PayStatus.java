package net.gartavex.objectmodel;

/**
 * Pay status of a cheque.
 */
public enum PayStatus {
    PAID,
    NOT_PAID_BEFORE_MATURITY,
    NOT_PAID_AFTER_MATURITY,
    UNKNOWN;

    /**
     * Get Payment status with string parameter
     *
     * @param payStatus pay status is string
     * @return PayStatus type mode
     */
    public static PayStatus getPayStatus(String payStatus) {
        // Matches exact, case-sensitive names; any other string gives UNKNOWN, and a null argument
        // throws NullPointerException.
        return payStatus.equals("PAID") ? PAID : payStatus.equals("NOT_PAID_BEFORE_MATURITY") ? NOT_PAID_BEFORE_MATURITY : (payStatus.equals("NOT_PAID_AFTER_MATURITY") ? NOT_PAID_AFTER_MATURITY : UNKNOWN);
    }
}
