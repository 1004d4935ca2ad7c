/*
 * Lets the user confirm an approve, deny or cancel step on a pending item by entering whatever
 * secrets its confirmation arguments ask for. onCreate rebuilds the action from the JSON extra
 * "KeyNameData" and looks up the matching Kartabl in the current repository. It reads the action
 * type from "KeyNameTransaction" and finishes at once if either extra can't be turned into an
 * object. It then shows only the PIN, ticket, OTP, OTP challenge and sync fields the action needs,
 * switching each field's validator on and off together with the field. On OK the entered values
 * are written into the action, which is serialized back to JSON and handed over through the data
 * exchanger of KartablActionUtil.getCurrent() before the screen closes; Cancel hands over only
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
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.utils.KartablActionUtil;

import net.gartavex.objectmodel.Kartabl;
import net.gartavex.objectmodel.KartablAction;
import net.gartavex.objectmodel.KartablActionType;
import net.gartavex.objectmodel.KartablRepository;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KartablActionConfirm extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(KartablActionConfirm.class);

    /**
     * Built from the JSON extra with a null event handler; this screen only fills in its
     * confirmation values and serializes it back, it does not execute it.
     */
    private KartablAction kartablAction;
    /**
     * Looked up by the action's kartabl id; used here only for the request number and service name
     * labels.
     */
    private Kartabl kartabl;
    /**
     * Decides the page title in setPageTitle.
     */
    private KartablActionType actionType;
    FloatingLabelEditText secondPasswordEditText;
    FloatingLabelEditText ticketEditText;
    FloatingLabelEditText otpCounterEditText;
    FloatingLabelEditText otpChallengeEditText;
    FloatingLabelEditText otpSyncEditText;
    /**
     * Each validator is enabled exactly when its field is visible, so the two are always changed
     * together.
     */
    EmptyValueValidator secondPasswordValidator;
    EmptyValueValidator ticketValidator;
    EmptyValueValidator otpChallengeValidator;
    EmptyValueValidator otpCounterValidator;
    EmptyValueValidator otpSyncValidator;
    LableValue otpChallengeSecondParam;
    LableValue otpChallengeFirstParam;
    /**
     * Item 0 selects plain OTP and item 1 OTP challenge, matching the cases of the listener set in
     * onCreate.
     */
    FloatingLabelSpinner otpListSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kartabl_command_confirm);

        setupActionBar();

        // With no extras there is nothing to confirm, so the else branch at the bottom just closes
        // the screen.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("KeyNameData")) {
                String j = getIntent().getExtras().get("KeyNameData").toString();
                try {
                    // The handler argument is null because the action is only filled in and
                    // returned as JSON here.
                    kartablAction = new KartablAction(new JSONObject(j), null);
                    kartabl = KartablRepository.getCurrent().get(kartablAction.getKartablId());
                } catch (JSONException e) {
                    // An unparsable action leaves nothing to show, so the screen closes and
                    // onCreate returns before any view is touched.
                    finish();
                    return;
                }
            }
            if (bundle.containsKey("KeyNameTransaction")) {
                actionType = KartablActionType.getKartablStatus(bundle.getString("KeyNameTransaction"));
                // An unknown type name yields null, and the screen closes instead of showing a
                // form with no title.
                if (actionType == null) {
                    finish();
                    return;
                }
            }
            setPageTitle();
            ViewHelper.RightToLeft.apply((LinearLayout) findViewById(R.id.buttonLayout));

            LableValue actionId = (LableValue) findViewById(R.id.aaRequestNumber);
            actionId.setValue(kartabl.getKartablId());

            LableValue kartablName = (LableValue) findViewById(R.id.aaServiceName);
            kartablName.setValue(Translator.TranslateKartablServiceName(this, kartabl.getServiceName().name()));

            final FloatingLabelEditText note = (FloatingLabelEditText) findViewById(R.id.txtNote);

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
            // Position 0 is preselected, so plain OTP is the starting choice when the spinner is
            // used.
            otpListSpinner.setItems(R.array.otp_list_array);
            otpListSpinner.setSelection(0);
            // PIN and ticket don't depend on the OTP choice: each is shown, with its validator
            // enabled, exactly when the confirmation arguments require it.
            secondPasswordEditText.setVisibility(kartablAction.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
            secondPasswordValidator.setEnabled(kartablAction.getConfirmationArgs().isPinRequired());

            ticketEditText.setVisibility(kartablAction.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
            ticketValidator.setEnabled(kartablAction.getConfirmationArgs().isTicketRequired());

            // When both OTP kinds are required the user picks one through the spinner and its
            // listener sets the fields; when only one is required its field is shown directly,
            // with the sync field following the matching sync flag. Example: OTP required,
            // challenge not required, sync OTP required shows the counter field and the sync
            // field, both validated.
            if (kartablAction.getConfirmationArgs().isOtpRequired() && kartablAction.getConfirmationArgs().isOtpChallengeRequired()) {
                otpListSpinner.setVisibility(View.VISIBLE);

            } else if (kartablAction.getConfirmationArgs().isOtpRequired()) {
                changeOtpCounterVisibility(true);
                otpSyncEditText.setVisibility(kartablAction.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                otpSyncValidator.setEnabled(kartablAction.isSyncOtpRequired());

            } else if (kartablAction.getConfirmationArgs().isOtpChallengeRequired()) {
                changeOtpChallengeVisibility(true);
                otpSyncEditText.setVisibility(kartablAction.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                otpSyncValidator.setEnabled(kartablAction.isSyncOtpChallengeRequired());

            }
            // In sync mode the main OTP field holds the first of the two passwords and the sync
            // field the second, so the hint and error message switch to the first-password texts.
            if (kartablAction.isSyncOtpRequired()) {
                otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
                otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
            }
            // The same switch for the challenge flow, where the first challenge parameter label
            // also gets its own hint.
            if (kartablAction.isSyncOtpChallengeRequired()) {
                otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
                otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
                otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
            }

            otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each case shows one OTP kind and hides the other with its validator
                    // disabled, then shows the sync field by the sync flag of the chosen kind;
                    // positions above 1 change nothing.
                    switch (position) {
                        case 0: {
                            // OTP
                            changeOtpCounterVisibility(true);
                            changeOtpChallengeVisibility(false);
                            otpSyncEditText.setVisibility(kartablAction.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                            otpSyncValidator.setEnabled(kartablAction.isSyncOtpRequired());
                            break;
                        }
                        case 1: {
                            //OTP Challenge
                            changeOtpCounterVisibility(false);
                            changeOtpChallengeVisibility(true);
                            otpSyncEditText.setVisibility(kartablAction.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                            otpSyncValidator.setEnabled(kartablAction.isSyncOtpChallengeRequired());
                            break;
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate()) {
                        // All four values are copied whether or not their fields are visible, so a
                        // hidden field contributes whatever it holds.
                        kartablAction.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                        kartablAction.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                        kartablAction.getConfirmationArgs().setTicket(ticketEditText.getValue());
                        kartablAction.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());

                        // The sync field's value is stored only when a sync is required; otherwise
                        // the action's second OTP is left as it was.
                        if (kartablAction.isSyncOtpRequired() || kartablAction.isSyncOtpChallengeRequired()) {
                            kartablAction.setSecondOTP(otpSyncEditText.getValue());
                        }
                        kartablAction.setNote(note.getValue());
                        Intent i = new Intent();
                        // The result key has the same name as the incoming action-type extra but
                        // carries the whole serialized action.
                        i.putExtra("KeyNameTransaction", kartablAction.serialize().toString());
                        // The result goes into the data exchanger rather than to setResult, so it
                        // reaches only code that reads that exchanger.
                        KartablActionUtil.getCurrent().getDataExchanger().setResult(RESULT_OK, i);
                        finish();
                    }
                }
            });
            findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the result code is set; no intent is attached for a cancel.
                    KartablActionUtil.getCurrent().getDataExchanger().setResultCode(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            finish();
        }
    }


    /**
     * Maps APPROVE, DENY and CANCEL to their titles; any other type leaves the title unchanged.
     */
    private void setPageTitle() {
        switch (actionType) {
            case APPROVE: {
                setTitle(getResources().getString(R.string.menu_kartabl_confirm));
                break;
            }
            case DENY: {
                setTitle(getResources().getString(R.string.menu_kartabl_deny));
                break;
            }
            case CANCEL: {
                setTitle(R.string.menu_kartabl_cancel);
                break;
            }
        }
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
        boolean result = true;
        // Up navigation closes the screen without putting any result into the data exchanger,
        // unlike Cancel.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows or hides the plain OTP field and keeps its validator in step with it.
     */
    void changeOtpCounterVisibility(boolean isVisible) {
        otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(isVisible);
    }

    /**
     * Does the same for the challenge field, also toggling the first challenge parameter and
     * refreshing its value from the confirmation arguments; the second parameter is set and
     * toggled only when a challenge sync is required, and otherwise keeps the visibility it has.
     */
    void changeOtpChallengeVisibility(boolean isVisible) {
        otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(isVisible);
        otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        otpChallengeFirstParam.setValue(kartablAction.getConfirmationArgs().getOtpChallengeFirstParam());
        if (kartablAction.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(kartablAction.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
