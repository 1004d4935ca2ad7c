/*
 * Tells whether any network is up, using the active NetworkInfo from ConnectivityManager.
 */
package com.ixnolin.mobilebank.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a session is opened.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when the device has an active network that is connected or connecting.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so a session opened next can still
        // fail if the connection never completes.
        return info != null && info.isConnectedOrConnecting();
    }
}
