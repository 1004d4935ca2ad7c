/*
 * Carries the exception from a failed session open; the value is fixed when the object is built.
 */
package net.gartavex.exchange;

public final class SessionOpenFailureEventArgs {
    public SessionOpenFailureEventArgs(Exception error) {
        setError(error);
    }

    private Exception _Error;

    public Exception getError() {
        return _Error;
    }

    private void setError(Exception value) {
        _Error = value;
    }
}
