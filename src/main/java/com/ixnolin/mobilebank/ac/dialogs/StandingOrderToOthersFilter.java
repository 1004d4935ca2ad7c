/*
 * Collects the filter criteria for standing orders: registration and transfer date ranges, a
 * minimum and maximum amount, and a source deposit chosen from the user's own deposits. The
 * constructor inflates the layout and uses right-to-left flow for a Persian locale. It also wires
 * the deposit picker and labels both amount fields with the configured currency. Pressing the
 * positive button runs go, which reports an all-empty form to the empty-filter listener, or
 * validates and then notifies the OK listener. The host then reads the values through the getters.
 * A picked deposit reaches the source field only when the host passes its activity results to
 * handelContacts.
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

import com.kishware.date.JalaliCalendar;
import com.telvavex.Language;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandingOrderToOthersFilter extends DialogBase {

    private static final Logger logger = LoggerFactory.getLogger(StandingOrderToOthersFilter.class);

    /**
     * Tags the picker request started from the source field. handelContacts accepts a result only
     * when it carries this same code.
     */
    protected static final int SOURCE_REQUEST_CODE = 12345;

    private DateEditText _btnRegisterMinDate;
    private DateEditText _btnRegisterMaxDate;
    private DateEditText _btnTransferMinDate;
    private DateEditText _btnTransferMaxDate;
    private EditTextWithSelectableIcon _txtSource;

    private AmountEditText txtMinAmount;
    private AmountEditText txtMaxAmount;

    /**
     * Both listeners stay null until the host sets them. go checks each one for null, so an unset
     * listener means the button press ends silently.
     */
    private OnOkButtonClickListener onOkButtonClickListener;
    private OnEmptyFilterListener onEmptyFilterListener;

    public StandingOrderToOthersFilter(Context context) {
        this(context, null);
    }

    /**
     * The context must be a BaseActivity, because the cast passed to setBaseActivity throws for
     * any other Context.
     */
    public StandingOrderToOthersFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.dlg_so_o_filter, this);
        setBaseActivity((BaseActivity) context);

        final FlowDirection direction;
        Locale current = getResources().getConfiguration().locale;
        // Locale.equals also compares country and variant. So only a bare "fa" locale matches
        // here, and a locale such as fa_IR takes LeftToRight.
        if(current.equals(new Locale("fa")))
            direction = FlowDirection.RightToLeft;
        else
            direction = FlowDirection.LeftToRight;

        Helper.applyRightToLeft(direction, (TableLayout) findViewById(R.id.DialogHeaderView));
        applyStyle(direction, (TextView) findViewById(R.id.DialogHeaderText), true);

        _btnRegisterMinDate = (DateEditText) findViewById(R.id.Register_DateRangeFilter_MinDate);
        _btnRegisterMaxDate = (DateEditText) findViewById(R.id.Register_DateRangeFilter_MaxDate);
        _btnTransferMinDate = (DateEditText) findViewById(R.id.Transfer_DateRangeFilter_MinDate);
        _btnTransferMaxDate = (DateEditText) findViewById(R.id.Transfer_DateRangeFilter_MaxDate);
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);
        initSourceContactComponent();

        txtMinAmount = (AmountEditText) findViewById(R.id.txtMinAmount);
        txtMaxAmount = (AmountEditText) findViewById(R.id.txtMaxAmount);
        setAmountCurrency();

        final Button btnPositive = (Button) findViewById(R.id.DialogPositiveButton);
        btnPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                go();
            }
        });
    }

    /**
     * Limits the picker to deposits owned by the user. The positive icon opens the picker with
     * SOURCE_REQUEST_CODE, the negative icon empties the field, and a focus change shows the name
     * for the typed number.
     */
    private void initSourceContactComponent() {

        Set<ContactTypeOwner> contactTypeOwners = new HashSet<>();
        contactTypeOwners.add(new ContactTypeOwner(ContactType.DEPOSIT,
                ContactOwner.MYSELF));
        EditTextWithSelectableIcon txtContactComponent = _txtSource;
        SelectContactClickListener positiveButtonHandler = new SelectContactClickListener(
                getBaseActivity(), txtContactComponent, SOURCE_REQUEST_CODE, contactTypeOwners);

        txtContactComponent
                .setPositiveButtonClickHandler(positiveButtonHandler);
        txtContactComponent
                .setNegativeButtonClickHandler(new ClearClickListener(
                        txtContactComponent));

        txtContactComponent
                .setOnFocusChangeListener(new ShowNameFocusChangedListener(
                        getBaseActivity(), txtContactComponent));
    }

    /**
     * English shows the currency code, and every other language shows the currency description.
     * Both amount fields get the same label.
     */
    private void setAmountCurrency() {
        String currencyTitle;
        if (AppConfig.getLanguage() == Language.English) {
            currencyTitle = CurrencyRepository.getCurrent().get(AppConfig.getCurrency()).getCode();
        } else {
            currencyTitle = CurrencyRepository.getCurrent().get(AppConfig.getCurrency()).getDescription();
        }

        txtMaxAmount.setLabel(currencyTitle);
        txtMinAmount.setLabel(currencyTitle);
    }

    /**
     * The empty check comes before validate, so a blank form never runs validation and goes
     * straight to the empty-filter listener. When validate fails it has already shown its message
     * and moved focus, so nothing more is done here.
     */
    private void go() {
        if (isAllFieldsEmpty()) {
            logger.debug("all fields are empty");
            if (onEmptyFilterListener != null)
                onEmptyFilterListener.onEmptyFilterOccurred();
        } else {
            if (!validate()) {
                logger.debug("invalid inputs.");
            } else {
                logger.debug("some fields are provided.");
                if (onOkButtonClickListener != null) {
                    onOkButtonClickListener.onClick();
                }
            }
        }
    }

    public String getRegisterMinDate() {
        return _btnRegisterMinDate.getDateString();
    }

    public String getRegisterMaxDate() {
        return _btnRegisterMaxDate.getDateString();
    }

    public String getTransferMinDate() {
        return _btnTransferMinDate.getDateString();
    }

    public String getTransferMaxDate() {
        return _btnTransferMaxDate.getDateString();
    }

    public BigDecimal getMinAmount() {
        return txtMinAmount.getNumber();
    }

    public BigDecimal getMaxAmount() {
        return txtMaxAmount.getNumber();
    }

    /**
     * Null, empty and one-character values give null without a lookup. A longer value is looked up
     * in the deposit repository and can still give null when no deposit has that number.
     */
    public Deposit getSource() {
        return _txtSource.getValue() != null && _txtSource.getValue().length() > 1
                ? DepositRepository.getCurrent().get(_txtSource.getValue()) : null;
    }

    public void setOnOKClickHandler(OnOkButtonClickListener handler) {
        this.onOkButtonClickListener = handler;
    }

    public void setOnEmptyFalseHandler(OnEmptyFilterListener onEmptyFalseHandler) {
        this.onEmptyFilterListener = onEmptyFalseHandler;
    }

    /**
     * No status control is read, so the status is always ALL.
     */
    public StandingOrderStatus getStatus() {
        return StandingOrderStatus.ALL;
    }

    /**
     * Only an OK result with non-null data and this dialog's request code is used. The picked
     * number is read from the extras key, written into the source field, and its name is shown.
     */
    public void handelContacts(int requestCode, int resultCode, Intent data) {

        if ((resultCode == Activity.RESULT_OK) && (data != null)) {

            if (requestCode == SOURCE_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String desNum = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    _txtSource.setMainContentText(desNum);
                    ContactEditTextUtil.showName(getBaseActivity(), _txtSource);
                    _txtSource.focus();
                }
            }
        }

    }

    /**
     * After the base checks pass, only two rules are enforced: the registration start date may not
     * be after today, and a non-empty source must resolve to a deposit. The first failing rule
     * shows a message, focuses its field and returns false.
     */
    @Override
    public boolean validate() {
        boolean result;

        if (super.validate()) {
            // Today as DateEditText builds its value (getDateString): Persian calendar yyyyMMdd,
            // whatever the app's language.
            String nowDate = DateEditText.dateString(new JalaliCalendar());

            //Registration
            String minDate = _btnRegisterMinDate.getDateString();
            // Both strings use the same fixed-width digit form, so string order matches date
            // order. A blank start date skips the check, and a start date equal to today passes
            // because the comparison is strict.
            if (minDate != null && minDate.length() > 0 && minDate.compareTo(nowDate) > 0) {
                MessageBox.show(getBaseActivity(), getContext().getString(R.string.standingOrderFilter_RegistrationDate_FromDateAfterNowDate_InvalidDate));
                _btnRegisterMinDate.focus();
                return false;
            }

            String sourceV = _txtSource.getValue();
            // This catches text that getSource cannot resolve. For example, a single typed digit
            // has length 1, so getSource returns null and the permission message is shown.
            if ((sourceV != null) && (sourceV.length() != 0) && getSource() == null) {
                MessageBox.show(getBaseActivity(), getContext().getString(R.string.standingOrderFilter_Deposit_Permission));
                _txtSource.focus();
                return false;
            }

            result = true;
        } else
            result = false;

        return result;
    }

}
