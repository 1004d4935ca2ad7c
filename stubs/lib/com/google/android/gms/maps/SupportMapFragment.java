// Stand-in for Google Play services maps (needs the Play services host, which no machine here has):
// a fragment whose view stands for the map, with the map's my-location button.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Its view is a plain map-coloured area holding, like the real map view, a RelativeLayout whose
 * children have the ids 1 (the compass) and 2 (the my-location button, shown once my-location is
 * enabled); apps move the button through those ids.
 */
public class SupportMapFragment extends Fragment {

    private static final int MAP_COLOR = 0xFFE5E3DF;
    private static final int COMPASS_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;

    private GoogleMap mMap;
    private FrameLayout mMapView;
    private View mMyLocationButton;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        mMapView = new FrameLayout(inflater.getContext());
        mMapView.setBackgroundColor(MAP_COLOR);

        RelativeLayout controls = new RelativeLayout(inflater.getContext());
        View compass = new View(inflater.getContext());
        compass.setId(COMPASS_ID);
        RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(0, 0);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controls.addView(compass, compassParams);

        ImageView button = new ImageView(inflater.getContext());
        button.setId(MY_LOCATION_BUTTON_ID);
        button.setImageResource(android.R.drawable.ic_menu_mylocation);
        button.setBackgroundColor(0xBFFFFFFF);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    mMap.onMyLocationButtonClicked();
                }
            }
        });
        int size = Math.round(40 * density);
        int margin = Math.round(12 * density);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(size, size);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(margin, margin, margin, margin);
        button.setVisibility(View.GONE);
        controls.addView(button, buttonParams);
        mMyLocationButton = button;

        mMapView.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mMap != null) {
            mMap.setMyLocationEnabled(mMap.isMyLocationEnabled());
        }
        return mMapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView = null;
        mMyLocationButton = null;
    }

    /** Calls back on the main thread, later, with this fragment's map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mMap == null) {
                    mMap = new GoogleMap(SupportMapFragment.this);
                }
                callback.onMapReady(mMap);
            }
        });
    }

    ViewGroup getMapView() {
        return mMapView;
    }

    View getMyLocationButton() {
        return mMyLocationButton;
    }
}
