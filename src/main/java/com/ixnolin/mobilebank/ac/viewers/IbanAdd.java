/*
 * Adds a beneficiary for IBAN lookup from a card or deposit number plus a name.
 * initContactComponent reads the app config and sets which contact types the picker offers, the
 * hint, and the validator messages and patterns. A validated Add click builds an Iban and asks
 * IbanRepository to verify it. This activity observes the repository, so update receives the
 * outcome, hides the progress dialog and either shows the failure in a Snackbar or reports
 * RESULT_OK through GetIban's shared data exchanger and finishes. That exchanger's waiting flag is
 * cleared on creation and set after each validated Add click.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.MultiRegExValidator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Iban;
import net.gartavex.objectmodel.IbanRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbanAdd extends FormActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(IbanAdd.class);
    /**
     * Request code given to SelectContactClickListener; onActivityResult reads the picked number
     * only for this code.
     */
    protected static final int TARGET_REQUEST_CODE = 54321;

    private EditTextWithSelectableIcon _txtNumber;
    private FloatingLabelEditText _txtName;
    private ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_iban_add);
        setupActionBar();

        _txtNumber = (EditTextWithSelectableIcon) findViewById(R.id.txtNumber);
        _txtName = (FloatingLabelEditText) findViewById(R.id.txtName);

        // Needs _txtNumber already found, because it attaches listeners, the hint and the
        // validator settings to it.
        initContactComponent();

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);

        // Registration lets update receive verify outcomes; onDestroy removes it so the repository
        // stops notifying a destroyed activity.
        IbanRepository.getCurrent().addObserver(this);

        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IbanAdd.this.validate()) {
                    // hide the keyboard and clear focus before sending the request
                    {
                        View v1 = getCurrentFocus();
                        if (v1 != null) {
                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                            v1.clearFocus();
                        }
                    }

                    String number = _txtNumber.getValue();
                    String name = _txtName.getValue();
                    // isCard is true only when the card pattern matches; a deposit match or no
                    // match yields false.
                    boolean isCard = getSourceType(_txtNumber.getValue()).equals("Card");
                    final Iban item = Iban.New(number, "", name, isCard);
                    // The dialog is hidden in update() on any outcome, or when login is required.
                    _progressDialog.show();
                    try {
                        IbanRepository.getCurrent().verify(item);
                    } catch (LoginRequiredException e) {
                        // Hidden before the login dialog so the two dialogs never show together.
                        _progressDialog.hide();
                        new LoginDialog.Builder(IbanAdd.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                // Shown again for the retried request, whose outcome update hides
                                // it.
                                _progressDialog.show();
                                try {
                                    // On a second login demand the request is dropped and the
                                    // dialog is hidden.
                                    IbanRepository.getCurrent().verify(item);
                                } catch (LoginRequiredException ignored) {
                                    _progressDialog.hide();
                                }
                            }
                        }).build().show();
                    }
                    // Marks GetIban's exchanger as waiting after every validated click, whether
                    // verify was sent or a login dialog is pending.
                    GetIban.getDataExchanger().setWaitingForResult(true);
                }
            }
        });

        // Cleared on each creation, so the flag becomes true only after an Add attempt on this
        // screen.
        GetIban.getDataExchanger().setWaitingForResult(false);
    }

    protected void initContactComponent() {
        // The two config flags choose which number kinds the field accepts and which messages and
        // patterns apply.
        boolean cardGetIban = UiAppConfig.getCurrent().isGetCardIbanAvailable();
        boolean depositGetIban = UiAppConfig.getCurrent().isGetDepositIbanAvailable();

        Set<ContactTypeOwner> ContactTypeOwners = new HashSet<>();
        Set<Integer> regExps = new HashSet<>();
        int msgHint, errMsgEmptyValue, errMsgInvalidFormat;

        // Deposit-only case: the picker offers only deposits, and the picker button is hidden when
        // the user logged in with a card.
        if (!cardGetIban && depositGetIban) {
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF));
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.CONTACT));

            if (isCardLogin()) {
                _txtNumber.hidePositiveButton();
            }

            msgHint = R.string.frm_addDeposit_tv_number;
            errMsgEmptyValue = R.string.deposit_addNew_depositNumber_validator_emptyValue;
            errMsgInvalidFormat = R.string.deposit_addNew_depositNumber_validator_invalidFormat;
            // Resource ids, not patterns: MultiRegExValidator resolves them through setPatternByID
            // below.
            regExps.add(R.string.appConfig_validation_deposit_number_format);
        } else if (cardGetIban && !depositGetIban) { // only card is available
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));

            msgHint = R.string.frm_addIban_tv_card_number;
            errMsgEmptyValue = R.string.frm_addIban_cardNumber_validator_emptyValue;
            errMsgInvalidFormat = R.string.frm_addIban_cardNumber_validator_invalidFormat;
            regExps.add(R.string.appConfig_validation_card_number_format);
        } else { // otherwise both card and deposit are accepted
            // This branch also runs when neither flag is set, so card and deposit are both
            // accepted then too.
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF));
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.CONTACT));
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
            ContactTypeOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));

            msgHint = R.string.frm_addIban_tv_card_deposit_number;
            errMsgEmptyValue = R.string.frm_addIban_cardDepositNumber_validator_emptyValue;
            errMsgInvalidFormat = R.string.frm_addIban_cardDepositNumber_validator_invalidFormat;
            regExps.add(R.string.appConfig_validation_card_number_format);
            regExps.add(R.string.appConfig_validation_deposit_number_format);
        }

        // The picker offers exactly the contact types collected above and returns with
        // TARGET_REQUEST_CODE.
        _txtNumber.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtNumber, TARGET_REQUEST_CODE, ContactTypeOwners));
        _txtNumber.setNegativeButtonClickHandler(new ClearClickListener(_txtNumber));
        _txtNumber.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtNumber));
        _txtNumber.setHint(msgHint);
        ((EmptyValueValidator) findViewById(R.id.txtNumberEmptyValidator)).setErrorMessage(errMsgEmptyValue);
        ((MultiRegExValidator) findViewById(R.id.txtNumberRegExValidator)).setErrorMessage(errMsgInvalidFormat);
        ((MultiRegExValidator) findViewById(R.id.txtNumberRegExValidator)).setPatternByID(regExps);
    }

    /**
     * Classifies a number by whole-string regex match: "Card" for the card pattern, "Dpos" for the
     * deposit pattern, otherwise "". The card pattern is checked first, so a value matching both
     * counts as a card.
     */
    private String getSourceType(String s) {
        if (s.matches(getResources().getString(R.string.appConfig_validation_card_number_format)))
            return "Card";
        else if (s.matches(getResources().getString(R.string.appConfig_validation_deposit_number_format)))
            return "Dpos";
        return "";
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
        // Removes the observer added in onCreate.
        IbanRepository.getCurrent().deleteObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful, non-null result for TARGET_REQUEST_CODE, reading the number
        // from the "CONTACT_COMP_RESULT_NUMBER" extra.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == TARGET_REQUEST_CODE) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                        _txtNumber.setMainContentText(number);
                        // Shows the name for the picked number, then moves focus back to the
                        // field.
                        ContactEditTextUtil.showName(this, _txtNumber);
                        _txtNumber.focus();
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // Events arriving while the activity is finishing are ignored; otherwise the dialog is
        // hidden for any event, even one that is neither success nor failure.
        if (!this.isFinishing()) {
            _progressDialog.hide();
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                // The failure event becomes a user message using the "iban" context key, shown in
                // a long Snackbar.
                String t = ErrorMessageBuilder.build((ChangeNotifyAvecFailure) eventArgs, "iban");
                Snackbar.make(this.getRootView(), t, Snackbar.LENGTH_LONG).show();
            } else if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                // On success the result goes to GetIban's exchanger as RESULT_OK with no data, not
                // through this activity's own setResult.
                GetIban.getDataExchanger().setResult(RESULT_OK, null);
                finish();
            }
        }
    }
}
