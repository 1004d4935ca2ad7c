/*
 * Shows a transfer received as JSON in the intent and collects the confirmation secrets that its
 * confirmation args ask for: second password, ticket, OTP counter, OTP challenge and a sync OTP.
 * onCreate parses the transaction and fills the read-only labels through setPageTitle,
 * setLableText, setPayId and setNote. It then shows or hides each input and keeps its validator's
 * enabled state matched to that input's visibility. When both OTP kinds are required, a spinner
 * switches between counter and challenge mode. OK writes the entered values back into the
 * transaction and passes the re-serialized JSON to the data exchanger of the calling screen, which
 * is picked by the caller id extra; Cancel reports RESULT_CANCELED through that same exchanger.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telvavex.Language;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.objectmodel.CommissionResultInfo;
import net.gartavex.objectmodel.IbanInfo;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionType;
import net.gartavex.objectmodel.UiAppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TransferConfirm extends FormActivity {
    // /////////////////////////////////////////////////////////////////////
    // Member variables
    // /////////////////////////////////////////////////////////////////////

    private static final Logger logger = LoggerFactory.getLogger(TransferConfirm.class);
    /**
     * Parsed from the "KeyNameTransaction" extra in onCreate and read by every label helper; the
     * OK handler fills in its confirmation values before serializing it back.
     */
    private Transaction _transaction;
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
    /**
     * Set from the "KeyNameCallerId" extra; getExchanger maps it to the screen whose data
     * exchanger receives the result.
     */
    private String _callerId = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below, including the one inside
        // setLableText.
        setContentView(R.layout.act_transfer_confirm);
        setupActionBar();

        try {
            String transaction = getIntent().getExtras()
                    .get("KeyNameTransaction").toString();
            _callerId = getIntent().getExtras().get("KeyNameCallerId").toString();
            _transaction = new Transaction(new JSONObject(transaction), null);
            // Kept inside the try because the title depends on the transaction type, which exists
            // only after parsing succeeds.
            setPageTitle();
        } catch (JSONException je) {
            // Without this early return, the rest of onCreate would dereference a null
            // _transaction when the JSON cannot be parsed.
            finish();
            return;
        }
        ViewHelper.RightToLeft
                .apply((LinearLayout) findViewById(R.id.buttonLayout));

        setLableText();

        String amount = Decorator.decorate(_transaction.getAmount());
        (((LableValue) findViewById(R.id.aaAmount))).setValue(amount);

        setPayId();
        setNote();
        // Used only for the ACH, RTG and loan-to-others types below; for every other type it keeps
        // whatever visibility the layout gives it.
        TextView getIbanError = ((TextView) findViewById(R.id.getIbanError));


        // Fills the target-name label with the target's tag first; for IBAN-based types the block
        // below may replace it with the account owners' names.
        String target = _transaction.getTarget().getTag().toString();
        (((LableValue) findViewById(R.id.aaTargetName))).setValue(target);

        if (_transaction.getType() == TransactionType.TransferACH
                || _transaction.getType() == TransactionType.TransferRTG || _transaction.getType() == TransactionType.PaymentLoanToOthers) {
            IbanInfo ibanInfo = _transaction.getIbanInfo();

            // A missing IbanInfo or an empty owner list shows the error text, and the tag set
            // above stays as the target name.
            if(ibanInfo == null || ibanInfo.getUserInfo() == null || ibanInfo.getUserInfo().size() == 0) {
                // view validation error
                getIbanError.setText(R.string.act_transfer_confirm_error_get_iban);
                getIbanError.setVisibility(View.VISIBLE);
            } else {
                // Joins the owner names with ", " and then drops the trailing separator, e.g.
                // ["A", "B"] builds "A, B, " and substring(0, 6) gives "A, B". The non-empty check
                // above ensures the buffer holds at least those two characters.
                StringBuilder ownerName = new StringBuilder();
                for (String s: ibanInfo.getUserInfo()) {
                    ownerName.append(s);
                    ownerName.append(", ");
                }
                String targetName = ownerName.substring(0, ownerName.length() - 2);
                (((LableValue) findViewById(R.id.aaTargetName))).setValue(targetName);

                getIbanError.setVisibility(View.GONE);
            }

            // The bank-name row is hidden when no IbanInfo exists or the name is null or blank, so
            // an empty label is never shown.
            if (ibanInfo == null || ibanInfo.getBankName() == null || ibanInfo.getBankName().trim().isEmpty()) {
                (findViewById(R.id.aaBankName)).setVisibility(View.GONE);
            } else {
                (((LableValue) findViewById(R.id.aaBankName))).setValue(ibanInfo.getBankName());
                (findViewById(R.id.aaBankName)).setVisibility(View.VISIBLE);
            }

            if(ibanInfo != null && ibanInfo.getIbanType() != null) {
                // The IBAN type enum's name is passed to Translator, which turns it into the text
                // shown to the user.
                String ibanType = ibanInfo.getIbanType().name();
                ibanType = Translator.TranslateIbanType(this, ibanType);
                (((LableValue) findViewById(R.id.aaIbanType))).setValue(ibanType);
                (findViewById(R.id.aaIbanType)).setVisibility(View.VISIBLE);
            } else {
                (findViewById(R.id.aaIbanType)).setVisibility(View.GONE);
            }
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
        // Position 0 is counter mode and position 1 is challenge mode, as the selection listener
        // below reads them.
        otpListSpinner.setItems(R.array.otp_list_array);
        otpListSpinner.setSelection(0);

        // Each required flag controls both the field's visibility and its validator, so a field
        // that is not required is neither shown nor enabled for validation.
        secondPasswordEditText.setVisibility(_transaction.getConfirmationArgs().isPinRequired() ? View.VISIBLE : View.GONE);
        secondPasswordValidator.setEnabled(_transaction.getConfirmationArgs().isPinRequired());

        ticketEditText.setVisibility(_transaction.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
        ticketValidator.setEnabled(_transaction.getConfirmationArgs().isTicketRequired());

        // When both OTP kinds are required, only the spinner is shown here; the counter or
        // challenge inputs for the chosen mode are switched by the spinner's selection listener.
        if (_transaction.getConfirmationArgs().isOtpRequired() && _transaction.getConfirmationArgs().isOtpChallengeRequired()) {
            otpListSpinner.setVisibility(View.VISIBLE);
        } else {
            if (_transaction.getConfirmationArgs().isOtpRequired()) {
                changeOtpCounterVisibility(true);
                // The single sync field serves both modes, and its visibility follows the sync
                // flag of whichever OTP kind is active.
                otpSyncEditText.setVisibility(_transaction.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                otpSyncValidator.setEnabled(_transaction.isSyncOtpRequired());
            } else if (_transaction.getConfirmationArgs().isOtpChallengeRequired()) {
                changeOtpChallengeVisibility(true);
                otpSyncEditText.setVisibility(_transaction.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                otpSyncValidator.setEnabled(_transaction.isSyncOtpChallengeRequired());
            }
        }

        // In counter sync mode the counter field asks for the first of the two passwords; its
        // value becomes the OTP, and otpSyncEditText supplies the second one on OK.
        if (_transaction.isSyncOtpRequired()) {
            otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        // The challenge mode gets the same first-password hint and error text, and its first
        // parameter gets a different label.
        if (_transaction.isSyncOtpChallengeRequired()) {
            otpChallengeFirstParam.setLable(getResources().getString(R.string.otp_challenge_first_param));
            otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
            otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
        }

        otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than 0 and 1 change nothing.
                switch (position) {
                    case 0:
                        changeOtpCounterVisibility(true);
                        changeOtpChallengeVisibility(false);
                        otpSyncEditText.setVisibility(_transaction.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(_transaction.isSyncOtpRequired());
                        break;
                    case 1:
                        changeOtpCounterVisibility(false);
                        changeOtpChallengeVisibility(true);
                        otpSyncEditText.setVisibility(_transaction.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
                        otpSyncValidator.setEnabled(_transaction.isSyncOtpChallengeRequired());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction is changed and the screen closed only when validate() returns
                // true; otherwise the user stays on the form.
                if (validate()) {
                    // All four values are copied whatever their visibility, so a hidden field
                    // contributes whatever it currently holds.
                    _transaction.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
                    _transaction.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
                    _transaction.getConfirmationArgs().setTicket(ticketEditText.getValue());
                    _transaction.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
                    // The second OTP is set only in a sync mode, and it always comes from the one
                    // shared sync field.
                    if (_transaction.isSyncOtpRequired() || _transaction.isSyncOtpChallengeRequired()) {
                        _transaction.setSecondOTP(otpSyncEditText.getValue());
                    }
                    Intent data = new Intent();
                    // The updated transaction goes back under the same key it arrived with, as a
                    // JSON string.
                    data.putExtra("KeyNameTransaction", _transaction.serialize().toString());
                    // The result goes to the caller's exchanger rather than through
                    // Activity.setResult; getExchanger returns null for a caller id it does not
                    // map.
                    getExchanger().setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the result code is reported here, with no transaction data
                        // attached.
                        getExchanger().setResultCode(Activity.RESULT_CANCELED);
                        finish();
                    }
                });

        // Commission is shown only for NFT and SOT transfers, and only when the optional
        // parcelable extra carries a non-null amount; otherwise the label keeps its layout
        // visibility.
        if (_transaction.getType() == TransactionType.TransferNFT ||
                _transaction.getType() == TransactionType.TransferSOT) {
            CommissionResultInfo commissionResultInfo = null;

            if (getIntent().getExtras().containsKey("COMMISSION_OBJECT_KEY")) {
                commissionResultInfo = getIntent().getExtras().getParcelable("COMMISSION_OBJECT_KEY");
            }

            if (commissionResultInfo != null && commissionResultInfo.getCommissionAmount() != null) {
                LableValue commissionAmount = (LableValue) findViewById(R.id.commission_amount);
                commissionAmount.setVisibility(View.VISIBLE);
                commissionAmount.setValue(Decorator.decorate(commissionResultInfo.getCommissionAmount()));
            }
        }
    }

    /**
     * The lifecycle overrides only log each transition and then defer to the superclass.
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

    /**
     * Transaction types without a case here keep the activity's existing title.
     */
    private void setPageTitle() {
        switch (_transaction.getType()) {
            case TransferSOT:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_SO));
                break;
            case TransferNFT:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_Normal));
                break;
            case TransferACH:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_ACH));
                break;
            case TransferRTG:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_RTGS));
                break;
            case TransferCCT:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_CCT));
                break;
            case TransferCDT:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_CDT));
                break;
            case TransferCIT:
                setTitle(getResources().getString(
                        R.string.transferConfirm_title_CIT));
                break;
        }
    }

    /**
     * Sets the source and target captions by transaction type, then always fills in both account
     * numbers; types without a case keep the layout's captions.
     */
    private void setLableText() {

        LableValue source = (LableValue) findViewById(R.id.aaSource);
        LableValue target = (LableValue) findViewById(R.id.aaTargetNumber);

        switch (_transaction.getType()) {
            case TransferSOT:
            case TransferNFT:
                source.setLable(getResources().getString(R.string.act_fundtransfer_tv_source));
                target.setLable(getResources().getString(R.string.tosan_mb_transfer_target_dpos));
                break;
            case TransferACH:
            case TransferRTG:
                target.setLable(getResources().getString(R.string.frm_transfer_ach_rtg_target_number));
                source.setLable(getResources().getString(R.string.act_fundtransfer_tv_source));
                break;
            case TransferCCT:
                source.setLable(getResources().getString(R.string.tosan_mb_transfer_source_card));
                target.setLable(getResources().getString(R.string.tosan_mb_transfer_target_card));
                break;
            case TransferCDT:
                source.setLable(getResources().getString(R.string.tosan_mb_transfer_source_card));
                target.setLable(getResources().getString(R.string.tosan_mb_transfer_target_dpos));
                break;
            case TransferCIT:
                source.setLable(getResources().getString(R.string.tosan_mb_transfer_source_card));
                target.setLable(getResources().getString(R.string.frm_transfer_ach_rtg_target_number));
                break;
        }
        source.setValue(_transaction.getSource().getNumber());
        String targetNum;

        // For Persian the target number gets a U+200F right-to-left mark prefix, which sets the
        // direction of the number in right-to-left text.
        if (AppConfig.getLanguage() == Language.Persian) {
            targetNum = "\u200f" + _transaction.getTarget().getNumber();
        } else {
            targetNum = _transaction.getTarget().getNumber();
        }

        target.setValue(targetNum);
    }

    /**
     * Only NFT transfers change the note row: it is shown with the note when the trimmed note is
     * non-empty and hidden otherwise. Other types leave its layout visibility.
     */
    private void setNote() {
        LableValue note = (LableValue) findViewById(R.id.aaNote);
        if (_transaction.getType().equals(TransactionType.TransferNFT)) {
            if (!_transaction.getNote().trim().isEmpty()) {
                note.setVisibility(View.VISIBLE);
                note.setValue(_transaction.getNote());
            } else {
                note.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pay id value is always set, but the row stays visible only through one of the early
     * returns; every other path, including unlisted types, ends by hiding it.
     */
    private void setPayId() {
        LableValue payId = (LableValue) findViewById(R.id.aaPayId);
        payId.setValue(_transaction.getPayId());

        switch (_transaction.getType()) {
            case TransferSOT:
                // For SOT and NFT the config flag must also allow pay ids, and the value is
                // checked without trimming, so "  " counts as present. The other transfer types
                // trim first, so "  " hides the row for them.
                if (UiAppConfig.getCurrent().isSOTPayIDAvailable() && !payId.getValue().isEmpty()) {
                    payId.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            case TransferNFT:
                if (UiAppConfig.getCurrent().isNFTPayIDAvailable() && !payId.getValue().isEmpty()) {
                    payId.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            case TransferACH:
            case TransferRTG:
            case TransferCCT:
            case TransferCDT:
            case TransferCIT:
                if (!payId.getValue().trim().isEmpty()) {
                    payId.setVisibility(View.VISIBLE);
                    return;
                }
                break;
        }
        payId.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the counter field and enables or disables its validator in the same step.
     */
    void changeOtpCounterVisibility(boolean visibility) {
        otpCounterEditText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        otpCounterValidator.setEnabled(visibility);
    }

    /**
     * The first challenge parameter is always refreshed. The second one is updated and toggled
     * only in sync-challenge mode; otherwise it keeps its previous value and visibility.
     */
    void changeOtpChallengeVisibility(boolean visibility) {
        otpChallengeEditText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        otpChallengeValidator.setEnabled(visibility);

        otpChallengeFirstParam.setVisibility(visibility ? View.VISIBLE : View.GONE);
        otpChallengeFirstParam.setValue(_transaction.getConfirmationArgs().getOtpChallengeFirstParam());
        if (_transaction.isSyncOtpChallengeRequired()) {
            otpChallengeSecondParam.setValue(_transaction.getConfirmationArgs().getOtpChallengeSecondParam());
            otpChallengeSecondParam.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The home button closes the screen without sending any result through the exchanger.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean output;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                output = true;
                break;

            default:
                output = super.onOptionsItemSelected(item);

                break;
        }
        return output;
    }


    /**
     * Picks the caller's static exchanger by id: "NFT", "ACH", "RTG" and "SOT" map to the matching
     * Dpos screen and "CNT" maps to TransferOnCard. Any other id, including the empty default,
     * returns null.
     */
    private ActivityDataExchanger getExchanger() {
        ActivityDataExchanger dataExchanger = null;
        if(_callerId.equals("NFT")){
            dataExchanger = TransferDposNFT.getDataExchanger();
        } else if (_callerId.equals("ACH")){
            dataExchanger = TransferDposACH.getDataExchanger();
        } else if (_callerId.equals("RTG")){
            dataExchanger = TransferDposRTG.getDataExchanger();
        } else if (_callerId.equals("SOT")){
            dataExchanger = TransferDposSOT.getDataExchanger();
        } else if (_callerId.equals("CNT")){
            dataExchanger = TransferOnCard.getDataExchanger();
        }
        return dataExchanger;
    }
}
