/*
 * Runs an RTG transfer from a source deposit to an IBAN target in two rounds. transfer() validates
 * the form, then builds a Transaction with the recipient's first name, last name, phone and
 * prefixed IBAN as JSON arguments and executes it. The shared TransactionEventHandler then opens
 * TransferConfirm with the serialized transaction. When that screen returns, onActivityResult
 * rebuilds the Transaction from the JSON and calls confirm(); a successful confirm stores it in
 * TransactionRepository and opens the receipt before this screen finishes. Each call that throws
 * LoginRequiredException is retried after a LoginDialog reports a successful login, while update()
 * and populate() turn IBAN lookup notifications into an information dialog.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.gadget.MessageBox.DialogKind;
import com.telvavex.ui.gadget.MessageBox.DialogType;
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
 * Transfer screen for RTG transfers to an IBAN.
 */
public final class TransferDposRTG extends TransferDeposActivity implements Observer {

    /**
     * Logger
     */
    private static final Logger      logger = LoggerFactory.getLogger(TransferDposRTG.class);

    /**
     * Recipient first name, sent as the NameFrst argument; it is filled from a picked contact or
     * from a lookup that returns exactly one holder.
     */
    private FloatingLabelEditText _txtNameFrst;
    /**
     * Recipient last name, sent as NameLast; it is filled by the same two paths as the first name.
     */
    private FloatingLabelEditText _txtNameLast;
    /**
     * Recipient phone, sent as Telphone; this class only reads it and never fills it.
     */
    private FloatingLabelEditText _txtTelphone;

    /**
     * Method to call on create event of activity.
     *
     * @param savedInstanceState : Saved instance state of activity.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating."); //$NON-NLS-1$
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_dpos_rtg);
        _helpContentId = R.raw.pag_transfer_dpos_rtg;
        setupActionBar();
        logger.debug("Adding observer to IbanInfo."); //$NON-NLS-1$
        // One handler serves every Transaction this screen creates, both in transfer() and when
        // the confirm result is rebuilt, so all progress and error feedback for both rounds passes
        // through it.
        _transactionEventHandler = new TransactionEventHandler() {

            /**
             * Command started event handler.
             */
            @Override
            public void onCommandStarted() {
                // The dialog shown here is hidden again by whichever completed or exception
                // callback follows.
                _progressDialog.show();
            }

