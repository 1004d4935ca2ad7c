/*
 * Provides a min/max date picker view hosted in a MaterialDialog, with an optional switch that
 * turns date filtering on or off. The static show builds the dialog, wires OK to go and Cancel to
 * the listener, and stores the dialog through setDialog; the caller reads the chosen dates through
 * the getters after onPositiveClicked. A static notRestore flag, shared by every instance, tells
 * the dismiss listener whether the close came from a successful OK. If not, the listener reports
 * onDismissed and puts the switch back to the state saved when the instance show last ran.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ui.DialogBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateRangeFilter extends DialogBase {
    private static final Logger logger = LoggerFactory.getLogger(DateRangeFilter.class);

    private Dialog _dialog;

    private DateEditText _txtMinDate;
    private DateEditText _txtMaxDate;
    private SwitchCompat _switchDateFilters;
    /**
     * Switch state captured by the instance show and written back by restoreFilterState; it starts
     * false.
     */
    private boolean filterEnabled;
    private DateRangeEventsListener dateRangeEventsHandler;
    /**
     * Static, so one value is shared across all instances; both show methods reset it, and go sets
     * it just before dismissing.
     */
    private static boolean notRestore;

    public DateRangeFilter(Context context, DateRangeEventsListener handler, boolean switchFilterEnabled) {
        super(context);
        inflate(context, R.layout.dlg_daterangefilter, this);
        setBaseActivity((BaseActivity) context);
        dateRangeEventsHandler = handler;
        _txtMaxDate = (DateEditText) findViewById(R.id.DateRangeFilter_MaxDate);
        _txtMinDate = (DateEditText) findViewById(R.id.DateRangeFilter_MinDate);
        _switchDateFilters = (SwitchCompat) findViewById(R.id.DateRangeFilter_switch);
        filterEnabled = false;
        // When the switch is allowed, the fields start disabled and empty until the user turns it
        // on; otherwise the switch is hidden and the fields keep their layout state.
        if (switchFilterEnabled) {
            _switchDateFilters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleFilter(isChecked);
                }
            });
            toggleFilter(false);
        } else {
            findViewById(R.id.DateRangeFilter_switch).setVisibility(View.GONE);
        }

    }

    private void go() {
        logger.debug("Dialog ok button clicked\n\tstart date:'{}', end date:'{}'", _txtMinDate.getDateString(), _txtMaxDate.getDateString());
        // Re-applying the switch state and clearing both dates when it is off means an unchecked
        // switch always yields empty strings from the getters.
        toggleFilter(_switchDateFilters.isChecked());
        if (!_switchDateFilters.isChecked()) {
            _txtMinDate.clearDate();
            _txtMaxDate.clearDate();
        }
        if (validate()) {
            // The flag must be set before dismiss, because dismissing fires the dismiss listener,
            // which would otherwise report onDismissed and roll the switch back.
            notRestore = true;
            _dialog.dismiss();
            if (dateRangeEventsHandler != null) {
                dateRangeEventsHandler.onPositiveClicked();
            }
        }
    }

    public void restoreFilterState() {
        // When a change listener is set and the value differs, setChecked fires it, which enables
        // or disables the fields through toggleFilter and clears them when the switch is off.
        _switchDateFilters.setChecked(filterEnabled);
    }

    public DateEditText get_txtMaxDate() {
        return _txtMaxDate;
    }

    public DateEditText get_txtMinDate() {
        return _txtMinDate;
    }

    public String getMaxDateAsString() {
        String maxDate = _txtMaxDate.getDateString();
        // A missing date becomes an empty string, which validate treats as no bound.
        if (maxDate == null) {
            maxDate = "";
        }
        return maxDate;
    }

    public String getMinDateAsString() {
        String minDate = _txtMinDate.getDateString();
        if (minDate == null) {
            minDate = "";
        }
        return minDate;
    }

    public String getFormattedMaxDateAsString() {
        return _txtMaxDate.getFormattedDate();
    }

    public String getFormattedMinDateAsString() {
        return _txtMinDate.getFormattedDate();
    }


    public void setDialog(Dialog dialog) {
        _dialog = dialog;
    }

    public Dialog getDialog() {
        return _dialog;
    }

    public void show() {
        // Saves the switch state, so a later dismissal without a valid OK can restore it.
        filterEnabled = _switchDateFilters.isChecked();
        notRestore = false;
        _dialog.show();
    }

    public static DateRangeFilter show(BaseActivity baseActivity, final DateRangeEventsListener dateRangeEventsHandler) {
        notRestore = false;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(baseActivity)
                .positiveText(R.string.DateRangeFilter_positiveButton_text)
                .negativeText(R.string.DateRangeFilter_negativeButton_text)
                .titleGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .typeface(
                        Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName)),
                        Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName))
                );

        final DateRangeFilter dateRangeFilter = new DateRangeFilter(baseActivity, dateRangeEventsHandler, true);
        builder.customView(dateRangeFilter, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dateRangeFilter.go();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // With autoDismiss off, Cancel does not close the dialog itself; it only
                        // notifies the listener.
                        dateRangeEventsHandler.onNegativeClicked();
                    }
                })
                .autoDismiss(false);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!notRestore) {
                    dateRangeEventsHandler.onDismissed();
                    dateRangeFilter.restoreFilterState();
                }
            }
        });

        Dialog dialog = builder.build();
        dateRangeFilter.setDialog(dialog);
        dialog.show();

        return dateRangeFilter;
    }

    @Override
    public boolean validate() {
        boolean valid = false;
        if (super.validate()) {
            // An empty bound on either side is valid; with both present, a min string ordering
            // after the max shows a message and fails.
            if (!"".equals(this.getMinDateAsString()) && !"".equals(this.getMaxDateAsString())) {
                if (this.getMinDateAsString().compareTo(this.getMaxDateAsString()) > 0) {
                    MessageBox.show(getBaseActivity(), getContext().getString(R.string.DateRangeFilter_FromDateAfterToDate_InvalidDate));
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Disabling clears both dates, so a filter that is turned off and on again starts empty.
     */
    private void toggleFilter(boolean enabled) {
        _txtMaxDate.setEnabled(enabled);
        _txtMinDate.setEnabled(enabled);
        _txtMaxDate.toggleHintStyle(enabled);
        _txtMinDate.toggleHintStyle(enabled);
        if (!enabled) {
            _txtMaxDate.clearDate();
            _txtMinDate.clearDate();
        }
    }

    /**
     * Callbacks for the two buttons and for any dismissal not caused by a valid OK.
     */
    public interface DateRangeEventsListener {
        void onPositiveClicked();

        void onNegativeClicked();

        void onDismissed();

    }


}
