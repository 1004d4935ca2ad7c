/*
 * Callbacks for the two steps of a bill payment, command and confirm, each reporting start,
 * completion and exception.
 */
package net.gartavex.objectmodel;

public interface BillPaymentEventHandler {
	void onCommandStarted();
	void onCommandCompleted(BillPayment result);
	void onCommandException(BillPayment result, Exception ex);
	void onConfirmStarted();
	void onConfirmCompleted(BillPayment result);
	void onConfirmException(BillPayment result, Exception ex);
}
