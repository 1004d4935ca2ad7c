/*
 * Event object with no data; a successful session open has nothing to report.
 */
package net.gartavex.exchange;

public final class SessionOpenSuccessEventArgs {
    public SessionOpenSuccessEventArgs() {
    }
}
