/*
 * Transfer and payment kinds a Transaction can have; TransactionHelper filters transactions by
 * them.
 */
package net.gartavex.objectmodel;

public enum TransactionType {
    TransferACH,
    TransferRTG,
    TransferNFT,
    TransferSOT,
    TransferCCT,
    TransferCDT,
    TransferCIT,
    PaymentLoan,
    PaymentBill,
    PaymentShop,
    PaymentLoanToOthers
}
