/*
 * Runs the mobile top-up screen. The user enters a phone number, picks a charge amount and a card
 * or deposit source, and the screen drives a two-step payment. Each edit of the number normalizes
 * its prefix and matches it against the cached operator list, which fills the charge spinner and
 * shows the operator logo and text. The operator list comes from a shared repository that this
 * activity observes between onCreate and onDestroy. Pressing OK validates the form, then builds
 * and executes a card or deposit TopUp; the shared event handler opens the confirm screen, whose
 * result returns through onActivityResult to run executeConfirm, and a successful confirm opens
 * the receipt. Any call that throws LoginRequiredException shows a login dialog and repeats the
 * same call after a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.MultiRegExValidator;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.TitleValue;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardType;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.TopUp;
import net.gartavex.objectmodel.TopUpByCard;
import net.gartavex.objectmodel.TopUpByDeposit;
import net.gartavex.objectmodel.TopupCharges;
import net.gartavex.objectmodel.TopupOperator;
import net.gartavex.objectmodel.TopupOperatorRepository;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;
import net.gartavex.objectmodel.billing.TopupPaymentEventHandler;
import net.gartavex.utility.DigitNormalizer;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the operator repository's Observer so it can pick up the list once it is loaded. It is
 * also Refreshable, so the list can be reloaded with a chosen cache policy.
 */
public class TopupView extends FormActivity implements Observer, Refreshable {

    /**
     * Request codes passed to startActivityForResult: one for the source contact selector, one for
     * the system phone picker and one for the confirm screen. onActivityResult switches on them,
     * so each must stay distinct.
     */
    private final int SOURCE_REQUEST_CODE = 12345;
    private final int SELECT_CONTACT = 7458;
    private final int CONFIRM_TOP_UP = 2;
    private static final Logger logger = LoggerFactory.getLogger(TopupView.class);
    private EditTextWithSelectableIcon txtPhoneNumber;
    /**
     * Snapshot of the repository's operators. Positions in it serve as operator ids for populate,
     * setOperatorLogo and setOperatorDescriptionText, and -1 means no match.
     */
    private ArrayList<TopupOperator> topUpOperators;
    private AppCompatTextView txtOperatorDescription;
    private ImageView imgOperatorLogo;
    private EditTextWithSelectableIcon _txtSource;
    /**
     * Shared, non-cancelable spinner shown while a command or confirm runs and hidden again by the
     * event handler callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Shown while the operator list is still loading, driven by update.
     */
    private ProgressBar progressBar;
    private FloatingLabelSpinner chargeListSpinner;
    /**
     * The operation in progress. go replaces it, and it is replaced again when the confirm screen
     * returns a serialized copy.
     */
    private TopUp topUp;
    /**
     * Built in init and passed into every TopUp, so it must exist before the OK button or a
     * confirm result can be handled.
     */
    private TopupPaymentEventHandler topupPaymentEventHandler;

