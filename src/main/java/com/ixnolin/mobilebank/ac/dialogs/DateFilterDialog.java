/*
 * Runs as an activity that lets the user pick an optional from-date and to-date for a statement
 * filter and returns them to the caller as result extras. Starting values arrive in the launching
 * intent under the same keys used for the result, as eight-digit year-month-day strings that
 * restoreState parses. OK validates the pair and, when valid, sends back both date strings plus a
 * readable hint, while Cancel finishes with no result set.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.kishware.date.DateTime;
import com.kishware.date.JalaliCalendar;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import java.util.Date;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateFilterDialog extends FormActivity {
    private static Logger logger = LoggerFactory.getLogger(DateFilterDialog.class);
    private DateEditText fromDate;
    private DateEditText toDate;
    private Button cancelButton;
    private Button okButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logger.debug("Date Filter Dialog Created.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_date_filter);
        // Stretches the window to full width and lets its height follow the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        init();
        // The starting dates are applied 200 ms after creation rather than directly inside
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreState();
            }
        }, 200);
    }

    private void init() {

        fromDate = (DateEditText) findViewById(R.id.from_date);
        toDate = (DateEditText) findViewById(R.id.to_date);
        cancelButton = (Button) findViewById(R.id.date_cancel_button);
        okButton = (Button) findViewById(R.id.date_ok_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validate()) {
                    sendResultBack(fromDate.getDateString(), toDate.getDateString(), getStatementFilterDate());
                }
            }
        });
    }

    private void restoreState() {
        // With no extras, or with a key absent, the matching field keeps its empty state.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("FROM_VALUE_STRING_KEY")) {
                fromDate.initializeDate(parseStringDate(params.getString("FROM_VALUE_STRING_KEY")));
            }
            if (params.containsKey("TO_VALUE_STRING_KEY")) {
                toDate.initializeDate(parseStringDate(params.getString("TO_VALUE_STRING_KEY")));
            }
        }
    }

    private String getStatementFilterDate() {
        // Builds the hint from whichever dates are set: both give from-label, date, to-label,
        // date; one gives only its own label and date; none gives an empty string.
        if ((fromDate.getFormattedDate() != null) && (toDate.getFormattedDate() != null)) {

            return getResources().getString(R.string.statement_filter_from) + " " +
                    fromDate.getFormattedDate()+
                    " " +
                    getResources().getString(R.string.statement_filter_to) +
                    " "+
                    toDate.getFormattedDate();
        } else if (fromDate.getFormattedDate() != null) {
            return getResources().getString(R.string.statement_filter_from) +
                    " " +
                    fromDate.getFormattedDate();

        } else if (toDate.getFormattedDate() != null) {
            return getResources().getString(R.string.statement_filter_to) +
                    " "+
                    toDate.getFormattedDate();
        } else {
            return "";
        }
    }

    private void sendResultBack(String fromDate, String toDate, String hint) {
        Intent intent = new Intent();
        // These keys match the ones restoreState reads, so passing this result into a new launch
        // restores the same dates.
        intent.putExtra("FROM_VALUE_STRING_KEY", fromDate);
        intent.putExtra("TO_VALUE_STRING_KEY", toDate);
        intent.putExtra("VALUE_HINT_KEY", hint);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean validate() {
        // With both dates set, the strings are compared by character order, which sorts
        // fixed-width year-month-day strings chronologically.
        if ((fromDate.getDateString() != null) && (toDate.getDateString() != null)) {
            if (fromDate.getDateString().compareTo(toDate.getDateString()) > 0) {
                MessageBox.show(this, getString(R.string.DateRangeFilter_FromDateAfterToDate_InvalidDate));
                return false;
            } else {
                // Milliseconds are divided down to whole days, truncating, and each field's tag
                // must hold a DateTime; if the configured maximum is 31, dates 32 days apart are
                // rejected and 31 days apart pass.
                long from = new JalaliCalendar((DateTime) fromDate.getTag()).getTimeInMillis() / 1000 / 60 / 60 / 24;
                long to = new JalaliCalendar((DateTime) toDate.getTag()).getTimeInMillis() / 1000 / 60 / 60 / 24;
                if ((to - from) > UiAppConfig.getCurrent().getMaxDepositStatementPeriodDays()) {
                    String message = getString(R.string.DateRangeFilter_DateRangePeriodExceed_InvalidDate);
                    message = String.format(message, UiAppConfig.getCurrent().
                            getMaxDepositStatementPeriodDays());
                    MessageBox.show(this, message);
                    return false;
                }

            }
        } else if (((fromDate.getDateString() == null) && (toDate.getDateString() != null)) ||
                ((fromDate.getDateString() != null) && (toDate.getDateString() == null))) {
            return super.validate();
        }
        return true;
    }

    private Date parseStringDate(String stringDate) {
        // Expects at least eight digits, four for year, two for month and two for day, read in the
        // Jalali calendar; shorter input throws StringIndexOutOfBoundsException and non-digits
        // throw NumberFormatException.
        int year = Integer.parseInt(stringDate.substring(0, 4));
        int month = Integer.parseInt(stringDate.substring(4, 6));
        int day = Integer.parseInt(stringDate.substring(6, 8));
        JalaliCalendar calendar = new JalaliCalendar(new DateTime(year, month, day));
        return calendar.getTime();
    }
}
