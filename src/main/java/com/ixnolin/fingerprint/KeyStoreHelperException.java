/*
 * Checked exception with a fixed message that wraps the underlying cause, which may be null.
 */
package com.ixnolin.fingerprint;

public class KeyStoreHelperException extends Exception {
    private static final String MESSAGE = "Exception In Key Store Helper Class";

    public KeyStoreHelperException(Throwable cause) {
        super(MESSAGE, cause);
    }
}
