/*
 * Shows a payment, read as JSON from the launching intent's "KeyNameData" extra, for the user to
 * accept or reject: its profile, element rows, amount, contact details and source card or deposit
 * number. For deposit payments it shows only the PIN, ticket and OTP inputs that the payment's
 * confirmation args ask for. When both OTP kinds are required, a spinner switches between the
 * counter OTP and challenge OTP inputs. changeOtpCounterVisibility and
 * changeOtpChallengeVisibility keep each input, its validator and the payment's matching required
 * flag in step. Accept copies the input into the payment and returns it serialized through
 * PaymentCommandView's data exchanger with RESULT_OK; reject returns RESULT_CANCELED the same way.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.Payment;
import net.gartavex.objectmodel.PaymentElement;
import net.gartavex.objectmodel.PaymentProfile;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PaymentConfirmView extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(PaymentConfirmView.class);

    /**
     * Looked up in onCreate before setConfirmOnDeposit runs, which needs them all assigned; every
     * input is paired with the validator of the same role.
     */
    FloatingLabelEditText otpCounterEditText, otpChallengeEditText, otpSyncEditText, secondPasswordEditText, ticketEditText;
    EmptyValueValidator otpCounterValidator, otpChallengeValidator, otpSyncValidator, secondPasswordValidator, ticketValidator;
    LableValue otpChallengeFirstParam, otpChallengeSecondParam;
    FloatingLabelSpinner otpListSpinner;
    /**
     * Parsed once in onCreate, then changed by the visibility helpers and the accept listener
     * before it is serialized back to the caller.
     */
    private Payment _payment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_confirm);
        setupActionBar();

        try {
            // If the JSON does not parse, the activity closes at once, so no later step runs with
            // a null payment.
            _payment = new Payment(new JSONObject(getIntent().getExtras().get("KeyNameData").toString()), null);
        } catch (final JSONException e) {
            finish();
            return;
        }

        ViewHelper.RightToLeft.apply((LinearLayout) findViewById(R.id.buttonLayout));

        final LinearLayout formView = (LinearLayout) findViewById(R.id.myFormView);
        final LableValue aaPaymentProfile = (LableValue) findViewById(R.id.aaPaymentProfile);
        final LableValue aaAmount = (LableValue) findViewById(R.id.aaAmount);
        LableValue aaElement;
        int index = 0;
        // Element rows are inserted at positions 1, 2, 3 and so on, so they follow the form's
        // first child in profile order; with three elements they take indexes 1 to 3.
        for (final PaymentElement paymentElement : _payment.getPaymentProfile().getPaymentElements()) {
            aaElement = (LableValue) View.inflate(this, R.layout.labal_value_item, null);
            // The English name is used only when the app language differs from the default
            // language and the English name is non-empty; otherwise the Persian name is shown.
            aaElement.setLable(AppConfig.getLanguage() != App.getCurrent().getDefaultLanguage() && !paymentElement.getEnglishName().isEmpty()                                                                                        ?
                    paymentElement.getEnglishName()
                    :
                    paymentElement.getPersianName());
            aaElement.setValue(paymentElement.getValue());
            formView.addView(aaElement, ++index);
        }

        final LableValue aaPhoneNumber = (LableValue) findViewById(R.id.aaPhoneNumber);
        final LableValue aaEmail = (LableValue) findViewById(R.id.aaEmail);
        final Button btnAccept = (Button) findViewById(R.id.btnAccept);
        final Button btnReject = (Button) findViewById(R.id.btnReject);

        final PaymentProfile pp = _payment.getPaymentProfile();
        aaPaymentProfile.setValue(AppConfig.getLanguage() != App.getCurrent().getDefaultLanguage() && !pp.getEnglishName().isEmpty()
                                  ?
                                  pp.getEnglishName()
                                  :
                                  pp.getPersianName());
        aaAmount.setValue(Decorator.decorate(_payment.getAmount()));
        // Phone and email rows are made visible only when their value differs from ParameterUtil's
        // empty-string parameter; otherwise they keep the layout's visibility.
        if (!_payment.getPhoneNumber().equals(ParameterUtil.getEmptyStringParameter())) {
            aaPhoneNumber.setVisibility(View.VISIBLE);
            aaPhoneNumber.setValue(_payment.getPhoneNumber());
        }
        if (!_payment.getEmail().equals(ParameterUtil.getEmptyStringParameter())) {
            aaEmail.setVisibility(View.VISIBLE);
            aaEmail.setValue(_payment.getEmail());
        }
        otpCounterEditText = (FloatingLabelEditText) findViewById(R.id.txtSecurityKeyB);
        otpChallengeEditText = (FloatingLabelEditText) findViewById(R.id.otp_challenge_edit_text);
        otpSyncEditText = (FloatingLabelEditText) findViewById(R.id.txtSecurityKeyB_2);
        secondPasswordEditText = (FloatingLabelEditText) findViewById(R.id.txtSecurityKeyA);
        ticketEditText = (FloatingLabelEditText) findViewById(R.id.txtSecurityKeyC);

        otpCounterValidator = (EmptyValueValidator) findViewById(R.id.evvSecurityKeyB);
        otpChallengeValidator = (EmptyValueValidator) findViewById(R.id.otp_challenge_validator);
        otpSyncValidator = (EmptyValueValidator) findViewById(R.id.evvSecurityKeyB_2);
        secondPasswordValidator = (EmptyValueValidator) findViewById(R.id.evvSecurityKeyA);
        ticketValidator = (EmptyValueValidator) findViewById(R.id.evvSecurityKeyC);

        otpChallengeFirstParam = (LableValue) findViewById(R.id.otp_challenge_param_first_label_value);
        otpChallengeSecondParam = (LableValue) findViewById(R.id.otp_challenge_param_second_label_value);
        otpListSpinner = (FloatingLabelSpinner) findViewById(R.id.otp_list_spinner);
        // The spinner listener treats position 0 as the counter OTP and position 1 as the
        // challenge OTP, so selecting 0 starts on the counter entry.
        otpListSpinner.setItems(R.array.otp_list_array);
        otpListSpinner.setSelection(0);

        // Card payments only fill in the card number, and the accept listener skips validation and
        // input copying for them.
        if (_payment.getPaymentMethod() == Payment.CARD_PAYMENT) {
            setConfirmOnCard();
        } else {
            setConfirmOnDeposit();
        }

        btnAccept.setOnClickListener(_btnAcceptClickListener);

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The result is reported through the shared data exchanger rather than this
                // activity's own setResult, matching the accept path.
                PaymentCommandView.getDataExchanger().setResultCode(RESULT_CANCELED);
                finish();
            }
        });
    }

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

    private void setConfirmOnCard() {
        final LableValue aaCardNumber = (LableValue) findViewById(R.id.aaSourceNumber);
        aaCardNumber.setLable(getString(R.string.billPaymentConfirm_CardNumber));
        aaCardNumber.setValue(_payment.getCard().getNumber());
    }

    private void setConfirmOnDeposit() {
        final LableValue aaDepositNumber = (LableValue) findViewById(R.id.aaSourceNumber);
        aaDepositNumber.setLable(getString(R.string.billPaymentConfirm_DepositNumber));
        aaDepositNumber.setValue(_payment.getDeposit().getNumber());
        // Each input's visibility and its validator's enablement follow the same flag, so a
        // validator is enabled exactly when its input is shown.
        secondPasswordEditText.setVisibility(_payment.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(_payment.getConfirmationArgs().isPinRequired());
        ticketEditText.setVisibility(_payment.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(_payment.getConfirmationArgs().isTicketRequired());
        // With both OTP kinds required, only the spinner is shown here and its listener picks the
        // input. With one kind required, that input is shown directly. With neither, no OTP input
        // is changed.
        if (_payment.getConfirmationArgs().isOtpRequired() && _payment.getConfirmationArgs().isOtpChallengeRequired()) {
            otpListSpinner.setVisibility(View.VISIBLE);
        } else if (_payment.getConfirmationArgs().isOtpRequired()) {
            changeOtpCounterVisibility(true);
            otpSyncEditText.setVisibility(_payment.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(_payment.isSyncOtpRequired());
        } else if (_payment.getConfirmationArgs().isOtpChallengeRequired()) {
            changeOtpChallengeVisibility(true);
            otpSyncEditText.setVisibility(_payment.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
            // The sync validator here follows isSyncOtpChallengeRequired, as does the sync field's
            // visibility.
            otpSyncValidator.setEnabled(_payment.isSyncOtpChallengeRequired());
        }

        // For a sync OTP, the counter input's hint and error message are swapped for the sync-pass
        // text.
        if (_payment.isSyncOtpRequired()) {

            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }
        // The challenge input gets the same sync-pass hint and message, and the first parameter
        // row gets its own hint.
        if (_payment.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // Each switch also resets the payment's OtpRequired and OtpChallengeRequired flags through
        // the helpers, so only the chosen kind is marked required when the payment is accepted.
        otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Only the two spinner entries are handled; any other position changes nothing.
                switch (pos) {
                    case 0:
                        changeOtpCounterVisibility(true);
                        changeOtpChallengeVisibility(false);
                        otpSyncEditText.setVisibility(_payment.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(_payment.isSyncOtpRequired());
                        break;
                    case 1:
                        changeOtpCounterVisibility(false);
                        changeOtpChallengeVisibility(true);
                        otpSyncEditText.setVisibility(_payment.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                        // Enablement of the sync validator follows the same flag as the sync
                        // field's visibility in each branch.
                        otpSyncValidator.setEnabled(_payment.isSyncOtpChallengeRequired());
                        break;
                }
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only deposit payments need validation and input here; a card payment is returned exactly as
     * it was parsed.
     */
    private View.OnClickListener _btnAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (_payment.getPaymentMethod() == Payment.DEPOSIT_PAYMENT) {
                if (!validate()) {
                    return;
                }
                // All four values are copied whether or not their inputs are visible; which ones
                // matter is carried by the required flags set earlier.
                _payment.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                _payment.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                _payment.getConfirmationArgs().setTicket(ticketEditText.getValue());
                _payment.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
                // The second OTP is set only when either sync flag is on; otherwise the payment
                // keeps whatever value it already had.
                if (_payment.isSyncOtpRequired() || _payment.isSyncOtpChallengeRequired()) {
                    _payment.setSecondOTP(otpSyncEditText.getValue());
                }
            }
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("KeyNameData", _payment.serialize().toString());
            // The payment goes back as JSON text under the same "KeyNameData" key it arrived
            // under.
            PaymentCommandView.getDataExchanger().setResult(RESULT_OK, returnIntent);
            finish();
        }
    };

    /**
     * Shows or hides the counter input and switches its validator and the payment's OtpRequired
     * flag to match.
     */
    void changeOtpCounterVisibility(final boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
        _payment.getConfirmationArgs().setOtpRequired(isVisible);
    }

    /**
     * The first challenge parameter is refreshed on every call, even when hiding.
     */
    void changeOtpChallengeVisibility(final boolean isVisible) {
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);
        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeFirstParam.setValue(_payment.getConfirmationArgs().getOtpChallengeFirstParam());
        // The second parameter row is touched only for sync challenges; otherwise it keeps its
        // layout visibility.
        if (_payment.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(_payment.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        _payment.getConfirmationArgs().setOtpChallengeRequired(isVisible);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up closes without reporting through the data exchanger, unlike the reject button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
