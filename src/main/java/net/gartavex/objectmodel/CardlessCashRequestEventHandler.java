/*
 * Callbacks for a two-step cardless cash action, command then confirm, each reporting its start,
 * completion with the item, or an exception.
 */
package net.gartavex.objectmodel;

public interface CardlessCashRequestEventHandler {
    void onCommandStarted();

    void onCommandCompleted(CardlessCash cardlessCash);

    void onCommandException(CardlessCash cardlessCash, Exception exception);

    void onConfirmStarted();

    void onConfirmCompleted(CardlessCash cardlessCash);

    void onConfirmException(CardlessCash cardlessCash, Exception exception);
}
