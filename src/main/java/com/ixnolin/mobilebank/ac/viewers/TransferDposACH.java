/*
 * Runs the ACH transfer screen, where the user picks a source deposit and a target IBAN and a
 * transaction goes through an execute step and then a confirm step. transfer() validates the form
 * and checks the source deposit, then executes the transaction with the recipient name and IBAN.
 * onCommandCompleted opens TransferConfirm for a result. When that screen returns,
 * onActivityResult rebuilds the transaction from its JSON and calls confirm(), and
 * onConfirmCompleted stores the transaction and opens the receipt. Every transaction built here
 * shares _transactionEventHandler, and any login-required failure shows a login dialog that
 * retries the same call after login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanInfoDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.TransferDeposActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.IbanType;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionEventHandler;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.TransactionType;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer notifications reach update(), where IBAN lookups fill the name field. _txtName holds
 * the recipient name that transfer() and syncOTP() send as the Name argument, and contact picks or
 * a single-owner IBAN lookup may overwrite it.
 */
public final class TransferDposACH extends TransferDeposActivity implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(TransferDposACH.class);
    private FloatingLabelEditText _txtName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        // The layout must be set before init() runs, because init() looks up views by id in it.
        setContentView(R.layout.act_transfer_dpos_ach);
        _helpContentId = R.raw.pag_transfer_dpos_ach_a;

        this.setupActionBar();

        logger.debug("Adding observer to IbanInfo.");

        // The handler is a field, so transactions created in transfer() and rebuilt in
        // onActivityResult() report to these callbacks, and syncOTP() re-runs a transaction that
        // already holds it. The start callbacks show the progress dialog directly. The completion
        // and exception callbacks wrap their UI work in runOnUiThread, so it runs on the main
        // thread whatever thread calls them.
        _transactionEventHandler = new TransactionEventHandler() {
            @Override
            public void onCommandStarted() {
                _progressDialog.show();
            }

            @Override
            public void onCommandCompleted(final Transaction e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TransferDposACH.this, TransferConfirm.class);
                        // The executed transaction travels as JSON under KeyNameTransaction.
                        // onActivityResult reads the same key back in its last branch, which
                        // handles request codes other than the source and target picker codes.
                        intent.putExtra("KeyNameTransaction", e.serialize().toString());
                        TransferDeposActivity.getDataExchanger().startActivityForResult(TransferDposACH.this, 0, intent, "ACH");
                        _progressDialog.hide();
                    }
                });
            }

            @Override
            public void onCommandException(final Transaction e, final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _progressDialog.hide();
                        // The message is built from the exception with the transfer-failure string
                        // and the "transferach" key, and the dialog offers no retry.
                        String t = ErrorMessageBuilder.build(exception, R.string.message_on_transfer_failure, "transferach");
                        MessageBox.show(TransferDposACH.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                });
            }

            @Override
            public void onConfirmStarted() {
                _progressDialog.show();
            }

            @Override
            public void onConfirmCompleted(final Transaction e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The transaction is added to the current repository before the receipt
                        // opens, and the receipt receives only its id under KeyNameCornId.
                        // finish() then closes this form.
                        TransactionRepository.getCurrent().add(e);
                        _progressDialog.hide();
                        Intent intent = new Intent(TransferDposACH.this, TransactionReceipt.class);
                        intent.putExtra("KeyNameCornId", e.getId());
                        startActivity(intent, null);
                        finish();
                    }
                });
            }

            // Like the other callbacks, this one is wrapped in runOnUiThread. A general-expire
            // message is ignored here and shows no dialog.
            @Override
            public void onConfirmException(final Transaction e, final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                _progressDialog.hide();
                if (!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                    // A null message is treated as a generic error and does not reach the OTP
                    // branch.
                    if ("otpException".equals(exception.getMessage())) {
                        // Only an ExchangeTaskFailedException is checked for error parameters, and
                        // only the first parameter decides whether the OTP session expired. Other
                        // exception types skip the flag changes but still get the retry dialog
                        // below.
                        if (exception instanceof ExchangeTaskFailedException) {
                            if (((ExchangeTaskFailedException) exception).getErrorParam() != null) {
                                ErrorParametersDto paramDto = ((ExchangeTaskFailedException) exception).getErrorParam()[0];
                                if (paramDto != null && "otpSessionExpireException".equals(paramDto.getValueParam())) {

                                    // When both values are present, the challenge value wins over
                                    // the plain OTP. For example, challenge "12" with OTP "3456"
                                    // sets only SyncOtpChallengeRequired. An empty challenge with
                                    // OTP "3456" sets SyncOtpRequired, and two empty values change
                                    // no flag.
                                    if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0)
                                        e.setSyncOtpChallengeRequired(true);
                                    else if (e.getConfirmationArgs().getOtp().length() > 0)
                                        e.setSyncOtpRequired(true);
                                }
                            } else {
                                // With no error parameters, the flag for the supplied OTP kind is
                                // set to false, using the same challenge-first order as above.
                                if (e.getConfirmationArgs().getOtpChallengeValue().length() > 0)
                                    e.setSyncOtpChallengeRequired(false);
                                else if (e.getConfirmationArgs().getOtp().length() > 0)
                                    e.setSyncOtpRequired(false);
                            }
                        }
                        // An otpException ends in an OK/Cancel warning whatever flags were
                        // changed. OK hands the same transaction to syncOTP(), so it is executed
                        // again carrying the flags set above, and Cancel does nothing further.
                        String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_transfer_failure), "transferach");
                        MessageBox messageBox = MessageBox.show(TransferDposACH.this, msg, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                        messageBox.setPositiveClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                syncOTP(e);
                            }
                        });
                    } else {
                        // Any other exception gets a plain error dialog with no retry, as in
                        // onCommandException.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _progressDialog.hide();
                                String t = ErrorMessageBuilder.build(exception, R.string.message_on_transfer_failure, "transferach");
                                MessageBox.show(TransferDposACH.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                            }
                        });
                    }
                }
                    }
                });
            }
        };

        // init() runs after the handler is assigned, so the handler field is already set once the
        // base setup finishes.
        init();
    }

    @Override
    protected void init() {
        super.init();
        _txtName = (FloatingLabelEditText) findViewById(R.id.txtName);
        initPayId(true);
    }

    @Override
    protected void initTargetContactComponent() {
        // The contact picker is limited to IBAN entries owned by contacts, and its pick comes back
        // to onActivityResult under TARGET_REQUEST_CODE.
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.IBAN, ContactOwner.CONTACT));
        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(
                this, _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget.showHint(true);
        // The field shows the IBAN prefix and checks text against the configured IBAN format.
        // transfer() and syncOTP() read the value with getTextWithPrefix(), so the prefix is part
        // of the IBAN that is sent.
        _txtTarget.setPrefixText(getResources().getString(R.string.IBAN_prefix));
        _txtTarget.setTextPattern(getResources().getString(R.string.appConfig_validation_iban_number_format));
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
        _txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtTarget));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Canceled results, and results without data, are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        } else if (requestCode == SOURCE_REQUEST_CODE || requestCode == TARGET_REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                if (requestCode == SOURCE_REQUEST_CODE) {
                    _txtSource.setMainContentText(number);
                    ContactEditTextUtil.showName(this, _txtSource);
                    _txtSource.focus();
                    // Choosing a new source deposit recalculates the transfer currency after the
                    // number and name are shown.
                    setTransferCurrency();
                } else {
                    _txtTarget.setMainContentText(number);
                    _txtTarget.focus();
                    ContactInfo contactInfo = ContactEditTextUtil.showName(this, _txtTarget);
                    // The name field is filled, as first name, space, last name, only when the
                    // picked number matches a stored contact. Otherwise it keeps its earlier text.
                    if (contactInfo != null) {
                        Contact contact = ContactRepository.getCurrent().getContactByID(contactInfo.getContactId());
                        if (contact != null) {
                            _txtName.setText(contact.getName() + " " + contact.getLastName());
                        }
                    }
                }
            }
        } else {
            try {
                // The transaction is rebuilt with this screen's handler, so confirm() reports
                // through onConfirmStarted, onConfirmCompleted or onConfirmException.
                JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                Transaction transaction = new Transaction(jsonObject, _transactionEventHandler);
                transaction.confirm();
            } catch (LoginRequiredException loginException) {
                // After a successful login, the whole result is replayed by calling
                // onActivityResult again with the original request code, result code and data.
                new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        onActivityResult(requestCode, resultCode, data);
                    }
                }).build().show();
            } catch (JSONException jsonException) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The constraints menu item opens the ACH limits screen, and other items go to the base
        // class.
        if (item.getItemId() == R.id.action_constraint) {
            this.startActivity(new Intent(this, TransferDposACHConstraints.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // A null argument is ignored. Any other argument is cast to ChangeNotifyEventArgs, so
        // observers of this class must send that type. Failures show a toast with the "common"
        // error text, and success notifications are acted on only when the tag is an IbanInfoDto.
        if (eventArgs == null)
            return;
        _progressDialog.hide();
        if (eventArgs instanceof ChangeNotifyAvecFailure) {
            String t = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
            Toast.popup(this, t);
        } else {
            if (((ChangeNotifyEventArgs) eventArgs).getTag() instanceof IbanInfoDto) {
                IbanInfoDto ibanInfoDto = (IbanInfoDto) ((ChangeNotifyEventArgs) eventArgs).getTag();
                populate(ibanInfoDto);
            }
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        logger.debug("Deleting observer from IbanInfo.");
    }

    @Override
    protected void transfer() {
        // Nothing happens unless validate() passes. The source must be a known deposit that is not
        // marked AddedByUserNotOwned and must allow use as a source, and each failed check shows
        // its own error dialog.
        if (validate()) {
            String sourceNumber = _txtSource.getValue();
            String targetIban = _txtTarget.getTextWithPrefix();
            Deposit source = DepositRepository.getCurrent().get(sourceNumber);
            if (source == null || source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
                MessageBox.show(TransferDposACH.this, getResources()
                                .getString(R.string.message_on_transfer_failure_source_dpos_not_owned),
                        MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            } else if (!source.canBeSource()) {
                MessageBox.show(TransferDposACH.this, getResources()
                                .getString(R.string.message_on_transfer_failure_can_not_be_source),
                        MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            } else {
                // The target is looked up by the full IBAN, prefix included. When the IBAN is not
                // a known deposit, a new Deposit with Client ownership is created just for this
                // transaction.
                Deposit target = DepositRepository.getCurrent().get(targetIban);
                if (target == null)
                    target = Deposit.New(targetIban, Ownership.Client);

                final Transaction tr = new Transaction(TransactionType.TransferACH, _transactionEventHandler);
                tr.setAmount(_txtAmount.getAmount());
                tr.setPayId(_txtPayId.getValue());
                tr.setSource(source);
                tr.setTarget(target);
                // The recipient name and IBAN are not stored on the transaction. They go
                // separately as execute() arguments, and syncOTP() rebuilds them the same way.
                final JSONObject args = new JSONObject();
                try {
                    args.put("Name", _txtName.getValue());
                    args.put("IBAN", targetIban);
                } catch (JSONException jsonException) {

                }
                try {
                    // Results come back through _transactionEventHandler. On login-required,
                    // execute() is retried once with the same transaction and arguments after a
                    // successful login.
                    tr.execute(args);
                } catch (LoginRequiredException loginException) {
                    new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                tr.execute(args);
                            } catch (LoginRequiredException ignored) {

                            }
                        }
                    }).build().show();
                }
            }
        }
    }

    /**
     * Re-executes a transaction that onConfirmException may have marked for OTP sync. The Name and
     * IBAN arguments come from the current form fields, not from the transaction, so edits made
     * since the first attempt are sent. The entity must be a Transaction, or the cast fails.
     */
    private void syncOTP(Entity e) {
        final JSONObject args = new JSONObject();
        String targetIban = _txtTarget.getTextWithPrefix();
        try {
            args.put("Name", _txtName.getValue());
            args.put("IBAN", targetIban);
        } catch (JSONException jsonException) {

        }
        final Transaction transaction = (Transaction) e;
        try {
            transaction.execute(args);
        } catch (LoginRequiredException exception) {
            // This retry runs once after a successful login. If it also needs a login, nothing
            // happens.
            new LoginDialog.Builder(TransferDposACH.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        transaction.execute(args);
                    } catch (LoginRequiredException ignored) {

                    }
                }
            }).build().show();
        }
    }

    /**
     * Turns an IBAN lookup result into an info dialog. With no user info, it shows the bank name
     * and IBAN type when a bank name exists and an error otherwise, and it leaves the name field
     * untouched. One owner is shown and also written into _txtName. Several owners are listed, but
     * the name field is not filled.
     */
    private void populate(IbanInfoDto ibanInfoDto) {
        Log.d("TAG", "populate is called!");
        StringBuilder depositOwners = new StringBuilder();
        StringBuilder dialogMsg = new StringBuilder();
        if (ibanInfoDto.getUsersInfo() == null || ibanInfoDto.getUsersInfo().length == 0) {
            if (ibanInfoDto.getBankName() != null && ibanInfoDto.getBankName().length() != 0) {
                dialogMsg = new StringBuilder();
                dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_bank_name));
                dialogMsg.append(" : \n");
                dialogMsg.append(ibanInfoDto.getBankName());
                dialogMsg.append("\n");
                dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type));
                dialogMsg.append(" : \n");
                // Only the loan and deposit types get a label. Any other type leaves the line
                // after the IBAN-type heading empty.
                if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_LOAN) {
                    dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_loan));
                } else if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT) {
                    dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_deposit));
                }
                MessageBox.show(this, dialogMsg.toString(), getString(R.string.dlg_transfer_iban_info));
            } else {
                MessageBox.show(this, getResources().getString(R.string.message_on_transfer_iban_no_info_error),
                        MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
            return;
        }
        if (ibanInfoDto.getUsersInfo().length > 1) {
            for (int i = 0; i < ibanInfoDto.getUsersInfo().length; i++) {
                depositOwners.append(ibanInfoDto.getUsersInfo()[i].getFirstName());
                depositOwners.append(" ");
                depositOwners.append(ibanInfoDto.getUsersInfo()[i].getLastName());
                depositOwners.append(" , ");
            }
            // Each owner appends "first last , ", and cutting at the last comma drops the final
            // separator. For example, owners A B and C D build "A B , C D , ", which is trimmed to
            // "A B , C D " with a trailing space.
            String depositOwnersList = depositOwners.toString().substring(0, depositOwners.lastIndexOf(","));


            dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban));
            dialogMsg.append(" : \n");
            dialogMsg.append(depositOwnersList.toString());
            dialogMsg.append("\n");
            dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_bank_name));
            dialogMsg.append(" : \n");
            dialogMsg.append(ibanInfoDto.getBankName());
            dialogMsg.append("\n");
            dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type));
            dialogMsg.append(" : \n");
            if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_LOAN) {
                dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_loan));
            } else if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT) {
                dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_deposit));
            }
            MessageBox.show(this, dialogMsg.toString(), getResources().getString(R.string.dlg_transfer_iban_info));
        } else {
            depositOwners.append(ibanInfoDto.getUsersInfo()[0].getFirstName());
            depositOwners.append(" ");
            depositOwners.append(ibanInfoDto.getUsersInfo()[0].getLastName());
            String depositOwnersList = depositOwners.toString();

            dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban));
            dialogMsg.append(" : \n");
            dialogMsg.append(depositOwnersList.toString());
            dialogMsg.append("\n");
            dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_bank_name));
            dialogMsg.append(" : \n");
            dialogMsg.append(ibanInfoDto.getBankName());
            dialogMsg.append("\n");
            dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type));
            dialogMsg.append(" : \n");
            if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_LOAN) {
                dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_loan));
            } else if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT) {
                dialogMsg.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_deposit));
            }

            // Only the single-owner case fills the name field, so a later transfer() sends this
            // owner name as the Name argument.
            _txtName.setText(depositOwnersList);
            MessageBox.show(this, dialogMsg.toString(), getResources().getString(R.string.dlg_transfer_iban_info));
        }
    }
}
