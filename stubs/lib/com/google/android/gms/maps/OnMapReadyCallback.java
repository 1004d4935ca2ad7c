// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
