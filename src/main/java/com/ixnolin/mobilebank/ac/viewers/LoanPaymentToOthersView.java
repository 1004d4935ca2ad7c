/*
 * Android form activity for paying a loan held by someone else from one of the user's own
 * deposits, to a target IBAN, with an amount and a pay id. The payment button checks the source,
 * builds a PaymentLoanToOthers transaction and executes it with the IBAN as its argument. The
 * single _transactionEventHandler drives the rest. When the command completes it opens a confirm
 * screen through the static data exchanger. That result comes back through onActivityResult,
 * either directly or replayed from onResume, and is rebuilt from JSON and confirmed. A completed
 * confirm stores the transaction and opens a receipt. Login-required failures open a login dialog
 * and retry.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ui.HasTransferCurrency;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Set;

import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionEventHandler;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.TransactionType;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoanPaymentToOthersView extends FormActivity implements HasTransferCurrency
{
    /**
     * The two picker request codes tell source results from target results in onActivityResult;
     * any other request code that returns RESULT_OK with data is treated as a confirm-screen
     * result.
     */
    protected static final int SOURCE_REQUEST_CODE = 12345;
    protected static final int TARGET_REQUEST_CODE = 54321;
    /**
     * Static, so one exchanger is shared by every instance of this activity; it is created lazily
     * in getDataExchanger.
     */
    private static ActivityDataExchanger _dataExchanger;
    private static final Logger logger = LoggerFactory.getLogger(LoanPaymentToOthersView.class);
    private EditTextWithSelectableIcon _txtTarget;
    private EditTextWithSelectableIcon _txtSource;
    /**
     * The amount field's currency follows the source deposit and is refreshed by
     * setTransferCurrency.
     */
    private AmountEditText _textEdit;
    protected ProgressDialog _progressDialog;
    protected FloatingLabelEditText _txtPayId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_loan_payment_to_others);
        setupActionBar();

        initUiComponents();
    }

    private void initUiComponents()
    {
        _txtTarget = (EditTextWithSelectableIcon) findViewById(R.id.txtLoan);
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.txtSource);
        _textEdit = (AmountEditText) findViewById(R.id.txtAmount);
        _txtPayId = (FloatingLabelEditText) findViewById(R.id.txtPayId);
        // The pay id length limit comes from the current UI configuration rather than the layout.
        _txtPayId.setMaxLength(UiAppConfig.getCurrent().getPayIdMaxLenght());

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        // Not cancelable, so back does not dismiss the loading dialog; the key listener consumes
        // only the search key (returning true), and other keys fall through.
        _progressDialog.setCancelable(false);
        _progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
            }
        });

        // setTransferCurrency runs after the source component is set up, so the currency is
        // derived from whatever the source field holds at that point.
        initSourceContactComponent();
        initTargetContactComponent();

        setTransferCurrency();

        findViewById(R.id.btnPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on a failed validate(); validation comes from FormActivity.
                if (validate()) {
                    final String sourceNumber = _txtSource.getValue();
                    // The target is read with its prefix, which initTargetContactComponent set
                    // from R.string.IBAN_prefix, so the full IBAN is used for lookup and as the
                    // execute argument.
                    final String targetNumber = _txtTarget.getTextWithPrefix();

                    Deposit source = DepositRepository.getCurrent().get(sourceNumber);
                    // A source missing from the repository, or one added by the user but not
                    // owned, is rejected before the can-be-source check.
                    if (source == null || source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
                        MessageBox.show(LoanPaymentToOthersView.this, getResources().
                                getString(R.string.message_on_transfer_failure_source_dpos_not_owned), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    } else if (!source.canBeSource()) {
                        MessageBox.show(LoanPaymentToOthersView.this,
                                getResources().getString(R.string.message_on_transfer_failure_can_not_be_source), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    } else {
                        Deposit target = DepositRepository.getCurrent().get(targetNumber);
                        // A target IBAN not known locally becomes a new deposit marked
                        // Ownership.Client, so the transaction always has a target object.
                        if (target == null) {
                            target = Deposit.New(targetNumber, Ownership.Client);
                        }

                        Transaction transaction = new Transaction(TransactionType.PaymentLoanToOthers, _transactionEventHandler);
                        transaction.setAmount(_textEdit.getAmount());
                        transaction.setPayId(_txtPayId.getValue());
                        transaction.setSource(source);
                        transaction.setTarget(target);


                        // Final copies let the login callback re-execute the same transaction with
                        // the same arguments.
                        final Transaction finalTransaction = transaction;
                        final JSONObject args = new JSONObject();
                        try {
                            args.put("IBAN", targetNumber);
                        } catch (JSONException e) {
                        }
                        try {
                            // Progress and results arrive through _transactionEventHandler rather
                            // than a return value.
                            transaction.execute(args);
                        } catch (LoginRequiredException e) {
                            // If login is required, a login dialog opens and the execute is
                            // retried once after success; a second LoginRequiredException from
                            // that retry is dropped.
                            new LoginDialog.Builder(LoanPaymentToOthersView.this, new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    try {
                                        finalTransaction.execute(args);
                                    } catch (LoginRequiredException e1) {
                                    }
                                }
                            }).build().show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        logger.debug("Activity is destroying.");

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        // The action bar home button just closes the form; other items go to the base class.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Shared by transactions created here, by syncOTP and by onActivityResult. Its command
     * callbacks cover execute() and its confirm callbacks cover confirm().
     */
    TransactionEventHandler _transactionEventHandler = new TransactionEventHandler()
    {
        @Override
        public void onCommandStarted()
        {
            // Shows the dialog directly, unlike the completion and exception callbacks, which post
            // to the UI thread.
            _progressDialog.show();
        }

        @Override
        public void onCommandCompleted(final Transaction e)
        {
            LoanPaymentToOthersView.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _progressDialog.hide();
                    Intent intent = new Intent(getBaseContext(), LoanPaymentToOthersConfirm.class);
                    // The serialized transaction travels as a string extra under
                    // "KeyNameTransaction". onActivityResult reads the same key when it rebuilds
                    // the transaction for confirm().
                    intent.putExtra("KeyNameTransaction", e.serialize().toString());

                    // Request code 0 is neither picker code, so its result reaches the confirm
                    // branch of onActivityResult.
                    getDataExchanger().startActivityForResult(LoanPaymentToOthersView.this, 0, intent);
                }
            });
        }

        @Override
        public void onCommandException(final Transaction e, final Exception p)
        {
            LoanPaymentToOthersView.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _progressDialog.hide();
                    String msg = ErrorMessageBuilder.build(p, R.string.message_on_transfer_failure, "transferach");
                    MessageBox.show(LoanPaymentToOthersView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);

                }
            });
        }

        @Override
        public void onConfirmStarted()
        {
            _progressDialog.show();
        }

        @Override
        public void onConfirmCompleted(final Transaction e)
        {
            LoanPaymentToOthersView.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _progressDialog.hide();
                    // The transaction stored in the repository supplies the id for the receipt.
                    // finish() then removes this form, so back does not return to it.
                    Transaction transaction = TransactionRepository.getCurrent().add(e);
                    Intent intent = new Intent(LoanPaymentToOthersView.this, TransactionReceipt.class);
                    intent.putExtra("KeyNameCornId", transaction.getId());
                    startActivity(intent, null);
                    finish();
                }
            });

        }

        @Override
        public void onConfirmException(final Transaction e, final Exception p)
        {
            // Posted to the UI thread, since this callback may run on the thread that reports
            // the failure.
            LoanPaymentToOthersView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
            _progressDialog.hide();

            // A general expire-request message only hides the progress dialog; no message is shown
            // for it.
            if (!ErrorHandler.getGeneralExpireRequest().equals(p.getMessage())) {
                if ("otpException".equals(p.getMessage())) {
                    // Only the first error parameter is checked. Example: params[0] is
                    // "otpSessionExpireException" and a challenge value was entered, so
                    // sync-challenge is flagged; with no challenge but an OTP entered, sync-OTP is
                    // flagged instead.
                    if (p instanceof ExchangeTaskFailedException) {
                        if (((ExchangeTaskFailedException) p).getErrorParam() != null) {
                            ErrorParametersDto paramDto = ((ExchangeTaskFailedException) p).getErrorParam()[0];
                            if (paramDto != null && "otpSessionExpireException".equals(paramDto.getValueParam())) {
                                if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                    e.setSyncOtpChallengeRequired(true);
                                } else if (e.getConfirmationArgs().getOtp().length() > 0)
                                    e.setSyncOtpRequired(true);
                            }
                        } else {
                            // With no error parameters, the same challenge-then-OTP order clears
                            // the matching sync flag.
                            if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                e.setSyncOtpChallengeRequired(false);
                            } else if (e.getConfirmationArgs().getOtp().length() > 0)
                                e.setSyncOtpRequired(false);
                        }
                    }

                    // This branch passes the resolved string, while the other error paths pass the
                    // resource id.
                    String msg = ErrorMessageBuilder.build(p, getResources().getString(R.string.message_on_transfer_failure), "transferach");

                    // An OK/Cancel warning; OK re-runs the transaction through syncOTP with the
                    // sync flags just set, and Cancel leaves it as is.
                    MessageBox messageBox = MessageBox.show(LoanPaymentToOthersView.this, msg, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            syncOTP(e);
                        }
                    });
                } else {
                    // Other confirm failures are shown as a plain error on the UI thread, like
                    // the OTP branch.
                    LoanPaymentToOthersView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _progressDialog.hide();
                            String msg = ErrorMessageBuilder.build(p, R.string.message_on_transfer_failure, "transferach");
                            MessageBox.show(LoanPaymentToOthersView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        }
                    });
                }
            }
                }
            });
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Cancelled results, and results without data, are ignored for every request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == SOURCE_REQUEST_CODE || requestCode == TARGET_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The contact picker returns the chosen number under
                    // "CONTACT_COMP_RESULT_NUMBER"; a missing bundle leaves the fields unchanged.
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");

                    if (requestCode == SOURCE_REQUEST_CODE) {
                        _txtSource.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtSource);
                        _txtSource.focus();

                        // Only a source change refreshes the currency, since getTransferCurrency
                        // reads the source deposit alone.
                        setTransferCurrency();
                    } else {
                        _txtTarget.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtTarget);
                        _txtTarget.focus();
                    }
                }
            } else {
                try {
                    // The confirm screen's result carries the serialized transaction; rebuilding
                    // it with _transactionEventHandler routes the confirm events back to this
                    // form.
                    JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                    Transaction transaction = new Transaction(jsonObject, _transactionEventHandler);
                    transaction.confirm();
                } catch (LoginRequiredException e1) {
                    // A login requirement re-enters onActivityResult with the same arguments after
                    // login, repeating the confirm; if login is still required, another dialog
                    // opens.
                    new LoginDialog.Builder(LoanPaymentToOthersView.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Replays a result the exchanger recorded for this activity through onActivityResult, then
        // clears the waiting flag so the result is handled only once.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(), getDataExchanger().getResultCode(), getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    public void setTransferCurrency()
    {
        _textEdit.setCurrency(getTransferCurrency());
    }

    protected Currency getTransferCurrency()
    {
        final Currency currency;
        // Example: a source whose withdrawable currency has code "NUL" skips the early return and
        // gets the app default currency from AppConfig, as does a field with no matching deposit
        // or a null currency.
        Deposit source = DepositRepository.getCurrent().getFromNumber(_txtSource.getValue());

        if (source != null) {
            currency = source.getWithdrawable().getCurrency();

            if (currency != null && !currency.getCode().equals("NUL")) {
                return currency;
            }
        }
        return CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
    }

    private void initSourceContactComponent()
    {
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        // The source picker and auto-fill are limited to the user's own deposits usable as a
        // source.
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));

        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtSource, SOURCE_REQUEST_CODE, contactOwners));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtSource));
        // Uses the same contact filter as the picker, so an auto-filled value meets the same
        // limits as a picked one.
        ContactEditTextUtil.fillAutomatically(this, contactOwners, _txtSource);
    }

    private void initTargetContactComponent()
    {
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        // The target picker offers only IBAN contacts. Unlike the source field, the target is
        // never auto-filled.
        contactOwners.add(new ContactTypeOwner(ContactType.IBAN, ContactOwner.CONTACT));

        _txtTarget.showHint(true);
        _txtTarget.setPrefixText(getResources().getString(R.string.IBAN_prefix));
        // The text pattern comes from the IBAN number format resource, and the prefix is shown
        // before the typed text.
        _txtTarget.setTextPattern(getResources().getString(R.string.appConfig_validation_iban_number_format));
        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtTarget));
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
    }

    /**
     * Re-executes the transaction with the target IBAN read again from the field; a login request
     * opens the login dialog and is retried once after success, and a second one is ignored.
     */
    private void syncOTP(final Entity e) {
        final JSONObject args = new JSONObject();
        // The IBAN is read from the field when OK is pressed, so an edit made after the first
        // execute is sent.
        String ts = _txtTarget.getTextWithPrefix();
        try {
            args.put("IBAN", ts);
        } catch (JSONException e1) {
        }
        // The cast relies on callers passing the Transaction received by the confirm exception
        // callback.
        final Transaction transaction = (Transaction)e;
        try {
            transaction.execute(args);
        }  catch (LoginRequiredException e1) {
            new LoginDialog.Builder(LoanPaymentToOthersView.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        transaction.execute(args);
                    } catch (LoginRequiredException e2) {

                    }
                }
            }).build().show();
        }
    }

    /**
     * Created on first use; every later call, from any instance, returns the same exchanger, which
     * onResume and onCommandCompleted both rely on.
     */
    public static ActivityDataExchanger getDataExchanger()
    {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }

        return _dataExchanger;
    }
}
