/*
 * Checked exception signalling that the Android version is below the fingerprint API level.
 */
package com.ixnolin.fingerprint;

public class FingerPrintHelperException extends Exception {
    private static final String MESSAGE = "The device android version does not support fingerprint API";

    public FingerPrintHelperException() {
        super(MESSAGE);
    }
}
