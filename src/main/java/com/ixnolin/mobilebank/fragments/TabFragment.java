/*
 * Base tab fragment holding a title, a help resource id that showHelp passes to HelpViewer, empty
 * onChange hooks, and helpers for an optional "updated at" view found by id.
 * setupUpdatedAtComponent must run first, because setUpdatedAtComponent does nothing while the
 * field is null.
 */
package com.ixnolin.mobilebank.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.HelpViewer;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.ui.HelpShowable;

import java.util.Date;

import net.gartavex.data.ChangeNotifyEventArgs;

public class TabFragment extends Fragment implements HelpShowable {

    protected String title;
    /**
     * Zero until a subclass sets it; showHelp passes it to HelpViewer unchanged.
     */
    protected int helpContentId = 0;
    protected UpdatedAtComponent updatedAtComponent;

    public TabFragment() {
        title = "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHelpContentId() {
        return helpContentId;
    }

    @Override
    public void showHelp() {
        HelpViewer.show(((BaseActivity) getActivity()), getHelpContentId());
    }

    /**
     * Empty by default; subclasses override whichever variant they need.
     */
    public void onChange(ChangeNotifyEventArgs ev) {
    }

    public void onChange(ChangeNotifyEventArgs ev, String type) {
    }

    protected void setupUpdatedAtComponent(Date updatedAt, View view, Runnable runnable) {
        // If the layout has no updatedAtComp view, the field stays null and nothing else happens.
        updatedAtComponent = (UpdatedAtComponent) view.findViewById(R.id.updatedAtComp);
        if (updatedAtComponent != null) {
            if (updatedAt != null) {
                updatedAtComponent.setUpdateText(updatedAt);
            } else {
                // A null date shows the "updating" text in place of a time.
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            }
            // The runnable is posted once, after UpdatedAtComponent.UPDATE_PERIOD.
            updatedAtComponent.postDelayed(runnable, UpdatedAtComponent.UPDATE_PERIOD);
        }
    }

    protected void setUpdatedAtComponent(Date updatedAt) {
        if (updatedAtComponent != null) {
            if (updatedAt != null) {
                // A non-null date shows the view again if a null date had hidden it earlier; a
                // null date sets it to GONE.
                if (View.GONE == updatedAtComponent.getVisibility()) {
                    updatedAtComponent.setVisibility(View.VISIBLE);
                }
                updatedAtComponent.setUpdateText(updatedAt);
            } else {
                updatedAtComponent.setVisibility(View.GONE);
            }
        }
    }
}
