/*
 * Collects a source deposit, target deposit, amount, pay id and note, builds a Transaction of type
 * TransferNFT and runs it in two phases, both reported to one TransactionEventHandler. When the
 * command phase completes, the serialized transaction and its commission info go to
 * TransferConfirm through the shared data exchanger. When the confirm phase completes, the
 * transaction is added to TransactionRepository, TransactionReceipt is opened and this screen
 * finishes. Confirm failures tagged as OTP errors set an OTP sync flag on the transaction and let
 * the user run it again through syncOTP. Whenever execute demands a login, a LoginDialog is shown
 * and the same transaction is run once more after a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.TransferDeposActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import java.util.HashSet;
import java.util.Set;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields _txtSource, _txtTarget, _txtAmount, _txtPayId, _progressDialog, _helpContentId and
 * _transactionEventHandler are not declared in this class, so they come from
 * TransferDeposActivity; init and initPayId are called only after the handler is assigned.
 */
public final class TransferDposNFT extends TransferDeposActivity{
    private static final Logger logger = LoggerFactory.getLogger(TransferDposNFT.class);
    /**
     * Its maximum length comes from UiAppConfig. When the config turns notes off the field is
     * hidden, but transfer() still copies its value into every transaction.
     */
    private FloatingLabelEditText txtNote;
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is created.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_dpos_nft);
        _helpContentId = R.raw.pag_transfer_dpos_nft;
        // setContentView above must run first, or findViewById finds no view and the setMaxLength
        // call below fails on null.
        txtNote = (FloatingLabelEditText) findViewById(R.id.txtNote);
        txtNote.setMaxLength(UiAppConfig.getCurrent().getMaxNormalDepositTransferNoteLength());
        this.setupActionBar();
        // transfer() gives this single handler to every Transaction it creates, so these callbacks
        // serve both the command phase and the confirm phase.
        _transactionEventHandler = new TransactionEventHandler() {
            @Override
            public void onCommandStarted(){
                // The command phase sets a loading message on the shared progress dialog; the
                // confirm phase shows the same dialog with whatever message it last held.
                _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
                _progressDialog.show();
            }
            @Override
            public void onCommandCompleted(final Transaction transaction){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The transaction reaches TransferConfirm only as its serialized string
                        // under KeyNameTransaction, with the commission info in a separate extra;
                        // request code 0 and the tag "NFT" are passed to the data exchanger.
                        Intent intent = new Intent(TransferDposNFT.this, TransferConfirm.class);
                        intent.putExtra("KeyNameTransaction", transaction.serialize().toString());
                        intent.putExtra("COMMISSION_OBJECT_KEY", transaction.getCommissionResultInfo());
                        TransferDeposActivity.getDataExchanger().startActivityForResult(TransferDposNFT.this, 0, intent, "NFT");
                        _progressDialog.hide();
                    }
                });
            }

            @Override
            public void onCommandException(final Transaction transaction, final Exception exception){
                runOnUiThread(new Runnable() {
                    public void run() {
                        _progressDialog.hide();
                        String message = ErrorMessageBuilder.build(exception, R.string.message_on_transfer_failure, "transfernft");
                        MessageBox.show(TransferDposNFT.this, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                });
            }

            @Override
            public void onConfirmStarted(){
                _progressDialog.show();
            }
            @Override
            public void onConfirmCompleted(final Transaction transaction){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The receipt screen receives only the transaction id under KeyNameCornId,
                        // so the transaction is added to the repository first; finish() then takes
                        // this form off the back stack.
                        TransactionRepository.getCurrent().add(transaction);
                        _progressDialog.hide();
                        Intent intent = new Intent(TransferDposNFT.this, TransactionReceipt.class);
                        intent.putExtra("KeyNameCornId", transaction.getId());
                        intent.putExtra("COMMISSION_OBJECT_KEY", transaction.getCommissionResultInfo());
                        TransferDposNFT.this.startActivity(intent, null);
                        TransferDposNFT.this.finish();
                    }
                });
            }
            @Override
            public void onConfirmException(final Transaction transaction, final Exception exception){
                _progressDialog.hide();
                // An exception whose message equals ErrorHandler's general expire text only hides
                // the progress dialog; no message is shown.
                if(!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                    // For an OTP failure, the sync flag chosen depends on which value the user
                    // entered, and an OK/Cancel warning whose OK runs syncOTP is shown in every
                    // case.
                    if("otpException".equals(exception.getMessage())){
                        if(exception instanceof ExchangeTaskFailedException) {
                            if (((ExchangeTaskFailedException) exception).getErrorParam() != null){
                                // Only the first error parameter is read.
                                ErrorParametersDto errorParameter = ((ExchangeTaskFailedException) exception).getErrorParam()[0];

                                if (errorParameter != null && "otpSessionExpireException".equals(errorParameter.getValueParam())) {
                                    // Example: with an empty challenge value, OTP "1234" and a
                                    // first parameter of otpSessionExpireException, the challenge
                                    // check fails and setSyncOtpRequired(true) is called. If both
                                    // values are empty, no flag changes.
                                    if (transaction.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                        transaction.setSyncOtpChallengeRequired(true);
                                    } else if (transaction.getConfirmationArgs().getOtp().length() > 0) {
                                        transaction.setSyncOtpRequired(true);
                                    }
                                }
                            } else {
                                // With no error parameters, the flag for the value that was
                                // entered is cleared, checking the challenge value before the OTP,
                                // as in the branch above.
                                if (transaction.getConfirmationArgs().getOtpChallengeValue().length() > 0) {
                                    transaction.setSyncOtpChallengeRequired(false);
                                } else if (transaction.getConfirmationArgs().getOtp().length() > 0) {
                                    transaction.setSyncOtpRequired(false);
                                }
                            }

                        }
                        // This branch passes the already resolved failure text to
                        // ErrorMessageBuilder, while the other error paths pass the resource id.
                        String msg = ErrorMessageBuilder.build(exception, TransferDposNFT.this.getResources().getString(R.string.message_on_transfer_failure), "transfernft");
                        MessageBox messageBox = MessageBox.show(TransferDposNFT.this, msg, MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                        messageBox.setPositiveClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                syncOTP(transaction);
                            }
                        });

                    }else {
                        // Any other confirm failure shows a plain error box on the UI thread, with
                        // no retry offered.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String message = ErrorMessageBuilder.build(exception, R.string.message_on_transfer_failure, "transfernft");
                                MessageBox.show(TransferDposNFT.this, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                            }
                        });
                    }
                }
            }
        };

        init();
        initPayId(UiAppConfig.getCurrent().isNFTPayIDAvailable());
        initNote(UiAppConfig.getCurrent().isNFTNoteAvailable());
    }

    private void initNote(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden note takes no layout space.
        txtNote.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The target picker lists the user's own deposits, tagged DESTINATION, together with contacts'
     * deposits. The positive button opens the selector with TARGET_REQUEST_CODE, the negative
     * button clears the field, and focus changes are handled by ShowNameFocusChangedListener.
     */
    protected void initTargetContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.DESTINATION));
        contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.CONTACT));
        this._txtTarget.setPositiveButtonClickHandler(new SelectContactClickListener(this, this._txtTarget, TARGET_REQUEST_CODE, contactOwners));
        this._txtTarget.setNegativeButtonClickHandler(new ClearClickListener(this._txtTarget));
        this._txtTarget.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, this._txtTarget));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        // The constraint menu action opens TransferDposNFTConstraints and consumes the event;
        // every other item goes to the base class.
        if(action == R.id.action_constraint) {
            this.startActivity(new Intent(this, TransferDposNFTConstraints.class));
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
    public void onResume(){
        logger.debug("Activity is resumed.");
        super.onResume();
    }
    /**
     * Runs only when validate() passes. The source must exist in DepositRepository, must not be
     * AddedByUserNotOwned and must report canBeSource. Each failed check shows its own error and
     * stops the transfer.
     */
    protected void transfer() {
        if(validate()) {
            final String sourceId = this._txtSource.getValue();
            final String targetId = this._txtTarget.getValue();
            final Deposit source = DepositRepository.getCurrent().get(sourceId);
            if(source == null || source.getOwnership().equals(Ownership.AddedByUserNotOwned))
                MessageBox.show(TransferDposNFT.this, getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            else if(!source.canBeSource())
                MessageBox.show(TransferDposNFT.this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_source), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            else {
                // An id missing from the repository becomes a new Client-owned Deposit marked as
                // able to be a destination, so only deposits already in the repository can fail
                // the destination check below.
                Deposit target = DepositRepository.getCurrent().get(targetId);
                if (target == null) {
                    target = Deposit.New(targetId, Ownership.Client);
                    target.setCanBeDestination(true);
                }
                if(!target.canBeDestination())
                    MessageBox.show(TransferDposNFT.this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_destination), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                else {
                    // A new transaction is built on each call, and amount, pay id and note are
                    // read from the fields at that moment.
                    final Transaction transaction = new Transaction(TransactionType.TransferNFT, _transactionEventHandler);
                    transaction.setAmount(this._txtAmount.getAmount());
                    transaction.setSource(source);
                    transaction.setTarget(target);
                    transaction.setPayId(this._txtPayId.getValue());
                    transaction.setNote(txtNote.getValue());
                    try {
                        // The outcome arrives through the handler callbacks. If execute demands a
                        // login, the same transaction object is executed again once the dialog
                        // reports success, and a second login demand in that retry is caught
                        // without further action.
                        transaction.execute(null);
                    } catch (LoginRequiredException exception) {
                        LoginDialog.Builder loginDialog = new LoginDialog.Builder(TransferDposNFT.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                try {
                                    transaction.execute(null);
                                } catch (LoginRequiredException exception) {
                                }
                            }
                        });
                        loginDialog.build().show();
                    }
                }
            }
        }
    }

    /**
     * The entity passed here must be a Transaction, or the cast throws ClassCastException. If
     * login is required, a second execute is attempted after a successful login.
     */
    private void syncOTP(Entity transaction){
        final Transaction txn =  (Transaction)transaction;
        try {
            // Called from the OTP warning's OK button with the transaction whose sync flag
            // onConfirmException has just set, so execute runs again on that same object.
            txn.execute(null);
        } catch (LoginRequiredException exception) {
            LoginDialog.Builder loginDialog = new LoginDialog.Builder(TransferDposNFT.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        txn.execute(null);
                    } catch (LoginRequiredException exception2) {
                        // Unlike the retry in transfer(), a repeated login demand here is logged
                        // as a warning.
                        logger.warn("Login still required after successful login.", exception2);
                    }
                }
            });
            loginDialog.build().show();
        }
    }
}
