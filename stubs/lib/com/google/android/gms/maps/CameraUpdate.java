// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps;

/** A camera move; made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
