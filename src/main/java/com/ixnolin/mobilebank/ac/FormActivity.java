/*
 * Subclasses call setupActionBar after setContentView to get the up arrow. Up finishes the screen,
 * and the help item opens HelpViewer with _helpContentId, which a subclass sets. The two
 * updated-at helpers share updatedAtComponent. setupUpdatedAtComponent must run first to look it
 * up, and setUpdatedAtComponent does nothing until then.
 */
package com.ixnolin.mobilebank.ac;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.HelpViewer;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.ui.HelpShowable;

import java.util.Date;

/**
 * Base of the app's form screens: the toolbar with an up button, the help page of the screen and
 * the optional "updated at" label.
 */
public class FormActivity extends TemplateActivity implements HelpShowable {

    /**
     * Raw resource of this screen's help page; 0 means none was set, and HelpViewer then shows
     * the general help page.
     */
    protected int _helpContentId = 0;
    protected UpdatedAtComponent updatedAtComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup but before the subclasses shown here call setContentView, so
        // their layouts are inflated after the locale is forced.
        App.getCurrent().forceLocale();
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up button closes the screen and the help item shows its help page; any other item is
     * left to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_help) {
            showHelp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showHelp() {
        HelpViewer.show(this, _helpContentId);
    }

    /**
     * The component is optional in the layout. When it is absent nothing is scheduled and the
     * runnable never runs. A null date shows the "updating" text.
     */
    protected void setupUpdatedAtComponent(Date updatedAt, Runnable runnable) {
        // Kept in the field for setUpdatedAtComponent. It stays null when the layout lacks this
        // view.
        updatedAtComponent = (UpdatedAtComponent) findViewById(R.id.updatedAtComp);
        if (updatedAtComponent != null) {
            if (updatedAt != null) {
                updatedAtComponent.setUpdateText(updatedAt);
            } else {
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            }
            // The runnable runs once, UPDATE_PERIOD after this call. Further refreshes need it to
            // post itself again.
            updatedAtComponent.postDelayed(runnable, UpdatedAtComponent.UPDATE_PERIOD);
        }
    }

    /**
     * A null date hides the label. A later non-null date shows it again.
     */
    protected void setUpdatedAtComponent(Date updatedAt) {
        if (updatedAtComponent != null) {
            if (updatedAt != null) {
                // Visibility is only restored after an earlier null date hid the label.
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
