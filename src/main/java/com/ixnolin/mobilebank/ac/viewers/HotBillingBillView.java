/*
 * Shows one bill payment, parsed from the JSON string in the "KeyNameData" intent extra, and lets
 * the user accept or reject it. The payment's concrete type picks the form. A card payment only
 * shows its PAN and is returned unchanged on accept. A deposit payment shows PIN, ticket, OTP, OTP
 * challenge and sync fields as its confirmation args require; accept validates them and copies the
 * entered values into those args. Accept returns RESULT_OK with the serialized payment under the
 * same extra key, reject returns RESULT_CANCELED, and a JSON parse failure finishes the activity
 * at once.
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

import net.gartavex.objectmodel.HotBilling;
import net.gartavex.objectmodel.HotBillingByCard;
import net.gartavex.objectmodel.HotBillingByDeposit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotBillingBillView extends FormActivity {

    private final static Logger logger = LoggerFactory.getLogger(HotBillingBillView.class);

    private LableValue txtSource;
    private HotBilling hotBilling;
    /**
     * Each input below is paired with a validator, and the helpers toggle both together so a
     * hidden field is not also validated.
     */
    FloatingLabelEditText otpCounterEditText;
    FloatingLabelEditText otpChallengeEditText;
    FloatingLabelEditText otpSyncEditText;
    FloatingLabelEditText secondPasswordEditText;
    FloatingLabelEditText ticketEditText;
    EmptyValueValidator otpCounterValidator;
    EmptyValueValidator otpChallengeValidator;
    EmptyValueValidator otpSyncValidator;
    EmptyValueValidator secondPasswordValidator;
    EmptyValueValidator ticketValidator;
    LableValue otpChallengeFirstParam;
    LableValue otpChallengeSecondParam;
    FloatingLabelSpinner otpListSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hotbilling_bill_view);

        setupActionBar();
        try {
            String data = getIntent().getExtras().getString("KeyNameData");
            // The concrete subclass returned here decides which setup and confirm methods run
            // later.
            hotBilling = HotBilling.getHotBilling(new JSONObject(data));
        } catch (JSONException e) {
            // Returns right after finish because hotBilling is still unset and every later line
            // dereferences it.
            finish();
            return;
        }

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        // Lays out the accept and reject buttons from right to left.
        ViewHelper.RightToLeft.apply(buttonLayout);

        LableValue txtTitle = (LableValue) findViewById(R.id.txtTitle);
        LableValue txtPhoneNumber = (LableValue) findViewById(R.id.txtPhoneNumber);
        LableValue txtAmount = (LableValue) findViewById(R.id.txtAmount);
        LableValue txtBillId = (LableValue) findViewById(R.id.txtbillId);
        LableValue txtPayId = (LableValue) findViewById(R.id.txtpayId);
        LableValue txtHotBillType = (LableValue) findViewById(R.id.txthotBillType);
        txtSource = (LableValue) findViewById(R.id.txtFrom);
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
        // Starts the spinner on position 0, the counter OTP option; its selection listener is
        // attached only in setUpConfirmByDeposit.
        otpListSpinner.setSelection(0);

        // Uses the foreign title only when the app language differs from the default and a foreign
        // title exists, e.g. app in English, default Persian, non-empty foreign title; otherwise
        // the regular title.
        if (AppConfig.getLanguage() != App.getCurrent().getDefaultLanguage() && !hotBilling.getForeignTitle().isEmpty()) {
            txtTitle.setValue(hotBilling.getForeignTitle());
        } else {
            txtTitle.setValue(hotBilling.getTitle());
        }
        txtAmount.setValue(Decorator.decorate(hotBilling.getAmountWithCurrency()));
        txtPhoneNumber.setValue(hotBilling.getPhoneNumber());
        txtBillId.setValue(hotBilling.getBillId());
        txtPayId.setValue(hotBilling.getPayId());
        if (hotBilling.isHotBill()) {
            txtHotBillType.setValue(getResources().getString(R.string.act_hotbilling_main_view_not_hotbill_item));
        } else {
            txtHotBillType.setValue(getResources().getString(R.string.act_hotbilling_main_view_hotbill_item));
        }

        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card payments are accepted without any validation; a payment of neither subclass
                // makes accept do nothing.
                if (hotBilling instanceof HotBillingByCard)
                    confirmByCard((HotBillingByCard) hotBilling);
                else if (hotBilling instanceof HotBillingByDeposit)
                    confirmByDeposit((HotBillingByDeposit) hotBilling);
            }
        });

        findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject returns no data, only the cancelled result code.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Runs after all fields are looked up, because the setup methods change their labels,
        // visibility and validators.
        if (hotBilling instanceof HotBillingByCard)
            setUpConfirmByCard((HotBillingByCard) hotBilling);
        else if (hotBilling instanceof HotBillingByDeposit)
            setUpConfirmByDeposit((HotBillingByDeposit) hotBilling);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * The card path only labels the source and shows the PAN; the PIN, ticket and OTP fields keep
     * their layout defaults.
     */
    private void setUpConfirmByCard(HotBillingByCard hotBilling) {
        txtSource.setLable(getResources().getString(R.string.act_topup_receipt_from_card));
        txtSource.setValue(hotBilling.getPan());
    }

    private void setUpConfirmByDeposit(final HotBillingByDeposit hotBilling) {
        txtSource.setLable(getResources().getString(R.string.act_topup_receipt_from_deposit));
        txtSource.setValue(hotBilling.getDepositNumber());
        // Each of the PIN and ticket fields is shown and validated only when the confirmation args
        // require it.
        secondPasswordEditText.setVisibility(hotBilling.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(hotBilling.getConfirmationArgs().isPinRequired());
        ticketEditText.setVisibility(hotBilling.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(hotBilling.getConfirmationArgs().isTicketRequired());

        // When both OTP kinds are required, only the spinner is shown here and the user's choice
        // decides which field appears; with just one kind, that field is shown directly.
        if (hotBilling.getConfirmationArgs().isOtpRequired() && hotBilling.getConfirmationArgs().isOtpChallengeRequired()) {
            otpListSpinner.setVisibility(View.VISIBLE);
        } else if (hotBilling.getConfirmationArgs().isOtpRequired()) {
            changeOtpCounterVisibility(true);
            // The sync field appears only when sync is required for the chosen OTP kind, and its
            // validator follows the same flag.
            otpSyncEditText.setVisibility(!hotBilling.isSyncOtpRequired() ? View.GONE : View.VISIBLE);
            otpSyncValidator.setEnabled(hotBilling.isSyncOtpRequired());
        } else if (hotBilling.getConfirmationArgs().isOtpChallengeRequired()) {
            changeOtpChallengeVisibility(true);
            otpSyncEditText.setVisibility(!hotBilling.isSyncOtpChallengeRequired() ? View.GONE : View.VISIBLE);
            otpSyncValidator.setEnabled(hotBilling.isSyncOtpChallengeRequired());
        }

        // In sync mode the counter field collects the first password, so its hint and error
        // message are switched to say so.
        if (hotBilling.isSyncOtpRequired()) {
            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // The same relabelling for the challenge path when the challenge needs a sync value.
        if (hotBilling.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 selects the counter OTP and 1 the challenge OTP; any other position
                // changes nothing.
                switch (position) {
                    case 0:
                        changeOtpCounterVisibility(true);
                        changeOtpChallengeVisibility(false);
                        otpSyncEditText.setVisibility(!hotBilling.isSyncOtpRequired() ? View.GONE : View.VISIBLE);
                        otpSyncValidator.setEnabled(hotBilling.isSyncOtpRequired());
                        break;
                    case 1:
                        changeOtpCounterVisibility(false);
                        changeOtpChallengeVisibility(true);
                        otpSyncEditText.setVisibility(!hotBilling.isSyncOtpChallengeRequired() ? View.GONE : View.VISIBLE);
                        otpSyncValidator.setEnabled(hotBilling.isSyncOtpChallengeRequired());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns the card payment as received, without reading any input field.
     */
    private void confirmByCard(HotBillingByCard hotBilling) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("KeyNameData", hotBilling.serialize().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void confirmByDeposit(HotBillingByDeposit hotBilling) {
        // On failed validation nothing is copied and the activity stays open for correction.
        if (validate()) {
            // All four values are copied whether or not their fields are visible.
            hotBilling.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
            hotBilling.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
            hotBilling.getConfirmationArgs().setTicket(ticketEditText.getValue());
            hotBilling.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
            // The second OTP is copied only for counter sync; the challenge sync case does not set
            // it here.
            if (hotBilling.isSyncOtpRequired()) {
                hotBilling.setSecondOtp(otpSyncEditText.getValue());
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("KeyNameData", hotBilling.serialize().toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Keeps the counter field's visibility and its validator in step.
     */
    void changeOtpCounterVisibility(boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
    }

    void changeOtpChallengeVisibility(boolean isVisible) {
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);
        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The cast holds because this helper is called only from setUpConfirmByDeposit and its
        // spinner listener, which run only for deposit payments.
        otpChallengeFirstParam.setValue(((HotBillingByDeposit) hotBilling).getConfirmationArgs().getOtpChallengeFirstParam());
        // The second challenge parameter is filled and toggled only in sync challenge mode;
        // otherwise its visibility is left unchanged.
        if (((HotBillingByDeposit) hotBilling).isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(((HotBillingByDeposit) hotBilling).getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
        }
    }
}
