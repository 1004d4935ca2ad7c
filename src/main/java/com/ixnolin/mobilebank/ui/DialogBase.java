/*
 * Base FrameLayout for dialog content that bundles form checks, date display and row-number
 * layout. validate and isAllFieldsEmpty both walk the validators that ValidatorUtil finds in this
 * view. validate reports the first failure through MessageBox using the activity supplied by
 * setBaseActivity, so that activity should be set before validating. formatDate renders dates as
 * year/month/day, switching to the Jalali calendar when the app language is Persian.
 */
package com.ixnolin.mobilebank.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.kishware.date.JalaliCalendar;
import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.BaseValidator;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.ValidatorUtil;
import com.ixnolin.mobilebank.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.gartavex.Validator;

public class DialogBase extends FrameLayout {

    private BaseActivity _BaseActivity;

    public DialogBase(Context context) {
        super(context);
    }

    public DialogBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseActivity getBaseActivity() {
        return _BaseActivity;
    }

    public void setBaseActivity(BaseActivity value) {
        _BaseActivity = value;
    }

    /**
     * Disabled validators are skipped. The first enabled one that fails shows its error message,
     * moves focus to its field and ends the check with false, so later errors are not reported. No
     * validators, or none failing, yields true.
     */
    public boolean validate() {
        for (BaseValidator validator : ValidatorUtil.getValidators(this)) {
            if (validator.isEnabled()) {
                if (validator.validate() == false) {
                    MessageBox.show(_BaseActivity, validator.getErrorMessage());
                    validator.getValidatable().focus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Pins the row number to the start edge for the flow direction; with withThreeDotIcon it is
     * also centered vertically.
     */
    protected void applyStyle(FlowDirection flowDirection, TextView rowNumber, boolean withThreeDotIcon) {
        RelativeLayout.LayoutParams paramsRowNumber = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsRowNumber.addRule(flowDirection == FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        if (withThreeDotIcon) {
            paramsRowNumber.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        rowNumber.setLayoutParams(paramsRowNumber);
        // Text gravity follows the same direction as the pin, adding vertical centering only in
        // the three-dot layout.
        if (withThreeDotIcon) {
            rowNumber.setGravity(android.view.Gravity.CENTER_VERTICAL | (flowDirection == FlowDirection.RightToLeft ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT));
        } else {
            rowNumber.setGravity(flowDirection == FlowDirection.RightToLeft ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
        }
    }

    public String formatDate(Date date) {
        if (date == null) {
            // Null gives "?" while a date that Validator.isNull flags gives an empty string, so
            // the two cases look different on screen.
            return "?";
        } else if (Validator.isNull(date)) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            if (AppConfig.getLanguage() == Language.Persian) {
                // Same pattern, but with the Jalali calendar the year, month and day fields come
                // out in the Persian calendar.
                sdf.setCalendar(new JalaliCalendar());
                return sdf.format(date);
            } else {
                return sdf.format(date);
            }
        }
    }

    /**
     * Only EmptyValueValidator instances count; any one that passes makes the result false at
     * once. Other validators are ignored, and with no EmptyValueValidator at all the result is
     * true.
     */
    public boolean isAllFieldsEmpty() {
        for (BaseValidator validator : ValidatorUtil.getValidators(this)) {
            if (validator instanceof EmptyValueValidator) {
                if (validator.validate()) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface OnEmptyFilterListener {
        void onEmptyFilterOccurred();
    }

    public interface OnOkButtonClickListener {
        void onClick();
    }

}
