// Stand-in for Google Play services base (needs the Play services host, which no machine here has).
package com.google.android.gms.common.api;

/** Names a Play services API that a {@link GoogleApiClient} is built with. */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
