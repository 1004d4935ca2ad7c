/*
 * Runs a two-step mobile top-up paid from a deposit account. execute sends the deposit number,
 * phone number and amount, and the response fills amounts, titles, request id, date and a
 * TransactionConfirmationArgs built from the same DTO. executeConfirm sends the request id with
 * the pin, OTP, ticket and challenge values from those arguments, plus a second OTP that
 * getSecondOTP releases only when one of the two sync-OTP flags is set. The shared
 * isExchangeInProgress flag admits one pending exchange at a time. The confirmation arguments
 * survive JSON round trips as a nested string.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.TopUpByDepositDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.math.BigDecimal;

import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.core.Request;
import net.gartavex.objectmodel.billing.TopupPaymentEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TopUpByDeposit extends TopUp {
	private static Logger logger = LoggerFactory
			.getLogger(TopUpByDeposit.class);
	private String depositNumber;

	/**
	 * This marker is written by serialize in place of absent confirmation arguments and compared
	 * against by the JSON constructor.
	 */
	private final String NULL_OBJECT = "null";

	public TopUpByDeposit(String phoneNumber, BigDecimal amount,
			Deposit deposit, TopupPaymentEventHandler eventHandler) {
		super(phoneNumber, amount, eventHandler);
		this.depositNumber = deposit.getNumber();
		logger.debug("TopUp by deposit created");
	}

	/**
	 * The depositNumber and ConfirmationArgs keys must both be present, or JSONException
	 * propagates to the caller.
	 */
	TopUpByDeposit(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.depositNumber = jsonObject.getString("depositNumber");

		// The stored value is either serialized arguments held as a string or the text null. For
		// example, a top-up saved before any successful execute round-trips with null arguments. A
		// JSON null also prints as null, so it maps the same way.
		setConfirmationArgs(!jsonObject.get("ConfirmationArgs").toString()
				.equals(NULL_OBJECT) ? new TransactionConfirmationArgs(
				new JSONObject(jsonObject.getString("ConfirmationArgs")))
				: null);
		logger.debug("TopUp By Deposit created using JSONObject");
	}

	/**
	 * Supplies the pin, OTP, ticket and challenge values for executeConfirm. It is set from the
	 * execute response or restored from JSON.
	 */
	private TransactionConfirmationArgs _confirmationArgs;

	public TransactionConfirmationArgs getConfirmationArgs() {
		return _confirmationArgs;
	}

	public void setConfirmationArgs(TransactionConfirmationArgs confirmationArgs) {
		this._confirmationArgs = confirmationArgs;
	}

	private boolean _syncOtpRequired;

	private String _secondOTP;

	private boolean syncOtpChallengeRequired;

	/**
	 * The stored second OTP is sent only when a sync OTP or sync OTP challenge is required and the
	 * value is non-empty. Every other case yields ParameterUtil's empty-string parameter; for
	 * example, both flags false with _secondOTP set still gives the empty parameter.
	 */
	public String getSecondOTP() {
		return _syncOtpRequired || syncOtpChallengeRequired ? ((_secondOTP != null && _secondOTP
				.length() > 0) ? _secondOTP : ParameterUtil
				.getEmptyStringParameter())
				: ParameterUtil.getEmptyStringParameter();
	}

	public void setSecondOTP(String _secondOTP) {
		this._secondOTP = _secondOTP;
	}

	public boolean isSyncOtpRequired() {
		return _syncOtpRequired;
	}

	public void setSyncOtpRequired(boolean _syncOtpRequired) {
		this._syncOtpRequired = _syncOtpRequired;
	}

	public boolean isSyncOtpChallengeRequired() {
		return syncOtpChallengeRequired;
	}

	public void setSyncOtpChallengeRequired(boolean _syncOtpChallengeRequired) {
		this.syncOtpChallengeRequired = _syncOtpChallengeRequired;
	}

	public String getDepositNumber() {
		return depositNumber;
	}

	/**
	 * Returns silently while an exchange is pending. Otherwise it marks the exchange as running,
	 * queues it asynchronously and reports the outcome only through eventHandler.
	 */
	@Override
	public synchronized void execute() throws LoginRequiredException {
		logger.debug("TopUpByCard execute requested");
		if (isExchangeInProgress == true) {
			logger.debug("TopUpByCard another execute is running method will return");
			return;
		}
		// The request is built before the flag is set, so a LoginRequiredException leaves the
		// instance usable.
		final Request topUpRequest = RequestFactory.getTopup(depositNumber, phoneNumber, amount);
		isExchangeInProgress = true;
		ExchangeTask task = new ExchangeTask(new ExchangeSubscriber() {

			@Override
			public boolean isStillWillingToExchange() {
				return false;
			}

			@Override
			public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
				TopUpByDepositDto dto = (TopUpByDepositDto) e.getRespond()
						.getDataObject();
				amount = validateTopupDtoElement(dto.getAmount()) ? new BigDecimal(
						dto.getAmount())
						: null;
				taxAmount = validateTopupDtoElement(dto.getTaxAmount()) ? new BigDecimal(
						dto.getTaxAmount())
						: null;
				appliedAmount = validateTopupDtoElement(dto.getAppliedAmount()) ? new BigDecimal(
						dto.getAppliedAmount())
						: null;
				title = validateTopupDtoElement(dto.getTitle()) ? dto.getTitle() : null;
				foreignTitle = validateTopupDtoElement(dto.getForeignTitle()) ? dto
						.getForeignTitle()
						: null;
				requestId = String.valueOf(dto.getRequestId());
				// The confirmation arguments come from this response and replace any earlier ones,
				// so executeConfirm must follow a successful execute or a JSON restore that
				// carried them.
				setConfirmationArgs(new TransactionConfirmationArgs(dto));
				date = dto.getDate();
				logger.debug("TopUpByCard executed successfully");
				// The flag is cleared before the handler runs, so the handler may call
				// executeConfirm at once.
				isExchangeInProgress = false;
				eventHandler.onCommandCompleted(TopUpByDeposit.this);
			}

			@Override
			public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
				logger.error("TopUpByCard execution failed:", e.getError());
				// Clearing the flag on failure lets execute be retried.
				isExchangeInProgress = false;
				eventHandler.onCommandException(TopUpByDeposit.this,
						e.getError());
			}
		}, topUpRequest);
		Session.getCurrent().runExchangeTaskAsync(task);
		eventHandler.onCommandStarted();
	}

	/**
	 * Needs non-null confirmation arguments, because each getter is called on
	 * getConfirmationArgs(). If they are null, a NullPointerException is thrown while the request
	 * is built, before the flag is set, so the instance stays usable.
	 */
	@Override
	public synchronized void executeConfirm() throws LoginRequiredException {
		logger.debug("TopUpByCard execute confirmation requested");
		if (isExchangeInProgress == true) {
			logger.debug("TopUpByCard another execute confirmation is running method will return");
			return;
		}
		final Request topUpConfirmRequest;
		topUpConfirmRequest = RequestFactory
				.getTransferOnDepositConfirmationRequest(
						requestId,
						getConfirmationArgs().getPin(),
						getConfirmationArgs().getOtp(),
						getConfirmationArgs().getTicket(),
						getConfirmationArgs().getOtpChallengeValue(),
						getConfirmationArgs().getOtpChallengeIdentifier(),
						getSecondOTP());
		
		isExchangeInProgress = true;
		ExchangeTask task = new ExchangeTask(new ExchangeSubscriber() {

			@Override
			public boolean isStillWillingToExchange() {
				return false;
			}

			@Override
			public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
				// The deposit-list and receipts flags are set only on a confirmed top-up.
				TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
				TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
				TopUpByDepositDto dto = (TopUpByDepositDto) e.getRespond()
						.getDataObject();
				title = validateTopupDtoElement(dto.getTitle()) ? dto.getTitle()
						: null;
				foreignTitle = validateTopupDtoElement(dto.getForeignTitle()) ? dto
						.getForeignTitle()
						: null;
				amount = validateTopupDtoElement(dto.getAmount()) ? new BigDecimal(
						dto.getAmount())
						: null;
				appliedAmount = validateTopupDtoElement(dto.getAppliedAmount()) ? new BigDecimal(
						dto.getAppliedAmount())
						: null;
				// referenceNumber and currency appear only after confirmation. currency is
				// resolved through CurrencyRepository from the code in the response, and taxAmount
				// keeps its execute value.
				referenceNumber = dto.getReferenceNumber();
				currency = validateTopupDtoElement(dto.getCurrency()) ? CurrencyRepository
						.getCurrent().get(dto.getCurrency())
						: null;
				logger.debug("TopUpByCard executed confirmation successfully");
				isExchangeInProgress = false;
				// The phone number is stored under topuplastphonenumber only after a confirmed
				// top-up.
				Registry.getCurrent().setValue("topuplastphonenumber",
						phoneNumber);
				eventHandler.onConfirmCompleted(TopUpByDeposit.this);
			}

			@Override
			public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
				logger.error("TopUpByCard execution confirmation failed:",
						e.getError());
				// Failure clears the flag, so confirmation can be retried with the same arguments,
				// for example after calling setSecondOTP.
				isExchangeInProgress = false;
				eventHandler.onConfirmException(TopUpByDeposit.this,
						e.getError());
			}
		}, topUpConfirmRequest);
		Session.getCurrent().runExchangeTaskAsync(task);
		eventHandler.onConfirmStarted();
	}

	@Override
	public JSONObject serialize() {
		JSONObject jsonObject = super.serialize();
		try {
			jsonObject.put("depositNumber", depositNumber);
			// The nested arguments are written as a JSON string, not as an object, which is why
			// the constructor parses them again with new JSONObject.
			jsonObject
					.put("ConfirmationArgs",
							getConfirmationArgs() != null ? getConfirmationArgs()
									.serialize().toString() : NULL_OBJECT);
			logger.debug("TopUpByDeposit serialized using JSONObject");
		} catch (JSONException e) {
			logger.error(
					"TopUpByDeposit can not be serialized using JSONObject:", e);
		}
		return jsonObject;
	}

}