    private TextWatcher phoneNumberTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Re-evaluates the operator on every edit, so the charge spinner, logo and description
            // always follow the current text.
            showOperatorInfo(txtPhoneNumber.getValue());
            findViewById(R.id.page_scroller).invalidate();
            txtPhoneNumber.focus();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * Classifies a source number by matching it against the card-number pattern first, then the
     * deposit pattern. A number matching neither yields an empty string, and the OK handler treats
     * that as a deposit.
     */
    private String getSourceType(String string) {
        if (string.matches(getResources().getString(R.string.appConfig_validation_card_number_format))) {
            return "Card";
        } else if (string.matches(getResources().getString(R.string.appConfig_validation_deposit_number_format))) {
            return "Dpos";
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_topup);

        // Sets the raw resource that showHelp displays for this screen.
        this._helpContentId = R.raw.pag_topup;
        setupActionBar();

        // The observer is registered before refresh so that loading notifications for this refresh
        // reach update.
        TopupOperatorRepository.getCurrent().addObserver(this);
        topUpOperators = TopupOperatorRepository.getCurrent().toArray();

        // An empty cached list forces a network fetch; otherwise null is passed, so no cache
        // policy is forced.
        if (topUpOperators.size() == 0) {
            this.refresh(CacheControl.FORCE_NETWORK);
        } else {
            this.refresh(null);
        }

        init();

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

        // Unregistering stops the shared repository from notifying this activity after it is
        // destroyed.
        TopupOperatorRepository.getCurrent().deleteObserver(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Canceled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case SELECT_CONTACT:
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri contactData = data.getData();
                            // Queries the picked phone row and reads its number and display name
                            // from the first row.
                            Cursor c = getContentResolver().query(contactData, null, null, null, null);
                            if (c != null) {
                                if (c.moveToFirst()) {

                                    String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    final String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                                    // Normalizes the raw contact number with the configured
                                    // country code before showing it.
                                    String normalizePhoneNumber = DigitNormalizer.normalizePhoneNumber(phone, getResources().getString(R.string.country_code));
                                    txtPhoneNumber.setMainContentText(normalizePhoneNumber);

                                    // Turns the number into a chip. Tapping it shows a dialog
                                    // titled with the prefixed number and the contact name, both
                                    // set in the app font.
                                    txtPhoneNumber.makeChips(new ClickableSpan() {

                                        @Override
                                        public void onClick(View view) {

                                            new MaterialDialog.Builder(TopupView.this)
                                                    .title(txtPhoneNumber.getTextWithPrefix())
                                                    .titleGravity(GravityEnum.START)
                                                    .content(name)
                                                    .typeface(Typeface.createFromAsset(TopupView.this.getBaseContext().getAssets(), TopupView.this.getBaseContext().getString(R.string.fontName)), Typeface.createFromAsset(TopupView.this.getBaseContext().getAssets(), TopupView.this.getBaseContext().getString(R.string.fontName)))
                                                    .positiveText(R.string.messageBox_positiveButton_text_onDefault)
                                                    .build().show();
                                        }
                                    });

                                    txtPhoneNumber.focus();

                                    c.close();
                                }
                            }
                        }
                    }
                    break;

