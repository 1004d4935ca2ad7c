/*
 * Models a bill tied to a phone number. It holds the bill's details, turns them into JSON and
 * back, and fetches bill previews for the number over an asynchronous exchange. execute submits a
 * request through the current Session. It then reports to the HotBillingEventHandler first through
 * onCommandStarted and later through onBillPreviewsCompleted or onCommandException. The protected
 * isExchangeInProgress flag is shared with subclasses and makes a second call return early while
 * an exchange is pending. getHotBilling picks the class from the keys a serialized object carries,
 * so serialize and the JSON constructors form a round trip.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;

import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingPreviewsResponseDto;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.Validator;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.billing.HotBillingEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotBilling extends Entity
{
    private static Logger logger = LoggerFactory.getLogger(HotBilling.class);
    /**
     * These JSON keys are shared by serialize and the JSON constructor. Changing any literal stops
     * objects serialized under the old key from loading.
     */
    private static String TITLE_KEY = "title";
    private static String FOREIGN_TITLE_KEY = "foreignTitle";
    private static String AMOUNT_KEY = "amount";
    private static String PHONE_NUMBER_KEY = "phoneNumber";
    private static String IS_HOTBILL_KEY = "isHotBill";
    private static String REFRENCE_NUMBER_KEY = "refrenceNumber";
    private static String DATE_KEY = "date";
    private static String PAY_ID_KEY = "payId";
    private static String BILL_ID_KEY = "billId";
    private static String REQUEST_ID_KEY = "requestId";

    private String title;
    private String foreignTitle;
    private Amount amountWithCurrency;
    private String phoneNumber;
    private boolean hotBill;
    private String referenceNumber;
    private String payId, billId, requestId;
    private Date date;
    private HotBillingEventHandler eventHandler;
    /**
     * It is set only after a request is built, and both callbacks clear it before notifying the
     * handler. A handler may therefore start the next call from inside its callback.
     */
    protected boolean isExchangeInProgress;

    /**
     * Only the phone number, the kind and the handler are set, so amountWithCurrency stays null.
     * Until an amount is assigned, serialize fails with a NullPointerException.
     */
    public HotBilling(String phoneNumber, boolean isHotBill, HotBillingEventHandler eventHandler)
    {
	this.eventHandler = eventHandler;
	hotBill = isHotBill;
	this.phoneNumber = phoneNumber;
	logger.debug("HotBilling created");
    }

    /**
     * Keys are read in order, and the first missing or mistyped one ends reading with a logged
     * error. Fields read before it keep their values and later ones stay null, so their getters
     * fall back to Validator's null value.
     */
    public HotBilling(JSONObject jsonObject)
    {
	try
	{
	    setTitle(jsonObject.getString(TITLE_KEY));
	    setForeignTitle(jsonObject.getString(FOREIGN_TITLE_KEY));
	    // The amount entry is turned into text and parsed again, so it loads whether it is stored
	    // as a nested object or as a JSON string.
	    setAmountWithCurrency(new Amount(new JSONObject(jsonObject.get(AMOUNT_KEY).toString())));
	    phoneNumber = jsonObject.getString(PHONE_NUMBER_KEY);
	    setHotBill(jsonObject.getBoolean(IS_HOTBILL_KEY));
	    setReferenceNumber(jsonObject.getString(REFRENCE_NUMBER_KEY));
	    setDate(new Date(jsonObject.getLong(DATE_KEY)));
	    setPayId(jsonObject.getString(PAY_ID_KEY));
	    setBillId(jsonObject.getString(BILL_ID_KEY));
	    setRequestId(jsonObject.getString(REQUEST_ID_KEY));
	    logger.debug("HotBilling created by JSONObject");
	}
	catch (JSONException e)
	{
	    logger.error("HotBilling can not be created by JSONObject:", e);
	}
    }

    public Amount getAmountWithCurrency()
    {
	return amountWithCurrency;
    }

    public void setAmountWithCurrency(Amount amountWithCurrency)
    {
	this.amountWithCurrency = amountWithCurrency;
    }

    /**
     * A null title is replaced by Validator.getNullValue for String and kept in the field, so
     * later calls return that same value. The other String getters and getDate follow this
     * pattern.
     */
    public String getTitle()
    {
	if (title == null)
	{
	    title = (String) Validator.getNullValue(String.class);
	}
	return title;
    }

    public void setTitle(String title)
    {
	this.title = title;
    }

    public String getForeignTitle()
    {
	if (foreignTitle == null)
	{
	    foreignTitle = (String) Validator.getNullValue(String.class);
	}
	return foreignTitle;
    }

    public void setForeignTitle(String foreignTitle)
    {
	this.foreignTitle = foreignTitle;
    }

    public String getRequestId()
    {
	if (requestId == null)
	{
	    requestId = (String) Validator.getNullValue(String.class);
	}
	return requestId;
    }

    public void setRequestId(String requestId)
    {
	this.requestId = requestId;
    }

    public String getPayId()
    {
	if (payId == null)
	{
	    payId = (String) Validator.getNullValue(String.class);
	}
	return payId;
    }

    public void setPayId(String payId)
    {
	this.payId = payId;
    }

    public String getBillId()
    {
	if (billId == null)
	{
	    billId = (String) Validator.getNullValue(String.class);
	}
	return billId;
    }

    public void setBillId(String billId)
    {
	this.billId = billId;
    }

    public Date getDate()
    {
	if (date == null)
	{
	    date = (Date) Validator.getNullValue(Date.class);
	}
	return date;
    }

    public void setDate(Date date)
    {
	this.date = date;
    }

    public boolean isHotBill()
    {
	return hotBill;
    }

    public void setHotBill(boolean hotBill)
    {
	this.hotBill = hotBill;
    }

    public String getReferenceNumber()
    {
	if (referenceNumber == null)
	{
	    referenceNumber = (String) Validator.getNullValue(String.class);
	}
	return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber)
    {
	this.referenceNumber = referenceNumber;
    }

    public String getPhoneNumber()
    {
	if (phoneNumber == null)
	{
	    phoneNumber = (String) Validator.getNullValue(String.class);
	}
	return phoneNumber;
    }

    public void setEventHandler(HotBillingEventHandler eventHandler)
    {
	this.eventHandler = eventHandler;
    }

    public HotBillingEventHandler getEventHandler()
    {
	return eventHandler;
    }

    /**
     * A call made while an exchange is pending returns at once without notifying the handler. If
     * RequestFactory throws, the flag was never set, so the object stays callable.
     */
    public synchronized void execute() throws LoginRequiredException
    {
	logger.debug("HotBilling execute requested");
	if (isExchangeInProgress)
	{
	    logger.debug("HotBilling another execute is running method will return");
	    return;
	}

	final Request billsRequest = RequestFactory.getHotBillingBills(phoneNumber);
	isExchangeInProgress = true;

	// a local exchange objects receives exchange task response.

	ExchangeTask task = null;
	ExchangeSubscriber subscriber = new ExchangeSubscriber()
	{
	    @Override
	    public boolean isStillWillingToExchange()
	    {
		return false;
	    }

	    @Override
	    public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e)
	    {
		// Each preview is built by writing the DTO's values into this object's own fields and
		// serializing them into a new HotBilling. As a result, phoneNumber, referenceNumber and
		// requestId from this instance appear in every preview, and after the loop this instance
		// holds the last preview's values.
		HotBillingPreviewsResponseDto responseDto = (HotBillingPreviewsResponseDto) e.getRespond().getDataObject();
		HotBilling[] hotBillings = new HotBilling[responseDto.getHotBillingDtos().length];
		for (int i = 0; i < responseDto.getHotBillingDtos().length; i++)
		{
		    HotBillingPreviewsDto dto = responseDto.getHotBillingDtos()[i];
		    amountWithCurrency = new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency());
		    // A title that fails validateHotBilligDtoElement becomes null, which getTitle then
		    // replaces while serialize runs.
		    title = validateHotBilligDtoElement(dto.getTitle()) ? dto.getTitle() : null;
		    foreignTitle = validateHotBilligDtoElement(dto.getForeignTitle()) ? dto.getForeignTitle() : null;
		    payId = String.valueOf(dto.getPayId());
		    billId = String.valueOf(dto.getBillId());
		    hotBill = dto.isHotBill();
		    // The date comes from the response rather than the DTO, so every preview shares it.
		    date = responseDto.getDate();
		    hotBillings[i] = new HotBilling(serialize());
		}
		logger.debug("HotBilling execute successfully");
		isExchangeInProgress = false;
		// The array is sized to the DTO count, so an empty response is still reported as
		// completion, with an empty array.
		eventHandler.onBillPreviewsCompleted(hotBillings);
	    }

	    @Override
	    public void exchangedAvecFailure(ExchangeTaskAvecFailure e)
	    {
		logger.error("HotBilling execute failed:", e.getError());
		isExchangeInProgress = false;
		// No bill object is passed here, whereas the card subclass passes itself with its
		// failures.
		eventHandler.onCommandException(null, e.getError());
	    }
	};

	task = new ExchangeTask(subscriber, billsRequest);
	Session.getCurrent().runExchangeTaskAsync(task);
	eventHandler.onCommandStarted();
    }

    /**
     * This does nothing in this class. HotBillingByCard overrides it and executeConfirm with its
     * card steps.
     */
    public synchronized void executePreConfirm() throws LoginRequiredException
    {

    }

    public synchronized void executeConfirm() throws LoginRequiredException
    {

    }

    @Override
    public ContentValues getContentValues()
    {
	return null;
    }

    @Override
    public String[] getColumnNames()
    {
	return null;
    }

    @Override
    public void saveChanges(boolean notifyObservers, boolean notifyRepository)
    {

    }

    /**
     * Fields are written through their getters, so null Strings and the date pass through
     * Validator's fallback first. amountWithCurrency is used directly and must be non-null. A
     * JSONException is logged, and the partly filled object is still returned.
     */
    public JSONObject serialize()
    {
	JSONObject jsonObject = new JSONObject();
	try
	{
	    jsonObject.put(TITLE_KEY, getTitle());
	    jsonObject.put(FOREIGN_TITLE_KEY, getForeignTitle());
	    jsonObject.put(AMOUNT_KEY, amountWithCurrency.serialize());
	    jsonObject.put(PHONE_NUMBER_KEY, getPhoneNumber());
	    jsonObject.put(IS_HOTBILL_KEY, isHotBill());
	    jsonObject.put(REFRENCE_NUMBER_KEY, getReferenceNumber());
	    jsonObject.put(DATE_KEY, getDate().getTime());
	    jsonObject.put(PAY_ID_KEY, getPayId());
	    jsonObject.put(BILL_ID_KEY, getBillId());
	    jsonObject.put(REQUEST_ID_KEY, getRequestId());
	    logger.debug("HotBilling serialized by JSONObject");
	}
	catch (JSONException e)
	{
	    logger.error("HotBilling can not be serialized by JSONObject:", e);
	}
	return jsonObject;
    }

    /**
     * It is true only for non-null, non-empty text other than the literal "null". For example, ""
     * and "null" are rejected, but " " passes because only the length is checked.
     */
    protected boolean validateHotBilligDtoElement(String element)
    {
	return element != null && !element.equals("null") && element.length() != 0;
    }

    /**
     * "depositNumber" is tested before PAN_KEY, so an object carrying both keys becomes
     * HotBillingByDeposit. An object carrying neither loads as a plain HotBilling.
     */
    public static HotBilling getHotBilling(JSONObject jsonObject)
    {
        if(jsonObject.has("depositNumber"))
        {
            return new HotBillingByDeposit(jsonObject);
        }
        else if (jsonObject.has(HotBillingByCard.PAN_KEY))
        {
            return new HotBillingByCard(jsonObject);
        }
        else
        {
            return new HotBilling(jsonObject);
        }
    }
}
