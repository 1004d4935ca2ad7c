// Stand-in for Google Play services base (needs the Play services host, which no machine here has).
package com.google.android.gms.common;

/** The outcome of connecting to Play services. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
