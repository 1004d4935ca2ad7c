/*
 * Changes a card's PIN on the server. onCreate reads a card id from the intent extras and looks
 * the card up in CardRepository. It then wires the change button, two masked numeric fields, a
 * PIN-length validator message and a show/hide checkbox; with no extras it finishes at once.
 * change() validates, shows a non-cancelable progress dialog and calls changePin, which starts an
 * asynchronous exchange task. The task's subscriber reports back to onChangedSuccess or
 * onChangedFailure, and both hide the dialog. When a login is required, changePin hides the
 * dialog, shows a login dialog and calls itself again after a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.telvavex.android.widget.CheckBox;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.ValueLengthValidator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;

import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CardPin extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(CardPin.class);

    /**
     * Card whose PIN is changed; it is only assigned when the extras carry the id key.
     */
    private Card _card;
    /**
     * Its text is both the value sent as the new PIN and the value compared with the current PIN
     * in validate.
     */
    private FloatingLabelEditText _txtPassword;
    /**
     * Second PIN field, checked through the layout's length validator; the code in this class only
     * sets its input type and masking.
     */
    private FloatingLabelEditText _txtPazzword;
    /**
     * Shared progress dialog: shown before each request and again on a login retry, hidden by both
     * subscriber callbacks, by the login-required path and by any exception caught in change().
     */
    private ProgressDialog _progressDialog;
    /**
     * Receives the outcome of the PIN-change exchange task; isStillWillingToExchange returns true
     * unconditionally.
     */
    ExchangeSubscriber exchangeSubscriber = new ExchangeSubscriber() {

        @Override
        public boolean isStillWillingToExchange() {
            return true;
        }

        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess exTaskEventArgs) {

            // The card's local PIN is updated only after the success dialog is shown, from the
            // same field that was sent, so a later validate compares against the new PIN.
            onChangedSuccess();
            _card.setPIN(_txtPassword.getText());
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure exchangeTaskEventArgs) {

            // The task's error is passed on so the failure message can be built from it.
            onChangedFailure(exchangeTaskEventArgs.getError());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_card_pin);
        setupActionBar();

        // Without extras there is no card to work on, so the else branch finishes the activity.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                // The card id is read as an int under this key.
                _card = CardRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }

            findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    change();
                }
            });

            // Non-cancelable, so the user cannot dismiss it while a request is in flight; only the
            // code paths listed on the field hide it.
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
            _progressDialog.setCancelable(false);

            _txtPassword = (FloatingLabelEditText) findViewById(R.id.txtPassword);
            _txtPazzword = (FloatingLabelEditText) findViewById(R.id.txtPazzword);
            // Both fields take digits only and start masked; the checkbox below toggles the
            // masking.
            _txtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            _txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            _txtPazzword.setInputType(InputType.TYPE_CLASS_NUMBER);
            _txtPazzword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // Fill the configured PIN length limits into the validator's error message
            ValueLengthValidator vlvPazzword = (ValueLengthValidator) findViewById(R.id.vlvPazzword);
            // Both placeholders are replaced everywhere they occur. For example, with limits of 4
            // and 12, a message "between |0 and |1 digits" becomes "between 4 and 12 digits".
            String errorMessage = vlvPazzword.getErrorMessage();
            int minLength = getResources().getInteger(R.integer.appConfig_bz_card_pin_min_length);
            int maxLength = getResources().getInteger(R.integer.appConfig_bz_card_pin_max_length);
            errorMessage = errorMessage.replace("|0", String.valueOf(minLength));
            errorMessage = errorMessage.replace("|1", String.valueOf(maxLength));
            vlvPazzword.setErrorMessage(errorMessage);

            ((CheckBox) findViewById(R.id.cbxShowHide))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Checked shows plain single-line text, unchecked masks it again; both
                            // fields always switch together.
                            _txtPassword
                                    .setTransformationMethod(isChecked ? SingleLineTransformationMethod
                                            .getInstance() : PasswordTransformationMethod.getInstance());
                            _txtPazzword
                                    .setTransformationMethod(isChecked ? SingleLineTransformationMethod
                                            .getInstance() : PasswordTransformationMethod.getInstance());
                            _txtPassword.applyReshape();
                            _txtPazzword.applyReshape();
                        }
                    });
        } else {

            finish();
        }

    }

    /**
     * This and the following lifecycle overrides only log and then delegate to the superclass.
     */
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
    }

    private void onChangedSuccess() {

        // The positive button of the success box closes the activity. The failure box below has no
        // handler, so the form stays open for another try.
        _progressDialog.hide();
        String text = getResources().getString(R.string.message_on_settings_change_success);
        MessageBox.show(this, text).setPositiveClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    private void onChangedFailure(Exception exception) {
        _progressDialog.hide();
        // Combines the exception with the generic settings-failure text, using "card" as the
        // context key.
        String message = ErrorMessageBuilder.build(exception,
                getResources().getString(R.string.message_on_settings_change_failure), "card");
        MessageBox.show(this, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
    }

    private void changePin(final String newValue) {
        try {
            // The request is built from the card and the new value; runExchangeTaskAsync is
            // asynchronous, so the outcome arrives later through exchangeSubscriber.
            ExchangeTask et = new ExchangeTask(exchangeSubscriber,
                    RequestFactory.getChangeCardPinRequest(_card, newValue));
            Session.getCurrent().runExchangeTaskAsync(et);
        } catch (LoginRequiredException ex) {
            _progressDialog.hide();
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {

                @Override
                public void onSuccessfulLogin() {

                    _progressDialog.show();
                    changePin(newValue);
                }
            }).build().show();

        }
    }

    @Override
    public boolean validate() {
        // Valid only when the inherited checks pass and the new PIN differs from the card's
        // current PIN. An equal PIN shows a message box and returns false.
        boolean isValid = false;
        if (super.validate()) {
            if (_card.getPIN().equals(_txtPassword.getText())) {
                MessageBox.show(this, getResources().getString(R.string.errorMessage_newpin_is_equal_oldpin_card));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    public void change() {
        try {

            // Any exception from validate or from starting the request is caught here: the dialog
            // is hidden and the exception's string is shown as a toast.
            if (this.validate()) {
                _progressDialog.show();
                changePin(_txtPassword.getText());
            }

        } catch (final Exception exc) {
            _progressDialog.hide();
            Toast.popup(getBaseContext(), exc.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home simply closes the activity; other items go to FormActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
