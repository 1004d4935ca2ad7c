// Stand-in for Google Play services maps (needs the Play services host, which no machine here has).
package com.google.android.gms.maps.model;

/** A marker on a map; made by GoogleMap.addMarker. */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private boolean mVisible;
    private final Runnable mShowInfoWindow;

    /**
     * For GoogleMap only.
     *
     * @param showInfoWindow run by {@link #showInfoWindow()}, so the map shows this marker's window
     */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mVisible = options.visible;
        mShowInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        // Only the flag changes here; the real marker also hides or shows itself on the map.
        mVisible = visible;
    }

    public void showInfoWindow() {
        mShowInfoWindow.run();
    }
}
