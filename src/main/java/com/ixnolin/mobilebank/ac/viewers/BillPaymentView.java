/*
 * Runs the bill-payment screen, where a bill identified by billing and payment IDs is paid from a
 * card or a deposit. init wires the form, and the payment button validates it, stores email and
 * phone in Registry, classifies the source text by regex and routes it to payByCard or
 * payByDeposit. Those create a BillPayment that reports to the shared _billPaymentEventHandler; a
 * completed command opens BillConfirmView through the static data exchanger, and its result
 * returns through onResume into onActivityResult, which rebuilds the payment from JSON and
 * confirms it. A completed confirm records a Transaction, opens the result screen and finishes;
 * barcode scans also go through the exchanger and are read back from Clipboard.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.MultiRegExValidator;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Set;

import net.gartavex.Clipboard;
import net.gartavex.Registry;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.BillPayment;
import net.gartavex.objectmodel.BillPaymentEventHandler;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardType;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.TransactionType;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;
import net.gartavex.objectmodel.billing.Barcode;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BillPaymentView extends FormActivity {
    private static final Logger logger = LoggerFactory.getLogger(BillPaymentView.class);
    /**
     * Used to identify what kind of result requested, according to {@link ActivityDataExchanger}.
     */
    private static final int _BarcodeScanning = 1;
    /**
     * Static, so one exchanger is shared by every instance of this activity and outlives any
     * single one; results of screens started through it are picked up in onResume.
     */
    private static ActivityDataExchanger _dataExchanger;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CAMERA = 1;
    /**
     * Passed to SelectContactClickListener; onActivityResult uses it to tell a picked source
     * contact apart from confirmation data.
     */
    private static final int SOURCE_REQUEST_CODE = 12345;
    private FloatingLabelEditText _txtBillingId;
    private FloatingLabelEditText _txtPaymentId;
    private EditTextWithSelectableIcon _txtSource;
    /**
     * Shown when a command or confirm starts and hidden when it completes or fails; created in
     * init, so every handler callback relies on init having run.
     */
    private ProgressDialog _progressDialog;
    private FloatingLabelEditText _txtEmail;
    private FloatingLabelEditText _txtPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_bill_payment);
        _helpContentId = R.raw.pag_billing;
        setupActionBar();

        // init must follow setContentView because each findViewById in it needs the inflated
        // layout.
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
        App.getCurrent().forceLocale();
        super.onResume();

        // The waiting flag is cleared after whichever branch runs, so each pending result is
        // handled once.
        if (getDataExchanger().isWaitingForResult()) {
            // A scan result is not read from an intent: the Barcode is taken from
            // Clipboard.lastClipData(), and both ID fields are filled only when the clip and its
            // value are non-null; otherwise they keep their text.
            if (getDataExchanger().getRequestCode() == _BarcodeScanning) {
                if (Clipboard.lastClipData() != null) {
                    if (Clipboard.lastClipData().getValue() != null) {
                        Barcode barcode = (Barcode) Clipboard.lastClipData().getValue();
                        _txtBillingId.setText(barcode.getBillingId());
                        _txtPaymentId.setText(barcode.getPaymentId());
                    }
                }
            } else {
                // Other request codes, such as the 0 used when BillConfirmView is launched, are
                // replayed into onActivityResult with the stored result code and intent.
                onActivityResult(
                        getDataExchanger().getRequestCode(),
                        getDataExchanger().getResultCode(),
                        getDataExchanger().getIntent()
                );
            }

            getDataExchanger().setWaitingForResult(false);
        }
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

    /*
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated help menu visible.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Bundle bundle;
        // Nothing happens unless the result is OK and carries an intent.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SOURCE_REQUEST_CODE) {
                bundle = data.getExtras();
                if (bundle != null) {
                    // The picked number goes into the source field, the matching contact name is
                    // shown and focus is moved there.
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    _txtSource.setMainContentText(number);
                    ContactEditTextUtil.showName(this, _txtSource);
                    _txtSource.focus();
                }
            } else {
                try {
                    // Any non-source result is treated as the serialized BillPayment under
                    // "KeyNameData"; it is rebuilt with this view's handler so confirm callbacks
                    // come back to this screen.
                    JSONObject payment = new JSONObject(data.getExtras().getString("KeyNameData"));
                    final BillPayment billPayment = new BillPayment(payment, _billPaymentEventHandler);

                    // The source is reclassified from the field's current text at confirm time;
                    // anything not matching the card pattern, including the "" of no match, goes
                    // to confirmOnDeposit.
                    String sourceType = getSourceType(_txtSource.getValue());
                    if (sourceType.equals("Card")) {
                        billPayment.confirmOnCard();
                    } else {
                        billPayment.confirmOnDeposit();
                    }

                } catch (LoginRequiredException loginException) {
                    // After a successful login this method runs again with the same arguments, so
                    // confirmation restarts from the same JSON.
                    new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            BillPaymentView.this.onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                } catch (JSONException jsonException) {
                }
            }
        }
    }

    /**
     * Serves every BillPayment made here: the command callbacks follow execute and the confirm
     * callbacks follow confirmOnCard or confirmOnDeposit. Completion and command-failure work is
     * posted with runOnUiThread.
     */
    BillPaymentEventHandler _billPaymentEventHandler = new BillPaymentEventHandler() {
        @Override
        public void onCommandStarted() {
            _progressDialog.show();
        }

        @Override
        public void onCommandCompleted(final BillPayment billPayment) {
            BillPaymentView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Launched with request code 0 through the exchanger, so its result returns
                    // via onResume and the non-source branch of onActivityResult.
                    Intent intent = new Intent(BillPaymentView.this, BillConfirmView.class);
                    intent.putExtra("KeyNameData", billPayment.serialize().toString());
                    getDataExchanger().startActivityForResult(BillPaymentView.this, 0, intent);
                    _progressDialog.hide();
                }
            });
        }

        @Override
        public void onCommandException(final BillPayment billPayment, final Exception exception) {
            BillPaymentView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _progressDialog.hide();
                    // The message is built from the exception, with the generic payment-failure
                    // string and the "billpayment" key passed in.
                    String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "billpayment");
                    MessageBox.show(BillPaymentView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                }
            });
        }

        @Override
        public void onConfirmStarted() {
            _progressDialog.show();
        }

        @Override
        public void onConfirmCompleted(final BillPayment billPayment) {
            BillPaymentView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Records the payment locally. The source is the deposit when no card is set
                    // and the card when no deposit is set; when both are set, neither branch runs
                    // and no source is set. The target stays null and the bill's name is the
                    // target tag.
                    Transaction transaction = new Transaction(TransactionType.PaymentBill);
                    if (billPayment.getCard() == null) {
                        transaction.setSource(billPayment.getDeposit());
                    } else if (billPayment.getDeposit() == null) {
                        transaction.setSource(billPayment.getCard());
                    }
                    transaction.setTarget(null);
                    transaction.setTargetTag(billPayment.getUtiltiyBill().getName());
                    transaction.setAmount(billPayment.getAmount());
                    transaction.setReferralNumber(billPayment.getReferralNumber());
                    TransactionRepository.getCurrent().add(transaction);
                    _progressDialog.hide();
                    Intent intent = new Intent(BillPaymentView.this, BillPaymentResultView.class);
                    intent.putExtra("KeyNameData", billPayment.serialize().toString());
                    startActivity(intent);
                    // Finishing removes the form, so leaving the result screen does not come back
                    // to a submitted payment.
                    finish();
                }
            });
        }

        @Override
        public void onConfirmException(final BillPayment billPayment, final Exception exception) {
            _progressDialog.hide();
            // Either session-expiry message ends handling with only the progress dialog hidden and
            // no message box.
            if ("general_expireSession".equals(exception.getMessage())
                    || "error=sessionExpire".equals(exception.getMessage())) {
                return;
            }
            // Offers an OTP resync only for a deposit source with an "otpException" message. A
            // null exception message does not match.
            if (getSourceType(_txtSource.getValue()).equals("Dpos") && "otpException".equals(exception.getMessage())) {
                // When the exception has error parameters and the first one is
                // "otpSessionExpireException", a sync flag is set to true: the challenge flag if a
                // challenge value was entered, else the OTP flag if an OTP was entered. With no
                // error parameters the same choice sets the flag to false. Any other first
                // parameter leaves both flags as they were.
                if (exception instanceof ExchangeTaskFailedException) {
                    ErrorParametersDto paramDto;
                    if (((ExchangeTaskFailedException) exception).getErrorParam() != null) {
                        paramDto = ((ExchangeTaskFailedException) exception).getErrorParam()[0];
                        if (paramDto != null && "otpSessionExpireException".equals(paramDto.getValueParam())) {
                            if (billPayment.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                billPayment.setSyncOtpChallengeRequired(true);
                            } else if (billPayment.getConfirmationArgs().getOtp().length() > 0) {
                                billPayment.setSyncOtpRequired(true);
                            }
                        }
                    } else {
                        if (billPayment.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                            billPayment.setSyncOtpChallengeRequired(false);
                        } else if (billPayment.getConfirmationArgs().getOtp().length() > 0) {
                            billPayment.setSyncOtpRequired(false);
                        }
                    }
                }

                String message = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "billpayment");
                // Only the positive button starts the resync; cancelling just closes the box.
                MessageBox messageBox = MessageBox.show(BillPaymentView.this, message, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BillPaymentView.this.syncOTP(billPayment);
                    }
                });
            } else {
                // Every other confirm failure, including card sources, shows a plain error box.
                BillPaymentView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "billpayment");
                        MessageBox.show(BillPaymentView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                });
            }
        }
    };

    /**
     * Re-executes the same BillPayment, with the sync flags set in onConfirmException, against the
     * deposit looked up from the source field's current text. The parameter is an Entity and is
     * cast to BillPayment; the only caller passes the BillPayment from the failed confirm.
     */
    private void syncOTP(Entity billPayment) {
        Deposit sourceDpos = DepositRepository.getCurrent().get(_txtSource.getValue());
        BillPayment command = (BillPayment) billPayment;
        try {
            command.execute(sourceDpos);
        } catch (LoginRequiredException loginException) {
            try {
                command.execute(sourceDpos);
            } catch (LoginRequiredException e) {
            }
        }
    }

    private void init() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while a request is
        // running.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);

        _txtBillingId = (FloatingLabelEditText) findViewById(R.id.txtBillingId);
        _txtPaymentId = (FloatingLabelEditText) findViewById(R.id.txtPaymentId);
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);

        // Runs after _txtSource is looked up, since it configures that field.
        initSourceContactComponent();

        _txtEmail = (FloatingLabelEditText) findViewById(R.id.txtEmail);
        // Email and phone are prefilled only when a non-empty value is stored; the payment button
        // writes non-empty entries back, so the last non-empty values carry over between payments.
        if (Registry.getCurrent().getValue("email") != null && Registry.getCurrent().getValue("email").length() > 0) {
            _txtEmail.setText(Registry.getCurrent().getValue("email"));
        }

        _txtPhoneNumber = (FloatingLabelEditText) findViewById(R.id.txtPhoneNumber);
        if (Registry.getCurrent().getValue("phonenumber") != null && Registry.getCurrent().getValue("phonenumber").length() > 0) {
            _txtPhoneNumber.setText(Registry.getCurrent().getValue("phonenumber"));
        }

        findViewById(R.id.btnPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored or sent unless the form validates. Empty email or phone
                // entries are not saved, so any stored value is kept.
                if (validate()) {
                    String source = _txtSource.getValue();
                    if (_txtEmail.getValue().length() > 0) {
                        Registry.getCurrent().setValue("email", _txtEmail.getValue());
                    }
                    if (_txtPhoneNumber.getValue().length() > 0) {
                        Registry.getCurrent().setValue("phonenumber", _txtPhoneNumber.getValue());
                    }
                    // A card-pattern match goes to payByCard; everything else, including "" for no
                    // match, goes to payByDeposit, which rejects numbers it cannot find.
                    String sourceType = getSourceType(_txtSource.getValue());
                    if (sourceType.equals("Card")) {
                        payByCard(source);
                    } else {
                        payByDeposit(source);
                    }
                }
            }
        });

        findViewById(R.id.btnBarcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the prompt is shown and the scanner is started later
                // from onRequestPermissionsResult. With permission the scanner starts at once
                // under _BarcodeScanning, and its result is read in onResume.
                if (ContextCompat.checkSelfPermission(BillPaymentView.this,
                        Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BillPaymentView.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_READ_CAMERA);
                } else {
                    Intent intent = new Intent(BillPaymentView.this, BarcodeScanner.class);
                    getDataExchanger().startActivityForResult(BillPaymentView.this, _BarcodeScanning, intent);
                }
            }
        });
    }

    /**
     * The source accepts own cards and contacts' cards. Own deposits (as a transfer source) are
     * added only when both UiAppConfig flags are true; that also adds the deposit pattern and
     * switches the hint and both validation messages to the card-or-deposit texts.
     */
    private void initSourceContactComponent() {
        Set<Integer> reqExValues = new HashSet<>();

        int hint = R.string.tosan_mb_transfer_source_card;
        int emptyValidatorMessageId = R.string.tosan_mb_transfer_source_card_vv_empty;
        int regExValidatorMessageId = R.string.tosan_mb_transfer_source_card_vv_regex;

        reqExValues.add(R.string.appConfig_validation_card_number_format);

        Set<ContactTypeOwner> contactTypeOwnerSet = new HashSet<>();
        contactTypeOwnerSet.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
        contactTypeOwnerSet.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));
        if (UiAppConfig.getCurrent().isPaymentByDepositForBillPaymentIsAvailable() && UiAppConfig.getCurrent().isDepositListIsAvailable()) {
            contactTypeOwnerSet.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));

            reqExValues.add(R.string.appConfig_validation_deposit_number_format);

            hint = R.string.tosan_mb_transfer_source_card_depos;
            emptyValidatorMessageId = R.string.tosan_mb_transfer_source_card_depos_vv_empty;
            regExValidatorMessageId = R.string.tosan_mb_transfer_source_card_depos_vv_regex;
        }


        // The positive button opens contact selection, answered in onActivityResult under
        // SOURCE_REQUEST_CODE; the negative button clears the field, and focus changes show the
        // contact name.
        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtSource, SOURCE_REQUEST_CODE, contactTypeOwnerSet));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtSource));

        _txtSource.setHint(hint);
        ((EmptyValueValidator) findViewById(R.id.txtSourceEmptyValueValidator)).setErrorMessage(emptyValidatorMessageId);
        ((MultiRegExValidator) findViewById(R.id.txtSourceReqExValidator)).setPatternByID(reqExValues);
        ((MultiRegExValidator) findViewById(R.id.txtSourceReqExValidator)).setErrorMessage(regExValidatorMessageId);

        // Uses the same allowed set as the picker, so an automatic fill offers the same kinds of
        // source.
        ContactEditTextUtil.fillAutomatically(this, contactTypeOwnerSet, _txtSource);
    }

    /**
     * String.matches must match the whole text. The card pattern is tested first, so a number
     * matching both patterns counts as "Card"; a number matching neither gives "", which callers
     * compare with equals.
     */
    private String getSourceType(String sourceNumber) {
        String cardPattern = getResources().getString(R.string.appConfig_validation_card_number_format);
        String depositPattern = getResources().getString(R.string.appConfig_validation_deposit_number_format);
        if (sourceNumber.matches(cardPattern)) {
            return "Card";
        } else if (sourceNumber.matches(depositPattern)) {
            return "Dpos";
        } else {
            return "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, BarcodeScanner.class);
                    getDataExchanger().startActivityForResult(this, _BarcodeScanning, intent);
                } else {
                    logger.debug("DENIED: Camera permission not Granted.");
                    Toast.popup(this, getResources().getString(R.string.permission_toast_denied_camera), 0);
                }
                break;
        }
    }

    /**
     * A card number not in the repository gets a new Card: Domestic when its first five characters
     * equal the issuer-prefix resource, otherwise Shetabic, owned by Client and marked removed
     * before it is added. substring(0, 5) needs at least five characters.
     */
    private void payByCard(String cardNumber) {
        Card card = CardRepository.getCurrent().get(cardNumber);

        if (card == null) {
            String issuerPrefix = getResources().getString(R.string.usrConfig_issuer_card_prefix);
            card = Card.New(cardNumber, cardNumber.substring(0, 5).equals(issuerPrefix) ? CardType.Domestic : CardType.Shetabic, Ownership.Client);
            card.setRemoved(true);
            CardRepository.getCurrent().add(card, true, false);
        }
        final Card source = card;
        // Payment runs only from the security checker's click handler, not directly from here.
        CardSecurityChecker checker = CardSecurityChecker.show(this, source, ProcessType.PAYMENT, null);
        checker.setOnClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                go(source);
            }
        });
    }

    private void payByDeposit(String depositNumber) {
        final Deposit source = DepositRepository.getCurrent().get(depositNumber);
        // A deposit that is unknown, was added by the user without ownership, or cannot be a
        // source gets an error box, and no BillPayment is created.
        if (source == null || source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
            MessageBox.show(BillPaymentView.this, getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            return;
        }
        if (!source.canBeSource()) {
            MessageBox.show(BillPaymentView.this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_source), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            return;
        }
        go(source);
    }

    private void go(final Deposit sourceDpos) {
        // Fields are read at call time, so a retry after login uses whatever the form holds then;
        // email and phone may be empty.
        BillPayment billPayment = new BillPayment(_txtBillingId.getValue(), _txtPaymentId.getValue(), _billPaymentEventHandler);
        billPayment.setEmail(_txtEmail.getValue());
        billPayment.setPhoneNumber(_txtPhoneNumber.getValue());
        try {
            // execute starts the command phase, whose outcome arrives through
            // _billPaymentEventHandler.
            billPayment.execute(sourceDpos);
        } catch (LoginRequiredException loginException) {
            // After a successful login go runs again with the same deposit, building a fresh
            // BillPayment.
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    BillPaymentView.this.go(sourceDpos);
                }
            }).build().show();
        }
    }

    /**
     * Same steps as the deposit overload; the source's static type selects the execute overload
     * used.
     */
    private void go(final Card sourceCard) {
        BillPayment billPayment = new BillPayment(_txtBillingId.getValue(), _txtPaymentId.getValue(), _billPaymentEventHandler);
        billPayment.setEmail(_txtEmail.getValue());
        billPayment.setPhoneNumber(_txtPhoneNumber.getValue());
        try {
            billPayment.execute(sourceCard);
        } catch (LoginRequiredException loginException) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    BillPaymentView.this.go(sourceCard);
                }
            }).build().show();
        }
    }

    /**
     * Creates the exchanger on first use and then returns that same instance to every caller and
     * every later instance of this activity, because the field is static.
     */
    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }
}
