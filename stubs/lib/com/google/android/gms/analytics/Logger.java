// Stand-in for Google Play services analytics (needs the Play services host, which no machine here
// has).
package com.google.android.gms.analytics;

/** The analytics log; this stand-in logs nothing. */
public interface Logger {

    void setLogLevel(int level);
}