            /**
             * Command completed event handler.
             */
            @Override
            public void onCommandCompleted(final net.gartavex.objectmodel.Transaction transaction) {
                // This is posted to the UI thread because it starts an activity and touches the
                // dialog. It uses request code 0, which is neither picker code, so the returned
                // result reaches the confirm branch of onActivityResult.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final Intent transferConfirm = new Intent(TransferDposRTG.this, TransferConfirm.class);
                        // The whole transaction travels as a JSON string under this key;
                        // onActivityResult reads the same key back to rebuild it, so the two key
                        // names must stay equal.
                        transferConfirm.putExtra("KeyNameTransaction", //$NON-NLS-1$
                                transaction.serialize().toString());
                        getDataExchanger().startActivityForResult(TransferDposRTG.this, 0, transferConfirm, "RTG");
                        _progressDialog.hide();
                    }
                });

            }

            /**
             * Command exception handler.
             */
            @Override
            public void onCommandException(final net.gartavex.objectmodel.Transaction transaction,
                                           final java.lang.Exception exception) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        _progressDialog.hide();
                        // The exception text is turned into a user message, with the
                        // transfer-failure string as fallback and "transferrtg" as the context.
                        final String t = ErrorMessageBuilder.build(exception, R.string.message_on_transfer_failure, "transferrtg");
                        MessageBox.show(TransferDposRTG.this, t, DialogType.Default, DialogKind.Error);
                    }
                });
            }

            /**
             * Confirm started event handler.
             */
            @Override
            public void onConfirmStarted() {
                _progressDialog.show();
            }

            /**
             * Confirm completed event handler.
             */
            @Override
            public void onConfirmCompleted(final net.gartavex.objectmodel.Transaction transaction) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The receipt is handed only the transaction id, so the transaction is
                        // added to the repository before the receipt is opened.
                        TransactionRepository.getCurrent().add(transaction);
                        _progressDialog.hide();
                        final Intent receipt = new Intent(TransferDposRTG.this, TransactionReceipt.class);
                        receipt.putExtra("KeyNameCornId", transaction.getId()); //$NON-NLS-1$
                        TransferDposRTG.this.startActivity(receipt, null);
                        // finish() removes this form, so backing out of the receipt does not land
                        // on an already completed transfer.
                        TransferDposRTG.this.finish();
                    }
                });
            }

            /**
             * Confirm exception handler.
             */
            @Override
            public void onConfirmException(final net.gartavex.objectmodel.Transaction transaction,
                                           final java.lang.Exception exception) {
                // Like the other callbacks this one is posted with runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                _progressDialog.hide();
                // A message equal to the general expire-request text produces no dialog at all;
                // the only effect is the hidden progress dialog.
                if (!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                    // otpException marks an OTP failure. The sync flags on the transaction are
                    // adjusted, and the user is offered a retry through syncOTP.
                    if ("otpException".equals(exception.getMessage())) { //$NON-NLS-1$
                        if (exception instanceof ExchangeTaskFailedException) {
                            // Only the first error parameter is read. When its value is
                            // otpSessionExpireException, the flag matching the kind of OTP the
                            // user entered is raised, checking the challenge value first and the
                            // plain OTP second. Example: a challenge value "123456" with an empty
                            // OTP sets SyncOtpChallengeRequired to true.
                            if (((ExchangeTaskFailedException) exception).getErrorParam() != null) {
                                final ErrorParametersDto errorParam = ((ExchangeTaskFailedException) exception)
                                        .getErrorParam()[0];
                                if (errorParam != null) {
                                    if ("otpSessionExpireException".equals(errorParam.getValueParam())) { //$NON-NLS-1$
                                        if (transaction.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                            transaction.setSyncOtpChallengeRequired(true);
                                        } else if (transaction.getConfirmationArgs().getOtp().length() > 0) {
                                            transaction.setSyncOtpRequired(true);
                                        }
                                    }
                                }
                            } else {
                                // Without error parameters, the flag for the entered OTP kind is
                                // cleared instead, using the same challenge-first order.
                                if (transaction.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                    transaction.setSyncOtpChallengeRequired(false);
                                } else if (transaction.getConfirmationArgs().getOtp().length() > 0) {
                                    transaction.setSyncOtpRequired(false);
                                }
                            }
                        }
                        final String msg = ErrorMessageBuilder.build(exception, //$NON-NLS-1$
                                TransferDposRTG.this //$NON-NLS-1$
                                        .getResources().getString(R.string.message_on_transfer_failure), "transferrtg");
                        // Only the positive button gets a handler, so Cancel just closes the
                        // dialog and the transaction stays unconfirmed.
                        final MessageBox messageBox = MessageBox.show(TransferDposRTG.this, msg, DialogType.OkeyCancel,
                                DialogKind.Warning);
                        messageBox.setPositiveClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // syncOTP executes the same transaction object again, carrying the
                                // flags set above, with arguments re-read from the form.
                                TransferDposRTG.this.syncOTP(transaction);
                            }
                        });

                    } else {
                        // This code already runs on the UI thread; the nested post only queues the
                        // error dialog after the current run.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String t = ErrorMessageBuilder.build(exception, R.string.message_on_transfer_failure, "transferrtg");
                                MessageBox.show(TransferDposRTG.this, t, DialogType.Default, DialogKind.Error);
                            }
                        });
                    }
                }
                    }
                });
            }

        };
        init();
    }

    /**
     * Method to initialize the view components.
     */
    @Override
    protected void init() {
        super.init();
        // These three fields are looked up here because the parent init() handles only the shared
        // fields.
        _txtNameFrst = (FloatingLabelEditText) findViewById(R.id.txtNameFrst);
        _txtNameLast = (FloatingLabelEditText) findViewById(R.id.txtNameLast);
        _txtTelphone = (FloatingLabelEditText) findViewById(R.id.txtTelphone);
        initPayId(true);
    }

    @Override
    protected void initTargetContactComponent() {
        // The target picker offers only contacts of type IBAN with CONTACT ownership. The field
        // shows the IBAN prefix separately, so transfer() and syncOTP read getTextWithPrefix to
        // send the full IBAN.
        final Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.IBAN, ContactOwner.CONTACT));
        _txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtTarget, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget.showHint(true);
        _txtTarget.setPrefixText(getResources().getString(R.string.IBAN_prefix));
        // Typed targets are checked against the IBAN pattern taken from the app configuration
        // strings.
        _txtTarget.setTextPattern(getResources().getString(R.string.appConfig_validation_iban_number_format));
        _txtTarget.setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
        _txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtTarget));
    }

    /**
     * Method to call on result of start activity for result.
     *
     * @param requestCode : Request code
     * @param resultCode  : Result code that has returned
     * @param data        : Additional data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled results and results without data are ignored. That includes backing out of
        // TransferConfirm, which leaves the transaction unconfirmed.
        if ((resultCode == RESULT_OK) && (data != null)) {

            // 12345 and 54321 are the contact pickers of the source and the target fields
            if ((requestCode == SOURCE_REQUEST_CODE) || (requestCode == TARGET_REQUEST_CODE)) {
                final Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    if (requestCode == SOURCE_REQUEST_CODE) {
                        _txtSource.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtSource);
                        _txtSource.focus();
                        setTransferCurrency();
                    } else {
                        _txtTarget.setMainContentText(number);
                        _txtTarget.focus();
                        // showName returns the matched contact info. The name fields are
                        // overwritten only when that info maps to a contact in ContactRepository;
                        // otherwise they keep what was typed.
                        ContactInfo contactInfo = ContactEditTextUtil.showName(this, _txtTarget);
                        if (contactInfo != null) {
                            Contact contact = ContactRepository.getCurrent().getContactByID(contactInfo.getContactId());
                            if (contact != null) {
                                _txtNameFrst.setText(contact.getName());
                                _txtNameLast.setText(contact.getLastName());
                            }
                        }
                    }
                }

            } else {
                try {
                    // This rebuilds the transaction sent to TransferConfirm. confirm() then
                    // reports through the onConfirm callbacks of the shared handler.
                    final JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                    Transaction transaction = new Transaction(jsonObject, _transactionEventHandler);
                    transaction.confirm();
                } catch (final LoginRequiredException ex) {
                    // After login, the whole result is replayed with the same request code, result
                    // code and data, so the transaction is rebuilt and confirmed from scratch.
                    new LoginDialog.Builder(TransferDposRTG.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            TransferDposRTG.this.onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Method to call on selecting a item of menu.
     *
     * @param item : Menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // callSuper really means "handled" here. Only the constraints item sets it, opening the
        // limits screen; every other id goes to the parent.
        boolean callSuper = false;
        int id = item.getItemId();

        if (id == R.id.action_constraint) {
            final Intent intent = new Intent(this, TransferDposRTGConstraints.class);
            startActivity(intent);
            callSuper = true;
        }
        if (callSuper) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Method to change view with an observed object.
     *
     * @param o         : Observed object
     * @param eventArgs : Additional data
     */
    @Override
    public void update(final Observable o, final Object eventArgs) {
        // Null arguments are ignored. Any other notification hides the progress dialog: a failure
        // shows a toast, a success tagged with an IbanInfoDto fills the recipient details, and
        // other tags do nothing more.
        if (eventArgs != null) {
            _progressDialog.hide();
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                final String t = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
                Toast.popup(this, t);
            } else {
                if (((ChangeNotifyEventArgs) eventArgs).getTag() instanceof IbanInfoDto) {
                    final IbanInfoDto ibanInfoDto = (IbanInfoDto) ((ChangeNotifyEventArgs) eventArgs).getTag();
                    populate(ibanInfoDto);
                }

            }
        }
    }

    /**
     * Method to call on resume of activity.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        logger.debug("Activity is resuming."); //$NON-NLS-1$
        super.onResume();
    }

    /**
     * Activity on destroy.
     */
    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying."); //$NON-NLS-1$
        super.onDestroy();
        logger.debug("Deleting observer from IbanInfo."); //$NON-NLS-1$

    }

    /**
     * Method to populate the view components with data received from server.
     *
     * @param result : Received ibanInfo data
     */
    private void populate(final IbanInfoDto result) {

        // A lookup result takes one of four shapes. Several holders give a comma-joined name list
        // and leave the name fields alone; one holder also fills the name fields; no holders but a
        // bank name shows only bank and IBAN type; with neither, an error dialog appears.
        StringBuilder nameFmly = new StringBuilder();
        StringBuilder message = new StringBuilder();
        if (result.getUsersInfo() != null && result.getUsersInfo().length != 0) {
            if (result.getUsersInfo().length > 1) {
                for (int i = 0; i < result.getUsersInfo().length; i++) {
                    nameFmly.append(result.getUsersInfo()[i].getFirstName());
                    nameFmly.append(" ");
                    nameFmly.append(result.getUsersInfo()[i].getLastName());
                    nameFmly.append(" , ");
                }
                // The cut is made at the last comma, dropping the trailing " , " but keeping the
                // space before it. Example: holders A B and C D build "A B , C D , ", which
                // becomes "A B , C D ".
                final String nameFmlyWithoutLastComma = nameFmly.toString().substring(0, nameFmly.lastIndexOf(","));
                message.append(getResources().getString(R.string.message_on_transfer_iban));
                message.append(" : \n");
                message.append(nameFmlyWithoutLastComma.toString());
                message.append("\n");
                message.append(getResources().getString(R.string.message_on_transfer_iban_bank_name));
                message.append(" : \n");
                message.append(result.getBankName());
                message.append("\n");
                message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type));
                message.append(" : \n");
                // An IBAN type that is neither loan nor deposit leaves the line after its label
                // empty.
                if (IbanType.getIbanType(result.getIbanType()) == IbanType.IBAN_TYPE_LOAN) {
                    message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_loan));
                } else if (IbanType.getIbanType(result.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT) {
                    message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_deposit));
                }
                MessageBox.show(this, message.toString(), getResources().getString(R.string.dlg_transfer_iban_info));
            } else {
                nameFmly.append(result.getUsersInfo()[0].getFirstName());
                nameFmly.append(" ");
                nameFmly.append(result.getUsersInfo()[0].getLastName());
                final String nameFmlyWithoutLastComma = nameFmly.toString();
                message.append(getResources().getString(R.string.message_on_transfer_iban));
                message.append(" : \n");
                message.append(nameFmlyWithoutLastComma.toString());
                message.append("\n");
                message.append(getResources().getString(R.string.message_on_transfer_iban_bank_name));
                message.append(" : \n");
                message.append(result.getBankName());
                message.append("\n");
                message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type));
                message.append(" : \n");
                if (IbanType.getIbanType(result.getIbanType()) == IbanType.IBAN_TYPE_LOAN) {
                    message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_loan));
                } else if (IbanType.getIbanType(result.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT) {
                    message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_deposit));
                }
                // Only a single holder fills the recipient fields, overwriting anything typed or
                // taken from a picked contact.
                _txtNameFrst.setText(result.getUsersInfo()[0].getFirstName());
                _txtNameLast.setText(result.getUsersInfo()[0].getLastName());
                MessageBox.show(this, message.toString(), getResources().getString(R.string.dlg_transfer_iban_info));
            }
        } else if (result.getBankName() != null && result.getBankName().length() != 0) {
            message.append(getResources().getString(R.string.message_on_transfer_iban_bank_name));
            message.append(" : \n");
            message.append(result.getBankName());
            message.append("\n");
            message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type));
            message.append(" : \n");
            if (IbanType.getIbanType(result.getIbanType()) == IbanType.IBAN_TYPE_LOAN) {
                message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_loan));
            } else if (IbanType.getIbanType(result.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT) {
                message.append(getResources().getString(R.string.message_on_transfer_iban_iban_type_deposit));
            }
            MessageBox.show(this, message.toString(), getString(R.string.dlg_transfer_iban_info));
        } else {
            MessageBox.show(this, getResources().getString(R.string.message_on_transfer_iban_no_info_error), DialogType.Default,
                    DialogKind.Error);
        }
    }

    /**
     * Method to transfer an amount.
     */
    @Override
    protected void transfer() {
        // validate() comes from the parent; when it fails, nothing is sent and no message is
        // raised here.
        if (validate()) {

            // The source is looked up by its plain value. The target keeps the IBAN prefix, and
            // that prefixed text is both the key for finding a known deposit and the IBAN
            // argument.
            final String ss = _txtSource.getValue();
            final String ts = _txtTarget.getTextWithPrefix();
            final Deposit source = DepositRepository.getCurrent().get(ss);
            // A missing source, or one added by the user but not owned, is refused first. The null
            // check must come before canBeSource, which calls a method on source.
            if ((source == null) || source.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
                MessageBox.show(
                        this,
                        getResources().getString(
                                R.string.message_on_transfer_failure_source_dpos_not_owned),
                        DialogType.Default, DialogKind.Error);
            } else if (source.canBeSource() == false) {
                MessageBox.show(
                        this,
                        getResources().getString(
                                R.string.message_on_transfer_failure_can_not_be_source), DialogType.Default,
                        DialogKind.Error);
            } else {
                // An IBAN unknown to the repository gets a new Deposit with Client ownership to
                // serve as the target.
                Deposit target = DepositRepository.getCurrent().get(ts);
                if (target == null) {
                    target = Deposit.New(ts, Ownership.Client);
                }

                final Transaction tr = new Transaction(TransactionType.TransferRTG, _transactionEventHandler);
                tr.setAmount(_txtAmount.getAmount());
                tr.setPayId(_txtPayId.getValue());
                tr.setSource(source);
                tr.setTarget(target);

                // These are the same four arguments syncOTP builds, so the two must stay in step.
                final JSONObject args = new JSONObject();
                try {
                    args.put("NameFrst", _txtNameFrst.getValue());
                    args.put("NameLast", _txtNameLast.getValue());
                    args.put("Telphone", _txtTelphone.getValue());
                    args.put("IBAN", ts);
                } catch (final JSONException ex) {
                }

                try {
                    // execute reports through the handler's onCommand callbacks. A login demand is
                    // retried once after a successful login; a second login demand on that retry
                    // is dropped.
                    tr.execute(args);
                } catch (final LoginRequiredException ex) {
                    new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                tr.execute(args);
                            } catch (LoginRequiredException ex) {

                            }
                        }
                    }).build().show();
                }
            }
        }
    }

    /**
     * Method to perform synchronize OTP ssid mechanism.
     *
     * @param entity : Transaction that needs synchronize ssid
     */
    private void syncOTP(final Entity entity) {
        // Form values are read again, so edits made after the first submission are sent with the
        // retry.
        final String ts = _txtTarget.getTextWithPrefix();
        final JSONObject args = new JSONObject();
        try {
            args.put("NameFrst", _txtNameFrst.getValue());
            args.put("NameLast", _txtNameLast.getValue());
            args.put("Telphone", _txtTelphone.getValue());
            args.put("IBAN", ts);
        } catch (final JSONException ex) {
        }
        // The only caller passes the transaction from onConfirmException, so the cast holds.
        // execute, not confirm, is called, so the flow goes back through onCommandCompleted and
        // TransferConfirm.
        final Transaction transaction = (Transaction) entity;
        try {
            transaction.execute(args);
        } catch (final LoginRequiredException e1) {
            // On a login demand the same call is tried once more after a successful login.
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        transaction.execute(args);
                    } catch (final LoginRequiredException e2) {
                    }
                }
            }).build().show();
        }
    }

}
