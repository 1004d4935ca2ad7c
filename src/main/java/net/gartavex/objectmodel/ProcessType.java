/*
 * Names eleven process kinds, including purchases, cash, reversals, inquiries, transfers, payments
 * and password confirmation.
 */
package net.gartavex.objectmodel;

public enum ProcessType {
        PURCHASE,
        CASH,
        PURCHASE_REVERSE,
        BALANCE_INQUIRY,
        INVESTIGATE_REQUEST,
        SUMMARY_REQUEST,
        TRANSFER_REQUEST,
        TRANSFER_FROM,
        TRANSFER_TO,
        PAYMENT,
        PASSWORD_CONFIRM_REQUEST
    }
