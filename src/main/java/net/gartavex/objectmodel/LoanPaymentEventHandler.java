/*
 * Receives LoanPayment's start, success and error events for both the payment request and its
 * confirmation.
 */
package net.gartavex.objectmodel;

public interface LoanPaymentEventHandler {
    void onCommandStarted();

    void onCommandCompleted(LoanPayment sender);

    void onCommandException(LoanPayment sender, Exception e);

    void onConfirmStarted();

    void onConfirmCompleted(LoanPayment sender);

    void onConfirmException(LoanPayment sender, Exception e);
}
