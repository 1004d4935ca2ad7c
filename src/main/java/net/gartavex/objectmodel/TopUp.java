/*
 * Describes a phone top-up request. It is built either from a phone number, an amount and an event
 * handler for a new request, or from a JSON object for an earlier one. Subclasses carry out the
 * request through execute and executeConfirm. getTopUp picks the subclass from the JSON keys. Most
 * getters replace a null field with a placeholder from Validator and keep it, and serialize writes
 * the same keys the JSON constructor reads. The Entity persistence hooks return null or do
 * nothing.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.Registry;
import net.gartavex.Validator;
import net.gartavex.data.Entity;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.billing.TopupPaymentEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TopUp extends Entity {

    protected TopupPaymentEventHandler eventHandler;
    private static Logger logger = LoggerFactory.getLogger(TopUp.class);

    protected String title;
    protected Date date;
    protected String foreignTitle;
    protected Currency currency;
    protected String referenceNumber;
    protected BigDecimal appliedAmount;
    protected BigDecimal amount;
    protected BigDecimal taxAmount;
    protected String phoneNumber;
    protected String requestId;
    protected boolean isExchangeInProgress;

    /**
     * Every field apart from the three given stays null until a getter fills in its placeholder.
     */
    public TopUp(String phoneNumber, BigDecimal amount, TopupPaymentEventHandler eventHandler) {
        this.eventHandler = eventHandler;
        this.amount = amount;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Every key is required, because getString and getLong throw JSONException when a key is
     * missing. The currency is looked up by its code, and date is in epoch milliseconds. The event
     * handler is not set here, so setTopUpEventHandler supplies it.
     */
    public TopUp(JSONObject jsonObject) throws JSONException {
        title = jsonObject.getString("title");
        foreignTitle = jsonObject.getString("foreigntitle");
        amount = new BigDecimal(jsonObject.getString("amount"));
        appliedAmount = new BigDecimal(jsonObject.getString("appliedamount"));
        taxAmount = new BigDecimal(jsonObject.getString("taxamount"));
        referenceNumber = jsonObject.getString("referencenumber");
        phoneNumber = jsonObject.getString("phonenumber");
        currency = CurrencyRepository.getCurrent().get(jsonObject.getString("currency"));
        requestId = jsonObject.getString("requestid");
        date = new Date(jsonObject.getLong("date"));
    }

    /**
     * Only the presence of the depositNumber key decides the subclass; any other object becomes a
     * card top-up.
     */
    public static TopUp getTopUp(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("depositNumber"))
            return new TopUpByDeposit(jsonObject);
        else
            return new TopUpByCard(jsonObject);
    }

    public abstract void execute() throws LoginRequiredException;

    public abstract void executeConfirm() throws LoginRequiredException;

    /**
     * The placeholder is stored in the field, so later calls and serialize return the same value
     * instead of null. The same pattern holds for the getters below.
     */
    public String getTitle() {
        //region validation
        if (title == null)
            title = (String) Validator.getNullValue(String.class);

        //endregion
        return title;
    }

    public Date getDate() {
        //region validation
        if (date == null)
            date = (Date) Validator.getNullValue(Date.class);

        //endregion
        return date;
    }

    public String getForeignTitle() {
        //region validation
        if (foreignTitle == null)
            foreignTitle = (String) Validator.getNullValue(String.class);

        //endregion
        return foreignTitle;
    }

    public Currency getCurrency() {
        //region validation
        if (currency == null)
            currency = CurrencyRepository.getCurrent().get(Registry.getCurrent().getValue("applicationcurrency"));
        //endregion
        return currency;
    }

    public String getReferenceNumber() {
        //region validation
        if (referenceNumber == null)
            referenceNumber = (String) Validator.getNullValue(String.class);

        //endregion
        return referenceNumber;
    }

    public BigDecimal getAppliedAmount() {
        //region validation
        if (appliedAmount == null)
            appliedAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);

        //endregion
        return appliedAmount;
    }

    public BigDecimal getAmount() {
        //region validation
        if (amount == null)
            amount = (BigDecimal) Validator.getNullValue(BigDecimal.class);

        //endregion
        return amount;
    }

    public BigDecimal getTaxAmount() {
        //region validation
        if (taxAmount == null)
            taxAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);

        //endregion
        return taxAmount;
    }

    public String getPhoneNumber() {
        //region validation
        if (phoneNumber == null)
            phoneNumber = (String) Validator.getNullValue(String.class);

        //endregion
        return phoneNumber;
    }

    public String getRequestId() {
        //region validation
        if (requestId == null)
            requestId = (String) Validator.getNullValue(String.class);

        //endregion
        return requestId;
    }

    protected boolean validateTopupDtoElement(String element) {
        // Rejects null, the literal text "null" and the empty string. A single space passes.
        return element != null && !element.equals("null") && element.length() != 0;
    }

    public void setTopUpEventHandler(TopupPaymentEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String[] getColumnNames() {
        return null;
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

    }

    /**
     * Amounts are written as strings, so the BigDecimal constructor reads them back at the same
     * scale. If a put fails, the error is logged and the partly filled object is returned.
     */
    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", getTitle());
            jsonObject.put("foreigntitle", getForeignTitle());
            jsonObject.put("amount", getAmount().toString());
            jsonObject.put("appliedamount", getAppliedAmount().toString());
            jsonObject.put("taxamount", getTaxAmount().toString());
            jsonObject.put("referencenumber", getReferenceNumber());
            jsonObject.put("phonenumber", getPhoneNumber());
            jsonObject.put("currency", getCurrency().getCode());
            jsonObject.put("requestid", getRequestId());
            jsonObject.put("date", getDate().getTime());
        } catch (JSONException e) {
            logger.error("TopUp can not be serialized by JSONObject:", e);
        }
        return jsonObject;
    }
}
