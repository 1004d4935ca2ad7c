/*
 * Static text helpers only; the private constructor prevents instances.
 */
package com.ixnolin.mobilebank;

/**
 * Text helpers of the screens.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * The text on one line: every line break becomes a space. Null stays null.
     */
    public static String getLineBreakRemoved(String text) {
        // \r\n is tried first, so a Windows line break becomes one space, not two.
        return text == null ? null : text.replaceAll("\\r\\n|\\r|\\n", " ");
    }
}
