/*
 * Fetches the details of one bill payment from the server, holds them, and converts them to and
 * from JSON. A caller builds it with a bill id, a pay id and a handler, then calls execute, which
 * cancels any request still running and enqueues a forced-network GET through the current Session.
 * The tag hook tells the handler the request has started. The callback then copies the returned
 * DTO into the fields and reports completion, or reports the failure. The last call, the
 * callback's running flag and the handler are shared across these steps.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;

import com.ixnolin.ebank.mobilebanking.api.dto.BillReportageDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.Validator;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillReportage extends Entity {
    private Logger logger = LoggerFactory.getLogger(BillReportage.class);
    private String billId;
    private String payId;
    private boolean paid;
    private String title;
    private String subCompanyCode;
    private String referenceNumber;
    private String type;
    private Amount amount;
    private Date payDate;
    /**
     * Holds the last enqueued request so that a later execute can cancel it.
     */
    private Call call;
    private BillReportageEventHandler eventHandler;

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String[] getColumnNames() {
        return null;
    }

    /**
     * OkHttp runs enqueued callbacks on its own worker thread, so the handler methods are called
     * from there.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if(call.isCanceled())
                logger.debug("the request was cancelled before.");
            else {
                // A failure whose message is exactly this text counts as an expired session. It
                // goes to Session together with the call and this callback instead of to the
                // handler.
                if ("error=sessionExpire".equals(e.getMessage()))
                    Session.sessionExpiredOccurred(call, this);
                else {
                    logger.error("BillReportage exchanged failed:", e.getMessage());
                    eventHandler.onCommandException(BillReportage.this, e);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if(call.isCanceled())
                logger.debug("the request was cancelled before.");
            else {
                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    boolean fetchedFromNetwork = response.networkResponse() != null;

                    // Parsing happens before the network check, so a parse error on a cached
                    // response still reaches the catch below. A cached response that parses
                    // cleanly reaches the handler not at all.
                    GeneralDto resultDto = Session.getGeneralDto(response);
                    // only responses fetched from the network update the reportage
                    if (fetchedFromNetwork) {
                        logger.debug("BillReportage successfully exchanged");
                        // A body of another DTO type throws ClassCastException here, and the catch
                        // reports it as a command exception.
                        BillReportageDto billReportageDto = (BillReportageDto) resultDto;
                        setReportageContent(billReportageDto);
                        eventHandler.onCommandCompleted(BillReportage.this);
                    }
                }
                catch (Exception e){
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // As in onFailure, a message matching this text goes to session expiry. Any
                    // other exception, including a non-numeric amount, goes to the handler.
                    if ("general_expireSession".equals(e.getMessage()))
                        Session.sessionExpiredOccurred(call, this);
                    else {
                        logger.error("BillReportage exception occurred:", e);
                        eventHandler.onCommandException(BillReportage.this, e);
                    }
                }
            }
        }
    };

    /**
     * Hook passed to runGet. It marks the callback as running and tells the handler the command
     * started, only when the flag was not already set.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if(callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: getting atm locations ...");
                callback.setRunning(true);
                eventHandler.onCommandStarted();
            }
        }
    };

    /**
     * Only the two ids and the handler are set here. The other fields stay null until a network
     * response fills them.
     */
    public BillReportage(String billId, String payId, BillReportageEventHandler eventHandler){
        this.billId = billId;
        this.payId = payId;
        this.eventHandler = eventHandler;
        logger.debug("BillReportage created with billId , payId , eventHandler");
    }
    /**
     * Reads the same keys that serialize writes, with payDate in epoch milliseconds and amount as
     * a nested object. A missing or mistyped key stops reading at that point: earlier fields stay
     * set, later ones stay null, and the error is only logged. No handler is set.
     */
    public BillReportage(JSONObject jsonObject  ){
        try {
            this.billId = jsonObject.get("billId").toString();
            this.payId = jsonObject.get("payId").toString();
            this.title = jsonObject.get("title").toString();
            this.subCompanyCode = jsonObject.get("subCompanyCode").toString();
            this.referenceNumber = jsonObject.get("referenceNumber").toString();
            this.type = jsonObject.get("type").toString();
            this.amount =new Amount(new JSONObject(jsonObject.get("amount").toString())) ;
            this.payDate = new Date(jsonObject.getLong("payDate"));
            this.paid = jsonObject.getBoolean("isPaid");
        } catch (JSONException e) {
            logger.error("BillReportage exception occurred JSONObject deserializer:", e);
        }
    }

    /**
     * If the callback still flags a request as running, that call is cancelled and the handler
     * gets onCommandCanceled before the new request goes out. With no current Session nothing is
     * sent and the handler hears nothing.
     */
    public void execute() throws LoginRequiredException {
        logger.debug("BillReportage execute requested");
        if(callback != null && callback.isRunning()){
            logger.debug("another BillReportage Exchange is in progress, execute will return.");
            call.cancel();
            logger.debug("last BillReportage Request is cancelled.");
            eventHandler.onCommandCanceled();
        }
        if(Session.getCurrent() != null) {
            call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getBillReportage(this), tag);
            call.enqueue(callback);
        } else{
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * Each string getter replaces a null field with Validator's null value of that type and stores
     * it, so later calls and serialize see the same value.
     */
    public String getBillId() {
        if(billId == null)
            billId = Validator.getNullValue(String.class);
        return billId;
    }

    public String getPayId() {
        if(payId == null)
            payId = Validator.getNullValue(String.class);
        return payId;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getTitle() {
        if(title == null)
            title = Validator.getNullValue(String.class);
        return title;
    }

    public String getSubCompanyCode() {
        if(subCompanyCode == null)
            subCompanyCode = Validator.getNullValue(String.class);
        return subCompanyCode;
    }

    public String getReferenceNumber() {
        if(referenceNumber == null)
            referenceNumber = Validator.getNullValue(String.class);
        return referenceNumber;
    }

    public String getType() {
        if(type == null)
            type = Validator.getNullValue(String.class);
        return type;
    }

    public Date getPayDate() {
        if(payDate == null)
            payDate = Validator.getNullValue(Date.class);
        return payDate;
    }

    /**
     * This getter applies no default, unlike the others. The field stays null until a response or
     * the JSON constructor sets it, and serialize needs it set.
     */
    public Amount getAmount() {
        return amount;
    }

    /**
     * billId and payId are not touched because they identify the request. The amount text becomes
     * a BigDecimal, so a non-numeric value throws into onResponse's catch after the earlier fields
     * are already overwritten.
     */
    private void setReportageContent(BillReportageDto billReportageDto){
        this.paid = billReportageDto.isPaid();
        this.title = billReportageDto.getTitle();
        this.subCompanyCode = billReportageDto.getSubCompanyCode();
        this.referenceNumber = billReportageDto.getReferenceNumber();
        this.type = billReportageDto.getType();
        logger.debug("dto.getPayDate is :{}:",billReportageDto.getPayDate());
        this.payDate = billReportageDto.getPayDate();
        this.amount = new Amount(new BigDecimal(billReportageDto.getAmount()), billReportageDto.getCurrency());
    }

    /**
     * Reads through the getters, so null strings and payDate are written as Validator's null
     * values. JSON errors are logged and the partly filled object is still returned.
     */
    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("billId", this.getBillId());
            jsonObject.put("payId", this.getPayId());
            jsonObject.put("title", this.getTitle());
            jsonObject.put("subCompanyCode", this.getSubCompanyCode());
            jsonObject.put("referenceNumber", this.getReferenceNumber());
            jsonObject.put("type", this.getType());
            jsonObject.put("amount", this.getAmount().serialize());
            jsonObject.put("payDate", this.getPayDate().getTime());
            jsonObject.put("isPaid", this.isPaid());
        } catch (JSONException e) {
            logger.error("BillReportage exception occurred JSONObject serializing:", e);
        }
        return jsonObject;
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

    }
}
