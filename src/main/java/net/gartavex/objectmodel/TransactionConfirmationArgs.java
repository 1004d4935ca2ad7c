/*
 * Holds what a transaction's confirmation step needs: which factors (PIN, OTP, ticket, payment id,
 * OTP challenge) are required, and the values the user enters for them. The required flags come
 * from one of the package-private constructors: passed in directly, taken from a card transaction
 * DTO or a service constraint DTO, or read back from JSON. After that, setters change the entered
 * values, the OTP flag and the challenge fields. serialize and the JSONObject constructor use the
 * same keys, so an instance can be written out and rebuilt.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.CardTransactionDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ServiceConstraintDto;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionConfirmationArgs {

    /**
     * Entered values start as empty text and the flags start as false; constructors other than the
     * JSON one set only flags, so values keep these defaults until a setter runs.
     */
    private String _pin = "";
    private String _otp = "";
    private String _ticket = "";
    /**
     * The default is the four-letter text "null", not a Java null, so serialize writes a string
     * here unless setPaymentId stores null.
     */
    private String _paymentId = "null";
    private boolean _isPinRequired = false;
    private boolean _isOtpRequired = false;
    private boolean _isTicketRequired = false;
    private boolean _isPaymentIdRequired = false;

    public String getPin() {
        return _pin;
    }

    public void setPin(String value) {
        this._pin = value;
    }

    public String getOtp() {
        return _otp;
    }

    public void setOtp(String value) {
        this._otp = value;
    }

    public String getTicket() {
        return _ticket;
    }

    public void setTicket(String value) {
        this._ticket = value;
    }

    public String getPaymentId() {
        return _paymentId;
    }

    public void setPaymentId(String paymentId) {
        this._paymentId = paymentId;
    }

    public boolean isPinRequired() {
        return _isPinRequired;
    }

    public void setOtpRequired(boolean otpRequired) {
        this._isOtpRequired = otpRequired;
    }

    public boolean isOtpRequired() {
        return _isOtpRequired;
    }

    public boolean isTicketRequired() {
        return _isTicketRequired;
    }

    public boolean isPaymentIdRequired() {
        return _isPaymentIdRequired;
    }

    /**
     * The CardTransactionDto constructor leaves these fields null; the other constructors and the
     * setters fill them.
     */
    private String otpChallengeFirstParam;
    private String otpChallengeSecondParam;
    private String otpChallengeIdentifier;
    private boolean otpChallengeRequired;

    public String getOtpChallengeFirstParam() {
        return otpChallengeFirstParam;
    }

    public void setOtpChallengeFirstParam(String otpChallengeFirstParam) {
        this.otpChallengeFirstParam = otpChallengeFirstParam;
    }

    public String getOtpChallengeSecondParam() {
        return otpChallengeSecondParam;
    }

    public void setOtpChallengeSecondParam(String otpChallengeSecondParam) {
        this.otpChallengeSecondParam = otpChallengeSecondParam;
    }

    public String getOtpChallengeIdentifier() {
        return otpChallengeIdentifier;
    }

    public void setOtpChallengeIdentifier(String otpChallengeIdentifier) {
        this.otpChallengeIdentifier = otpChallengeIdentifier;
    }

    public boolean isOtpChallengeRequired() {
        return otpChallengeRequired;
    }

    public void setOtpChallengeRequired(boolean otpChallengeRequired) {
        this.otpChallengeRequired = otpChallengeRequired;
    }


    private String otpChallengeValue = "";

    public String getOtpChallengeValue() {
        return otpChallengeValue;
    }

    public void setOtpChallengeValue(String otpChallengeValue) {
        this.otpChallengeValue = otpChallengeValue;
    }

    /**
     * Writes every flag, value and challenge field under the keys the JSONObject constructor
     * reads. org.json drops a key whose value is null, so challenge fields left null are missing
     * from the result.
     */
    JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException ends the remaining puts and is swallowed, so the result may be partial
        // but is never null.
        try {
            jsonObject.put("IsPinRequired", _isPinRequired);
            jsonObject.put("IsOtpRequired", _isOtpRequired);
            jsonObject.put("IsTicketRequired", _isTicketRequired);
            jsonObject.put("IsPaymentIdRequired", _isPaymentIdRequired);
            jsonObject.put("PIN", _pin);
            jsonObject.put("OTP", _otp);
            jsonObject.put("Ticket", _ticket);
            jsonObject.put("PaymentId", _paymentId);

            jsonObject.put("otpChallengeFirstParam", otpChallengeFirstParam);
            jsonObject.put("otpChallengeSecondParam", otpChallengeSecondParam);
            jsonObject.put("otpChallengeIdentifier", otpChallengeIdentifier);
            jsonObject.put("otpChallengeRequired", otpChallengeRequired);
            jsonObject.put("otpChallengeValue", otpChallengeValue);

        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * Parameters come in the order otp, pin, ticket, which differs from the order of the fields;
     * callers must pass the flags in this order.
     */
    TransactionConfirmationArgs(
            boolean otp,
            boolean pin,
            boolean ticket,
            boolean otpChallenge,
            String otpFirstParam,
            String otpSecondParam,
            String otpIdentifier,
            boolean paymentIdRequired) {
        _isOtpRequired = otp;
        _isPinRequired = pin;
        _isTicketRequired = ticket;
        _isPaymentIdRequired = paymentIdRequired;

        otpChallengeRequired = otpChallenge;
        otpChallengeFirstParam = otpFirstParam;
        otpChallengeSecondParam = otpSecondParam;
        otpChallengeIdentifier = otpIdentifier;
    }

    /**
     * Only the payment-id flag comes from the card DTO; every other factor is marked not required.
     */
    TransactionConfirmationArgs(CardTransactionDto dto) {
        _isOtpRequired = false;
        _isPinRequired = false;
        _isTicketRequired = false;
        _isPaymentIdRequired = dto.isPaymentIdRequired();
        otpChallengeRequired = false;


    }

    /**
     * The second-password constraint maps to the PIN flag; on this path payment id is never
     * required.
     */
    TransactionConfirmationArgs(ServiceConstraintDto dto) {
        _isOtpRequired = dto.isOtpConstraint();
        _isPinRequired = dto.isSecondPasswordConstraint();
        _isTicketRequired = dto.isTicketConstraint();
        _isPaymentIdRequired = false;

        otpChallengeFirstParam = dto.getOtpChallengeParam1();
        otpChallengeSecondParam = dto.getOtpChallengeParam2();
        otpChallengeIdentifier = dto.getOtpChallengeIdentifier();
        otpChallengeRequired = dto.isOtpChallengeConstraint();
    }


    /**
     * Keys are read in the order they were written. The first missing or wrongly typed key throws
     * and leaves every later field at its default. Example: JSON from an instance built with the
     * CardTransactionDto constructor has no "otpChallengeFirstParam", so the flags and values are
     * restored but otpChallengeRequired stays false and otpChallengeValue stays empty.
     */
    TransactionConfirmationArgs(JSONObject jsonObject) {
        try {
            _isPinRequired = jsonObject.getBoolean("IsPinRequired");
            _isOtpRequired = jsonObject.getBoolean("IsOtpRequired");
            _isTicketRequired = jsonObject.getBoolean("IsTicketRequired");
            _isPaymentIdRequired = jsonObject.getBoolean("IsPaymentIdRequired");
            // get(...).toString() accepts any JSON value type, so a number stored under "PIN"
            // comes back as its text.
            _pin = jsonObject.get("PIN").toString();
            _otp = jsonObject.get("OTP").toString();
            _ticket = jsonObject.get("Ticket").toString();
            _paymentId = jsonObject.get("PaymentId").toString();

            otpChallengeFirstParam = jsonObject.getString("otpChallengeFirstParam");
            otpChallengeSecondParam = jsonObject.getString("otpChallengeSecondParam");
            otpChallengeIdentifier = jsonObject.getString("otpChallengeIdentifier");
            otpChallengeRequired = jsonObject.getBoolean("otpChallengeRequired");
            otpChallengeValue = jsonObject.getString("otpChallengeValue");

        } catch (JSONException ignored) {
        }
    }
}
