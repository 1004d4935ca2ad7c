/*
 * Callbacks for a session opening or failing to open, and for session expiry. On expiry the
 * handler receives a SessionRetryListener with a single success method.
 */
package net.gartavex.exchange;

public interface SessionEventHandler {
    void onSessionOpenSuccess(SessionOpenSuccessEventArgs e);

    void onSessionOpenFailure(SessionOpenFailureEventArgs e);

    void onSessionExpired(SessionRetryListener simpleSessionRetryListener);

    interface SessionRetryListener {
        void onSessionRetrySuccess();
    }
}
