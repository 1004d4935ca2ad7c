/*
 * Shows a cardless cash transfer for confirmation and collects the secret values it needs. The
 * transfer is rebuilt as a CardlessCash from the JSON string in the "KeyNameTransaction" extra,
 * and its title, amount, source deposit and receiver mobile number are shown. Its confirmation
 * arguments decide which of the PIN, ticket, OTP counter, OTP challenge and OTP sync fields
 * appear, and each field's visibility is set together with its EmptyValueValidator's enabled flag.
 * On OK, the entered values go into the same CardlessCash, which is serialized back to JSON and
 * handed to TransferCardless's data exchanger with RESULT_OK. On Cancel, only RESULT_CANCELED is
 * set.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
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

import net.gartavex.objectmodel.CardlessCash;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferCardlessConfirm extends FormActivity {
    private static final Logger logger = LoggerFactory.getLogger(TransferCardlessConfirm.class);
    /**
     * Labels that show the challenge parameters next to the challenge field; they are only filled
     * and shown through changeOtpChallengeVisibility.
     */
    LableValue otpChallengeFirstParam;
    LableValue otpChallengeSecondParam;
    FloatingLabelEditText ticketEditText;
    EmptyValueValidator ticketValidator;
    FloatingLabelEditText otpSyncEditText;
    EmptyValueValidator otpSyncValidator;
    FloatingLabelEditText otpCounterEditText;
    EmptyValueValidator otpCounterValidator;
    FloatingLabelEditText otpChallengeEditText;
    EmptyValueValidator otpChallengeValidator;
    FloatingLabelSpinner otpListSpinner;
    FloatingLabelEditText secondPasswordEditText;
    EmptyValueValidator secondPasswordValidator;
    /**
     * The single transaction on this screen: parsed once in onCreate, then changed in place by the
     * OK handler before it is serialized back.
     */
    private CardlessCash cardlessCash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_cardless_confirm);
        setupActionBar();
        try {
            // The extra is read through get(...).toString(). If the JSON cannot be parsed, the
            // screen closes without giving the data exchanger any result.
            String data = getIntent().getExtras().get("KeyNameTransaction").toString();
            cardlessCash = new CardlessCash(new JSONObject(data), null);
        } catch (JSONException e) {
            finish();
            // The return stops the rest of onCreate from using cardlessCash, which is still null
            // at this point.
            return;
        }

        setTitle(R.string.act_transfer_cardless_request_confirm_title);

        ViewHelper.RightToLeft.apply((LinearLayout) findViewById(R.id.buttonLayout));

        // A blank title hides its row instead of showing an empty value; for example "  " trims to
        // "", so the row is set to GONE.
        if (cardlessCash.getTitle() != null && !cardlessCash.getTitle().trim().isEmpty()) {
            ((LableValue) findViewById(R.id.aaTitle)).setValue(cardlessCash.getTitle());
        } else {
            findViewById(R.id.aaTitle).setVisibility(View.GONE);
        }

        String amount = Decorator.decorate(cardlessCash.getAmount());

        ((LableValue) findViewById(R.id.aaAmount)).setValue(amount);
        ((LableValue) findViewById(R.id.aaSource)).setValue(cardlessCash.getDepositNumber());

        // When the request is for the account owner, there is no separate receiver, so the mobile
        // number row is hidden.
        if (cardlessCash.isRequestForOwner()) {
            findViewById(R.id.aaMobileNumber).setVisibility(View.GONE);
        } else {
            ((LableValue) findViewById(R.id.aaMobileNumber)).setValue(cardlessCash.getReceiverMobileNumber());
        }

        // The resource ids map to these roles: txtSecurityKeyB is the OTP counter,
        // txtSecurityKeyB_2 the OTP sync value, txtSecurityKeyA the second password and
        // txtSecurityKeyC the ticket. The validator ids follow the same letters.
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

        // Position 0 of this list means counter OTP and position 1 means challenge OTP, as the
        // listener below handles them. The selection is set before that listener is attached.
        otpListSpinner.setItems(R.array.otp_list_array);
        otpListSpinner.setSelection(0);

        secondPasswordEditText.setVisibility(cardlessCash.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(cardlessCash.getConfirmationArgs().isPinRequired());

        ticketEditText.setVisibility(cardlessCash.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(cardlessCash.getConfirmationArgs().isTicketRequired());

        // There are three OTP cases. If both kinds are required, only the spinner is shown and the
        // user picks one. If only OTP is required, the counter field is shown. If only a challenge
        // is required, the challenge field is shown. In each case the sync field follows the sync
        // flag of the active mode. If neither is required, no branch here touches the OTP fields.
        if (cardlessCash.getConfirmationArgs().isOtpRequired() && cardlessCash.getConfirmationArgs().isOtpChallengeRequired()) {
            otpListSpinner.setVisibility(View.VISIBLE);

        } else if (cardlessCash.getConfirmationArgs().isOtpRequired()) {
            changeOtpCounterVisibility(true);
            otpSyncEditText.setVisibility(cardlessCash.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(cardlessCash.isSyncOtpRequired());

        } else if ((cardlessCash.getConfirmationArgs().isOtpChallengeRequired())) {
            changeOtpChallengeVisibility(true);
            otpSyncEditText.setVisibility(cardlessCash.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(cardlessCash.isSyncOtpChallengeRequired());
        }

        // In sync mode the counter field becomes the first of two passwords, so its hint and error
        // text are replaced; the second value is entered in otpSyncEditText.
        if (cardlessCash.isSyncOtpRequired()) {
            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // The same relabelling for challenge sync mode, which also gives the first challenge
        // parameter a hint.
        if (cardlessCash.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));

        }

        // Mirrors the counter-only and challenge-only branches above: position 0 switches to
        // counter mode and position 1 to challenge mode, each turning the other mode's field and
        // validator off. Any other position changes nothing.
        otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position) {
                    case 0:
                        changeOtpCounterVisibility(true);
                        changeOtpChallengeVisibility(false);
                        otpSyncEditText.setVisibility(cardlessCash.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(cardlessCash.isSyncOtpRequired());
                        break;
                    case 1:
                        changeOtpCounterVisibility(false);
                        changeOtpChallengeVisibility(true);
                        otpSyncEditText.setVisibility(cardlessCash.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(cardlessCash.isSyncOtpChallengeRequired());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written to the transaction and no result is set unless validation
                // passes.
                if (TransferCardlessConfirm.this.validate()) {
                    final CardlessCash c = TransferCardlessConfirm.this.cardlessCash;
                    // All four values are copied whether or not their fields are shown, so a
                    // hidden field passes on whatever text it holds.
                    c.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                    c.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                    c.getConfirmationArgs().setTicket(ticketEditText.getValue());
                    c.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());

                    // The second OTP is only set when one of the sync modes is active.
                    if (cardlessCash.isSyncOtpRequired() || cardlessCash.isSyncOtpChallengeRequired()) {
                        c.setSecondOTP(otpSyncEditText.getValue());
                    }

                    Intent returnIntent = new Intent();
                    // The result travels through TransferCardless's data exchanger, not this
                    // activity's own setResult, under the same key that carried the input.
                    returnIntent.putExtra("KeyNameTransaction", c.serialize().toString());
                    TransferCardless.getDataExchanger().setResult(Activity.RESULT_OK, returnIntent);

                    TransferCardlessConfirm.this.finish();
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sets only a result code, with no data, so the caller gets no updated
                // transaction.
                TransferCardless.getDataExchanger().setResultCode(Activity.RESULT_CANCELED);
                TransferCardlessConfirm.this.finish();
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
     * Keeps the counter field's visibility and its validator's enabled flag in step, so a hidden
     * counter field is not left with its check on.
     */
    void changeOtpCounterVisibility(boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
    }

    void changeOtpChallengeVisibility(boolean isVisible) {
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);

        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The first parameter's value is set even when the label is being hidden.
        otpChallengeFirstParam.setValue(cardlessCash.getConfirmationArgs().getOtpChallengeFirstParam());

        // The second parameter label is only touched in challenge sync mode; otherwise it keeps
        // the visibility it has in the layout.
        if (cardlessCash.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(cardlessCash.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home button closes the screen without giving the data exchanger any result,
        // unlike Cancel.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
