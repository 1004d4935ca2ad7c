/*
 * Fixed set of five reasons for blocking a cheque.
 */
package net.gartavex.objectmodel;

public enum BlockedChequeReasonType {
    FORGE, ROBBERY, FRAUD, LOSS, BARRATRY
}
