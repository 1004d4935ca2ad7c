/*
 * Collects a source deposit, an amount, a title and, unless the request is for the owner, a
 * receiver mobile number, and submits them as a cardless cash request. The OK button checks the
 * currency, the form and the source deposit, then executes a CardlessCash bound to the shared
 * event handler. On completion the serialized transaction is passed to a confirmation screen
 * through the static data exchanger. Its result comes back through onActivityResult, either
 * directly or replayed from onResume, and is confirmed; success opens the receipt screen. A
 * LoginRequiredException at any step opens a login dialog that retries the same call.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.ModValidator;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ui.HasTransferCurrency;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.CardlessCash;
import net.gartavex.objectmodel.CardlessCashRequestEventHandler;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.TransferPlaceType;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements HasTransferCurrency, so setTransferCurrency is public and re-derives the amount
 * field's currency from the current source whenever the source changes.
 */
public class TransferCardless extends FormActivity implements HasTransferCurrency {

    /**
     * onActivityResult uses this code to tell contact-picker results from confirmation results;
     * any other code, including the 0 used to launch confirmation, takes the confirmation branch.
     */
    protected static final int SOURCE_REQUEST_CODE = 12345;
    private final static Logger logger = LoggerFactory.getLogger(TransferCardless.class);
    /**
     * Shown by both start callbacks and hidden by every completion and exception callback, so one
     * dialog covers both the request and the confirmation.
     */
    protected ProgressDialog _progressDialog;
    private EditTextWithSelectableIcon _txtSource;
    private AmountEditText _textEdit;
    private FloatingLabelEditText txtPhoneNumber;
    private FloatingLabelEditText _title;
    /**
     * Static, so every instance of this activity shares the same exchanger and the pending result
     * it holds for onResume.
     */
    private static ActivityDataExchanger _dataExchanger;
    private boolean requestForOwner;
    /**
     * Creates the exchanger on the first call and returns that same instance afterwards.
     */
    public static ActivityDataExchanger getDataExchanger() {

        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_cardless);
        Bundle bundle = getIntent().getExtras();
        // requestForOwner stays false unless the launching intent carries this key.
        if (bundle.containsKey("keyRequestForOwner")) {
            requestForOwner = bundle.getBoolean("keyRequestForOwner");
        }
        setupActionBar();
        // Must run after requestForOwner is read, because it hides the phone field based on that
        // flag.
        initUiComponents();
    }

    private void initUiComponents() {
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.txtSource);
        _textEdit = (AmountEditText) findViewById(R.id.txtAmount);
        txtPhoneNumber = (FloatingLabelEditText) findViewById(R.id.txtPhoneNumber);
        _title = (FloatingLabelEditText) findViewById(R.id.txtTitle);
        _title.focus();
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);
        // Swallow the search key while the progress dialog is showing
        _progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // The source field is set up before setTransferCurrency, which reads that field's value to
        // pick the amount's currency.
        initSourceContactComponent();
        setTransferCurrency();
        setAmountValidator();
        // For an owner request the phone number is hidden and is also left out of the CardlessCash
        // below.
        if (requestForOwner) {
            txtPhoneNumber.setVisibility(View.GONE);
        }
        txtPhoneNumber.setGravity(Gravity.LEFT);
        // setTextDirection exists only above Jelly Bean, so older devices keep only the left
        // gravity set above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            txtPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the app currency is accepted. A source whose withdrawable currency differs
                // from AppConfig's currency is rejected here, before any field validation runs.
                if (!getTransferCurrency().equals(CurrencyRepository.getCurrent().get(AppConfig.getCurrency()))) {
                    MessageBox.show(TransferCardless.this, getResources().getString(R.string.transfer_cardless_invalidcurrency), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    return;
                }
                if (validate()) {
                    final String sourceNumber = _txtSource.getValue();
                    Deposit source = DepositRepository.getCurrent().get(sourceNumber);
                    // Rejects a number with no matching deposit and a deposit the user added but
                    // does not own.
                    if (source == null || source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
                        MessageBox.show(TransferCardless.this, getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        return;
                    }
                    if (!source.canBeSource()) {
                        MessageBox.show(TransferCardless.this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_source), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        return;
                    }
                    // The shared handler receives the start, completion and exception callbacks
                    // for this request.
                    final CardlessCash cardlessCash = new CardlessCash(_cardlessCashEventHandler);
                    cardlessCash.setDepositNumber(source.getNumber());
                    if (!requestForOwner) {
                        cardlessCash.setReceiverMobileNumber(txtPhoneNumber.getText());
                    }
                    cardlessCash.setAmount(_textEdit.getAmount());
                    cardlessCash.setTitle(_title.getText());
                    cardlessCash.setRequestForOwner(requestForOwner);
                    try {
                        // If login is required, the dialog retries execute once after a successful
                        // login; a second LoginRequiredException from that retry is ignored.
                        cardlessCash.execute();
                    } catch (LoginRequiredException e) {
                        new LoginDialog.Builder(TransferCardless.this
                                , new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                try {
                                    cardlessCash.execute();
                                } catch (LoginRequiredException e) {
                                }
                            }
                        }).build().show();
                    }
                }
            }
        });
    }

    /**
     * The validator's mod is parsed as a BigDecimal, wrapped as an Amount in the app currency, and
     * passed to String.format as the single argument of the error message. A mod that is not a
     * decimal number makes the BigDecimal constructor throw.
     */
    private void setAmountValidator() {
        ModValidator txtAmountModValidator = (ModValidator) findViewById(R.id.txtAmountModValidator);
        String msg = getString(R.string.transfer_cardless_amount_validator_error);
        Amount amount = new Amount(new BigDecimal(txtAmountModValidator.getMod()), AppConfig.getCurrency());
        txtAmountModValidator.setErrorMessage(String.format(msg, Decorator.decorate(amount)));
    }

    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the form; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled results and results without data are ignored in both branches.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SOURCE_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Puts the picked number into the source field, shows its name, and recomputes
                    // the currency so the amount field follows the new source.
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    _txtSource.setMainContentText(number);
                    ContactEditTextUtil.showName(this, _txtSource);
                    _txtSource.focus();
                    setTransferCurrency();
                }
            } else {
                // Confirmation branch: the transaction is rebuilt from the JSON stored under
                // "KeyNameTransaction", the same key onCommandCompleted writes, and confirmed with
                // the shared handler.
                try {
                    JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                    CardlessCash cardlessCash = new CardlessCash(jsonObject, _cardlessCashEventHandler);
                    cardlessCash.confirm();

                } catch (LoginRequiredException e) {
                    // After a successful login, the whole call is replayed with the same
                    // arguments, so the transaction is parsed again from the intent. This repeats
                    // for as long as login keeps being required. A JSONException ends the method
                    // without any message.
                    new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                } catch (JSONException ignore) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results for activities launched through the exchanger are held there and delivered here.
        // The flag is cleared after the replay, even if that replay is still waiting on a login
        // dialog.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(), getDataExchanger().getResultCode(), getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    public void setTransferCurrency() {
        _textEdit.setCurrency(getTransferCurrency());
    }

    /**
     * Resolution order: the withdrawable currency of the deposit matching the source number;
     * otherwise the app currency. The app currency is also used when the deposit's currency is
     * null or has code "NUL". With such a "NUL" source, the OK button's currency check therefore
     * passes.
     */
    protected Currency getTransferCurrency() {
        Deposit source = DepositRepository.getCurrent().getFromNumber(_txtSource.getValue());
        Currency currency;
        if (source != null) {
            currency = source.getWithdrawable().getCurrency();
            if (currency == null || currency.getCode().equals("NUL")) {
                currency = CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
            }
        } else {
            currency = CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
        }
        return currency;
    }


    /**
     * The picker and the auto-fill are limited to the user's own deposits in the source role. The
     * positive button opens the picker with SOURCE_REQUEST_CODE, the negative button clears the
     * field, and a focus change shows the deposit name.
     */
    private void initSourceContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));
        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(TransferCardless.this, _txtSource, SOURCE_REQUEST_CODE, contactOwners));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(TransferCardless.this, _txtSource));
        ContactEditTextUtil.fillAutomatically(this, contactOwners, _txtSource);

    }



    /**
     * This re-executes the same CardlessCash with its sync flags. On LoginRequiredException it
     * tries once more after a successful login. A second failure is dropped silently.
     */
    private void syncOTP(Entity e) {
        // The cast holds because the only caller passes the CardlessCash received by
        // onConfirmException.
        final CardlessCash cardlessCash = (CardlessCash) e;
        try {
            cardlessCash.execute();
        } catch (LoginRequiredException lre) {
            new LoginDialog.Builder(TransferCardless.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        cardlessCash.execute();
                    } catch (LoginRequiredException lre1) {
                    }
                }
            }).build().show();
        }
    }

    /**
     * A single handler serves both phases: the command callbacks follow execute, and the confirm
     * callbacks follow confirm.
     */
    CardlessCashRequestEventHandler _cardlessCashEventHandler = new CardlessCashRequestEventHandler() {
        @Override
        public void onCommandStarted() {
            _progressDialog.show();
        }

        @Override
        public void onCommandCompleted(final CardlessCash e) {
            TransferCardless.this.runOnUiThread(new Runnable() {
                public void run() {
                    _progressDialog.hide();
                    Intent intent = new Intent(getBaseContext(), TransferCardlessConfirm.class);
                    // The whole transaction travels as a JSON string, so onActivityResult can
                    // rebuild it later. Request code 0 sends the result into the confirmation
                    // branch.
                    intent.putExtra("KeyNameTransaction", e.serialize().toString());
                    getDataExchanger().startActivityForResult(TransferCardless.this, 0, intent);
                }
            });
        }

        @Override
        public void onCommandException(final CardlessCash e, final Exception exception) {
            TransferCardless.this.runOnUiThread(new Runnable() {
                public void run() {
                    _progressDialog.hide();
                    // The message is built from the exception, with the string resource as the
                    // fallback text and "transfercardless" passed as the context tag.
                    String t = ErrorMessageBuilder.build(exception, R.string.message_on_cardlesscash_failure, "transfercardless");
                    MessageBox.show(TransferCardless.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                }
            });
        }

        @Override
        public void onConfirmStarted() {
            _progressDialog.show();
        }

        @Override
        public void onConfirmCompleted(final CardlessCash e) {

            TransferCardless.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _progressDialog.hide();
                    Intent intent = new Intent(TransferCardless.this, TransferCardlessReceipt.class);
                    // Hands the reference id and password to the receipt screen, then finishes so
                    // this form is not returned to.
                    intent.putExtra("KeyNameCornId", e.getReferenceId());
                    intent.putExtra("KeyNameData", e.getPassword());
                    startActivity(intent, null);
                    finish();
                }
            });
        }

        // Unlike the other callbacks, this one does not post to the UI thread before hiding the
        // dialog and showing the OTP prompt. A session-expiry message is swallowed with no dialog
        // at all. An exception without a message falls through to the plain error dialog.
        @Override
        public void onConfirmException(final CardlessCash e, final Exception exception) {
            _progressDialog.hide();
            if (!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                if ("otpException".equals(exception.getMessage())) {
                    if (exception instanceof ExchangeTaskFailedException) {
                        // Only the first error parameter is examined. When its value is
                        // "otpSessionExpireException", the flag is set for whichever OTP kind was
                        // entered. A non-empty challenge value takes precedence, so when both are
                        // filled only the challenge flag is set.
                        if (((ExchangeTaskFailedException) exception).getErrorParam() != null) {
                            ErrorParametersDto paramDto = ((ExchangeTaskFailedException) exception).getErrorParam()[0];
                            if (paramDto != null) {
                                String key = paramDto.getValueParam();
                                if ("otpSessionExpireException".equals(key)) {
                                    if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                        e.setSyncOtpChallengeRequired(true);
                                    } else if (e.getConfirmationArgs().getOtp().length() > 0) {
                                        e.setSyncOtpRequired(true);
                                    }
                                }
                            }
                        } else {
                            // With no error parameters, the same precedence decides which of the
                            // two flags is cleared instead.
                            if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                e.setSyncOtpChallengeRequired(false);
                            } else if (e.getConfirmationArgs().getOtp().length() > 0) {
                                e.setSyncOtpRequired(false);
                            }
                        }
                    }


                    // The OK/Cancel warning lets the user retry: OK re-executes through syncOTP
                    // with the flags just set, and Cancel does nothing further here.
                    String msg = ErrorMessageBuilder.build(exception,
                            TransferCardless.this.getResources().getString(R.string.message_on_cardlesscash_failure), "transfercardless");
                    MessageBox messageBox = MessageBox.show(TransferCardless.this,
                            msg, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            syncOTP(e);
                        }
                    });
                } else {
                    // Any other error posts to the UI thread, hides the dialog again, and shows
                    // the same error box used for command failures.
                    TransferCardless.this.runOnUiThread(new Runnable() {
                        public void run() {
                            _progressDialog.hide();
                            String t = ErrorMessageBuilder.build(exception, R.string.message_on_cardlesscash_failure, "transfercardless");
                            MessageBox.show(TransferCardless.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        }
                    });
                }
            }
        }
    };
}
