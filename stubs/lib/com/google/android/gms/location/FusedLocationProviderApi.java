// Stand-in for Google Play services location (needs the Play services host, which no machine here
// has).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Locations; these need the location permission, or they throw SecurityException. */
public interface FusedLocationProviderApi {

    /** The newest location that an enabled provider knows, or null. */
    Location getLastLocation(GoogleApiClient client);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
