/*
 * Filter form view for standing orders that collects a date range, a target deposit, an amount
 * range and, when configured, a pay ID. The constructor inflates the layout and mirrors the header
 * for Persian. It binds the fields, limits the target picker to deposit contacts owned by MYSELF
 * and labels the amount fields with the app currency. Its OK button runs go, which sends an
 * all-empty form to the empty-filter listener and stops on failed validation. Otherwise it calls
 * the OK listener, which then reads the getters. Picker results come back through handelContacts.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import com.telvavex.Language;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.TextView;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.Helper;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ui.DialogBase;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandingOrderToMyselfFilter extends DialogBase {

    private static final Logger logger = LoggerFactory.getLogger(StandingOrderToMyselfFilter.class);

    private DateEditText _txtMaxDate;
    private DateEditText _txtMinDate;
    private EditTextWithSelectableIcon _txtTarget;
    private AmountEditText txtMinAmount;
    private AmountEditText txtMaxAmount;
    private FloatingLabelEditText txtPayId;

    private OnOkButtonClickListener onOkButtonClickListener;
    private OnEmptyFilterListener onEmptyFalseHandler;


    /**
     * Request code given to the contact picker; handelContacts accepts only results carrying it.
     */
    protected static final int TARGET_REQUEST_CODE = 54321;

    public StandingOrderToMyselfFilter(Context context) {
        this(context, null);
    }

    @SuppressWarnings("ConstantConditions")
    public StandingOrderToMyselfFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.dlg_so_i_filter, this);
        setBaseActivity((BaseActivity) context);
        final Locale locale = getResources().getConfiguration().locale;
        final FlowDirection flowDirection;
        // Locale.equals also compares country and variant, so only a bare fa locale, not fa_IR,
        // gets right-to-left.
        if (locale.equals(new Locale("fa")))
            flowDirection = FlowDirection.RightToLeft;
        else
            flowDirection = FlowDirection.LeftToRight;
        Helper.applyRightToLeft(flowDirection, (TableLayout) findViewById(R.id.DialogHeaderView));
        applyStyle(flowDirection, (TextView) findViewById(R.id.DialogHeaderText), true);
        _txtMaxDate = (DateEditText) findViewById(R.id.DateRangeFilter_MaxDate);
        _txtMinDate = (DateEditText) findViewById(R.id.DateRangeFilter_MinDate);
        _txtTarget = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentTarget);
        initTargetContactComponent();

        txtMinAmount = (AmountEditText) findViewById(R.id.txtMinAmount);

        txtMaxAmount = (AmountEditText) findViewById(R.id.txtMaxAmount);

        txtPayId = (FloatingLabelEditText) findViewById(R.id.txtPayId);

        // Both the visibility of the pay ID field and its maximum length come from UiAppConfig.
        // GONE also releases the space the field would occupy.
        if (UiAppConfig.getCurrent().isSOTPayIDAvailable()) {
            txtPayId.setVisibility(View.VISIBLE);
            txtPayId.setMaxLength(UiAppConfig.getCurrent().getPayIdMaxLenght());
        } else {
            txtPayId.setVisibility(View.GONE);
        }
        setAmountCurrency();


        Button btnPositive = (Button) findViewById(R.id.DialogPositiveButton);
        btnPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                go();
            }
        });
    }


    protected void initTargetContactComponent() {

        // Only deposit contacts owned by MYSELF are offered when the picker opens.
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF));

        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(getBaseActivity(), _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
        _txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(getBaseActivity(), _txtTarget));

    }

    private void setAmountCurrency() {
        String currencyTitle;
        // English shows the currency code and every other language shows its description, both
        // used as the amount field labels.
        if (AppConfig.getLanguage() == Language.English) {
            currencyTitle = CurrencyRepository.getCurrent().get(AppConfig.getCurrency()).getCode();
        } else {
            currencyTitle = CurrencyRepository.getCurrent().get(AppConfig.getCurrency()).getDescription();
        }

        txtMaxAmount.setLabel(currencyTitle);
        txtMinAmount.setLabel(currencyTitle);

    }


    private void go() {

        logger.debug("positive button clicked!");
        // Emptiness is tested before validate, so a fully blank form goes to the empty-filter
        // listener and is never validated. If that listener is unset, nothing happens.
        if (isAllFieldsEmpty()) {

            logger.debug("all fields are empty");
            if (onEmptyFalseHandler != null)
                onEmptyFalseHandler.onEmptyFilterOccurred();

        } else if (!validate()) {
            logger.debug("invalid inputs.");
        } else {
            logger.debug("some fields are provided.");
            if (onOkButtonClickListener != null) {
                onOkButtonClickListener.onClick();
            }
        }
    }

    public String getMaxDateAsString() {
        String maxDate = _txtMaxDate.getDateString();
        // A missing date becomes an empty string, so callers need no null check.
        if (maxDate == null) {
            maxDate = "";
        }
        return maxDate;
    }

    /**
     * Returns the Date kept in the field's tag, or null when no tag has been set.
     */
    public Date getMaxDate() {
        return (Date) _txtMaxDate.getTag();
    }

    public String getMinDateAsString() {
        String minDate = _txtMinDate.getDateString();
        if (minDate == null) {
            minDate = "";
        }
        return minDate;
    }

    public Date getMinDate() {
        return (Date) _txtMinDate.getTag();
    }

    public void setOnOKClickHandler(OnOkButtonClickListener onClickHandler) {
        this.onOkButtonClickListener = onClickHandler;
    }


    public Deposit getTargetDeposit() {

        // A value of one character or less counts as no target. For example, "5" returns null
        // without a repository lookup.
        if (_txtTarget.getValue() == null || _txtTarget.getValue().length() <= 1) {
            return null;
        }

        return DepositRepository.getCurrent().get(_txtTarget.getValue());
    }

    public BigDecimal getMinAmount() {


        // An empty field yields null instead of parsing blank text, so callers can tell an unset
        // amount from zero.
        return (txtMinAmount.getValue() == null || txtMinAmount.getValue().length() <= 0) ? null : txtMinAmount.getNumber();
    }

    public BigDecimal getMaxAmount() {
        return (txtMaxAmount.getValue() == null || txtMaxAmount.getValue().length() <= 0) ? null : txtMaxAmount.getNumber();
    }

    public String getPayId() {
        return txtPayId.getValue();
    }

    public void setOnEmptyFalseHandler(OnEmptyFilterListener onEmptyFalseHandler) {
        this.onEmptyFalseHandler = onEmptyFalseHandler;
    }

    public void handelContacts(int requestCode, int resultCode, Intent data) {
        // Applied only for TARGET_REQUEST_CODE with RESULT_OK and non-null extras; anything else
        // is silently ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == TARGET_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    _txtTarget.setMainContentText(number);
                    // After the number is filled in, the display name is refreshed and focus
                    // returns to the field.
                    ContactEditTextUtil.showName(getBaseActivity(), _txtTarget);
                    _txtTarget.focus();
                }
            }
        }
    }

    /**
     * Adds a target-deposit check on top of the base validation, which runs first; a failed base
     * check returns false without reaching it.
     */
    @Override
    public boolean validate() {
        if (super.validate()) {
            // A non-empty target that getTargetDeposit cannot resolve fails here. A
            // single-character entry makes getTargetDeposit return null, so it also shows the
            // permission message and refocuses the field.
            if (null != _txtTarget.getValue() && _txtTarget.getValue().length() != 0 && null == getTargetDeposit()) {
                MessageBox
                        .show(getBaseActivity(), getContext().getString(R.string.standingOrderFilter_Deposit_Permission));
                _txtTarget.focus();
            } else
                return true;
        }
        return false;
    }
}
