// Stand-in for Google Play services analytics (needs the Play services host, which no machine here
// has): sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }
}
