// Stand-in for Google Play services location (needs the Play services host, which no machine here
// has).
package com.google.android.gms.location;

/** How often to get locations; a new request asks for one an hour. */
public final class LocationRequest {

    private static final long DEFAULT_INTERVAL_MILLIS = 60L * 60L * 1000L;

    private final long mIntervalMillis = DEFAULT_INTERVAL_MILLIS;

    public LocationRequest() {
    }

    long getInterval() {
        return mIntervalMillis;
    }
}
