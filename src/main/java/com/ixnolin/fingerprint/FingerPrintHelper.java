/*
 * Returns the shared FingerPrintHandler only on Android 6 (API 23) or later; older versions get
 * FingerPrintHelperException.
 */
package com.ixnolin.fingerprint;

import android.os.Build;

public class FingerPrintHelper {

    public static FingerPrintHandler getFingerprintHandler()
            throws FingerPrintHelperException, KeyStoreHelperException {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new FingerPrintHelperException();
        }
        return FingerPrintHandler.getInstance();
    }
}
