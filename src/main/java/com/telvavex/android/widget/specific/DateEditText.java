/*
 * A date field that can't be typed into: tapping it opens a DateChooser, and a confirmed pick is
 * shown as formatted text and also kept as a Jalali yyyyMMdd value string, which getValue returns.
 * The view tag holds the current DateTime. It is set by setStartDate, by each pick and by
 * initializeDate, and it is read back to preselect the chooser. clearDate empties the text and
 * value and restores the tag to the start date. Date inputs are split into year, month and day
 * with a Jalali calendar when the app language is Persian, otherwise with a Gregorian one.
 */
package com.telvavex.android.widget.specific;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kishware.date.DateTime;
import com.kishware.date.JalaliCalendar;
import com.telvavex.Language;
import com.telvavex.R;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.choosers.Calendar;
import com.telvavex.ui.gadget.choosers.DateChooser;
import com.telvavex.ui.validation.Validatable;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import net.gartavex.Registry;

public class DateEditText extends LinearLayout implements Validatable {

    protected TextInputLayout _rootView;
    /**
     * Fallback tag that clearDate restores; null until setStartDate runs, so a cleared field then
     * opens the chooser with no preselection.
     */
    private DateTime startDate;

    private FloatingLabelEditText _floatingLabel;
    private ImageView _stateIconNeg;
    protected AppCompatEditText _editText;
    protected AppCompatTextView _labelText;

    /**
     * Calendar used by the chooser and the displayed text; it is replaced only when the XML
     * attribute is present and true.
     */
    private Calendar preferredCalendar = Calendar.DEFAULT;

    /**
     * Jalali yyyyMMdd of the picked day; null before any pick and after clearDate.
     */
    private String dateString;
    private String formattedDate;

    /**
     * Passed to both the chooser and the formatter, so the day is hidden in the picker and in the
     * text alike.
     */
    private boolean hideDay;

