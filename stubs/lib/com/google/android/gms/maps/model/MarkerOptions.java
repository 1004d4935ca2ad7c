// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps.model;

/** What a new marker looks like; each setter returns this for chaining. */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    boolean visible = true;
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV = 0f;
    String title;
    String snippet;

    public MarkerOptions position(LatLng latLng) {
        // A null position is kept here; the real MarkerOptions throws IllegalArgumentException for
        // it.
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
        return this;
    }

    public MarkerOptions visible(boolean isVisible) {
        visible = isVisible;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }

    public MarkerOptions title(String markerTitle) {
        title = markerTitle;
        return this;
    }

    public MarkerOptions snippet(String markerSnippet) {
        snippet = markerSnippet;
        return this;
    }
}
