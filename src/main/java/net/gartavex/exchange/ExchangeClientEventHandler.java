/*
 * Receives the outcome of an ExchangeClient exchange; sender is the client that ran it.
 */
package net.gartavex.exchange;

public interface ExchangeClientEventHandler {
    void onExchangeCompleted(Object sender, ExchangeCompletedEventArgs e);

    void onExchangeException(Object sender, ExchangeExceptionEventArgs e);
}
