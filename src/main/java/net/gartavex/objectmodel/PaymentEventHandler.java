/*
 * Callbacks a Payment raises: the Started ones when execute() or confirm() sends a request, the
 * others when that reply succeeds or fails.
 */
package net.gartavex.objectmodel;

public interface PaymentEventHandler {
    void onCommandStarted();

    void onConfirmStarted();

    void onCommandCompleted(final Payment paymentService);

    void onCommandException(final Payment paymentService, final Exception ex);

    void onConfirmCompleted(final Payment paymentService);

    void onConfirmException(final Payment paymentService, final Exception ex);
}
