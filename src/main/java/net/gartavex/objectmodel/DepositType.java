/*
 * Fixed set of kinds a deposit account can be classified as.
 */
package net.gartavex.objectmodel;

public enum DepositType {
    JARI,
    SPECIAL_LONG_ACCOUNT,
    OTHERS,
    EDARE_SHODE,
    ANDOKHTE_ACCOUNT,
    SPECIAL_SHORT_ACCOUNT,
    PASANDAZ,
    SHORT_ACCOUNT,
    LONG_ACCOUNT
}
