// Stand-in for Google Play services maps (needs the Play services host, which no machine here has):
// keeps the markers that the code sets; no map tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link SupportMapFragment}, with no camera to move. The my-location button of the
 * fragment's view calls the listener; a marker's info window is shown in the middle of the map
 * view, from the info window adapter or from the marker's title and snippet. Markers are not
 * drawn, so none is ever clicked.
 */
public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment mFragment;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private boolean mMyLocationEnabled;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private View mInfoWindow;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        View button = mFragment.getMyLocationButton();
        if (button != null) {
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void animateCamera(CameraUpdate update) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        });
        mMarkers.add(marker[0]);
        return marker[0];
    }

    /** Removes every marker and the info window. */
    public void clear() {
        mMarkers.clear();
        hideInfoWindow();
    }

    // ---------------------------------------------------------------- for SupportMapFragment

    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    void onMyLocationButtonClicked() {
        if (mMyLocationButtonClickListener != null) {
            // There is no location source to move the camera to, whatever the listener returns.
            mMyLocationButtonClickListener.onMyLocationButtonClick();
        }
    }

    // ---------------------------------------------------------------- info window

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        ViewGroup mapView = mFragment.getMapView();
        if (mapView == null || !mMarkers.contains(marker)) {
            return;
        }
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                contents = defaultContents(mapView.getContext(), marker);
            }
            if (contents == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(mapView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * mapView.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoWindow();
            }
        });
        mInfoWindow = window;
        mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null && mInfoWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) mInfoWindow.getParent()).removeView(mInfoWindow);
        }
        mInfoWindow = null;
    }

    /** The marker's title over its snippet; null when it has no title. */
    private static View defaultContents(Context context, Marker marker) {
        if (TextUtils.isEmpty(marker.getTitle())) {
            return null;
        }
        LinearLayout contents = new LinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        contents.addView(title);
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            contents.addView(snippet);
        }
        return contents;
    }
}
