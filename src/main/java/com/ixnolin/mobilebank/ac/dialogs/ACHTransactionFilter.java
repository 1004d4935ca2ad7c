/*
 * Filter dialog view for ACH transactions that collects a date range, a source deposit owned by
 * the user, a target IBAN taken from contacts, and a reference number. The source and target
 * fields open the contact picker through SelectContactClickListener, each with its own request
 * code. The host activity's onActivityResult arguments must be handed to handelContacts so the
 * picked number lands in the right field. The positive button, or Done on the reference field,
 * runs go(). go() either reports an empty filter or validates and fires the OK listener, after
 * which callers read the values through the getters.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TableLayout;

import com.kishware.date.JalaliCalendar;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.TextView;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.Helper;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ui.DialogBase;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACHTransactionFilter extends DialogBase {

    /**
     * handelContacts uses these codes to tell which field a returned number belongs to, so the two
     * must stay distinct.
     */
    protected static final int SOURCE_REQUEST_CODE = 12345;
    protected static final int TARGET_REQUEST_CODE = 54321;

    private static final Logger logger = LoggerFactory.getLogger(ACHTransactionFilter.class);
    private OnOkButtonClickListener onOkButtonClickListener;
    private DateEditText _txtRegisterMinDate, _txtRegisterMaxDate;
    private EditTextWithSelectableIcon _txtSource;
    private EditTextWithSelectableIcon _txtTarget;
    private FloatingLabelEditText _txtReferenceNum;
    /**
     * Called from go() when isAllFieldsEmpty reports true; it may be left null, in which case an
     * empty filter is only logged.
     */
    private DialogBase.OnEmptyFilterListener onEmptyFalseHandler;

    public ACHTransactionFilter(Context context) {
        this(context, null);
    }

    public ACHTransactionFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.dlg_ach_filter, this);

        // The context must be a BaseActivity or this cast throws ClassCastException. The contact
        // listeners below use it as their activity.
        setBaseActivity((BaseActivity) context);

        FlowDirection textDirection;
        Locale locale = getResources().getConfiguration().locale;
        // Locale.equals also compares country and variant, so only a plain fa locale matches; a
        // locale such as fa_IR gets left-to-right.
        if (locale.equals(new Locale("fa")))
            textDirection = FlowDirection.RightToLeft;
        else
            textDirection = FlowDirection.LeftToRight;

        Helper.applyRightToLeft(textDirection, (TableLayout) findViewById(R.id.DialogHeaderView));

        applyStyle(textDirection, (TextView) findViewById(R.id.DialogHeaderText), true);


        _txtRegisterMinDate = (DateEditText) findViewById(R.id.ach_Register_DateRangeFilter_MinDate);
        _txtRegisterMaxDate = (DateEditText) findViewById(R.id.ach_Register_DateRangeFilter_MaxDate);
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);
        _txtTarget = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentTarget);

        initSourceContactComponent();
        initTargetContactComponent();

        _txtReferenceNum = (FloatingLabelEditText) findViewById(R.id.txtReferenceNum);
        // Done on the soft keyboard submits just like the positive button. Other actions return
        // false so default handling continues.
        _txtReferenceNum.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView textView, int i, KeyEvent keyEvent) {
                boolean isHandled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    go();
                    isHandled = true;
                }
                return isHandled;
            }
        });
        // Reference numbers stay left-aligned and left-to-right even in a right-to-left layout.
        // setTextDirection exists only from API 17, hence the SDK check.
        _txtReferenceNum.setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT > 16) _txtReferenceNum.setTextDirection(View.TEXT_DIRECTION_LTR);

        Button btnPositive = (Button) findViewById(R.id.DialogPositiveButton);
        btnPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                go();
            }
        });
    }

    private void initSourceContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        // Only the user's own deposits are offered as the source.
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF));
        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(getBaseActivity(), _txtSource, SOURCE_REQUEST_CODE, contactOwners));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(getBaseActivity(), _txtSource));
    }

    protected void initTargetContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        // The target offers contacts' IBANs. The field shows the IBAN prefix and takes the
        // configured IBAN format as its text pattern.
        contactOwners.add(new ContactTypeOwner(ContactType.IBAN, ContactOwner.CONTACT));
        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(getBaseActivity(), _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
        _txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(getBaseActivity(), _txtTarget));
        _txtTarget.showHint(true);
        _txtTarget.setPrefixText(getResources().getString(R.string.IBAN_prefix));
        _txtTarget.setTextPattern(getResources().getString(R.string.appConfig_validation_iban_number_format));
    }

    private void go() {
        // An empty filter never reaches validate, so no validation message is shown for it.
        if (isAllFieldsEmpty()) {
            logger.debug("all fields are empty");
            if (onEmptyFalseHandler != null)
                onEmptyFalseHandler.onEmptyFilterOccurred();
        } else {
            logger.debug("Dialog ok button clicked\n" +
                            "\tstart date:'{}', end date:'{}' \n" +
                            "\tdeposit number:'{}'\n" +
                            "\tsheba:'{}'\n" +
                            "\treference number:'{}'",
                    _txtRegisterMinDate.getDateString(), _txtRegisterMaxDate.getDateString(),
                    _txtSource.getTextWithPrefix(), _txtTarget.getTextWithPrefix(),
                    _txtReferenceNum.getText());
            // validate shows its own message when it fails. The OK listener fires only when
            // validation passes and a listener is set.
            if (validate() && onOkButtonClickListener != null)
                onOkButtonClickListener.onClick();
        }
    }

    /**
     * Ignores cancelled results, null data, foreign request codes and missing extras. The picked
     * number fills the matching field, showName is applied to it, and focus moves there.
     */
    public void handelContacts(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && (requestCode == SOURCE_REQUEST_CODE || requestCode == TARGET_REQUEST_CODE)) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    if (requestCode == SOURCE_REQUEST_CODE) {
                        _txtSource.setMainContentText(number);
                        ContactEditTextUtil.showName(getBaseActivity(), _txtSource);
                        _txtSource.focus();
                    } else {
                        _txtTarget.setMainContentText(number);
                        ContactEditTextUtil.showName(getBaseActivity(), _txtTarget);
                        _txtTarget.focus();
                    }
                }
            }
        }
    }

    public String getRegisterMinDate() {
        return _txtRegisterMinDate.getDateString();
    }

    public String getRegisterMaxDate() {
        return _txtRegisterMaxDate.getDateString();
    }

    public Deposit getSource() {
        // A value of zero or one character counts as empty and gives null. Otherwise the deposit
        // is looked up in the current DepositRepository, and validate treats a null lookup as a
        // permission problem.
        return _txtSource.getValue() != null && _txtSource.getValue().length() > 1 ? DepositRepository.getCurrent().get(_txtSource.getValue()) : null;
    }

    public String getSheba() {
        // Same length rule as getSource: for example, a single character returns null, while any
        // longer text is returned as is.
        return _txtTarget.getValue() != null && _txtTarget.getValue().length() > 1 ? _txtTarget.getValue() : null;
    }

    public String getReferenceNumber() {
        // Same length rule: a reference number of one character is treated as not entered.
        return _txtReferenceNum.getValue() != null && _txtReferenceNum.getValue().length() > 1 ? _txtReferenceNum.getValue() : null;
    }

    public void setOnOKClickHandler(OnOkButtonClickListener handler) {
        onOkButtonClickListener = handler;
    }

    @Override
    public boolean validate() {
        boolean valid = false;
        // When the base checks fail, false is returned and none of the messages below are shown.
        if (super.validate()) {
            valid = true;

            // Today as DateEditText builds its value (getDateString): Persian calendar yyyyMMdd,
            // whatever the app's language.
            String nowDate = DateEditText.dateString(new JalaliCalendar());
            String _minRegisterDate = _txtRegisterMinDate.getDateString();

            // Both strings use the same yyyyMMdd digit form, so string order equals date order and
            // a start date later than today is rejected. An empty start date skips this check.
            if (
                    _minRegisterDate != null && _minRegisterDate.length() > 0
                            && _minRegisterDate.compareTo(nowDate) > 0) {
                valid = false;
                MessageBox.show(getBaseActivity(), getContext().getString(R.string.ACHTransactionFilter_FromDateAfterNowDate_InvalidDate));
                _txtRegisterMinDate.focus();
            } else if (_txtSource.getValue() != null && _txtSource.getValue().length() != 0 && getSource() == null) {
                valid = false;
                MessageBox.show(getBaseActivity(), getContext().getString(R.string.ACHTransactionFilter_Deposit_Permission));
            }
        }
        return valid;
    }

    public void setOnEmptyFalseHandler(OnEmptyFilterListener onEmptyFalseHandler) {
        this.onEmptyFalseHandler = onEmptyFalseHandler;
    }
}
