/*
 * Shows the details of one incoming event, fetched from the current IncomingEventRepository by the
 * integer extra "KeyNameCornId". onCreate inflates the layout, sets up the action bar, looks up
 * the event and then calls init, which writes each field into its LableValue view. If the intent
 * carries no extras, the activity finishes without filling the form. The home action closes the
 * screen, and the other lifecycle overrides only log and call the superclass.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.IncomingEvent;
import net.gartavex.objectmodel.IncomingEventRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IncomingEventInfo extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(IncomingEventInfo.class);
    /**
     * Assigned in onCreate before init reads it, and only when the extras contain the id key.
     */
    private IncomingEvent incomingEvent;

    public IncomingEventInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_so_incomingevent);
        setupActionBar();
        // Extras are required. With none, finish() is called and init never runs.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                incomingEvent = IncomingEventRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }

            // Runs after the repository lookup because every row in init reads incomingEvent.
            init();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("Activity is stopping.");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        logger.debug("Activity is restarting.");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
    }

    /**
     * Each row is found by id and cast to LableValue. The target is shown as its number, amounts
     * go through Decorator.decorate, and both timestamps go through DataHelper.formatDate.
     */
    private void init() {
        LableValue label;
        label = (LableValue) findViewById(R.id.aaTarget);
        label.setValue(this.incomingEvent.getTarget().getNumber());
        label = (LableValue) findViewById(R.id.aaOrderSerial);
        label.setValue(this.incomingEvent.getOrderSerial());
        label = (LableValue) findViewById(R.id.aaEventSerial);
        label.setValue(this.incomingEvent.getEventSerial());
        label = (LableValue) findViewById(R.id.aaDocumentNumber);
        label.setValue(this.incomingEvent.getDocumentNumber());
        label = (LableValue) findViewById(R.id.aaTransactionAmount);
        label.setValue(Decorator.decorate(this.incomingEvent.getTransactionAmount()));
        label = (LableValue) findViewById(R.id.aaTransferredAmount);
        label.setValue(Decorator.decorate(this.incomingEvent.getTransferredAmount()));
        label = (LableValue) findViewById(R.id.aaTransactionAt);
        label.setValue(DataHelper.formatDate(this.incomingEvent.getTransactionAt()));
        label = (LableValue) findViewById(R.id.aaTransferredAt);
        label.setValue(DataHelper.formatDate(this.incomingEvent.getTransferredAt()));

        label = (LableValue) findViewById(R.id.aaPayId);
        // The PayId row appears only when the value is non-null and not blank after trimming, so a
        // value of "  " hides it. GONE removes the row from the layout rather than leaving an
        // empty gap.
        if (this.incomingEvent.getPayId() != null && !this.incomingEvent.getPayId().trim().isEmpty()) {
            label.setValue(this.incomingEvent.getPayId());
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action-bar home button closes this screen and returns true to consume the event. Any
        // other item falls through to FormActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
