/*
 * Adds card credentials to a bill and pays it in two steps. executePreConfirm fetches the bill for
 * the phone number and fills in the amount, titles and ids. executeConfirm then pays it with the
 * card data and the requestId stored by the first step. Both steps use the inherited
 * isExchangeInProgress guard, so neither can start while any exchange on the same object is
 * pending, including one from execute. Card fields are added to the inherited JSON so that
 * getHotBilling can recognise this class by PAN_KEY.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingDto;

import java.math.BigDecimal;

import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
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

public class HotBillingByCard extends HotBilling
{
    private static final Logger logger = LoggerFactory.getLogger(HotBillingByCard.class);

    /**
     * It is public because HotBilling.getHotBilling tests for this key when choosing this class.
     */
    public static final String PAN_KEY = "pan";
    private static final String PIN_KEY = "pin";
    private static final String CVV_KEY = "Cvv";
    private static final String EXP_DATE_KEY = "expDate";
    private String pin;
    private String pan;
    private String cvv;
    private String expDate;

    public HotBillingByCard(String phoneNumber, boolean hotBill, HotBillingEventHandler eventHandler)
    {
        super(phoneNumber, hotBill, eventHandler);
    }

    /**
     * The parent reads the shared fields first, and the card fields are read even if the parent
     * logged a failure. A missing card key ends reading silently: the card fields before it are
     * kept and the rest stay null.
     */
    public HotBillingByCard(JSONObject jsonObject)
    {
        super(jsonObject);
        try
        {
            setPin(jsonObject.getString(PIN_KEY));
            setPan(jsonObject.getString(PAN_KEY));
            setCvv(jsonObject.getString(CVV_KEY));
            setExpDate(jsonObject.getString(EXP_DATE_KEY));
        }
        catch (JSONException e)
        {
        }
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public String getPan()
    {
        return pan;
    }

    public void setPan(String pan)
    {
        this.pan = pan;
    }

    public String getCvv()
    {
        return cvv;
    }

    public void setCvv(String cvv)
    {
        this.cvv = cvv;
    }

    public String getExpDate()
    {
        return expDate;
    }

    public void setExpDate(String expDate)
    {
        this.expDate = expDate;
    }

    /**
     * Fetches the bill for the phone number and sends isHotBill as the text "true" or "false". It
     * must finish before executeConfirm, which reads the requestId stored here. If it is skipped,
     * getRequestId supplies Validator's null value instead.
     */
    public synchronized void executePreConfirm() throws LoginRequiredException
    {

        logger.debug("HotBilling executePreConfirm by card requested");
        if (isExchangeInProgress)
        {
            logger.debug("HotBilling another executePreConfirm is running method will return");
            return;
        }

        final Request preConfirmRequest = RequestFactory.getHotBillingBillByCard(getPhoneNumber(), String.valueOf(isHotBill()));
        isExchangeInProgress = true;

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
                // Every bill field except phoneNumber and referenceNumber is overwritten from the
                // DTO. Blank or "null" titles become null through validateHotBilligDtoElement.
                HotBillingDto dto = (HotBillingDto) e.getRespond().getDataObject();
                setAmountWithCurrency(new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency()));
                setTitle(validateHotBilligDtoElement(dto.getTitle()) ? dto.getTitle() : null);
                setForeignTitle(validateHotBilligDtoElement(dto.getForeignTitle()) ? dto.getForeignTitle() : null);
                setRequestId(String.valueOf(dto.getRequestId()));
                setPayId(String.valueOf(dto.getPayId()));
                setBillId(String.valueOf(dto.getBillId()));
                setDate(dto.getDate());
                setHotBill(dto.isHotBill());
                logger.debug("HotBilling executePreConfirm successfully");
                isExchangeInProgress = false;
                // The flag is cleared before the handler runs, so onPreConfirmCompleted may call
                // executeConfirm directly.
                getEventHandler().onPreConfirmCompleted(HotBillingByCard.this);
            }

            @Override
            public void exchangedAvecFailure(ExchangeTaskAvecFailure e)
            {
                logger.error("HotBilling executionPreConfirm failed:", e.getError());
                isExchangeInProgress = false;
                getEventHandler().onCommandException(HotBillingByCard.this, e.getError());
            }
        };

        task = new ExchangeTask(subscriber, preConfirmRequest);
        Session.getCurrent().runExchangeTaskAsync(task);
        getEventHandler().onCommandStarted();

    }

    /**
     * Pays using pin, pan, cvv and expDate, which must be set through their setters first, and the
     * requestId from executePreConfirm. Their values are taken when the request is built, so
     * changing them afterwards does not alter a payment that is already pending.
     */
    @Override
    public synchronized void executeConfirm() throws LoginRequiredException
    {
        logger.debug("HotBilling execute confirmation by card requested");
        if (isExchangeInProgress)
        {
            logger.debug("HotBilling another execute confirmation is running method will return");
            return;
        }

        final Request confirmRequest = RequestFactory.payHotBilling(pin, getRequestId(), pan, cvv, expDate);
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
                // set post transaction scheduled flag property!
                TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
                TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);

                // Only the amount and the reference number are refreshed from the response. All
                // other fields keep the values set by the pre-confirm step.
                HotBillingDto dto = (HotBillingDto) e.getRespond().getDataObject();
                setAmountWithCurrency(new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency()));
                setReferenceNumber(dto.getReferenceNumber());
                logger.debug("HotBilling executed confirmation by card successfully");
                isExchangeInProgress = false;
                // The paid phone number is stored in the Registry under "topuplastphonenumber"
                // before the handler is notified, so the value is already in place when
                // onConfirmCompleted runs.
                Registry.getCurrent().setValue("topuplastphonenumber", getPhoneNumber());
                getEventHandler().onConfirmCompleted(HotBillingByCard.this);
            }

            @Override
            public void exchangedAvecFailure(ExchangeTaskAvecFailure e)
            {
                logger.error("HotBilling execution confirmation by card failed:", e.getError());
                isExchangeInProgress = false;
                getEventHandler().onCommandException(HotBillingByCard.this, e.getError());
            }
        };
        task = new ExchangeTask(subscriber, confirmRequest);
        Session.getCurrent().runExchangeTaskAsync(task);
        getEventHandler().onCommandStarted();
    }

    /**
     * Adds the card fields to the parent's JSON. org.json's put drops a key whose value is null,
     * so a card bill without a pan is serialized without PAN_KEY, and getHotBilling then loads it
     * as a plain HotBilling.
     */
    public JSONObject serialize()
    {
        JSONObject jsonObject = super.serialize();
        try
        {
            jsonObject.put(PIN_KEY, getPin());
            jsonObject.put(PAN_KEY, getPan());
            jsonObject.put(CVV_KEY, getCvv());
            jsonObject.put(EXP_DATE_KEY, getExpDate());
            logger.debug("HotBillingByCard serialized by JSONObject");
        }
        catch (JSONException e)
        {
            logger.error("HotBillingByCard can not be serialized by JSONObject:", e);
        }
        return jsonObject;
    }
}
