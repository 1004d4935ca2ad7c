// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps;

/** The map's control settings; this stand-in only keeps them. */
public final class UiSettings {

    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        // Only stored here; the real setting shows or hides the map toolbar.
        mMapToolbarEnabled = enabled;
    }
}
