/*
 * Lets the user pick a periodic service type (balance or statement) and a duration (daily, weekly
 * or monthly) with radio buttons. On Add, once validate() passes, both choices are turned into
 * their enum names, put in a result intent under PERIODIC_TYPE and PERIODIC_DURATION with
 * RESULT_OK, and the activity finishes.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.MenuItem;
import android.view.View;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.DurationType;
import net.gartavex.objectmodel.PeriodicType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PeriodicAdd extends FormActivity {

    /**
     * Extra keys under which the caller reads the chosen type and duration as enum name strings.
     */
    public static final String PERIODIC_TYPE = "periodicType";
    public static final String PERIODIC_DURATION = "periodicDuration";
    private static final Logger logger = LoggerFactory.getLogger(PeriodicAdd.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_periodics_add);
        setupActionBar();

        final View btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addPeriodic();
            }
        });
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

    private void addPeriodic() {
        // When validation fails nothing is returned and the activity stays open for correction.
        if (validate()) {
            logger.debug("Successful periodic validation");

            final String periodicType = getPeriodicType().toString();
            final String periodicDuration = getDurationType().toString();

            logger.debug("The Periodic service will be added with type:{} and duration:{}", periodicType, periodicDuration);

            final Intent resultIntent = new Intent();
            resultIntent.putExtra(PERIODIC_TYPE, periodicType);
            resultIntent.putExtra(PERIODIC_DURATION, periodicDuration);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up finishes without calling setResult, so the caller gets the default canceled result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private PeriodicType getPeriodicType() {
        final AppCompatRadioButton rb_periodicBalance = (AppCompatRadioButton) findViewById(R.id.radio_balance);

        // Statement is the fallback whenever the balance radio is missing or unchecked.
        if (rb_periodicBalance != null && rb_periodicBalance.isChecked()) {
            return PeriodicType.PeriodicalBalance;
        } else {
            return PeriodicType.PeriodicalStatement;
        }
    }

    private DurationType getDurationType() {
        final AppCompatRadioButton rb_dailyDuration = (AppCompatRadioButton) findViewById(R.id.radio_daily);
        final AppCompatRadioButton rb_weeklyDuration = (AppCompatRadioButton) findViewById(R.id.radio_weekly);

        // The checks run in order: daily, then weekly. Monthly is returned when neither is found
        // or checked, so with no radio checked the result is Monthly.
        if (rb_dailyDuration != null && rb_dailyDuration.isChecked()) {
            return DurationType.Daily;
        } else if (rb_weeklyDuration != null && rb_weeklyDuration.isChecked()) {
            return DurationType.Weekly;
        } else {
            return DurationType.Monthly;
        }
    }
}
