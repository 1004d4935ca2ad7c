/*
 * Shows a bill payment received as JSON under "KeyNameData" so the user can accept or reject it,
 * and gathers the confirmation codes that a deposit payment needs. onCreate parses the payment,
 * fills the read-only rows, binds the input fields and their validators, and then runs the card or
 * deposit setup based on the payment method. For deposits, the confirmation arguments decide which
 * of the PIN, ticket, counter OTP, challenge OTP and sync OTP fields appear, and a spinner
 * switches between the two OTP kinds when both are allowed. Accept and reject each hand a result
 * code to BillPaymentView's data exchanger and then finish.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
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
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.objectmodel.BillPayment;
import net.gartavex.objectmodel.billing.BillTitleAndType;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BillConfirmView extends FormActivity {


    private static final Logger logger = LoggerFactory.getLogger(BillConfirmView.class);


    /**
     * The parsed payment; the accept handler writes the entered codes into it and serializes it
     * back.
     */
    private BillPayment _billPayment;

    FloatingLabelEditText otpCounterEditText, otpChallengeEditText, otpSyncEditText, secondPasswordEditText, ticketEditText;
    FloatingLabelSpinner otpListSpinner;
    /**
     * Each validator belongs to the field of the same role, and every setup step below enables it
     * only while that field is visible.
     */
    EmptyValueValidator otpCounterValidator, otpChallengeValidator, otpSyncValidator, secondPasswordValidator, ticketValidator;
    LableValue otpChallengeFirstParam, otpChallengeSecondParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bill_confirm);
        setupActionBar();

        try {
            // The same key is used again when the accept handler sends the updated payment back.
            String dataPart = getIntent().getExtras().get("KeyNameData").toString();
            _billPayment = new BillPayment(new JSONObject(dataPart), null);
        } catch (JSONException e) {
            // If the JSON cannot be parsed, the screen closes before any view is bound, and the
            // return keeps the rest of onCreate from using a null payment.
            finish();
            return;
        }

        ViewHelper.RightToLeft.apply((LinearLayout) findViewById(R.id.buttonLayout));

        LableValue _aaBillInfo = findViewById(R.id.aaBillInfo);
        LableValue _aaAmount = findViewById(R.id.aaAmount);
        LableValue _aaBillId = findViewById(R.id.aaBillId);
        LableValue _aaPayId = findViewById(R.id.aaPayId);
        LableValue _aaPhoneNumber = findViewById(R.id.aaPhoneNumber);
        LableValue _aaEmail = findViewById(R.id.aaEmail);
        Button _btnAccept = findViewById(R.id.btnAccept);
        Button _btnReject = findViewById(R.id.btnReject);

        // The bill-info row shows the translated combination of the bill title and the utility
        // bill's name.
        _aaBillInfo.setValue(Translator.TranslateBillStatus(this, new BillTitleAndType(_billPayment.getBillTitle(),
                _billPayment.getUtiltiyBill().getName())));

        _aaAmount.setValue(Decorator.decorate(_billPayment.getAmount()));
        _aaBillId.setValue(_billPayment.getUtiltiyBill().getCode());
        _aaPayId.setValue(_billPayment.getPaymentId());

        // The phone and email rows appear only when the value differs from the empty-string
        // parameter; otherwise they keep the visibility set in the layout.
        if (!_billPayment.getPhoneNumber().equals(ParameterUtil.getEmptyStringParameter())) {
            _aaPhoneNumber.setVisibility(View.VISIBLE);
            _aaPhoneNumber.setValue(_billPayment.getPhoneNumber());
        }

        if (!_billPayment.getEmail().equals(ParameterUtil.getEmptyStringParameter())) {
            _aaEmail.setVisibility(View.VISIBLE);
            _aaEmail.setValue(_billPayment.getEmail());
        }

        // Going by these assignments, id letter A is the second password, B the counter OTP, B_2
        // the sync OTP and C the ticket.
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

        otpChallengeFirstParam = findViewById(R.id.otp_challenge_param_first_label_value);
        otpChallengeSecondParam = findViewById(R.id.otp_challenge_param_second_label_value);

        // Judging by the selection listener, position 0 of the spinner means the counter OTP and
        // position 1 the challenge OTP.
        otpListSpinner = (FloatingLabelSpinner) findViewById(R.id.otp_list_spinner);
        otpListSpinner.setItems(R.array.otp_list_array);
        otpListSpinner.setSelection(0);

        // 0: paid by card, otherwise paid from a deposit
        if (_billPayment.getPaymentMethod() == 0) {
            setConfirmOnCard();
        } else {
            setConfirmOnDeposit();
        }

        // The accept listener is a field initializer, so it is already set up when the instance is
        // built, before onCreate runs.
        _btnAccept.setOnClickListener(_btnAcceptClickListener);
        _btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rejection is reported through BillPaymentView's exchanger instead of through
                // the activity's own setResult.
                BillPaymentView.getDataExchanger().setResultCode(Activity.RESULT_CANCELED);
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

    /**
     * The card path only relabels the source row, so every confirmation input keeps its layout
     * default.
     */
    private void setConfirmOnCard() {
        LableValue sourceNumber = (LableValue) findViewById(R.id.aaSourceNumber);
        sourceNumber.setLable(getString(R.string.billPaymentConfirm_CardNumber));
        sourceNumber.setValue(_billPayment.getCard().getNumber());
    }

    /**
     * Fills the deposit source row and then shows exactly the confirmation inputs that the
     * payment's confirmation arguments ask for.
     */
    private void setConfirmOnDeposit() {
        LableValue sourceNumber = (LableValue) findViewById(R.id.aaSourceNumber);
        sourceNumber.setLable(getString(R.string.billPaymentConfirm_DepositNumber));
        sourceNumber.setValue(_billPayment.getDeposit().getNumber());

        secondPasswordEditText.setVisibility(_billPayment.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(_billPayment.getConfirmationArgs().isPinRequired());
        ticketEditText.setVisibility(_billPayment.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(_billPayment.getConfirmationArgs().isTicketRequired());

        // If both OTP kinds are required, only the spinner is shown and its listener sets up the
        // fields. If only one kind is required, its field is shown directly. If neither is
        // required, no OTP field is touched here.
        if (_billPayment.getConfirmationArgs().isOtpRequired() && _billPayment.getConfirmationArgs().isOtpChallengeRequired()) {
            otpListSpinner.setVisibility(View.VISIBLE);
        } else if (_billPayment.getConfirmationArgs().isOtpRequired()) {
            changeOtpCounterVisibility(true);

            // In counter mode, the sync field follows isSyncOtpRequired; in challenge mode, it
            // follows isSyncOtpChallengeRequired.
            otpSyncEditText.setVisibility(_billPayment.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(_billPayment.isSyncOtpRequired());
        } else if (_billPayment.getConfirmationArgs().isOtpChallengeRequired()) {
            changeOtpChallengeVisibility(true);
            otpSyncEditText.setVisibility(_billPayment.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(_billPayment.isSyncOtpChallengeRequired());
        }

        // These hint and message changes happen no matter which branch ran above, and they only
        // show up if the field is visible.
        if (_billPayment.isSyncOtpRequired()) {
            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        if (_billPayment.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // The listener is registered for every deposit payment, but the spinner is made visible
        // only in the both-kinds branch.
        otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long anId) {
                switch (aPosition) {

                    // For example, choosing position 0 with isSyncOtpRequired true shows the
                    // counter field and the sync field, and hides the challenge field and its
                    // parameters.
                    case 0:
                        changeOtpCounterVisibility(true);
                        changeOtpChallengeVisibility(false);

                        otpSyncEditText.setVisibility(_billPayment.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(_billPayment.isSyncOtpRequired());
                        break;
                    case 1:
                        changeOtpCounterVisibility(false);
                        changeOtpChallengeVisibility(true);

                        otpSyncEditText.setVisibility(_billPayment.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(_billPayment.isSyncOtpChallengeRequired());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> aParent) {
            }

        });

    }

    /**
     * Shows or hides the counter OTP field and enables its validator in step with it.
     */
    void changeOtpCounterVisibility(boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
    }

    /**
     * Toggles the challenge field, its validator and the first parameter label together. The first
     * parameter's value is set every time, while the second parameter is set and toggled only when
     * a sync challenge is required.
     */
    void changeOtpChallengeVisibility(boolean isVisible) {
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);

        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeFirstParam.setValue(_billPayment.getConfirmationArgs().getOtpChallengeFirstParam());

        if (_billPayment.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(_billPayment.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For card payments (method 0), no validation runs and nothing is copied; the payment goes
     * back unchanged.
     */
    private View.OnClickListener _btnAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            // 1: paid from a deposit, which needs the confirmation arguments
            if (_billPayment.getPaymentMethod() == 1) {
                // If validation fails, the method returns early and the screen stays open with no
                // result sent.
                if (!validate()) return;

                // All four values are copied whether or not their fields are visible.
                _billPayment.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                _billPayment.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                _billPayment.getConfirmationArgs().setTicket(ticketEditText.getValue());
                _billPayment.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
                // The second OTP is copied only when either kind of sync is required.
                if (_billPayment.isSyncOtpRequired() || _billPayment.isSyncOtpChallengeRequired()) {
                    _billPayment.setSecondOTP(otpSyncEditText.getValue());
                }
            }

            Intent intent = new Intent();
            // The serialized payment goes back under the same key that onCreate read it from.
            intent.putExtra("KeyNameData", _billPayment.serialize().toString());
            BillPaymentView.getDataExchanger().setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home button closes the screen without setting any result on the data exchanger,
        // unlike the reject button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }
}
