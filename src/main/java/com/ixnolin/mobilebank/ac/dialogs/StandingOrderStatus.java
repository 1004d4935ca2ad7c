/*
 * Fixed set of five standing order status constants, including ALL.
 */
package com.ixnolin.mobilebank.ac.dialogs;

public enum StandingOrderStatus {
    ALL,
    FINISHED,
    ACTIVE,
    CANCELED,
    UNSUCCESSFUL
}
