/*
 * Holds one bill payment and carries it through two asynchronous server steps. The first step,
 * started by an execute overload, sends the bill code and payment id and fills in the bill name,
 * title, amount, a request tag and, for deposits, the confirmation arguments. The matching confirm
 * call then sends that tag, stores the reference number and writes the payment row through
 * saveChanges. A payment is built from a database row, from a billing id and payment id, or from
 * the JSON that serialize writes. Each step runs through Session.getCurrent(), and one of four
 * ExchangeSubscriber fields takes the result, so execute must succeed before the matching confirm
 * call.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CardBillPaymentDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositBillPaymentDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillPayment extends Entity {

	/**
	 * Payment method codes that the execute overloads store in _paymentMethod and that serialize
	 * writes under "PaymentMethod".
	 */
	public final static byte BILL_PAYMENT_BY_CARD = 0;
	public final static byte BILL_PAYMENT_BY_DEPOSIT = 1;

	/**
	 * Non-null defaults such as this one let the guarded setters call equals on the current value
	 * without a null check.
	 */
	private String _paymentId = "";
	private String _requestTag;
	private Amount _amount = new Amount();
	/**
	 * Epoch zero stands until a response or a row supplies a time, so getContentValues and
	 * serialize always have a date to turn into milliseconds.
	 */
	private Date _committedAt = new Date(0);
	private String _referralNumber = "";
	private UtilityBill _utiltiyBill;
	private BillPaymentEventHandler _eventHandler;

	private Card _card;

	private String billTitle;
	private Deposit _deposit;
	private int _paymentMethod;
	/**
	 * Set just before an exchange is dispatched and cleared by each success and failure callback,
	 * so each execute or confirm call starts at most one request until the previous one answers.
	 */
	private boolean _isExchangeInProgress;
	private TransactionConfirmationArgs _confirmationArgs;
	private String _phoneNumber;
	private boolean _syncOtpRequired;
	private boolean syncOtpChallengeRequired;
	private String _secondOTP;
	private String _email;

	/**
	 * Written by serialize in place of a missing card, deposit or confirmation arguments, and
	 * matched by the JSON constructor to restore null.
	 */
	private final String NULL_OBJECT = "null";

	public String getBillTitle() {
		return billTitle;
	}

	public void setBillTitle(String billTitle) {
		this.billTitle = billTitle;
	}

	public UtilityBill getUtiltiyBill() {
		return _utiltiyBill;
	}

	public void setUtiltiyBill(UtilityBill value) {
		_utiltiyBill = value;
	}

	public BillPayment() {
		super();
	}

	/**
	 * Reads the columns listed in getColumnNames. Amount and committedat are stored as strings, so
	 * they are parsed back into a BigDecimal and into epoch milliseconds, and the bill is resolved
	 * by its integer id in the supplied repository.
	 */
	public BillPayment(Cursor reader, UtilityBillRepository utilityBills) {
		super(reader);
		_utiltiyBill = utilityBills.get(reader.getInt(reader.getColumnIndex("billingid")));
		_paymentId = reader.getString(reader.getColumnIndex("paymentid"));
		_amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))),
				reader.getInt(reader.getColumnIndex("currencyid")));
		_committedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("committedat"))));
		_referralNumber = reader.getString(reader.getColumnIndex("referralnumber"));
	}

	/**
	 * Falls back to a new UtilityBill built from the id when the current repository lacks it, so
	 * getUtiltiyBill is non-null for the execute calls that read its code.
	 */
	public BillPayment(String billingId, String paymentId, BillPaymentEventHandler eventHandler) {
		super();
		_eventHandler = eventHandler;
		UtilityBill bill = UtilityBillRepository.getCurrent().get(billingId);
		setUtiltiyBill(bill == null ? new UtilityBill(billingId) : bill);
		setPaymentId(paymentId);
	}

	/**
	 * Reads the keys that serialize writes, in order. A JSONException at any key stops the rest,
	 * so later fields keep their defaults. Card and deposit are resolved by number through the
	 * current repositories.
	 */
	public BillPayment(JSONObject jsonObject, BillPaymentEventHandler eventHandler) {
		TransactionConfirmationArgs jsonConfirmationArgs = null;
		_eventHandler = eventHandler;
		try {
			setUtiltiyBill(new UtilityBill());
			getUtiltiyBill().setCode(jsonObject.get("BillingCode").toString());
			getUtiltiyBill().setName(jsonObject.get("BillingName").toString());
			setPaymentId(jsonObject.get("PaymentId").toString());
			setBillTitle(jsonObject.get("BillTitle").toString());
			setAmount(new Amount(new JSONObject(jsonObject.get("Amount").toString())));
			setCard(jsonObject.get("CardNumber").toString().equals(NULL_OBJECT) ? null : CardRepository.getCurrent().get(jsonObject.get("CardNumber").toString()));
			setRequestTag(jsonObject.get("RequestTag").toString());
			setPaymentMethod(jsonObject.getInt("PaymentMethod"));
			setDeposit(jsonObject.get("DepositNumber").toString().equals(NULL_OBJECT) ? null : DepositRepository.getCurrent().get(jsonObject.get("DepositNumber").toString()));
			// ConfirmationArgs is stored as a JSON string inside the object, so it is read with
			// getString and parsed again.
			setConfirmationArgs(jsonObject.get("ConfirmationArgs").toString().equals(NULL_OBJECT) ? jsonConfirmationArgs : new TransactionConfirmationArgs(new JSONObject(jsonObject.getString("ConfirmationArgs"))));
			setPhoneNumber(jsonObject.get("PhoneNumber").toString());
			setEmail(jsonObject.get("Email").toString());
			setReferralNumber(jsonObject.get("ReferralNumber").toString());
			setSyncOtpRequired(jsonObject.getBoolean("SyncOtpRequired"));
			setSyncOtpChallengeRequired(jsonObject.getBoolean("SyncOtpChallengeRequired"));
			setSecondOTP(jsonObject.get("SecondOTP").toString());
			// CommittedAt holds epoch milliseconds, as written by serialize from getTime.
			setCommittedAt(new Date(jsonObject.getLong("CommittedAt")));
		} catch (JSONException e) {
		}
	}

	public String getPaymentId() {
		return _paymentId;
	}

	/**
	 * Null or equal values are ignored, so setChanged marks only a real change. For example,
	 * calling setPaymentId with the same id twice marks the entity once.
	 */
	public void setPaymentId(String value) {
		if (value != null && !_paymentId.equals(value)) {
			_paymentId = value;
			setChanged();
		}
	}

	public Amount getAmount() {
		return _amount;
	}

	public void setAmount(Amount value) {
		if (value != null && !_amount.equals(value)) {
			_amount = value;
			setChanged();
		}
	}

	public Date getCommittedAt() {
		return _committedAt;
	}

	public void setCommittedAt(Date value) {
		if (value != null && !_committedAt.equals(value)) {
			_committedAt = value;
			setChanged();
		}
	}

	public String getReferralNumber() {
		return _referralNumber;
	}

	public void setReferralNumber(String value) {
		if (value != null && !_referralNumber.equals(value)) {
			_referralNumber = value;
			setChanged();
		}
	}

	@Override
	public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
		// The repository receives this payment on a successful update and null when the update fails.
		boolean result = DataContext.getCurrent().update(null, BillPaymentRepository.getCurrent().getTableName(), this);
		// The change flag is cleared only when the update succeeded and entity observers are not
		// to be notified, so a failed update or a pending notification leaves it set.
		if (this.hasChanged() && result && !notifyEntityObservers) {
			this.clearChanged();
		}
		if (notifyRepositoryObservers) {
			BillPaymentRepository.getCurrent().itemChanged(!result ? null : this, true);
		}
	}

	@Override
	public String toString() {
		return _paymentId;
	}

	@Override
	public ContentValues getContentValues() {
		// Amount and commit time are stored as strings, matching the parsing in the cursor
		// constructor. The currency id comes from the amount, and _utiltiyBill must be non-null.
		ContentValues values = new ContentValues();
		values.put("billingid", _utiltiyBill.getId());
		values.put("paymentid", _paymentId);
		values.put("amount", String.valueOf(_amount.getValue()));
		values.put("committedat", String.valueOf(_committedAt.getTime()));
		values.put("referralnumber", _referralNumber);
		values.put("currencyid", _amount.getCurrency().getId());
		return values;
	}

	@Override
	public String[] getColumnNames() {
		// "_id" is listed here but is not put by getContentValues.
		return new String[] { "_id", "billingid", "paymentid",
				"amount", "committedat", "referralnumber",
				"currencyid" };
	}

	public String getRequestTag() {
		return _requestTag;
	}

	public void setRequestTag(String value) {
		this._requestTag = value;
	}

	public Card getCard() {
		return _card;
	}

	public void setCard(Card value) {
		this._card = value;
	}

	public void setDeposit(Deposit deposit) {
		this._deposit = deposit;
	}

	public Deposit getDeposit() {
		return this._deposit;
	}

	public void setConfirmationArgs(TransactionConfirmationArgs confirmationArgs) {
		this._confirmationArgs = confirmationArgs;

	}

	public TransactionConfirmationArgs getConfirmationArgs() {
		return this._confirmationArgs;
	}

	public void setPaymentMethod(int method) {
		this._paymentMethod = method;
	}

	public int getPaymentMethod() {
		return this._paymentMethod;
	}

	public String getEmail() {
		// A null or empty email becomes ParameterUtil's empty-string parameter. That value is what
		// requests and serialize receive, so the JSON constructor reads it back instead of null.
		// The phone number getter below works the same way.
		return _email != null && _email.length() > 0 ? _email : ParameterUtil.getEmptyStringParameter();
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getPhoneNumber() {
		return _phoneNumber != null && _phoneNumber.length() > 0 ? _phoneNumber : ParameterUtil.getEmptyStringParameter();
	}

	public void setPhoneNumber(String phoneNumber) {
		this._phoneNumber = phoneNumber;
	}

	public boolean isSyncOtpRequired() {
		return _syncOtpRequired;
	}

	public void setSyncOtpRequired(boolean syncOtpRequired) {
		this._syncOtpRequired = syncOtpRequired;
	}

	public String getSecondOTP() {
		// The second OTP is passed on only when either sync-OTP flag is set and the stored value
		// is non-empty. For example, a non-empty value with both flags false still yields the
		// empty-string parameter.
		return (_syncOtpRequired || syncOtpChallengeRequired) && (_secondOTP != null && _secondOTP.length() > 0) ? _secondOTP : ParameterUtil.getEmptyStringParameter();
	}

	public void setSecondOTP(String secondOTP) {
		this._secondOTP = secondOTP;
	}

	public boolean isSyncOtpChallengeRequired() {
		return syncOtpChallengeRequired;
	}

	public void setSyncOtpChallengeRequired(boolean syncOtpChallengeRequired) {
		this.syncOtpChallengeRequired = syncOtpChallengeRequired;
	}

	/**
	 * Card and payment method are set before the request is built, so serialize reflects them
	 * while the exchange runs. If an exchange is already in progress, the call does nothing and no
	 * handler event fires.
	 */
	public synchronized void execute(Card card) throws LoginRequiredException {
		if (!_isExchangeInProgress) {
			setCard(card);
			setPaymentMethod(BILL_PAYMENT_BY_CARD);
			ExchangeTask et = new ExchangeTask(commandExchangeOnCard, RequestFactory.getBillPaymentRequest(getCard(), getUtiltiyBill().getCode(), getPaymentId(), getEmail(), getPhoneNumber()));
			// The flag is set before dispatch because the subscriber clears it, and the callback
			// may run before this method returns.
			_isExchangeInProgress = true;
			Session.getCurrent().runExchangeTaskAsync(et);
			_eventHandler.onCommandStarted();
		}
	}

	/**
	 * Deposit counterpart of the card execute. Its response subscriber also stores the
	 * confirmation arguments that confirmOnDeposit needs.
	 */
	public synchronized void execute(Deposit deposit) throws LoginRequiredException {
		if (!_isExchangeInProgress) {
			setDeposit(deposit);
			setPaymentMethod(BILL_PAYMENT_BY_DEPOSIT);
			ExchangeTask et = new ExchangeTask(commandExchangeOnDeposit, RequestFactory.getBillPaymentRequest(getDeposit(), getUtiltiyBill().getCode(), getPaymentId(), getEmail(), getPhoneNumber()));
			_isExchangeInProgress = true;
			Session.getCurrent().runExchangeTaskAsync(et);
			_eventHandler.onCommandStarted();
		}
	}

	/**
	 * Sends only the request tag, which commandExchangeOnCard stores on success or the JSON
	 * constructor restores.
	 */
	public synchronized void confirmOnCard() throws LoginRequiredException {
		if (!_isExchangeInProgress) {
			ExchangeTask et = new ExchangeTask(confirmExchangeOnCard, RequestFactory.getTransferOnCardConfirmationRequest(_requestTag));
			_isExchangeInProgress = true;
			Session.getCurrent().runExchangeTaskAsync(et);
			_eventHandler.onConfirmStarted();
		}
	}

	/**
	 * Reads the pin, OTP, ticket and challenge fields from the confirmation arguments, which must
	 * be set by commandExchangeOnDeposit or by the JSON constructor, along with the filtered
	 * second OTP.
	 */
	public synchronized void confirmOnDeposit() throws LoginRequiredException {
		if (!_isExchangeInProgress) {
			ExchangeTask et = new ExchangeTask(confirmExchangeOnDeposit,
					RequestFactory.getTransferOnDepositConfirmationRequest(_requestTag, getConfirmationArgs().getPin(), getConfirmationArgs().getOtp(), getConfirmationArgs().getTicket(),
							getConfirmationArgs().getOtpChallengeValue(), getConfirmationArgs().getOtpChallengeIdentifier(), getSecondOTP()));
			_isExchangeInProgress = true;
			Session.getCurrent().runExchangeTaskAsync(et);
			_eventHandler.onConfirmStarted();
		}
	}

	/**
	 * A JSONException stops the remaining puts, and the partly filled object is still returned.
	 */
	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("BillingCode", getUtiltiyBill().getCode());
			jsonObject.put("BillingName", getUtiltiyBill().getName());
			jsonObject.put("PaymentId", getPaymentId());
			jsonObject.put("BillTitle", getBillTitle());
			jsonObject.put("Amount", getAmount().serialize());
			jsonObject.put("CardNumber", getCard() != null ? getCard().getNumber() : NULL_OBJECT);
			jsonObject.put("RequestTag", getRequestTag());
			jsonObject.put("PaymentMethod", getPaymentMethod());
			jsonObject.put("DepositNumber", getDeposit() != null ? getDeposit().getNumber() : NULL_OBJECT);
			jsonObject.put("ConfirmationArgs", getConfirmationArgs() != null ? getConfirmationArgs().serialize().toString() : NULL_OBJECT);
			jsonObject.put("PhoneNumber", getPhoneNumber());
			jsonObject.put("Email", getEmail());
			jsonObject.put("ReferralNumber", getReferralNumber());
			jsonObject.put("SyncOtpRequired", isSyncOtpRequired());
			jsonObject.put("SyncOtpChallengeRequired", isSyncOtpChallengeRequired());
			jsonObject.put("SecondOTP", getSecondOTP());
			jsonObject.put("CommittedAt", getCommittedAt().getTime());
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * Handles the card command response. Each of the four subscribers returns false from
	 * isStillWillingToExchange.
	 */
	ExchangeSubscriber commandExchangeOnCard = new ExchangeSubscriber() {

		@Override
		public boolean isStillWillingToExchange() {
			return false;
		}

		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			// The response's type replaces the bill name, and its request id becomes the tag that
			// confirmOnCard sends.
			CardBillPaymentDto cardBillPaymentDto = (CardBillPaymentDto) e.getRespond().getDataObject();
			getUtiltiyBill().setName(cardBillPaymentDto.getType());
			setBillTitle(cardBillPaymentDto.getTitle());
			// BigDecimal.valueOf(double) uses the double's canonical string form, so 0.1 stays 0.1.
			setAmount(new Amount(BigDecimal.valueOf(cardBillPaymentDto.getAmount().doubleValue()), cardBillPaymentDto.getCurrency()));
			_requestTag = String.valueOf(cardBillPaymentDto.getRequestId());
			setCommittedAt(cardBillPaymentDto.getPayTime());
			// Cleared before the handler runs so that the handler can call confirmOnCard straight
			// away.
			_isExchangeInProgress = false;
			_eventHandler.onCommandCompleted(BillPayment.this);
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onCommandException(BillPayment.this, e.getError());
		}
	};

	ExchangeSubscriber commandExchangeOnDeposit = new ExchangeSubscriber() {

		@Override
		public boolean isStillWillingToExchange() {
			return false;
		}

		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {

			// Same as the card response, plus the confirmation arguments built from the deposit
			// DTO.
			DepositBillPaymentDto depositBillPaymentDto = (DepositBillPaymentDto) e.getRespond().getDataObject();

			getUtiltiyBill().setName(depositBillPaymentDto.getType());
			setAmount(new Amount(BigDecimal.valueOf(depositBillPaymentDto.getAmount().doubleValue()), depositBillPaymentDto.getCurrency()));
			setBillTitle(depositBillPaymentDto.getTitle());
			_requestTag = String.valueOf(depositBillPaymentDto.getRequestId());
			setConfirmationArgs(new TransactionConfirmationArgs(depositBillPaymentDto));
			setCommittedAt(depositBillPaymentDto.getPayTime());
			_isExchangeInProgress = false;
			_eventHandler.onCommandCompleted(BillPayment.this);
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onCommandException(BillPayment.this, e.getError());
		}
	};

	/**
	 * Handles the card confirmation: it records the result, stores it locally and reports
	 * completion.
	 */
	ExchangeSubscriber confirmExchangeOnCard = new ExchangeSubscriber() {

		@Override
		public boolean isStillWillingToExchange() {
			return false;
		}

		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			// Both shared-preference transaction flags are raised once a payment is confirmed.
			TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
			TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
			CardBillPaymentDto cardBillPaymentDto = (CardBillPaymentDto) e.getRespond().getDataObject();
			setReferralNumber(String.valueOf(cardBillPaymentDto.getReferenceNumber()));
			// The commit time becomes the device's current time, replacing the pay time taken from
			// the command response.
			setCommittedAt(Calendar.getInstance().getTime());
			// The bill is saved only when the repository has no bill with this code, so a new bill
			// is stored before the payment row that refers to it through billingid.
			if (UtilityBillRepository.getCurrent().get(getUtiltiyBill().getCode()) == null) {
				getUtiltiyBill().saveChanges();
			}
			// The parameterless saveChanges inherited from Entity runs after the referral number
			// and time are set, so the row holds the confirmed values.
			saveChanges();
			// Cleared only after local storage, then the handler learns of completion.
			_isExchangeInProgress = false;
			_eventHandler.onConfirmCompleted(BillPayment.this);
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onConfirmException(BillPayment.this, e.getError());
		}
	};

	/**
	 * Deposit counterpart of the card confirmation subscriber, reading the reference number from
	 * the deposit DTO.
	 */
	ExchangeSubscriber confirmExchangeOnDeposit = new ExchangeSubscriber() {

		@Override
		public boolean isStillWillingToExchange() {
			return false;
		}

		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
			TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
			DepositBillPaymentDto depositBillPaymentDto = (DepositBillPaymentDto) e.getRespond().getDataObject();
			setReferralNumber(String.valueOf(depositBillPaymentDto.getReferenceNumber()));
			setCommittedAt(Calendar.getInstance().getTime());
			if (UtilityBillRepository.getCurrent().get(getUtiltiyBill().getCode()) == null) {
				getUtiltiyBill().saveChanges();
			}
			saveChanges();
			_isExchangeInProgress = false;
			_eventHandler.onConfirmCompleted(BillPayment.this);
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onConfirmException(BillPayment.this, e.getError());
		}
	};

}
