/*
 * Lists the status values a loan can take.
 */
package net.gartavex.objectmodel;

public enum LoanStatusType {
    UNPAID, PAID_INCOMPLETE, ACTIVE, DOUBTFUL_RECEIPT, SETTLEMENT_READY, FREE, SUSPEND, SARRESID_GOZASHTE, OTHER
}
