/*
 * Produces one client id string per call, taken from the device's ANDROID_ID, with a random UUID
 * when there is none.
 */
package com.ixnolin.mobilebank.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Makes the client id that App stores on the first launch; the device's log folder is named after
 * it.
 */
public final class IDGenerator {

    private IDGenerator() {
    }

    /**
     * The device's ANDROID_ID, or a random id where the device gives none.
     */
    public static String generate(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The UUID fallback is different on every call, so one id is kept only if the first result
        // is stored.
        return id != null ? id : UUID.randomUUID().toString();
    }
}
