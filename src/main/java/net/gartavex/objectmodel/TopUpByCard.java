/*
 * Runs a two-step mobile top-up paid with card details. execute sends the card data, phone number
 * and amount, and its response fills the amounts, titles, request id and date. executeConfirm then
 * sends that request id and, on success, fills the reference number and currency. Both steps share
 * the isExchangeInProgress flag, which turns away a second call while an exchange is pending and
 * is cleared in each callback before the event handler is told. Of the card data, only pan is
 * written by serialize and read back by the JSON constructor.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.TopupDto;

import java.math.BigDecimal;

import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.Validator;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.billing.TopupPaymentEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TopUpByCard extends TopUp {
	private static Logger logger = LoggerFactory
			.getLogger(TopUpByCard.class);
	private String pan;
	/**
	 * A null pan is lazily swapped for Validator.getNullValue(String.class) and cached, so
	 * serialize and callers never see a Java null, for example after the JSON constructor could
	 * not read the pan key.
	 */
	public String getPan() {
		if (pan == null) {
			pan = Validator.getNullValue(String.class);
		}
		return pan;
	}

	 	/**
	 	 * These are held only in memory: serialize writes none of pin, cvv or expDate, so an
	 	 * instance rebuilt from JSON has them as null.
	 	 */
	 	private String pin;
	 	private String cvv;
		private String expDate;

	/**
	 * The card fields are copied when the top-up is built, so reassigning the Card's fields later
	 * does not reach this top-up.
	 */
	public TopUpByCard(String phoneNumber, BigDecimal amount, Card card,
			TopupPaymentEventHandler eventHandler) {
		super(phoneNumber, amount, eventHandler);
		this.pan = card.getPAN();
		this.pin = card.getPIN();
		this.cvv = card.getCVV();
		this.expDate = card.getExpiresAt();
		logger.debug("TopUp by card created");
	}

	/**
	 * A missing pan key is caught and logged here rather than thrown, leaving pan null; only the
	 * super constructor can still throw JSONException.
	 */
	TopUpByCard(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		try {
			this.pan = jsonObject.getString("pan");
			logger.debug("TopUp By Card created using JSONObject");
		} catch (JSONException e) {
			logger.error(
					"TopUp By Card can not be created using JSONObject:", e);
		}
	}

	/**
	 * Returns silently while an exchange is pending. Otherwise it marks the exchange as running
	 * and queues it asynchronously, and the result reaches callers only through eventHandler;
	 * onCommandStarted is raised right after the task is queued.
	 */
	@Override
	public synchronized void execute() throws LoginRequiredException {
		logger.debug("TopUpByCard execute requested");
		if (isExchangeInProgress == true) {
			logger.debug("TopUpByCard another execute is running method will return");
			return;
		}
		// The request is built before the flag is set, so a LoginRequiredException or a null
		// amount leaves the instance usable.
		final Request topUpRequest = RequestFactory.getTopup(pan, pin, cvv, expDate, phoneNumber,
				amount.toString());
		isExchangeInProgress = true;
		ExchangeTask task = new ExchangeTask(new ExchangeSubscriber() {

			@Override
			public boolean isStillWillingToExchange() {
				return false;
			}

			@Override
			public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
				// Each response value is kept only when validateTopupDtoElement accepts it,
				// otherwise the field becomes null. This overwrites the amount sent in the request
				// with the one the response returns.
				TopupDto dto = (TopupDto) e.getRespond().getDataObject();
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
				// requestId is the value executeConfirm sends, so confirmation needs this success
				// path to have run first.
				requestId = String.valueOf(dto.getRequestId());
				date = dto.getDate();
				logger.debug("TopUpByCard executed successfully");
				// The flag is cleared before onCommandCompleted, so a handler that calls
				// executeConfirm from inside the callback is not turned away by the in-progress
				// check.
				isExchangeInProgress = false;
				eventHandler.onCommandCompleted(TopUpByCard.this);
			}

			@Override
			public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
				logger.error("TopUpByCard execution failed:", e.getError());
				// Failure also clears the flag, so execute can be retried on the same instance.
				isExchangeInProgress = false;
				eventHandler.onCommandException(TopUpByCard.this, e.getError());
			}
		}, topUpRequest);
		Session.getCurrent().runExchangeTaskAsync(task);
		eventHandler.onCommandStarted();
	}

	/**
	 * This is the second step and sends the requestId stored by execute. It is guarded by the same
	 * flag as execute, so a confirmation cannot start while the first step is pending, and the
	 * reverse also holds.
	 */
	@Override
	public synchronized void executeConfirm() throws LoginRequiredException {
		logger.debug("TopUpByCard execute confirmation requested");
		if (isExchangeInProgress == true) {
			logger.debug("TopUpByCard another execute confirmation is running method will return");
			return;
		}else{
		
			final Request topUpConfirmRequest = RequestFactory.getTransferOnCardConfirmationRequest(requestId);
			isExchangeInProgress = true;
			ExchangeTask task = new ExchangeTask(new ExchangeSubscriber() {
	
				@Override
				public boolean isStillWillingToExchange() {
					return false;
				}
	
				@Override
				public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
					// The deposit-list and receipts flags in shared preferences are set only after
					// a confirmed top-up.
					TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
					TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
			    	 
					TopupDto dto = (TopupDto) e.getRespond().getDataObject();
					title = validateTopupDtoElement(dto.getTitle()) ? dto.getTitle() : null;
					foreignTitle = validateTopupDtoElement(dto.getForeignTitle()) ? dto
							.getForeignTitle() : null;
					amount = validateTopupDtoElement(dto.getAmount()) ? new BigDecimal(
							dto.getAmount()) : null;
					appliedAmount = validateTopupDtoElement(dto.getAppliedAmount()) ? new BigDecimal(
							dto.getAppliedAmount()) : null;
					// Confirmation fills referenceNumber and currency, which execute leaves
					// untouched; taxAmount and requestId keep the values from execute.
					referenceNumber = dto.getReferenceNumber();
					currency = validateTopupDtoElement(dto.getCurrency()) ? CurrencyRepository
							.getCurrent().get(dto.getCurrency()) : null;
					logger.debug("TopUpByCard executed confirmation successfully");
					isExchangeInProgress = false;
					// The phone number is stored under topuplastphonenumber only when confirmation
					// succeeds, not after execute.
					Registry.getCurrent().setValue("topuplastphonenumber",
							phoneNumber);
					eventHandler.onConfirmCompleted(TopUpByCard.this);
				}
	
				@Override
				public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
					logger.error("TopUpByCard execution confirmation failed:",
							e.getError());
					isExchangeInProgress = false;
					eventHandler.onConfirmException(TopUpByCard.this,
							e.getError());
				}
			}, topUpConfirmRequest);
			Session.getCurrent().runExchangeTaskAsync(task);
			eventHandler.onConfirmStarted();
		}
	}

	@Override
	public JSONObject serialize() {
		// Starts from the base class's JSON and adds pan through getPan. If put fails, the error
		// is logged and the object is returned without pan.
		JSONObject jsonObject = super.serialize();
		try {
			jsonObject.put("pan", getPan());
			logger.debug("TopUpByCard serialized using JSONObject");
		} catch (JSONException e) {
			logger.error(
					"TopUpByCard can not be serialized using JSONObject:", e);
		}
		return jsonObject;
	}

}
