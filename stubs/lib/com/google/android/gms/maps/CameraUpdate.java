// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move; made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {

    private final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }

    CameraPosition getPosition() {
        return mPosition;
    }
}
