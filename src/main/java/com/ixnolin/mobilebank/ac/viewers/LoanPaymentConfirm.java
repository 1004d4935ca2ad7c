/*
 * Shows a loan payment that is waiting for confirmation and collects the credentials its
 * confirmation args ask for. The payment arrives as a JSON string in the launching intent, and its
 * loan number, amount and source are shown. Each credential field (PIN, ticket, counter OTP,
 * challenge OTP, sync OTP) is shown or hidden together with its validator being enabled or
 * disabled, so a hidden field's validator is switched off along with it. On accept, once
 * validate() passes, the entered values are written into the payment, which is serialized again
 * and handed back through LoanPaymentView's data exchanger with RESULT_OK. Reject reports
 * RESULT_CANCELED.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.LoanPayment;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoanPaymentConfirm extends FormActivity {
    private final static Logger logger = LoggerFactory.getLogger(LoanPaymentConfirm.class);
    /**
     * Parsed once in onCreate and shared by the listeners and visibility helpers; on accept its
     * confirmation args are filled in before it is serialized back.
     */
    private LoanPayment loanPayment;
    FloatingLabelEditText otpCounterEditText;
    FloatingLabelEditText otpChallengeEditText;
    FloatingLabelEditText otpSyncEditText;
    FloatingLabelEditText secondPasswordEditText;
    FloatingLabelEditText ticketEditText;
    LableValue otpChallengeFirstParam;
    LableValue otpChallengeSecondParam;
    EmptyValueValidator otpCounterValidator;
    EmptyValueValidator otpChallengeValidator;
    EmptyValueValidator otpSyncValidator;
    EmptyValueValidator secondPasswordValidator;
    EmptyValueValidator ticketValidator;
    FloatingLabelSpinner otpListSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loan_confirm);

        setupActionBar();

        try {
            // If the JSON does not parse, the activity finishes at once and none of the view setup
            // below runs.
            String data = getIntent().getExtras().getString("KeyNameData");
            loanPayment = new LoanPayment(new JSONObject(data), null);
        } catch (JSONException e) {
            finish();
            return;
        }

        ViewHelper.RightToLeft.apply((LinearLayout) findViewById(R.id.buttonLayout));

        LableValue ablLoanNumber = (LableValue) findViewById(R.id.aaNumberLoan);
        LableValue lblAmount = (LableValue) findViewById(R.id.aaAmount);
        LableValue lblSource = (LableValue) findViewById(R.id.aaSourceNumber);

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
        otpListSpinner.setItems(R.array.otp_list_array);
        otpListSpinner.setSelection(0);

        // The amount is formatted by Decorator, while the loan number is shown as it is.
        ablLoanNumber.setValue(loanPayment.getLoan().getNumber());

        lblAmount.setValue(Decorator.decorate(loanPayment.getAmount()));

        // A null or empty deposit number, for example "", shows the linked-deposit string resource
        // instead.
        String source = loanPayment.getDepositNumber() != null && !loanPayment.getDepositNumber().equals("") ?
                loanPayment.getDepositNumber() : getResources().getString(R.string.act_loan_tv_LinkedDeposit);
        lblSource.setValue(source);

        // Each optional field's visibility and its validator's enabled state come from the same
        // flag, so a field is only checked when it is shown.
        secondPasswordEditText.setVisibility(
                loanPayment.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(loanPayment.getConfirmationArgs().isPinRequired());

        ticketEditText.setVisibility(
                loanPayment.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(loanPayment.getConfirmationArgs().isTicketRequired());

        // When both OTP kinds are allowed, the user picks one from the spinner
        if (loanPayment.getConfirmationArgs().isOtpRequired() && loanPayment.getConfirmationArgs().isOtpChallengeRequired()) {
            // Only the spinner is made visible here; which OTP field then appears is decided by
            // the spinner listener below, from the selected position.
            otpListSpinner.setVisibility(View.VISIBLE);
        } else if (loanPayment.getConfirmationArgs().isOtpRequired()) {
            changeOtpCounterVisibility(true);
            otpSyncEditText.setVisibility(loanPayment.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(loanPayment.isSyncOtpRequired());
        } else if (loanPayment.getConfirmationArgs().isOtpChallengeRequired()) {
            changeOtpChallengeVisibility(true);
            otpSyncEditText.setVisibility(loanPayment.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(loanPayment.isSyncOtpChallengeRequired());
        }

        // In counter sync mode the counter field gets a different hint and error message,
        // whichever branch above ran.
        if (loanPayment.isSyncOtpRequired()) {
            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // The challenge sync texts are set on the first parameter label and the challenge field
        // even if the challenge field stays hidden.
        if (loanPayment.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // Position 0 selects counter OTP and position 1 selects challenge OTP, each hiding the
        // other and setting the sync field from its own sync flag; any other position changes
        // nothing.
        otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        changeOtpCounterVisibility(true);
                        changeOtpChallengeVisibility(false);
                        otpSyncEditText.setVisibility(loanPayment.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(loanPayment.isSyncOtpRequired());
                        break;
                    case 1:
                        changeOtpCounterVisibility(false);
                        changeOtpChallengeVisibility(true);
                        otpSyncEditText.setVisibility(loanPayment.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(loanPayment.isSyncOtpChallengeRequired());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The PIN, counter OTP, ticket and challenge values are copied whether or not their fields
        // are shown, while the second OTP is only set when either sync flag is true.
        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    loanPayment.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                    loanPayment.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                    loanPayment.getConfirmationArgs().setTicket(ticketEditText.getValue());
                    loanPayment.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
                    if (loanPayment.isSyncOtpRequired() || loanPayment.isSyncOtpChallengeRequired())
                        loanPayment.setSecondOTP(otpSyncEditText.getValue());
                    Intent intent = new Intent();
                    // The result goes to LoanPaymentView's data exchanger under the same key the
                    // payment was read from, not through this activity's own setResult.
                    intent.putExtra("KeyNameData", loanPayment.serialize().toString());
                    LoanPaymentView.getDataExchanger().setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a result code is reported here; no payment data is passed back.
                LoanPaymentView.getDataExchanger().setResultCode(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Each lifecycle override only logs a debug line and then defers to the superclass.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes without reporting anything to the data exchanger, unlike the
        // reject button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the counter OTP field and its validator in step, so a hidden field is not validated.
     */
    void changeOtpCounterVisibility(boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
    }

    /**
     * The first parameter's value is set whether the group is being shown or hidden.
     */
    void changeOtpChallengeVisibility(boolean isVisible) {
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);

        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeFirstParam.setValue(loanPayment.getConfirmationArgs().getOtpChallengeFirstParam());

        // The second parameter is only touched when challenge sync is required; otherwise its
        // visibility stays as the layout sets it.
        if (loanPayment.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(loanPayment.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
