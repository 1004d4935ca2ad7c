/*
 * Shows the confirmation step of a loan payment to another person. It reads a serialized
 * Transaction from the launching intent and fills the read-only labels: amount, source, target,
 * payee names, bank and IBAN type. It then shows only the security inputs that the transaction's
 * confirmation args ask for. On OK, once validate() passes, it copies the entered values into the
 * transaction, serializes it and hands it back through LoanPaymentToOthersView's data exchanger
 * before finishing. The two change*Visibility helpers keep each OTP field's visibility and its
 * validator's enabled state in step.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telvavex.Language;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ViewHelper;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.objectmodel.IbanInfo;
import net.gartavex.objectmodel.IbanType;
import net.gartavex.objectmodel.Transaction;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class LoanPaymentToOthersConfirm.
 */
public class LoanPaymentToOthersConfirm extends FormActivity {
	/** The Transaction. */
	private Transaction _transaction;
	/** The otp counter edit text. */
	FloatingLabelEditText otpCounterEditText;
	/** The otp challenge edit text. */
	FloatingLabelEditText otpChallengeEditText;
	/** The otp challenge first param label. */
	LableValue otpChallengeFirstParam;
	/** The otp challenge second param label. */
	LableValue otpChallengeSecondParam;
	/** The otp sync edit text. */
	FloatingLabelEditText otpSyncEditText;
	/** The ticket edit text. */
	FloatingLabelEditText ticketEditText;
	/** The second password edit text. */
	FloatingLabelEditText secondPasswordEditText;
	/** The otp counter validator. */
	EmptyValueValidator otpCounterValidator;
	/** The otp challenge validator. */
	EmptyValueValidator otpChallengeValidator;
	/** The otp sync validator. */
	EmptyValueValidator otpSyncValidator;
	/** The second password validator. */
	EmptyValueValidator secondPasswordValidator;
	/** The ticket validator. */
	EmptyValueValidator ticketValidator;
	/** The otp list spinner. */
	FloatingLabelSpinner otpListSpinner;
	/** Logger. */
	private static final Logger logger = LoggerFactory
			.getLogger(com.ixnolin.mobilebank.ac.viewers.LoanPaymentConfirm.class);