    public DateEditText(Context context) {
        this(context, null);
    }

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ui_widget_date_edittext, this);
        init();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ui_widget_edit_dateText);
            if (a.hasValue(R.styleable.ui_widget_edit_dateText_applyCalendarByProfile) && a
                    .getBoolean(R.styleable.ui_widget_edit_dateText_applyCalendarByProfile, false)) {
                preferredCalendar = Calendar.getCalendar(
                        getResources().getString(
                                getResources().getIdentifier("card_exp_date_calendar", "string",
                                        context.getPackageName())));
            }

            // The finally block recycles the TypedArray even if setHint throws.
            try {
                setHint(a.getString(R.styleable.ui_widget_edit_dateText_android_hint));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Must run after inflate, because every view here is looked up by id in the inflated layout.
     */
    private void init() {

        _stateIconNeg = (ImageView) findViewById(R.id.ui_widget_contact_state_icon_neg);

        _floatingLabel = (FloatingLabelEditText) findViewById(R.id.ui_widget_date_main_content);
        _editText = (AppCompatEditText) findViewById(R.id.ui_widget_textEdit_editText);
        _labelText = (AppCompatTextView) findViewById(R.id.ui_widget_textEdit_labelText);

        _stateIconNeg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                clearDate();
            }
        });

        _labelText.setFocusable(true);
        _labelText.setFocusableInTouchMode(true);

        // With touch-mode focus off, a tap reaches the click listener and opens the chooser
        // instead of the keyboard.
        _editText.setFocusableInTouchMode(false);

        _editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final DateChooser dateChooser = DateChooser
                        .show((BaseActivity) getContext(), preferredCalendar, hideDay);
                // The tag must be a DateTime here; it comes from setStartDate or from the last
                // pick.
                Object tag = getTag();
                if (tag != null) {

                    DateTime prevSelectedDate = (DateTime) tag;
                    dateChooser.setYear(prevSelectedDate.getYear());
                    dateChooser.setMonth(prevSelectedDate.getMonth());
                    dateChooser.setDay(prevSelectedDate.getDay());
                }
                dateChooser.setPositiveClickHandler(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        toggleHintStyle(true);
                        // The chooser's month is passed as 1-based, since initializeDate subtracts
                        // 1 before building CustomDateTime.
                        initializeDate(dateChooser.getYear(), dateChooser.getMonth(), dateChooser.getDay());
                    }
                });

                // Cancelling leaves the text, value and tag as they were.
                dateChooser.setNegativeClickHandler(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });

        _editText.setLongClickable(false);
        _editText.setTextIsSelectable(false);

        _rootView = (TextInputLayout) findViewById(R.id.ui_widget_textEdit_rootView);

        // Starts in floating-hint mode.
        toggleHintStyle(true);

        setSingleLine(true);
    }

    /**
     * True enables the TextInputLayout hint and makes the edit text's own hint transparent, so the
     * hint shows only once; false disables the floating hint and shows the inner hint in the
     * disabled colour.
     */
    public void toggleHintStyle(boolean is_floatHint) {

        if (is_floatHint) {

            _rootView.setHintEnabled(true);
            _editText.setHintTextColor(getResources().getColor(android.R.color.transparent));
        } else {

            _rootView.setHintEnabled(false);
            _editText.setHintTextColor(getResources().getColor(R.color.hint_disabled));
        }
    }

    /**
     * Only sets the tag; the text and value stay empty. Calendar.MONTH is 0-based, so a Gregorian
     * March gives 2 and is stored as month 3.
     */
    public void setStartDate(Date startDate) {

        java.util.Calendar calendar;
        // Enum valueOf throws if the registry value is null or isn't an exact constant name.
        Language appLanguage = Language.valueOf(
                Registry.getCurrent().getValue("applicationlanguage"));

        if (appLanguage.equals(Language.Persian)) {
            calendar = new JalaliCalendar();
        } else {
            calendar = new GregorianCalendar();
        }

        calendar.setTime(startDate);

        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH) + 1;
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        this.startDate = new DateTime(year, month, day);

        setTag(this.startDate);
    }

    /**
     * Accepts a DateTime or a Date; any other type, including null, is ignored.
     */
    public void initializeDate(Object date) {

        if (date instanceof DateTime) {

            DateTime dateTime = (DateTime) date;
            initializeDate(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        } else if (date instanceof  Date) {

            Date givenDate = (Date) date;
            java.util.Calendar calendar;
            Language appLanguage = Language.valueOf(
                    Registry.getCurrent().getValue("applicationlanguage"));

            if (appLanguage.equals(Language.Persian)) {
                calendar = new JalaliCalendar();
            } else {
                calendar = new GregorianCalendar();
            }

            calendar.setTime(givenDate);

            int year = calendar.get(java.util.Calendar.YEAR);
            int month = calendar.get(java.util.Calendar.MONTH) + 1;
            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);

            // Goes back through the DateTime branch, which calls the private overload.
            initializeDate(new DateTime(year, month, day));
        }
    }

    /**
     * Takes a 1-based month. The text follows preferredCalendar, while the value string is always
     * Jalali, because the chooser's calendar is wrapped in a JalaliCalendar before formatting.
     */
    private void initializeDate(int year, int month, int day) {

        DateChooser.CustomDateTime customDateTime = new DateChooser.CustomDateTime(
                ((BaseActivity) getContext()).getFlowDirection(), preferredCalendar, year, month - 1, day);
        formattedDate = customDateTime.asString(this, hideDay, false);
        setText(formattedDate);
        JalaliCalendar jalaliCalendar = new JalaliCalendar(customDateTime.getCalendar());
        dateString = dateString(jalaliCalendar);
        DateTime startsAt = new DateTime(year, month , day);
        // Storing the pick as the tag makes the next chooser open at this date.
        setTag(startsAt);
        _stateIconNeg.requestFocus();
        // The clear icon appears only once a date is set; clearDate hides it again.
        _stateIconNeg.setVisibility(VISIBLE);
    }

    public void setHint(String text) {

        _floatingLabel.setHint(text);
    }

    public void setHint(int id) {

        _floatingLabel.setHint(id);
    }

    /** The value string of a day: Jalali yyyyMMdd, as getDateString gives it. */
    public static String dateString(JalaliCalendar jalaliCalendar) {
        // DecimalFormat pads with zeros: year 1402, MONTH index 0, day 5 gives "1402" + "01" +
        // "05" = "14020105".
        return new DecimalFormat("0000").format(jalaliCalendar.get(java.util.Calendar.YEAR)) + new DecimalFormat("00")
                .format(jalaliCalendar.get(java.util.Calendar.MONTH) + 1) + new DecimalFormat("00")
                .format(jalaliCalendar.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public String getDateString() {

        return dateString;
    }

    public String getFormattedDate() {

        return formattedDate;
    }

    public void setHideDay(boolean hideDay) {

        this.hideDay = hideDay;
    }

    /* *************************** */
    /* *****  Validatable    ***** */

    @Override
    public String getValue() {

        // Null when no date is set.
        return getDateString();
    }

    @Override
    public boolean focus() {

        return this._editText.requestFocus();
    }

    @Override
    public boolean isValidatable() {

        // Hidden or disabled fields are skipped by validation.
        return this.getVisibility() == VISIBLE && _editText.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {

        _floatingLabel.setEnabled(enabled);

        // Hint colour is changed only when the floating hint is off; otherwise the inner hint
        // stays transparent.
        if (!_rootView.isHintEnabled()) {

            if (enabled) {

                _editText.setHintTextColor(getResources().getColor(R.color.hint_enabled));
            } else {

                _editText.setHintTextColor(getResources().getColor(R.color.hint_disabled));
            }
        }
    }

    /* **************************** */
    /* **** Original Methods   **** */

    public void setString(String text) {

        _editText.setText(text);
    }

    public void setText(String text) {

        setString(text);
    }

    public void setSingleLine(boolean singleLine) {

        _editText.setSingleLine(singleLine);
    }

    /**
     * After this the tag holds startDate again, so the chooser reopens at the start date rather
     * than at the cleared pick.
     */
    public void clearDate() {

        setText("");
        setTag(startDate);
        dateString = null;
        formattedDate = null;
        _stateIconNeg.setVisibility(GONE);
    }
}
