/*
 * Shows a prepared top-up for the user to confirm. For a top-up paid from a deposit, it also
 * collects the security values that top-up needs before handing it back. onCreate parses the
 * top-up into the shared topUp field and fills the read-only labels. For a deposit top-up it then
 * calls setUpConfirmByDeposit, which picks the visible and validated security fields through
 * changeOtpCounterVisibility and changeOtpChallengeVisibility. The accept listener runs only after
 * onCreate has set topUp, and it copies the entered values into the top-up's confirmation args
 * before serializing it back.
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
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.TopUp;
import net.gartavex.objectmodel.TopUpByCard;
import net.gartavex.objectmodel.TopUpByDeposit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen of a mobile top-up. It shows the prepared top-up passed in as JSON under
 * "KeyNameData" and, for a deposit top-up, collects the security values its confirmation args ask
 * for. On accept the top-up goes back to TopupView, serialized under the same key, with RESULT_OK;
 * on reject the result is RESULT_CANCELED.
 */
public class TopupConfirmView extends FormActivity {

    /**
     * Set once in onCreate and read by every listener and helper. For a deposit top-up, the accept
     * handler writes the entered security values into this object, so the serialized result
     * carries them.
     */
    private TopUp topUp;
    /**
     * Each input pairs with the validator of the same role on the next line. Wherever the code
     * shows or hides one of these fields, it also enables or disables that field's validator with
     * the same flag.
     */
    FloatingLabelEditText otpCounterEditText, otpChallengeEditText, otpSyncEditText, secondPasswordEditText, ticketEditText;
    EmptyValueValidator otpCounterValidator, otpChallengeValidator, otpSyncValidator, secondPasswordValidator, ticketValidator;
    /**
     * Show the challenge parameters taken from the confirmation args. The second label is filled
     * and shown only when a sync challenge is required.
     */
    LableValue otpChallengeFirstParam, otpChallengeSecondParam;
    /**
     * Shown only when both OTP kinds are allowed. Its listener maps position 0 to the counter OTP
     * and position 1 to the challenge OTP.
     */
    FloatingLabelSpinner otpListSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_topup_confirm);
        setupActionBar();

        try {
            // If the JSON fails to parse, the screen finishes without calling setResult, so the
            // caller receives the activity default, RESULT_CANCELED.
            topUp = TopUp.getTopUp(new JSONObject(getIntent().getExtras().getString("KeyNameData")));
        } catch (JSONException e) {
            finish();
            // Returning here keeps the rest of onCreate from using a topUp that was never set.
            return;
        }

        ViewHelper.RightToLeft.apply((LinearLayout) findViewById(R.id.buttonLayout));

        LableValue txtOperator = (LableValue) findViewById(R.id.aaOperator);
        LableValue txtPhoneNumber = (LableValue) findViewById(R.id.aaPhoneNumber);
        LableValue txtAmount = (LableValue) findViewById(R.id.aaAmount);
        LableValue txtSource = (LableValue) findViewById(R.id.aaSourceNumber);

        // All security fields are looked up for every top-up. Only setUpConfirmByDeposit changes
        // them, so for a card top-up they keep whatever state the layout gives them.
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
        // Starts on the first entry, which the listener treats as the counter OTP.
        otpListSpinner.setItems(R.array.otp_list_array);
        otpListSpinner.setSelection(0);

        // The operator's name follows the language, as on the other payment confirmations.
        if (AppConfig.getLanguage() != App.getCurrent().getDefaultLanguage() && !topUp.getForeignTitle().isEmpty()) {
            // The foreign title is used only when the app language is not the default and that
            // title is non-empty; in every other case the plain title is shown.
            txtOperator.setValue(topUp.getForeignTitle());
        } else {
            txtOperator.setValue(topUp.getTitle());
        }
        txtPhoneNumber.setValue(topUp.getPhoneNumber());
        txtAmount.setValue(Decorator.decorate(topUp.getAmount()));

        // Card and deposit top-ups differ here only in the source label and value, and only a
        // deposit top-up gets security fields. A top-up of any other type leaves the source label
        // as the layout has it.
        if (topUp instanceof TopUpByCard) {
            txtSource.setLable(getResources().getString(R.string.act_topup_receipt_from_card));
            txtSource.setValue(((TopUpByCard) topUp).getPan());
        } else if (topUp instanceof TopUpByDeposit) {
            txtSource.setLable(getResources().getString(R.string.act_topup_receipt_from_deposit));
            txtSource.setValue(((TopUpByDeposit) topUp).getDepositNumber());
            // Runs after every field member above has been assigned, because it reads and changes
            // them.
            setUpConfirmByDeposit((TopUpByDeposit) topUp);
        }

        // The values are read when the button is tapped, so whatever the fields hold at that
        // moment is what gets sent.
        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topUp instanceof TopUpByDeposit) {
                    // Validation runs only for a deposit top-up. A card top-up is returned just as
                    // it was received.
                    if (!validate()) return;
                    TopUpByDeposit byDeposit = (TopUpByDeposit) topUp;
                    // All four values are copied even from hidden fields, so a hidden field hands
                    // over whatever text it holds.
                    byDeposit.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                    byDeposit.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                    byDeposit.getConfirmationArgs().setTicket(ticketEditText.getValue());
                    byDeposit.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
                    // The second OTP is set whenever either sync mode is required, whichever OTP
                    // kind the user picked.
                    if (byDeposit.isSyncOtpRequired() || byDeposit.isSyncOtpChallengeRequired()) {
                        byDeposit.setSecondOTP(otpSyncEditText.getValue());
                    }
                }
                Intent returnIntent = new Intent();
                // Uses the same key as the incoming extra.
                returnIntent.putExtra("KeyNameData", topUp.serialize().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Action-bar Up is treated the same as reject.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each security field is shown, and its validator enabled, only when the confirmation args
     * require it; with both OTP kinds the user picks one in the spinner.
     */
    private void setUpConfirmByDeposit(final TopUpByDeposit byDeposit) {
        secondPasswordEditText.setVisibility(byDeposit.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(byDeposit.getConfirmationArgs().isPinRequired());
        ticketEditText.setVisibility(byDeposit.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(byDeposit.getConfirmationArgs().isTicketRequired());

        // With both kinds allowed, the spinner listener sets the OTP fields, not this method, and
        // it sets them again on each new selection.
        if (byDeposit.getConfirmationArgs().isOtpRequired() && byDeposit.getConfirmationArgs().isOtpChallengeRequired()) {
            otpListSpinner.setVisibility(View.VISIBLE);
            otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: at position 1 the counter field and its validator are turned off,
                    // and the challenge field and its first parameter are shown. The sync field
                    // then follows isSyncOtpChallengeRequired().
                    changeOtpCounterVisibility(position == 0);
                    changeOtpChallengeVisibility(position == 1);
                    // Each OTP kind has its own sync flag, so every selection also sets the sync
                    // field's visibility and validator again.
                    boolean sync = position == 0 ? byDeposit.isSyncOtpRequired() : byDeposit.isSyncOtpChallengeRequired();
                    otpSyncEditText.setVisibility(sync ? View.VISIBLE : View.GONE);
                    otpSyncValidator.setEnabled(sync);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else if (byDeposit.getConfirmationArgs().isOtpRequired()) {
            // Only one OTP kind is allowed, so no spinner is used: that kind's field shows
            // directly and the sync field follows that kind's flag. If neither kind is required,
            // the OTP and sync fields are left as they are.
            changeOtpCounterVisibility(true);
            otpSyncEditText.setVisibility(byDeposit.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(byDeposit.isSyncOtpRequired());
        } else if (byDeposit.getConfirmationArgs().isOtpChallengeRequired()) {
            changeOtpChallengeVisibility(true);
            otpSyncEditText.setVisibility(byDeposit.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
            otpSyncValidator.setEnabled(byDeposit.isSyncOtpChallengeRequired());
        }

        // In sync mode the usual OTP field takes the first password and gets the sync hint and
        // error text. The second password goes through otpSyncEditText to setSecondOTP.
        if (byDeposit.isSyncOtpRequired()) {
            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }
        if (byDeposit.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }
    }

    void changeOtpCounterVisibility(boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
    }

    void changeOtpChallengeVisibility(boolean isVisible) {
        // The unchecked cast holds because this is only called from setUpConfirmByDeposit and its
        // listener, which run only for a deposit top-up.
        TopUpByDeposit byDeposit = (TopUpByDeposit) topUp;
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);
        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The first parameter's value is refreshed on every call, including calls that hide it.
        otpChallengeFirstParam.setValue(byDeposit.getConfirmationArgs().getOtpChallengeFirstParam());
        // The second parameter label is touched only in sync challenge mode; otherwise it keeps
        // its earlier state.
        if (byDeposit.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(byDeposit.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