                case SOURCE_REQUEST_CODE:
                    if (data != null) {
                        if (data.getExtras() != null) {
                            // The contact selector returns the chosen card or deposit number under
                            // this extra. showName then shows the name linked to that number.
                            String number = data.getExtras().getString("CONTACT_COMP_RESULT_NUMBER");
                            _txtSource.setMainContentText(number);

                            ContactEditTextUtil.showName(this, _txtSource);
                            _txtSource.focus();
                        }
                    }
                    break;
                case CONFIRM_TOP_UP:
                    // The confirm screen returns the serialized top-up under the same key used to
                    // send it. An absent or empty value does nothing.
                    if (data.hasExtra("KeyNameData") && !data.getStringExtra("KeyNameData").isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(data.getStringExtra("KeyNameData"));
                            // Rebuilds the operation from JSON and reattaches the event handler
                            // before confirming, so the confirm callbacks reach this screen.
                            topUp = TopUp.getTopUp(jsonObject);
                            topUp.setTopUpEventHandler(topupPaymentEventHandler);
                            topUp.executeConfirm();
                        } catch (LoginRequiredException e) {
                            // A login request during confirm shows the login dialog instead of
                            // failing the payment.
                            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {

                                @Override
                                public void onSuccessfulLogin() {
                                    // After login the whole result is handled again with the same
                                    // arguments, which repeats the parse and the confirm.
                                    onActivityResult(requestCode, resultCode, data);
                                }
                            }).build().show();
                        } catch (JSONException e) {
                            // Unreadable confirm data closes the screen.
                            finish();
                        }
                    }
            }
        }

    }

    /**
     * Wires the form views, validators and payment event handler. onCreate calls it once after
     * setContentView, and both btnOkClickListener and onActivityResult rely on the handler it
     * creates.
     */
    private void init() {

        txtPhoneNumber = (EditTextWithSelectableIcon) findViewById(R.id.top_up_phone_number);
        txtPhoneNumber.setHint(R.string.act_topup_view_phone_number);
        // The country code is wrapped in the Unicode left-to-right override and
        // pop-directional-formatting marks, so it displays left to right inside right-to-left
        // text.
        txtPhoneNumber.setPrefixText("\u202D" + getResources().getString(R.string.country_code) + "\u202C", true);
        txtPhoneNumber.setTextPattern(getResources().getString(R.string.appConfig_validation_hotbilling_phone_number_format));
        txtPhoneNumber.setNegativeButtonClickHandler(new ClearClickListener(txtPhoneNumber));
        // The pick button opens the system contact picker limited to phone entries; the result
        // arrives under SELECT_CONTACT.
        txtPhoneNumber.setPositiveButtonClickHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, SELECT_CONTACT);
            }
        });
        txtPhoneNumber.addOnTextChangeListener(phoneNumberTextWatcher);

        progressBar = (ProgressBar) findViewById(R.id.loading_prefix);

        txtOperatorDescription = (AppCompatTextView) findViewById(R.id.top_up_operator_text);
        imgOperatorLogo = (ImageView) findViewById(R.id.top_up_operator_logo);

        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.top_up_source);

        initSourceContactComponent();

        chargeListSpinner = (FloatingLabelSpinner) findViewById(R.id.top_up_charge_spinner);

        // Tapping an empty spinner explains why it has no charges: either no number has been
        // typed, or the number matches no operator.
        chargeListSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (chargeListSpinner.getCount() == 0) {
                        if (txtPhoneNumber.getValue() == null || txtPhoneNumber.getValue().length() == 0) {
                            MessageBox.show(TopupView.this,
                                    getString(R.string.act_topup_empty_phone_number_message),
                                    MessageBox.DialogType.Default,
                                    MessageBox.DialogKind.Error);
                        } else {
                            MessageBox.show(TopupView.this,
                                    getString(R.string.act_topup_wrong_phone_number_message),
                                    MessageBox.DialogType.Default,
                                    MessageBox.DialogKind.Error);
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the spinner still handles it.
                return false;
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while a command is pending; only the
        // handler callbacks hide it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));

        findViewById(R.id.btnOK).setOnClickListener(btnOkClickListener);

        topupPaymentEventHandler = new TopupPaymentEventHandler() {

            @Override
            public void onCommandStarted() {
                progressDialog.show();
            }

            // The prepared operation is serialized to JSON and handed to the confirm screen, whose
            // reply comes back under CONFIRM_TOP_UP.
            @Override
            public void onCommandCompleted(final TopUp e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TopupView.this, TopupConfirmView.class);
                        intent.putExtra("KeyNameData", e.serialize().toString());
                        startActivityForResult(intent, CONFIRM_TOP_UP);
                        progressDialog.hide();
                    }
                });

            }

            @Override
            public void onCommandException(TopUp e, final Exception exception) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.hide();
                        // Builds the user message from the exception, with a generic
                        // payment-failure text as default and "topup" as the context.
                        String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "topup");
                        MessageBox.show(TopupView.this,
                                msg,
                                MessageBox.DialogType.Default,
                                MessageBox.DialogKind.Error);
                    }
                });

            }

            @Override
            public void onConfirmStarted() {
                progressDialog.show();
            }

            // After a successful confirm the receipt screen gets the serialized result, and this
            // screen finishes so Back does not return to the filled form.
            @Override
            public void onConfirmCompleted(final TopUp e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TopupView.this, TopupReceiptView.class);
                        intent.putExtra("KeyNameData", e.serialize().toString());
                        startActivity(intent);
                        progressDialog.hide();
                        finish();
                    }
                });
            }

            @Override
            public void onConfirmException(TopUp e, final Exception exception) {
                // When the exception message equals the general expire-request text, only the
                // progress dialog is hidden and no error box is shown.
                if (!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                            String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "topup");
                            MessageBox.show(TopupView.this,
                                    msg,
                                    MessageBox.DialogType.Default,
                                    MessageBox.DialogKind.Error);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                        }
                    });
                }
            }
        };
    }

    /**
     * Configures the source field from three config flags. The card block and the deposit block
     * each add their number pattern and contact owners and set the hint and messages. When both
     * are on, the last block swaps in combined texts while the set keeps the patterns from both.
     * With card only, for example, the validator holds just the card pattern and the picker offers
     * the user's own cards and contacts' cards. If neither mode is on, the resource ids stay 0 and
     * both sets stay empty.
     */
    private void initSourceContactComponent() {

        Set<Integer> regularExps = new HashSet<>();
        Set<ContactTypeOwner> contactOwners = new HashSet<>();

        int targetHint = 0;
        int targetEmptyMessage = 0;
        int targetFormatMessage = 0;

        boolean topUpByCardIsAvailable = UiAppConfig.getCurrent().isTopUpByCardIsAvailable();
        if (topUpByCardIsAvailable) {

            targetHint = R.string.tosan_mb_transfer_source_card;
            targetEmptyMessage = R.string.tosan_mb_transfer_source_card_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_source_card_vv_regex;

            regularExps.add(R.string.appConfig_validation_card_number_format);

            contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
            contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));
        }

        boolean topUpByDepositIsAvailable = UiAppConfig.getCurrent().isTopUpByDepositIsAvailable();
        boolean depositListIsAvailable = UiAppConfig.getCurrent().isDepositListIsAvailable();
        if (topUpByDepositIsAvailable && depositListIsAvailable) {

            targetHint = R.string.tosan_mb_transfer_source_dpos;
            targetEmptyMessage = R.string.tosan_mb_transfer_source_dpos_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_source_dpos_vv_regex;

            regularExps.add(R.string.appConfig_validation_deposit_number_format);

            // Deposits are offered only as the user's own accounts, in the source role.
            contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));
        }

        if (topUpByCardIsAvailable && topUpByDepositIsAvailable && depositListIsAvailable) {

            targetHint = R.string.tosan_mb_transfer_source_card_depos;
            targetEmptyMessage = R.string.tosan_mb_transfer_source_card_depos_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_source_card_depos_vv_regex;

        }

        // The picker, focus name display and auto-fill all use the same owner set, so they offer
        // the same kinds of number.
        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtSource, SOURCE_REQUEST_CODE, contactOwners));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtSource));
        _txtSource.setHint(targetHint);

        EmptyValueValidator sourceEmptyValidator = (EmptyValueValidator) findViewById(R.id.top_up_source_empty_value_validator);
        sourceEmptyValidator.setErrorMessage(targetEmptyMessage);

        ((MultiRegExValidator) findViewById(R.id.top_up_source_req_exp_validator)).setPatternByID(regularExps);
        ((MultiRegExValidator) findViewById(R.id.top_up_source_req_exp_validator)).setErrorMessage(targetFormatMessage);

        ContactEditTextUtil.fillAutomatically(this, contactOwners, _txtSource);
    }

    /**
     * Fills the charge spinner for an operator position. The array starts with an empty pair, then
     * holds each charge's currency-decorated text followed by its plain amount string; three
     * charges give 2 + 3*2 = 8 entries. With -1 the spinner gets an empty array, which the touch
     * listener reports as a missing or unmatched number.
     */
    private void populate(int operatorID) {
        if (operatorID != -1) {
            String[] items = new String[((topUpOperators.get(operatorID).getCharges().size() * 2) + 2)];
            items[1] = "";
            items[0] = "";
            int i = 2;
            for (TopupCharges item : (topUpOperators.get(operatorID).getCharges())) {
                items[i] = Decorator.decorate(item.getAmount(), CurrencyRepository.getCurrent().get(AppConfig.getCurrency()));
                items[i + 1] = item.getAmount().toString();
                i = i + 2;
            }

            chargeListSpinner.setItems(items);
        } else {
            String[] items = new String[]{

            };

            chargeListSpinner.setItems(items);
        }
    }

    /**
     * True when any prefix of any operator starts the number. It agrees with getOperatorId
     * returning something other than -1.
     */
    private boolean checkPrefix(String phoneNumber) {
        for (TopupOperator op : topUpOperators) {
            for (String prefix : op.getOperatorPrefix()) {
                if (phoneNumber.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the position of the first operator, in list order, that has a prefix starting the
     * number, or -1. Overlapping prefixes resolve to the earlier operator.
     */
    private int getOperatorId(String phoneNumber) {
        for (TopupOperator op : topUpOperators) {
            for (String prefix : op.getOperatorPrefix()) {
                if (phoneNumber.startsWith(prefix)) {
                    return topUpOperators.indexOf(op);
                }
            }
        }
        return -1;
    }

    /**
     * Brings a number to leading-zero form: a leading "0098" is removed, then a leading "+98",
     * then a leading "9" becomes "09". The returned string is the result of these three checks,
     * each applied once in this order. Example: "+989121234567" loses "+98" to give "9121234567",
     * which becomes "09121234567"; "09121234567" passes unchanged.
     */
    private String correctPrefix(String phoneNumber) {
        if (phoneNumber.startsWith("0098")) {
            phoneNumber = phoneNumber.replaceFirst("0098", "");
            correctPrefix(phoneNumber);
        }
        if (phoneNumber.startsWith("+98")) {
            phoneNumber = phoneNumber.replaceFirst("\\+98", "");
            correctPrefix(phoneNumber);
        }
        if (phoneNumber.startsWith("9")) {
            phoneNumber = phoneNumber.replaceFirst("9", "09");
            correctPrefix(phoneNumber);
        }
        return phoneNumber;
    }

    /**
     * Shows a bundled logo only when the operator's foreign title equals one of three fixed
     * strings. Any other title, or -1, hides the image.
     */
    private void setOperatorLogo(int operatorId) {
        if (operatorId != -1) {
            TopupOperator operator = topUpOperators.get(operatorId);
            if (operator.getOperatorForeignTitle().equals("HamrahAval")) {
                imgOperatorLogo.setImageResource(R.drawable.topup_hamrahaval_logo);
                imgOperatorLogo.setVisibility(View.VISIBLE);
            } else if (operator.getOperatorForeignTitle().equals("Irancell")) {
                imgOperatorLogo.setImageResource(R.drawable.topup_irancell_logo);
                imgOperatorLogo.setVisibility(View.VISIBLE);
            } else if (operator.getOperatorForeignTitle().equals("Rightel")) {
                imgOperatorLogo.setImageResource(R.drawable.topup_rightel_logo);
                imgOperatorLogo.setVisibility(View.VISIBLE);
            } else {
                imgOperatorLogo.setVisibility(View.GONE);
            }
        } else {
            imgOperatorLogo.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the formatted operator line only when the translator returns a name. A null name, or
     * -1, hides it.
     */
    private void setOperatorDescriptionText(int operatorId) {
        if (operatorId != -1) {
            TopupOperator operator = topUpOperators.get(operatorId);
            String operatorName = Translator.translateOperators(this, operator.getOperatorForeignTitle());
            if (operatorName != null) {

                operatorName = String.format(getResources().getString(R.string.act_topup_phone_number_operator), operatorName);
                txtOperatorDescription.setText(operatorName);
                txtOperatorDescription.setVisibility(View.VISIBLE);
            } else txtOperatorDescription.setVisibility(View.GONE);
        } else {
            txtOperatorDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Decides the operator display from the normalized number. The number must be longer than 10
     * characters and match an operator prefix; otherwise the spinner, logo and text are all
     * cleared. For example, "0912123" (7 characters) clears everything even if its prefix matches,
     * while "09121234567" (11 characters) is looked up.
     */
    private void showOperatorInfo(CharSequence charSequence) {
        String phoneNumber = charSequence.toString();
        phoneNumber = correctPrefix(phoneNumber);
        if (phoneNumber.length() > 10) {
            if (checkPrefix(phoneNumber)) {
                populate(getOperatorId(phoneNumber));
                setOperatorLogo(getOperatorId(phoneNumber));
                setOperatorDescriptionText(getOperatorId(phoneNumber));
            } else {
                populate(-1);
                setOperatorLogo(-1);
                setOperatorDescriptionText(-1);
            }

        } else {
            populate(-1);
            setOperatorLogo(-1);
            setOperatorDescriptionText(-1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();

        // Help shows the page set in _helpContentId, and the home arrow closes the screen.
        if (id == R.id.action_help) {
            showHelp();

            result = true;
        } else if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Asks the operator repository to update with the given cache policy, and the results arrive
     * through update. A LoginRequiredException shows the login dialog, and the update is retried
     * once after login; a second login request is ignored.
     */
    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        try {
            TopupOperatorRepository.getCurrent().update(cacheControl);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {

                @Override
                public void onSuccessfulLogin() {
                    try {
                        TopupOperatorRepository.getCurrent().update(cacheControl);
                    } catch (LoginRequiredException ignore) {

                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Acts only while the local list is empty, so once operators are loaded, later
        // notifications are ignored.
        if (topUpOperators.size() == 0) {
            // A UiNotifier argument means loading is under way and shows the bar. Any other
            // argument ends loading, reports an attached failure in a snackbar, reloads the list
            // and reapplies the current number so the operator appears without retyping.
            if (arg instanceof UiNotifier) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                if (arg instanceof ChangeNotifyAvecFailure) {
                    ChangeNotifyAvecFailure changeNotifyAvecFailure = (ChangeNotifyAvecFailure) arg;
                    // Failure text is built with no default message and "common" as the context.
                    String t = ErrorMessageBuilder.build(changeNotifyAvecFailure.getException(), null, "common");
                    Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG).show();
                }
                topUpOperators = TopupOperatorRepository.getCurrent().toArray();
                showOperatorInfo(txtPhoneNumber.getValue());
            }
        }

    }


    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Runs only when the form validators pass. The phone number is normalized the same way
            // as for operator lookup, and the source number's pattern picks card or deposit
            // payment.
            if (validate()) {

                // The spinner's selected item is cast to TitleValue, and its value is parsed as
                // the charge amount.
                final BigDecimal selectedCharge = new BigDecimal(((TitleValue) chargeListSpinner.getSelectedItem()).getValue());
                final String phoneNumber = correctPrefix(txtPhoneNumber.getValue());

                String sourceNumber = _txtSource.getValue();
                if (getSourceType(_txtSource.getValue()).equals("Card")) {
                    payByCard(phoneNumber, selectedCharge, sourceNumber, topupPaymentEventHandler);
                } else {
                    payByDeposit(phoneNumber, selectedCharge, sourceNumber, topupPaymentEventHandler);
                }
            }
        }
    };

    /**
     * Accepts a deposit only if the repository knows it, its ownership is not AddedByUserNotOwned,
     * and it can be a source. Each failed check shows its own error and stops.
     */
    private void payByDeposit(final String phoneNumber, final BigDecimal selectedCharge, String depositNumber, TopupPaymentEventHandler topupPaymentEventHandler) {
        //If Source is Dpos
        Deposit temp = DepositRepository.getCurrent().get(depositNumber);
        boolean found = ((temp != null) && !(temp.getOwnership().equals(Ownership.AddedByUserNotOwned)));
        if (!found) {
            MessageBox.show(TopupView.this,
                    getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned),
                    MessageBox.DialogType.Default,
                    MessageBox.DialogKind.Error);

            return;
        }
        if (!temp.canBeSource()) {
            MessageBox.show(TopupView.this,
                    getResources().getString(R.string.message_on_transfer_failure_can_not_be_source),
                    MessageBox.DialogType.Default,
                    MessageBox.DialogKind.Error);
            return;
        }
        final Deposit source = temp;

        go(phoneNumber, selectedCharge, source, topupPaymentEventHandler);

    }

    /**
     * A card unknown to the repository is created on the spot and marked removed before it is
     * added. Payment starts only after the security checker's button is pressed, with the purchase
     * process type and the amount passed in.
     */
    private void payByCard(final String phoneNumber, final BigDecimal selectedCharge, String cardNumber, TopupPaymentEventHandler topupPaymentEventHandler) {

        //If Source is Card
        Card temp = CardRepository.getCurrent().get(cardNumber);
        if (temp == null) {
            // The first five digits of the number are compared with the issuer prefix; a match
            // gives Domestic, anything else Shetabic.
            String iinCode = getResources().getString(R.string.usrConfig_issuer_card_prefix);
            temp = Card.New(cardNumber, cardNumber.substring(0, 5).equals(iinCode) ? CardType.Domestic : CardType.Shetabic, Ownership.Client);
            temp.setRemoved(true);
            CardRepository.getCurrent().add(temp, true, false);
        }
        final Card source = temp;
        CardSecurityChecker checker = CardSecurityChecker.show(this,
                source,
                ProcessType.PURCHASE,
                selectedCharge);
        checker.setOnClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go(phoneNumber, selectedCharge, source, topupPaymentEventHandler);

            }
        });
    }


    /**
     * Creates a card top-up, keeps it in topUp and executes it, and progress and results come back
     * through the event handler. On LoginRequiredException the login dialog calls go again with
     * the same arguments, which builds a new operation.
     */
    private void go(final String phoneNumber, final BigDecimal selectedCharge, final Card card, TopupPaymentEventHandler topupPaymentEventHandler) {
        topUp = new TopUpByCard(phoneNumber,
                selectedCharge,
                card, topupPaymentEventHandler);

        try {
            topUp.execute();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(TopupView.this, new LoginDialog.OnSuccessfulLoginListener() {

                @Override
                public void onSuccessfulLogin() {
                    go(phoneNumber, selectedCharge, card, topupPaymentEventHandler);
                }

            }).build().show();
        }

    }

    /**
     * Deposit counterpart of the card go, with the same retry after login and a fresh
     * TopUpByDeposit on each attempt.
     */
    private void go(final String phoneNumber, final BigDecimal selectedCharge, final Deposit deposit, TopupPaymentEventHandler topupPaymentEventHandler) {
        topUp = new TopUpByDeposit(phoneNumber,
                selectedCharge,
                deposit, topupPaymentEventHandler);

        try {
            topUp.execute();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(TopupView.this, new LoginDialog.OnSuccessfulLoginListener() {

                @Override
                public void onSuccessfulLogin() {
                    go(phoneNumber, selectedCharge, deposit, topupPaymentEventHandler);
                }

            }).build().show();
        }

    }

}
