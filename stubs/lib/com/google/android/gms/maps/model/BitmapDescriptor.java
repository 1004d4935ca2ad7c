// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon; made by {@link BitmapDescriptorFactory}. */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }
}
