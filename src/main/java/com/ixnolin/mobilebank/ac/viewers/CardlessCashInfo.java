/*
 * Shows the details of one cardless cash request and, while it is registered, offers to resend or
 * cancel its message. onCreate reads the request id from the extras and looks the request up in
 * CardlessCashRepository. It then registers this activity as an Observer of that object and fills
 * the label-value rows; onDestroy unregisters it. Resend and cancel each ask for confirmation in a
 * yes/no box, show the progress dialog and call the object's method. Results come back through
 * update(), which hides the progress and shows a success or error box based on the notification
 * type and property name.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.CardlessCash;
import net.gartavex.objectmodel.CardlessCashRepository;
import net.gartavex.objectmodel.CardlessRequestStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardlessCashInfo extends FormActivity implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(CardlessCashInfo.class);

    /**
     * Request being displayed, looked up by a string id; this activity observes it from onCreate
     * until onDestroy.
     */
    private CardlessCash _cardlessCash;
    private ProgressDialog _progressDialog;

    // ------------------------------------------------------------------------------------------------
    // ------------------------------------------ Activity Events ----------------------------------------------
    // ------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardless_request_item);
        setupActionBar();
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                // Unlike the card screens, the id here is read as a String.
                _cardlessCash = CardlessCashRepository.getCurrent().get(params.getString("KeyNameCornId"));
            }
            // The activity title is replaced only by a non-blank request title; otherwise the
            // default title stays.
            if (_cardlessCash.getTitle() != null && !_cardlessCash.getTitle().trim().isEmpty()) {
                setTitle(_cardlessCash.getTitle());
            }
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
            _progressDialog.setCancelable(false);

            // Registering as observer is what routes the resend and cancel results to update().
            _cardlessCash.addObserver(this);
            populate();

        } else {

            finish();
        }

    }

    // ------------------------------------------------------------------------------------------------
    // -------------------------------------- Menu and Action Events -------------------------------------------
    // ------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a REGISTERED request gets the resend/cancel menu; for any other status the menu
        // stays empty. For a request made for the owner, resend is hidden and only cancel remains.
        if (_cardlessCash.getStatus().equals(CardlessRequestStatus.REGISTERED)) {
            getMenuInflater().inflate(R.menu.menu_resend_cancel, menu);
            if (_cardlessCash.isRequestForOwner()) {
                menu.findItem(R.id.action_resend).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_resend) {

            String text = getString(R.string.message_on_cardless_resend);
            // The left-to-right mark keeps the mobile number laid out left to right inside text
            // that may be right to left.
            text = String.format(text, "\u200E" + _cardlessCash.getReceiverMobileNumber());
            MessageBox mb = MessageBox.show(this, text, getString(R.string.action_resend), getResources().getString(
                    R.string.messageBox_positiveButton_text_onYesNo), getResources().getString(
                    R.string.messageBox_negativeButton_text_onYesNo), null, false);
            mb.setPositiveClickHandler(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    logger.debug("Start resending the message");
                    // The progress is shown before the call, and update() hides it when the object
                    // reports back. On LoginRequiredException the progress is hidden and a login
                    // dialog is shown; after login one more attempt is made, and if that also
                    // needs a login the progress is simply hidden with no message.
                    _progressDialog.show();
                    try {
                        _cardlessCash.resendCardlessCashMessage();
                    } catch (LoginRequiredException ex) {
                        _progressDialog.hide();
                        new LoginDialog.Builder(CardlessCashInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                _progressDialog.show();
                                try {
                                    _cardlessCash.resendCardlessCashMessage();
                                } catch (LoginRequiredException loginRequiredException) {
                                    _progressDialog.hide();
                                }
                            }
                        }).build().show();
                    }
                }
            });

        } else if (id == R.id.action_cancel) {

            String text = getString(R.string.message_on_cardless_cancel);
            // A non-null title is wrapped in double quotes, and a null title inserts an empty
            // string. For example, title Rent yields "Rent" in quotes, while an empty title still
            // yields two quote marks.
            text = String.format(text, ((_cardlessCash.getTitle() != null) ? "\"" + _cardlessCash.getTitle() + "\""
                    : ""));
            MessageBox mb = MessageBox.show(this, text, getString(R.string.action_cancel), getResources().getString(
                    R.string.messageBox_positiveButton_text_onYesNo), getResources().getString(
                    R.string.messageBox_negativeButton_text_onYesNo), null, false);
            mb.setPositiveClickHandler(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    logger.debug("Start canceling the request");
                    // Same progress and login-retry handling as resend, but for cancelling the
                    // request.
                    _progressDialog.show();
                    try {
                        _cardlessCash.cancelCardlessCashMessage();
                    } catch (LoginRequiredException ex) {
                        _progressDialog.hide();
                        new LoginDialog.Builder(CardlessCashInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                _progressDialog.show();
                                try {
                                    _cardlessCash.cancelCardlessCashMessage();
                                } catch (LoginRequiredException loginRequiredException) {
                                    _progressDialog.hide();
                                }
                            }
                        }).build().show();
                    }
                }
            });

        } else if (id == android.R.id.home) {

            // Home closes the screen; items not matched here go to FormActivity.
            finish();

        } else {

            return super.onOptionsItemSelected(item);
        }
        // Reached for resend, cancel and home, which are reported as consumed.
        return true;
    }

    // ------------------------------------------------------------------------------------------------
    // ------------------------------------------ Activity Events ----------------------------------------------
    // ------------------------------------------------------------------------------------------------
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
        // _cardlessCash is null when onCreate finished early for lack of extras, so there is
        // nothing to unregister then.
        if (_cardlessCash != null) {
            _cardlessCash.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        logger.debug("update method called.");
        // The progress is hidden on every notification, before any checks, including when the
        // activity is finishing.
        _progressDialog.hide();
        // No dialogs are shown for an activity that is closing, and only ChangeNotifyEventArgs
        // payloads are handled.
        if (!isFinishing() && data instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs response = (ChangeNotifyEventArgs) data;
            if (response instanceof ChangeNotifyAvecSuccess) {
                // The property name "resend" selects the resend message. Any other successful
                // change is treated as a cancel, and that box's close button finishes the
                // activity.
                if ("resend".equals(response.getPropertyName())) {
                    String text = getString(R.string.message_on_cardless_resend_success);
                    // The left-to-right mark is prepended to the number for the same reason as in
                    // the resend confirmation.
                    text = String.format(text, "\u200E" + _cardlessCash.getReceiverMobileNumber());
                    MessageBox.show(this, text, getResources()
                            .getString(R.string.title_on_cardless_resend_success), getResources().getString(
                            R.string.frm_transfer_complete_close_button), null, null);
                } else {
                    String text = getString(R.string.message_on_cardless_cancel_success);
                    text = String.format(text, ((_cardlessCash.getTitle() != null) ? "\"" + _cardlessCash.getTitle()
                            + "\"" : ""));
                    MessageBox mb = MessageBox.show(this, text, getResources().getString(
                            R.string.title_on_cardless_cancel_success), getResources().getString(
                            R.string.frm_transfer_complete_close_button), null, null);
                    mb.setPositiveClickHandler(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();
                        }
                    });
                }
            } else if (response instanceof ChangeNotifyAvecFailure) {
                String t;
                // The failure text is built from the notification, with the operation name chosen
                // by the same property-name test.
                if ("resend".equals(response.getPropertyName())) {
                    t = ErrorMessageBuilder.build(response, "resendcardlessmessage");
                } else {
                    t = ErrorMessageBuilder.build(response, "cancelcardlessmessage");
                }
                MessageBox.show(this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------
    // ------------------------------------------- Private Methods ---------------------------------------------
    // ------------------------------------------------------------------------------------------------
    private void populate() {

        // Each row goes through checkAndSetLableValue, so a row whose value is empty is hidden
        // rather than shown blank.
        checkAndSetLableValue((LableValue) findViewById(R.id.aaReferenceId), _cardlessCash.getReferenceId());
        checkAndSetLableValue((LableValue) findViewById(R.id.aaTraceNumber), _cardlessCash.getTraceNumber());
        checkAndSetLableValue((LableValue) findViewById(R.id.aaMobileNumber), _cardlessCash.getReceiverMobileNumber());
        // A null withdrawal amount is turned into an empty string so that its row is hidden; the
        // other values are passed as returned.
        if (_cardlessCash.getWithdrawalAmount() != null) {
            checkAndSetLableValue((LableValue) findViewById(R.id.aaWithdrawalAmount),
                    Decorator.decorate(_cardlessCash.getWithdrawalAmount()));
        } else {
            checkAndSetLableValue((LableValue) findViewById(R.id.aaWithdrawalAmount), "");
        }
        checkAndSetLableValue((LableValue) findViewById(R.id.aaAmount), Decorator.decorate(_cardlessCash.getAmount()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaFromDeposit), _cardlessCash.getDepositNumber());
        checkAndSetLableValue((LableValue) findViewById(R.id.aaRegisterDate),
                DataHelper.formatDate(_cardlessCash.getRegistrationDate()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaExpirationDate),
                DataHelper.formatDate(_cardlessCash.getExpirationDate()));
        // The status enum's name is translated into display text for this context.
        checkAndSetLableValue((LableValue) findViewById(R.id.aaStatus),
                Translator.TranslateCardlessRequestStatus(this, _cardlessCash.getStatus().name()));
    }

    /**
     * An empty string removes the row from the layout (GONE). Any other value is set and the row
     * made visible, which also restores a row hidden earlier.
     */
    private void checkAndSetLableValue(LableValue lableValue, String value) {
        if (value.equals("")) {
            lableValue.setVisibility(View.GONE);
        } else {
            lableValue.setValue(value);
            lableValue.setVisibility(View.VISIBLE);
        }
    }

}
