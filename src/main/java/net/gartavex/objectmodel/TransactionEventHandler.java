/*
 * Receives the start, completion and failure of a transaction's command step and of its confirm
 * step.
 */
package net.gartavex.objectmodel;

public interface TransactionEventHandler {

    void onCommandStarted();

    void onCommandCompleted(Transaction sender);

    void onCommandException(Transaction sender, Exception ex);

    void onConfirmStarted();

    void onConfirmCompleted(Transaction sender);

    void onConfirmException(Transaction sender, Exception ex);

}
