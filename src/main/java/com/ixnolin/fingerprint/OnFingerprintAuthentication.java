/*
 * Callbacks through which FingerPrintHandler reports fingerprint login outcomes.
 */
package com.ixnolin.fingerprint;

public interface OnFingerprintAuthentication {
    void onAuthenticationError();
    void onAuthenticationFailed();
    void onAuthenticationSucceeded(String username, String password);
}
