/*
 * Base for the drawer screens: it re-applies the app's forced locale before creation and before
 * each configuration change is handled, and it manages an optional "updated at" view. A subclass
 * calls setupUpdatedAtComponent once with its inflated view, which stores the component in a
 * shared field. Later calls to setUpdatedAtComponent refresh or hide that same component, so they
 * only work after setup.
 */
package com.ixnolin.mobilebank.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;

import java.util.Date;

public class NavigationDrawerFragment extends Fragment {
    protected UpdatedAtComponent updatedAtComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so resources read during and after creation see the forced
        // locale.
        App.getCurrent().forceLocale();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can carry a different locale, so the forced one is applied again
        // before the change is passed on.
        App.getCurrent().forceLocale();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * If the layout has no updatedAtComp view, the field stays null and both methods do nothing. A
     * null date shows the "updating" string. The runnable is posted once, after UPDATE_PERIOD, on
     * the component's own handler.
     */
    protected void setupUpdatedAtComponent(Date updatedAt, View fragmentView, Runnable runnable) {
        updatedAtComponent = (UpdatedAtComponent) fragmentView.findViewById(R.id.updatedAtComp);
        if (updatedAtComponent != null) {
            if (updatedAt != null) {
                updatedAtComponent.setUpdateText(updatedAt);
            } else {
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            }
            updatedAtComponent.postDelayed(runnable, UpdatedAtComponent.UPDATE_PERIOD);
        }
    }

    /**
     * A null date hides the component. A later non-null date makes it visible again only when it
     * is GONE, then sets the text.
     */
    protected void setUpdatedAtComponent(Date updatedAt) {
        if (updatedAtComponent != null) {
            if (updatedAt != null) {
                if (View.GONE == updatedAtComponent.getVisibility())
                    updatedAtComponent.setVisibility(View.VISIBLE);

                updatedAtComponent.setUpdateText(updatedAt);
            } else {
                updatedAtComponent.setVisibility(View.GONE);
            }
        }
    }
}
