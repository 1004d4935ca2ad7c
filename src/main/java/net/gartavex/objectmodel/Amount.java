/*
 * Pairs a BigDecimal value with a Currency looked up in CurrencyRepository by id or by sign. It
 * converts to and from a JSONObject that holds the value as text and the currency as its id.
 */
package net.gartavex.objectmodel;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Amount {
    private static final Logger logger = LoggerFactory.getLogger(Amount.class);
    private BigDecimal value;
    private Currency currency;

    public Amount() {
        value = null;
        currency = null;
    }

    public Amount(BigDecimal value, int currencyId) {
        this.value = value;
        this.currency = CurrencyRepository.getCurrent().get(currencyId);
    }

    public Amount(BigDecimal value, String currencySign) {
        this.value = value;
        this.currency = CurrencyRepository.getCurrent().get(currencySign);
    }

    public Amount(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue() {
        // A missing value reads as -1 rather than null.
        return value == null ? new BigDecimal("-1") : value;
    }

    public Currency getCurrency() {
        // With no currency set, the getter falls back to the repository entry looked up by a
        // single-space sign.
        return currency == null ? CurrencyRepository.getCurrent().get(" ") : currency;
    }

    public JSONObject serialize(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", value.toString());
            jsonObject.put("currency", currency.getId());
        } catch (JSONException e) {
            logger.error("Amount exception occurred JSONObject serializing:", e);
        }
        return jsonObject;
    }

    /**
     * On a JSON error the problem is logged and any field not yet set stays null. For example, a
     * bad value leaves both fields unset, and the getters then report -1 and the fallback
     * currency.
     */
    public Amount(JSONObject jsonObject){
        try {
            value = new BigDecimal(jsonObject.get("value").toString());
            currency = CurrencyRepository.getCurrent().get(jsonObject.getInt("currency"));
        } catch (JSONException e) {
            logger.error("Amount exception occurred JSONObject deserializer:", e);
        }
    }
}
