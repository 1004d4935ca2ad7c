/*
 * Shows one installment, fetched from the current InstallmentRepository by the integer extra
 * "KeyNameCornId". onCreate inflates the layout, sets up the action bar, loads the installment and
 * calls init, which fills the LableValue rows with formatted dates, decorated amounts, delay days
 * and a translated pay status. Without extras the activity finishes at once, and the home action
 * closes it.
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
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.objectmodel.Installment;
import net.gartavex.objectmodel.InstallmentRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstallmentInfo extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(InstallmentInfo.class);
    /**
     * Set in onCreate from the repository, then read by init to fill every row.
     */
    private Installment installment;

    public InstallmentInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_installment_item);
        setupActionBar();
        // If no extras arrive, finish() is called and init never runs.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                installment = InstallmentRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }

            // Must follow the lookup, since init reads the installment field directly.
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

    private void init() {
        LableValue label;
        label = (LableValue) findViewById(R.id.aaPayDate);
        // The pay date is shown without hour and minute, unlike the full timestamps on other
        // detail screens.
        label.setValue(DataHelper.formatDateIgnoreHourAndMinute(installment.getPayDate()));
        label = (LableValue) findViewById(R.id.aaPaidAmount);
        label.setValue(Decorator.decorate(installment.getPayedAmount()));
        label = (LableValue) findViewById(R.id.aaUnpaidAmount);
        label.setValue(Decorator.decorate(installment.getUnpaidAmount()));
        // The delay row appears only for a positive delay. For example, a delay of 3 is
        // substituted into the installment_delay_day_text resource format. A delay of 0 or less
        // hides the row with GONE so it takes no space.
        if (installment.getDelayDay() > 0) {
            String delayDay = String.format(getResources().getString(R.string.installment_delay_day_text),
                    installment.getDelayDay());
            label = (LableValue) findViewById(R.id.aaDelayDay);
            label.setValue(delayDay);
        } else {
            findViewById(R.id.aaDelayDay).setVisibility(View.GONE);
        }
        label = (LableValue) findViewById(R.id.aaPenaltyAmount);
        label.setValue(Decorator.decorate(installment.getPenaltyAmount()));
        label = (LableValue) findViewById(R.id.aaPayStatus);
        // The status enum's name() string is passed with this context to Translator, which turns
        // it into the displayed text.
        label.setValue(Translator.TranslatePayStatus(this, installment.getPayStatus().name()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home closes the screen and consumes the event, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
