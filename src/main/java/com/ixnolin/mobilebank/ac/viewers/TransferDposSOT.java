/*
 * Screen for a deposit-to-deposit transfer of type TransferSOT that also carries a term size,
 * count, start date and term type. The init and target-setup overrides wire the form views and
 * pick which contacts can be targets. transfer checks the entered source, target and start date,
 * then executes a Transaction whose progress is reported back through the TransactionEventHandler
 * built in onCreate. That handler moves through two rounds: a command round that opens
 * TransferConfirm, then a confirm round that either opens the receipt or, on an OTP error, lets
 * the user re-run the same transaction through syncOTP.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.kishware.date.DateTime;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.gadget.Spinner;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.TransferDeposActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.utils.CalendarUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.gartavex.TitleValue;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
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

public final class TransferDposSOT extends TransferDeposActivity {
    /**
     * Logs only lifecycle messages at debug level.
     */
    private static final Logger logger = LoggerFactory.getLogger(TransferDposSOT.class);

    /**
     * Each form control below is looked up by id in init, so none may be used before init has run.
     */
    private Spinner _cobTermType;
    private FloatingLabelEditText _txtTermSize;
    private FloatingLabelEditText _txtCount;
    private DateEditText _txtStartsAt;
    /**
     * Holds the term type spinner. Its measured width decides how much padding the term size field
     * gets.
     */
    private LinearLayout _spinnerTermSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_dpos_sot);

        _helpContentId = R.raw.pag_transfer_dpos_sot_a;
        setupActionBar();

        // Each callback that touches views posts its work to the UI thread, so it does not assume
        // which thread the transaction calls it from.
        _transactionEventHandler = new TransactionEventHandler() {
            @Override
            public void onCommandStarted() {
                _progressDialog.show();
            }

            @Override
            public void onCommandCompleted(final Transaction p) {
                // Passes the command result to the confirm screen: the serialized transaction as a
                // string under KeyNameTransaction and its commission info. The screen is started
                // through the data exchanger with request code 0 and the tag SOT.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TransferDposSOT.this, TransferConfirm.class);
                        intent.putExtra("KeyNameTransaction", p.serialize().toString());
                        intent.putExtra("COMMISSION_OBJECT_KEY", p.getCommissionResultInfo());
                        getDataExchanger().startActivityForResult(TransferDposSOT.this, 0, intent, "SOT");
                        _progressDialog.hide();
                    }
                });
            }

            @Override
            public void onCommandException(Transaction transaction, final Exception p) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _progressDialog.hide();

                        String t = ErrorMessageBuilder.build(p, R.string.message_on_transfer_failure, "transfersot");
                        MessageBox.show(TransferDposSOT.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                });
            }

            @Override
            public void onConfirmStarted() {
                _progressDialog.show();
            }

            @Override
            public void onConfirmCompleted(final Transaction p) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The confirmed transaction is stored in the current repository before the
                        // receipt opens, so the receipt can find it again by the id put in the
                        // intent.
                        TransactionRepository.getCurrent().add(p);
                        _progressDialog.hide();

                        Intent intent = new Intent(TransferDposSOT.this, TransactionReceipt.class);
                        intent.putExtra("KeyNameCornId", p.getId());
                        intent.putExtra("COMMISSION_OBJECT_KEY", p.getCommissionResultInfo());
                        startActivity(intent, null);
                        // Finishing here closes the form, so going back from the receipt does not
                        // return to an already confirmed transfer.
                        finish();
                    }
                });
            }

            @Override
            public void onConfirmException(final Transaction e, final Exception p) {
                // Like the other handlers this runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                _progressDialog.hide();

                // If the message equals the general expire request, only the progress dialog is
                // hidden and no message box appears.
                if (!ErrorHandler.getGeneralExpireRequest().equals(p.getMessage())) {
                    if ("otpException".equals(p.getMessage())) {

                        // The error parameters tell whether the OTP session expired and a resync is needed
                        if (p instanceof ExchangeTaskFailedException) {
                            if (((ExchangeTaskFailedException) p).getErrorParam() != null) {
                                ErrorParametersDto[] errorparam = ((ExchangeTaskFailedException) p).getErrorParam();
                                // Only the first error parameter is checked. The challenge value
                                // takes precedence: if it is non-empty, the challenge resync flag
                                // is set even when an OTP was also entered.
                                ErrorParametersDto errParamDto = errorparam[0];
                                if (errParamDto != null && "otpSessionExpireException".equals(errParamDto.getValueParam())) {
                                    if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0)
                                        e.setSyncOtpChallengeRequired(true);
                                    else if (e.getConfirmationArgs().getOtp().length() > 0)
                                        e.setSyncOtpRequired(true);
                                }
                            } else {
                                // If the failure carries no error parameters, the matching resync
                                // flag is cleared, chosen by the same challenge-before-OTP order.
                                if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0)
                                    e.setSyncOtpChallengeRequired(false);
                                else if (e.getConfirmationArgs().getOtp().length() > 0)
                                    e.setSyncOtpRequired(false);
                            }
                        }

                        String msg = ErrorMessageBuilder.build(p, getResources().getString(R.string.message_on_transfer_failure), "transfersot");
                        // The warning offers OK and Cancel. Only OK calls syncOTP with this same
                        // transaction, so the resync flags set above go with it.
                        MessageBox messageBox = MessageBox.show(TransferDposSOT.this, msg, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                        messageBox.setPositiveClickHandler(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        syncOTP(e);
                                    }
                                });

                    } else
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String t = ErrorMessageBuilder.build(p, R.string.message_on_transfer_failure, "transfersot");
                                MessageBox.show(TransferDposSOT.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                            }
                        });
                }
                    }
                });
            }
        };

        init();
        // Whether the pay id field is usable depends on the current app configuration, and the
        // call runs after init has found the views.
        initPayId(UiAppConfig.getCurrent().isSOTPayIDAvailable());
    }


    @Override
    public void onResume() {
        logger.debug("Activity is resuming.");

        super.onResume();
    }

    @Override
    protected void init() {
        super.init();

        _cobTermType = (Spinner) findViewById(R.id.cobTermType);
        // The index is zero-based, so the third entry is preselected.
        _cobTermType.setSelection(2);

        _txtTermSize = (FloatingLabelEditText) findViewById(R.id.txtTermSize);
        _spinnerTermSize = (LinearLayout) findViewById(R.id.spinnerTermSize);
        _txtCount = (FloatingLabelEditText) findViewById(R.id.txtCount);

        ViewTreeObserver vto = _spinnerTermSize.getViewTreeObserver();
        final Locale locale = getResources().getConfiguration().locale;
        // Runs on every global layout pass, not just once, so the padding follows any change in
        // the spinner's width. For example, a width of 120 pixels gives a padding of 135.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keep room inside the term size field for the term type spinner, on the side it sits for this locale
                if (locale.equals(new Locale("fa"))) {
                    // Which side gets the padding depends on both the locale and the platform
                    // level, so the result flips when the SDK level is 16 or lower.
                    if (Build.VERSION.SDK_INT > 16) {
                        _txtTermSize.setPadding(_spinnerTermSize.getWidth() + 15, 0, 0, 0);
                    } else {
                        _txtTermSize.setPadding(0, 0, _spinnerTermSize.getWidth() + 15, 0);
                    }
                } else {
                    if (Build.VERSION.SDK_INT > 16) {
                        _txtTermSize.setPadding(0, 0, _spinnerTermSize.getWidth() + 15, 0);
                    } else {
                        _txtTermSize.setPadding(_spinnerTermSize.getWidth() + 15, 0, 0, 0);
                    }
                }
            }
        });


        _txtStartsAt = (DateEditText) findViewById(R.id.btnStartsAt);
        // Adding one day to DAY_OF_YEAR rolls over month and year ends, so on the last day of a
        // year the earliest start date becomes the first day of the next year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(java.util.Calendar.DAY_OF_YEAR, 1);
        _txtStartsAt.setStartDate(calendar.getTime());
    }

    @Override
    protected void initTargetContactComponent() {
        // Two kinds of target are offered: the user's own deposits that are marked as
        // destinations, and deposits saved as contacts.
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.DESTINATION));
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.CONTACT));
        // The positive button opens contact selection with TARGET_REQUEST_CODE, and the negative
        // button clears the field.
        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
        _txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtTarget));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The constraint menu item opens TransferDposSOTConstraints. Every other item goes to the
        // inherited handling.
        if (item.getItemId() == R.id.action_constraint) {
            Intent intent = new Intent(this, TransferDposSOTConstraints.class);
            startActivity(intent);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void transfer() {
        // Each failed check below shows its own error and returns before any transaction is built.
        if (!validate())
            return;

        final String ss = _txtSource.getValue();
        String ts = _txtTarget.getValue();

        // The source must be a deposit already in the repository. An unknown number, or one marked
        // AddedByUserNotOwned, is rejected with the same not-owned message.
        Deposit source = DepositRepository.getCurrent().get(ss);

        if (source == null || source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
            MessageBox.show(this, getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            return;
        }

        if (!source.canBeSource()) {
            MessageBox.show(this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_source), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            return;
        }

        // The start date is optional. When it is set, its tag is compared with today, and a result
        // of zero or less stops the transfer.
        if (_txtStartsAt.getValue() != null && CalendarUtil.compareToToday(getResources().getConfiguration().locale, (DateTime) _txtStartsAt.getTag()) <= 0) {
            MessageBox.show(this, getResources().getString(R.string.DateRangeFilter_StartDateAfterNowDate_InvalidDate), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            return;
        }

        Deposit target = DepositRepository.getCurrent().get(ts);
        // A target number not found in the repository becomes a new Client-owned deposit marked as
        // a valid destination. So the check below can only reject deposits already in the
        // repository.
        if (target == null) {
            target = Deposit.New(ts, Ownership.Client);
            target.setCanBeDestination(true);
        }

        if (!target.canBeDestination()) {
            MessageBox.show(this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_destination), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            return;
        }

        // Binding the handler here is what routes this transaction's command and confirm results
        // to the callbacks built in onCreate.
        final Transaction tr = new Transaction(TransactionType.TransferSOT, _transactionEventHandler);
        tr.setAmount(_txtAmount.getAmount());
        tr.setSource(source);
        tr.setTarget(target);
        tr.setPayId(_txtPayId.getValue());

        // These extra arguments are built the same way as in syncOTP, so a change to either place
        // has to be made in both.
        final JSONObject args = new JSONObject();

        try {
            args.put("TermSize", _txtTermSize.getValue());
            args.put("Count", _txtCount.getValue());
            args.put("StartsAt", _txtStartsAt.getDateString());
            // Only the upper-cased first character of the selected value is sent. For example, a
            // value of abc gives A.
            args.put("TermType", ((TitleValue) _cobTermType.getSelectedItem()).getValue().substring(0, 1).toUpperCase());
        } catch (JSONException ignored) {
        }

        try {
            tr.execute(args);
        } catch (LoginRequiredException ignored) {
            new LoginDialog.Builder(TransferDposSOT.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        tr.execute(args);
                    } catch (LoginRequiredException ignored1) {
                    }
                }
            }).build().show();


        }
    }

    /**
     * Rebuilds the term arguments from the current field values and executes the given transaction
     * again. The caller must pass the Transaction received in onConfirmException, because the cast
     * below fails for any other entity.
     */
    public void syncOTP(Entity e) {

        final JSONObject args = new JSONObject();
        try {
            args.put("TermSize", _txtTermSize.getValue());
            args.put("Count", _txtCount.getValue());
            args.put("StartsAt", _txtStartsAt.getDateString());
            args.put("TermType", ((TitleValue) _cobTermType.getSelectedItem()).getValue().substring(0, 1).toUpperCase());
        } catch (JSONException ignored) {
        }

        // The transaction carries the resync flags set before the warning dialog, so executing it
        // again sends that sync request.
        final Transaction transaction = (Transaction) e;

        try {
            transaction.execute(args);
        } catch (LoginRequiredException ignored) {

            // On a login demand a login dialog is shown and the transaction is executed once
            // more after a successful login; a second demand is ignored.
            new LoginDialog.Builder(TransferDposSOT.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        transaction.execute(args);
                    } catch (LoginRequiredException ignored1) {
                    }
                }
            }).build().show();

        }


    }

}