	/** The iban info. */
	private IbanInfo ibanInfo;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		logger.debug("Activity is creating.");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_loan_to_others_confirm);
		this.setupActionBar();

		// If the transaction extra is not valid JSON the screen closes at once, before any view is
		// filled, so the code below can assume _transaction is set.
		try {
			String str = this.getIntent().getExtras().get("KeyNameTransaction")
					.toString();
			_transaction = new Transaction(new JSONObject(str), null);
		} catch (JSONException e) {
			this.finish();
			return;
		}

		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		ViewHelper.RightToLeft.apply(buttonLayout);

		// Decorator.decorate formats the raw amount for display.
		String amountValue = Decorator.decorate(_transaction.getAmount());
		((LableValue) findViewById(R.id.aaAmount)).setValue(amountValue);
		((LableValue) findViewById(R.id.aaSource)).setValue(_transaction
				.getSource().getNumber());

		String targetNumber;
		// For Persian, a U+200F right-to-left mark is put before the target number so it lays out
		// correctly inside right-to-left text; other languages show the number as is.
		if (AppConfig.getLanguage() == Language.Persian)
			targetNumber = "\u200f"
					+ _transaction.getTarget().getNumber();
		else
			targetNumber = _transaction.getTarget().getNumber();

		((LableValue) findViewById(R.id.aaTargetNumber))
				.setValue(targetNumber);

		ibanInfo = _transaction.getIbanInfo();

		// Payee names are shown only when the IBAN lookup returned at least one; otherwise the
		// user is asked to type a name instead.
		if (ibanInfo != null
				&& ibanInfo.getUserInfo() != null
				&& ibanInfo.getUserInfo().size() > 0) {
			StringBuilder userName = new StringBuilder();
			for (String user : ibanInfo.getUserInfo()) {
				userName.append(user).append(", ");
			}
			// Each name is followed by ", ", so the last two characters are cut; for example ["A",
			// "B"] builds "A, B, " and shows "A, B". The size check above ensures the builder is
			// never shorter than two characters here.
			String textWithoutLast = userName.substring(0, userName.length() - 2);
			((LableValue) findViewById(R.id.aaTargetName))
					.setValue(textWithoutLast);
			// Names are known, so the manual name field is hidden and the OK handler will not copy
			// it into the target tag.
			this.toggleInputMode(false);
		} else {
			this.toggleInputMode(true);

		}

		// The bank name label appears only for a non-blank name; null or whitespace hides it.
		if (ibanInfo != null && ibanInfo.getBankName() != null
				&& !ibanInfo.getBankName().trim().isEmpty()) {
			((LableValue) findViewById(R.id.aaBankName)).setValue(ibanInfo
					.getBankName());
			findViewById(R.id.aaBankName).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.aaBankName).setVisibility(View.GONE);
		}

		if (ibanInfo != null && ibanInfo.getIbanType() != null) {
			((LableValue) findViewById(R.id.aaIbanType)).setValue(Translator
					.TranslateIbanType(this, ibanInfo.getIbanType().name()));
			// The hint on the IBAN type label is turned on only for deposit-type IBANs.
			if (ibanInfo.getIbanType().equals(IbanType.IBAN_TYPE_DEPOSIT))
				((LableValue) findViewById(R.id.aaIbanType))
						.setHintEnabled(true);
			else
				((LableValue) findViewById(R.id.aaIbanType))
						.setHintEnabled(false);
			findViewById(R.id.aaIbanType).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.aaIbanType).setVisibility(View.GONE);
		}

		LableValue lblPayId = (LableValue) findViewById(R.id.aaPayId);
		// The pay id label is only made visible for a non-blank id; otherwise it keeps the
		// visibility set in the layout.
		if (!_transaction.getPayId().trim().isEmpty()) {
			lblPayId.setVisibility(View.VISIBLE);
			lblPayId.setValue(_transaction.getPayId());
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

		// The spinner lists the OTP kinds; position 0 is handled as the counter OTP and position 1
		// as the challenge OTP in the listener below.
		otpListSpinner.setItems(R.array.otp_list_array);
		otpListSpinner.setSelection(0);

		// The PIN and ticket inputs are shown, and their validators enabled, exactly when the
		// confirmation args require them.
		secondPasswordEditText.setVisibility(_transaction.getConfirmationArgs().isPinRequired() ? View.VISIBLE: View.GONE);
		secondPasswordValidator.setEnabled(_transaction.getConfirmationArgs().isPinRequired());
		ticketEditText.setVisibility(_transaction.getConfirmationArgs().isTicketRequired() ? View.VISIBLE : View.GONE);
		ticketValidator.setEnabled(_transaction.getConfirmationArgs().isTicketRequired());

		// When both OTP kinds are required, only the chooser is shown here, and the spinner
		// listener switches the matching inputs on. When only one kind is required, its inputs are
		// shown directly, with the sync field following that kind's sync flag.
		if (_transaction.getConfirmationArgs().isOtpRequired()
				&& _transaction.getConfirmationArgs().isOtpChallengeRequired()) {
			otpListSpinner.setVisibility(View.VISIBLE);

		} else if (_transaction.getConfirmationArgs().isOtpRequired()) {
			changeOtpCounterVisibility(true);
			otpSyncEditText.setVisibility(_transaction.isSyncOtpRequired() ? View.VISIBLE : View.GONE);
			otpSyncValidator.setEnabled(_transaction.isSyncOtpRequired());

		} else if (_transaction.getConfirmationArgs().isOtpChallengeRequired()) {
			changeOtpChallengeVisibility(true);
			otpSyncEditText.setVisibility(_transaction.isSyncOtpChallengeRequired() ? View.VISIBLE : View.GONE);
			otpSyncValidator.setEnabled(_transaction.isSyncOtpChallengeRequired());
		}

		// With sync OTP the counter field is relabelled to ask for the first password, while
		// otpSyncEditText collects the second one.
		if (_transaction.isSyncOtpRequired()) {
			otpCounterEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
			otpCounterValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
		}

		// The same relabelling for challenge sync, including the hint of the first challenge
		// parameter label.
		if (_transaction.isSyncOtpChallengeRequired()) {
			otpChallengeFirstParam.setHint(getResources().getString(R.string.otp_challenge_first_param));
			otpChallengeEditText.setHint(getResources().getString(R.string.act_otp_sync_hint_pass_1));
			otpChallengeValidator.setErrorMessage(getResources().getString(R.string.act_otp_sync_pass_1));
		}

		otpListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Each choice shows one OTP input and hides the other. The sync field is then set
				// from the sync flag of the chosen kind, so switching back and forth leaves no
				// stale sync input active.
				switch (i) {
					case 0:
						changeOtpCounterVisibility(true);
						changeOtpChallengeVisibility(false);
						otpSyncEditText.setVisibility(_transaction.isSyncOtpRequired() ? View.VISIBLE:View.GONE);
						otpSyncValidator.setEnabled(_transaction.isSyncOtpRequired());
						break;
					case 1:
						changeOtpCounterVisibility(false);
						changeOtpChallengeVisibility(true);
						otpSyncEditText.setVisibility(_transaction.isSyncOtpChallengeRequired() ? View.VISIBLE:View.GONE);
						otpSyncValidator.setEnabled(_transaction.isSyncOtpChallengeRequired());
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four values are copied even when their fields are hidden; hidden fields
				// contribute whatever they currently hold.
				if (validate()) {
					_transaction.getConfirmationArgs().setPin(secondPasswordEditText.getValue());
					_transaction.getConfirmationArgs().setOtp(otpCounterEditText.getValue());
					_transaction.getConfirmationArgs().setTicket(ticketEditText.getValue());
					_transaction.getConfirmationArgs().setOtpChallengeValue(otpChallengeEditText.getValue());
					// The second OTP is set only when either sync flag is on, matching the cases
					// where the sync field can be shown.
					if (_transaction.isSyncOtpRequired()||_transaction.isSyncOtpChallengeRequired()) {
						_transaction.setSecondOTP(otpSyncEditText.getValue());
					}

					FloatingLabelEditText txtName = (FloatingLabelEditText) findViewById(R.id.txtName);

					// The typed payee name is used as the target tag only when the name field is
					// visible, that is when the IBAN lookup gave no names.
					if (txtName.getVisibility() == View.VISIBLE) {
						_transaction.getTarget().setTag(txtName.getValue());
					}

					// The serialized transaction goes to the data exchanger under the same
					// "KeyNameTransaction" key it was read from, rather than through this
					// activity's own setResult.
					Intent i = new Intent();
					i.putExtra("KeyNameTransaction", _transaction.serialize()
							.toString());
					LoanPaymentToOthersView.getDataExchanger().setResult(
							RESULT_OK, i);

					finish();
				}
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports through LoanPaymentToOthersView's data exchanger, as OK does.
				LoanPaymentToOthersView.getDataExchanger().setResultCode(RESULT_CANCELED);
				finish();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// The lifecycle overrides here only log and then delegate to the superclass.
		logger.debug("Activity is starting.");
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		logger.debug("Activity is resuming.");
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		logger.debug("Activity is pausing.");
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		logger.debug("Activity is stopping.");
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		logger.debug("Activity is restarting.");
		super.onRestart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		logger.debug("Activity is destroying.");
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnolin.mobilebank.ac.FormActivity#onOptionsItemSelected(android.view
	 * .MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The home button just finishes, without reporting a result code to the data exchanger
			// as Cancel does.
			case android.R.id.home:
				this.finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Change otp counter visibility.
	 *
	 * @param isVisible the is visible
	 */
	void changeOtpCounterVisibility(boolean isVisible) {
		// Hiding the counter field also disables its validator, so a hidden, empty field is never
		// reported as missing.
		otpCounterEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		otpCounterValidator.setEnabled(isVisible);
	}

	/**
	 * Change otp challenge visibility.
	 *
	 * @param isVisible the is visible
	 */
	void changeOtpChallengeVisibility(boolean isVisible) {
		// Each call sets the challenge input, its validator and the first parameter label
		// together, and refreshes the first parameter value from the confirmation args.
		otpChallengeEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		otpChallengeValidator.setEnabled(isVisible);
		otpChallengeFirstParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		otpChallengeFirstParam.setValue(_transaction.getConfirmationArgs().getOtpChallengeFirstParam());
		// The second parameter label is touched only when sync challenge is required; otherwise it
		// keeps its layout visibility.
		if (_transaction.isSyncOtpChallengeRequired()) {
			otpChallengeSecondParam.setValue(_transaction.getConfirmationArgs().getOtpChallengeSecondParam());
			otpChallengeSecondParam.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Toggle input mode.
	 *
	 * @param input the input
	 */
	private void toggleInputMode(boolean input) {
		// When true, the resolved name label is hidden and the lookup error, divider and manual
		// name input are shown. When false, the reverse; onCreate chooses the mode by whether IBAN
		// names were found.
		if (input) {
			findViewById(R.id.aaTargetName).setVisibility(View.GONE);
			findViewById(R.id.getIbanError).setVisibility(View.VISIBLE);
			findViewById(R.id.item_devider).setVisibility(View.VISIBLE);
			findViewById(R.id.txtName).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.aaTargetName).setVisibility(View.VISIBLE);
			findViewById(R.id.getIbanError).setVisibility(View.GONE);
			findViewById(R.id.item_devider).setVisibility(View.GONE);
			findViewById(R.id.txtName).setVisibility(View.GONE);
		}
	}

}
