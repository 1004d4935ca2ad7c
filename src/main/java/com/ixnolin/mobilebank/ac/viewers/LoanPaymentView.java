/*
 * Runs the screen that pays a loan from one of the user's deposits, in two network steps. onCreate
 * builds the source, target and amount fields and can preselect a loan from the KeyNameCornId
 * extra. The payment button creates a LoanPayment and calls execute; when that completes, the
 * handler serializes the payment and opens LoanPaymentConfirm through the shared static data
 * exchanger. The result comes back through onActivityResult, or is replayed from onResume. It
 * rebuilds the payment from JSON and calls confirm, which records a Transaction and opens the
 * receipt. While a loan is selected, this activity observes it so that loan refreshes can prefill
 * the source deposit and the amount due.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.Language;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.ui.HasTransferCurrency;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.Entity;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.LoanPayment;
import net.gartavex.objectmodel.LoanPaymentEventHandler;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.TransactionType;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoanPaymentView extends FormActivity implements Observer, Refreshable, HasTransferCurrency {

    private static final Logger logger = LoggerFactory.getLogger(LoanPaymentView.class);

    private EditTextWithSelectableIcon _txtTarget;
    private EditTextWithSelectableIcon _txtSource;
    /**
     * Currently selected loan. It is set from the intent extra, a picker result or a focus-out
     * lookup, and usersLoanSelected registers this activity as its observer. usersLoanDeselected
     * removes the observer and sets the field back to null.
     */
    private Loan _Corn;
    private AmountEditText _textEdit;

    private MaterialProgressBar progressBar;

    /**
     * Picker request codes that tell source and target results apart in onActivityResult. Any
     * other OK request code, such as the 0 used for the confirm screen, goes to the confirm
     * branch.
     */
    protected static final int SOURCE_REQUEST_CODE = 12345;

    protected static final int TARGET_REQUEST_CODE = 54321;
    /**
     * Static, so one exchanger is shared by every instance of this activity. It is created lazily
     * in getDataExchanger, and onResume replays any result it is holding.
     */
    private static ActivityDataExchanger _dataExchanger;

    /**
     * Modal, non-cancellable spinner. The handler shows it when execute or confirm starts and
     * hides it on completion or exception.
     */
    private ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loan_payment);
        setupActionBar();
        initUiComponents();
        // The extras are optional. Without KeyNameCornId no loan is preselected, and
        // usersLoanSelected below then does nothing.
        if (this.getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                _Corn = LoanRepository.getCurrent().get(params.getInt("KeyNameCornId"));
                setTransferCurrency();
            }
        }
        // The English bank name is used when the configured language is English; every other
        // language gets the Persian string. The chosen name is inserted into the pay-loan title
        // format.
        String bankName;
        if (AppConfig.getLanguage() == Language.English) {
            bankName = this.getResources().getString(R.string.bankName_english);

        } else {
            bankName = this.getResources().getString(R.string.bankName_persian);

        }

        setTitle(String.format(this.getResources().getString(R.string.square_action_payLoan), bankName));
        // Registers the observer and forces a network refresh of the preselected loan, if there is
        // one.
        usersLoanSelected();
    }

    private void initUiComponents() {
        progressBar = (MaterialProgressBar) findViewById(R.id.progressbar_horizontal);
        _txtTarget = (EditTextWithSelectableIcon) findViewById(R.id.txtLoan);
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.txtSource);

        _textEdit = (AmountEditText) this.findViewById(R.id.txtAmount);
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(this.getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);

        initSourceContactComponent();
        initTargetContactComponent();
        // Runs after both contact fields have been auto-filled, so the amount field's currency
        // follows any target filled in automatically.
        setTransferCurrency();

        findViewById(R.id.btnPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless validate() passes.
                if (validate()) {
                    // The source deposit is looked up by the typed number. If it is not in the
                    // repository (null), or is marked AddedByUserNotOwned, the user gets the
                    // not-owned error in the else branch.
                    Deposit source = DepositRepository.getCurrent().get(_txtSource.getValue());
                    if (source != null && !source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
                        if (!source.canBeSource()) {
                            MessageBox.show(LoanPaymentView.this, LoanPaymentView.this.getResources().getString(R.string.message_on_transfer_failure_can_not_be_source)
                                    , MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        } else {
                            String ts = _txtTarget.getValue();
                            Loan target = LoanRepository.getCurrent().get(ts);
                            // A target number that is not in the loan repository is wrapped in a
                            // new Loan with an empty second argument. This lets payments still be
                            // built for loans that are not known locally.
                            if (target == null) {
                                target = Loan.New(ts, "");
                            }

                            // Every progress and result callback for this payment goes to
                            // _loanPaymentEventHandler. execute may throw LoginRequiredException
                            // instead of starting.
                            final LoanPayment loanPayment = new LoanPayment(target, _textEdit.getAmount(), _txtSource.getValue(), _loanPaymentEventHandler);
                            try {
                                loanPayment.execute();
                            } catch (LoginRequiredException e) {
                                // After a successful login, execute is retried once; a second
                                // LoginRequiredException is dropped.
                                new LoginDialog.Builder(LoanPaymentView.this, new LoginDialog.OnSuccessfulLoginListener() {
                                    @Override
                                    public void onSuccessfulLogin() {
                                        try {
                                            loanPayment.execute();
                                        } catch (LoginRequiredException e) {
                                        }
                                    }
                                }).build().show();
                            }
                        }
                    } else {
                        MessageBox.show(LoanPaymentView.this, LoanPaymentView.this.getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned)
                                , MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        // Detaches from the observed loan, so later loan notifications no longer reach this
        // destroyed activity.
        usersLoanDeselected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SOURCE_REQUEST_CODE || requestCode == TARGET_REQUEST_CODE) {
                // For the picker codes the Intent is read directly, so data is expected to be
                // non-null here.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    if (requestCode == SOURCE_REQUEST_CODE) {
                        _txtSource.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtSource);
                        _txtSource.focus();
                    } else {
                        // A picked number that matches a loan in the repository becomes the
                        // selection, with observer and refresh. Otherwise any earlier selection is
                        // dropped and the plain number is shown.
                        Loan myTempLoan = LoanRepository.getCurrent().getLoanByNumber(number);
                        if (myTempLoan != null) {
                            _Corn = myTempLoan;
                            usersLoanSelected();
                        } else {
                            usersLoanDeselected();
                            _txtTarget.setMainContentText(number);
                            ContactEditTextUtil.showName(this, _txtTarget);
                        }
                        _txtTarget.focus();
                        // The currency is recomputed because the target field has just changed.
                        setTransferCurrency();
                    }
                }
            } else {
                // Confirm-screen result: the KeyNameData JSON is turned back into a LoanPayment,
                // and confirm sends the second step.
                try {
                    JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameData"));

                    // Builds the payment from a fresh JSONObject parsed from jsonObject's text,
                    // not from jsonObject itself.
                    LoanPayment loanPayment = new LoanPayment(new JSONObject(jsonObject.toString()), _loanPaymentEventHandler);
                    loanPayment.confirm();
                } catch (LoginRequiredException e) {
                    new LoginDialog.Builder(LoanPaymentView.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            // After login, the whole method is replayed with the same arguments,
                            // which rebuilds the payment and calls confirm again.
                            LoanPaymentView.this.onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress bar is visible only while the selected loan's callback reports that it is
        // running; otherwise it is hidden.
        if (_Corn != null && _Corn.getCallback() != null && _Corn.getCallback().isRunning()) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // Results stored in the shared exchanger are processed here. The waiting flag is then
        // cleared so the same result is not handled again on the next resume.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(),
                    getDataExchanger().getResultCode(),
                    getDataExchanger().getIntent());

            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // Null notifications are ignored.
        if (eventArgs == null) {
            return;
        }
        if (eventArgs instanceof UiNotifier) {
            UiNotifier uiNotifier = (UiNotifier) eventArgs;
            // SWIPE_REFRESH only shows the bar. UI_FIELDS refills the source and amount from the
            // selected loan, when there is one.
            if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent())) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else if ("UI_FIELDS".equals(uiNotifier.getUiComponent())) {
                if (_Corn != null) {
                    initWithUsersLoan();
                }
            }
        } else {
            // Any other argument hides the bar and is cast to ChangeNotifyEventArgs. A failed cast
            // lands in the catch block and is shown as a toast.
            progressBar.setVisibility(View.INVISIBLE);
            try {
                ChangeNotifyEventArgs changeNotifyEventArgs = (ChangeNotifyEventArgs) eventArgs;
                // Only notifications with a null property name are handled; changes to a single
                // property are ignored.
                if (changeNotifyEventArgs.getPropertyName() == null) {
                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        // The failure's exception is rethrown so that it shares the toast path
                        // below, with message context loandetail.
                        throw ((ChangeNotifyAvecFailure) eventArgs).getException();

                    } else if (changeNotifyEventArgs instanceof ChangeNotifyAvecSuccess) {
                        ChangeNotifyAvecSuccess<Loan> changeNotifyAvecSuccess = (ChangeNotifyAvecSuccess<Loan>) changeNotifyEventArgs;
                        // Only the first changed item is compared. The fields are refilled only
                        // when it equals the selected loan; an empty list throws here and ends in
                        // the toast.
                        if (_Corn != null && _Corn.equals(changeNotifyAvecSuccess.getChangedItems().get(0))) {
                            initWithUsersLoan();
                        }
                    }
                }
            } catch (Exception e) {
                String msg = ErrorMessageBuilder.build(e, null, "loandetail");
                Toast.popup(this.getBaseContext(), msg);
            }
        }
    }

    @Override
    public void setTransferCurrency() {
        _textEdit.setCurrency(getTransferCurrency());
    }

    /**
     * Uses the target loan's amount currency unless the amount or currency is null or the code is
     * NUL. In every other case it falls back to the app's configured currency. For example, a
     * typed number with no matching loan gets the configured currency.
     */
    protected Currency getTransferCurrency() {
        Loan targetLoan = LoanRepository.getCurrent().get(_txtTarget.getValue());
        if (targetLoan != null) {
            Amount amount = targetLoan.getAmount();
            if (amount != null) {
                Currency currency = amount.getCurrency();
                if (currency != null && !currency.getCode().equals("NUL"))
                    return currency;
            }
        }
        return CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
    }

    private void initWithUsersLoan() {
        // The source is prefilled only when the loan has a non-empty automatic payment account and
        // the source field is still empty, so anything the user typed is kept. It is shown as a
        // linked-deposit chip.
        if (!_Corn.getAutomaticPaymentAccountNumber().equals("") && "".equals(_txtSource.getValue())) {
            _txtSource.setMainContentText(_Corn.getAutomaticPaymentAccountNumber());
            _txtSource.makeChips(AppConfig.getNameOfUsername(), "", this.getResources().getString(R.string.act_loan_tv_LinkedDeposit), "");
        }

        // The amount is prefilled only if the field is empty, with overdue plus penalty. For
        // example, 1000 overdue plus 50 penalty gives a formatted 1050. A negative total such as
        // -20 leaves the field empty, and zero is written as a formatted zero.
        if ("".equals(_textEdit.getValue())) {
            BigDecimal totalMaturedUnpaidAmount = _Corn.getOverduedAmount().getValue().add(_Corn.getPenaltysAmount().getValue());
            setTransferCurrency();
            _textEdit.setText(totalMaturedUnpaidAmount.compareTo(new BigDecimal("0")) < 0 ? "" : DataHelper.formatNumber(totalMaturedUnpaidAmount));
        }
    }

    private void usersLoanSelected() {
        if (_Corn != null) {
            // The observer and forced refresh are used only when loan details are enabled in the
            // UI config. The target number is filled in either way.
            if (UiAppConfig.getCurrent().isLoanDetailIsAvailable()) {
                _Corn.addObserver(this);
                refresh(CacheControl.FORCE_NETWORK);
            }
            _txtTarget.setMainContentText(_Corn.getNumber());
            ContactEditTextUtil.showName(this, _txtTarget);
        }
    }

    private void usersLoanDeselected() {
        if (_Corn != null) {
            _Corn.deleteObserver(this);
            _Corn = null;
        }
    }

    private void initSourceContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        // The source picker offers only the user's own deposits, in the source role.
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));
        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtSource, SOURCE_REQUEST_CODE, contactOwners));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtSource));
        ContactEditTextUtil.fillAutomatically(this, contactOwners, _txtSource);
    }

    private void initTargetContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        // The target picker accepts both the user's own loans and loans saved as contacts.
        contactOwners.add(new ContactTypeOwner(ContactType.LOAN, ContactOwner.MYSELF));
        contactOwners.add(new ContactTypeOwner(ContactType.LOAN, ContactOwner.CONTACT));
        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        // Clearing the target also clears the source and amount, which may have been prefilled
        // from the selected loan.
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (_txtSource != null)
                    _txtSource.clear();
                if (_textEdit != null) {
                    _textEdit.setText("");
                }
            }
        });
        _txtTarget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the field loses focus, details are looked up only for typed text, not for a
                // chip.
                if (!hasFocus && !_txtTarget.isChipsed())
                    getLoanDetails();
            }
        });

        ContactEditTextUtil.fillAutomatically(this, contactOwners, _txtTarget);
        // If auto-fill produced a chip, its details are looked up immediately, because no focus
        // change will trigger the lookup.
        if (_txtTarget.isChipsed())
            getLoanDetails();
    }

    private void getLoanDetails() {
        ContactInfo contactInfo = ContactEditTextUtil.showName(this, _txtTarget);
        setTransferCurrency();
        // The repository lookup runs only when showName returns a contact whose id is -1. Any
        // other contact id, or null, leaves _Corn unchanged.
        if (contactInfo != null && contactInfo.getContactId() == -1) {
            Loan myTempLoan = LoanRepository.getCurrent().getLoanByNumber(contactInfo.getValue());
            if (myTempLoan != null) {
                _Corn = myTempLoan;
                usersLoanSelected();
            }
        }
    }

    /**
     * Runs execute again after the user accepts the OTP warning, using the sync flags set in
     * onConfirmException. A required login is shown first; a login failure on the retry is
     * ignored.
     */
    private void syncOTP(Entity entity) {
        // The entity is cast without a check, so it must be the LoanPayment passed from
        // onConfirmException.
        final LoanPayment loanPayment = (LoanPayment) entity;

        try {
            loanPayment.execute();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(LoanPaymentView.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        loanPayment.execute();
                    } catch (LoginRequiredException e1) {

                    }
                }
            }).build().show();
        }
    }

    /**
     * Shared by every LoanPayment built on this screen. The command callbacks follow execute and
     * the confirm callbacks follow confirm.
     */
    LoanPaymentEventHandler _loanPaymentEventHandler = new LoanPaymentEventHandler() {
        @Override
        public void onCommandStarted() {
            _progressDialog.show();
        }

        @Override
        public void onCommandCompleted(LoanPayment payment) {
            // The dialog is hidden, not dismissed, so the same instance can be shown again for
            // confirm.
            _progressDialog.hide();

            Intent intent = new Intent(getBaseContext(), LoanPaymentConfirm.class);
            intent.putExtra("KeyNameData", payment.serialize().toString());

            // Request code 0 matches neither picker code, so the returned result is routed into
            // the confirm branch of onActivityResult.
            getDataExchanger().startActivityForResult(LoanPaymentView.this, 0, intent);
        }

        @Override
        public void onCommandException(LoanPayment source, Exception exception) {
            _progressDialog.hide();
            String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "loanpayment");
            MessageBox.show(LoanPaymentView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
        }

        @Override
        public void onConfirmStarted() {
            _progressDialog.show();
        }

        @Override
        public void onConfirmCompleted(LoanPayment payment) {
            _progressDialog.hide();

            // Only the tags are set here; the source and target objects stay null. The tags carry
            // the payment's deposit and loan numbers as written below.
            Transaction transaction = new Transaction(TransactionType.PaymentLoan);
            transaction.setSource(null);
            transaction.setTargetTag(payment.getDepositNumber());
            transaction.setTarget(null);
            transaction.setSourceTag(payment.getLoan().getNumber());
            transaction.setAmount(payment.getAmount());
            transaction.setReferralNumber(payment.getReferralNumber());

            // Stored in the repository so that TransactionReceipt can find it by the id passed
            // under KeyNameCornId.
            TransactionRepository.getCurrent().add(transaction);

            Intent intent = new Intent(LoanPaymentView.this, TransactionReceipt.class);
            intent.putExtra("KeyNameCornId", transaction.getId());
            // Запускаем активность чеков
            LoanPaymentView.this.startActivity(intent, null);
            // Finishing means Back from the receipt does not return to the completed form.
            LoanPaymentView.this.finish();
        }

        @Override
        public void onConfirmException(final LoanPayment payment, Exception exception) {
            _progressDialog.hide();
            // A general expire-request message produces no dialog at all; only the progress dialog
            // is hidden.
            if (!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                // For otpException, the sync flags are set before the warning is shown. A
                // challenge value takes precedence over a plain OTP. With error params whose first
                // value is otpSessionExpireException the flag becomes true; without params it
                // becomes false.
                if ("otpException".equals(exception.getMessage())) {

                    if (exception instanceof ExchangeTaskFailedException) {
                        if (((ExchangeTaskFailedException) exception).getErrorParam() != null) {
                            // Only the first error parameter is examined; an empty array would
                            // throw here.
                            ErrorParametersDto paramDto = ((ExchangeTaskFailedException) exception).getErrorParam()[0];
                            if (paramDto != null) {

                                if ("otpSessionExpireException".equals(paramDto.getValueParam())) {
                                    if (payment.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                        payment.setSyncOtpChallengeRequired(true);
                                    } else if (payment.getConfirmationArgs().getOtp().length() > 0) {
                                        payment.setSyncOtpRequired(true);
                                    }
                                }
                            }
                        } else {
                            if (payment.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                payment.setSyncOtpChallengeRequired(false);
                            } else if (payment.getConfirmationArgs().getOtp().length() > 0) {
                                payment.setSyncOtpRequired(false);
                            }
                        }
                    }


                    String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "loanpayment");
                    // An OK/Cancel warning: OK retries through syncOTP with the flags just set,
                    // and Cancel leaves the payment as it is.
                    MessageBox messageBox = MessageBox.show(LoanPaymentView.this, msg, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            syncOTP(payment);
                        }
                    });
                } else {
                    // Any other confirm failure gets a plain error box, with no retry.
                    String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "loanpayment");
                    MessageBox.show(LoanPaymentView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                }
            }
        }
    };
    /**
     * Lazy creation with no synchronization, so it relies on being called from a single thread, as
     * activity callbacks are.
     */
    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }
    @Override
    public void refresh(CacheControl cacheControl) {
        // Assumes _Corn is set; usersLoanSelected calls this only after checking it. The second
        // argument is always passed as false here.
        _Corn.update(cacheControl, false);
    }
}
