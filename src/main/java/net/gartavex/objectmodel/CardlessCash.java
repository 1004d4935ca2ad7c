/*
 * Models a cardless cash withdrawal request and keeps it in step with a local table, the server
 * and observers. It loads from a report DTO, a database cursor or a JSON snapshot, and it writes
 * back through getContentValues and serialize. A new request goes through two asynchronous
 * exchanges. First execute registers it and stores the confirmation arguments and request tag.
 * Then confirm sends the credentials, fills the object from the reply and puts it first in the
 * repository. Resend and cancel are separate HTTP calls whose results reach observers as change
 * notifications, and cancel also saves the CANCELED status.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashResponseDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardlessCash extends Entity {
    private static Logger logger = LoggerFactory.getLogger(CardlessCash.class);

    private String referenceId;
    private String traceNumber;
    private String depositNumber;
    private String receiverMobileNumber;
    private String title;
    private CardlessRequestStatus status;
    private Amount amount;
    private Amount withdrawalAmount;
    private Date registrationDate;
    private Date expirationDate;
    private boolean requestForOwner;

    /**
     * Shared by execute and confirm, so neither can start while the other's exchange is pending.
     * Both subscribers clear it on success and on failure.
     */
    private boolean _isExchangeInProgress;
    private boolean _isRemoved;

    private boolean _syncOtpRequired;
    private boolean syncOtpChallengeRequired;
    private String _secondOTP;
    private String password;

    /**
     * Starts empty and is set from the request id returned by the register exchange. Confirm then
     * sends it to identify the request, and serialize keeps it across a JSON round trip.
     */
    private String _requestTag;
    /**
     * Built from the register reply's constraint flags, or restored from JSON. Confirm reads PIN,
     * OTP, ticket and challenge values from it.
     */
    private TransactionConfirmationArgs _confirmationArgs;
    private CardlessCashRequestEventHandler _eventHandler;

    /**
     * Each callback is kept between calls so its running flag can block a second resend or cancel
     * while one is still in flight.
     */
    private HttpCallback resendCallback;
    private HttpCallback cancelCallback;
    private Call cancelCall;
    private Call resendCall;

    public static final String ActionName_Resend = "resend";
    public static final String ActionName_Cancel = "cancel";

    public CardlessCash() {
        super();

        _requestTag = "";
    }

    /**
     * Builds from a server report. The withdrawal amount is set only when the report carries a
     * non-empty value, so an unwithdrawn request keeps it null.
     */
    public CardlessCash(CardlessCashReportDto cardlessCashReportDto) {
        super();

        _requestTag = "";

        referenceId = cardlessCashReportDto.getReferenceId();
        traceNumber = cardlessCashReportDto.getTraceNumber();
        depositNumber = cardlessCashReportDto.getDepositNumber();
        receiverMobileNumber = cardlessCashReportDto.getReceiverMobileNumber();
        title = cardlessCashReportDto.getTitle();
        setStatus(cardlessCashReportDto.getStatus());
        amount = new Amount(new BigDecimal(cardlessCashReportDto.getAmount()), cardlessCashReportDto.getCurrency());
        if (cardlessCashReportDto.getWithdrawalAmount() != null && !cardlessCashReportDto.getWithdrawalAmount().isEmpty()) {
            withdrawalAmount = new Amount(new BigDecimal(cardlessCashReportDto.getWithdrawalAmount()), cardlessCashReportDto.getCurrency());
        }
        registrationDate = cardlessCashReportDto.getRegistrationDate();
        expirationDate = cardlessCashReportDto.getExpirationDate();
        requestForOwner = cardlessCashReportDto.isRequestForOwner();
    }

    public CardlessCash(CardlessCashRequestEventHandler eventHandler) {
        _requestTag = "";
        _eventHandler = eventHandler;
    }

    /**
     * Reverses serialize. Keys are read in order inside one try, so the first missing or mistyped
     * key ends parsing and every field after it keeps its default.
     */
    public CardlessCash(JSONObject jsonObject, CardlessCashRequestEventHandler eventHandler) {
        _requestTag = "";
        _eventHandler = eventHandler;
        TransactionConfirmationArgs args = null;
        try {
            _requestTag = jsonObject.get("requestTag").toString();
            depositNumber = jsonObject.get("DepositNumber").toString();
            title = jsonObject.get("Title").toString();
            password = jsonObject.get("Password").toString();
            // serialize writes the text "null" when there is no mobile number, and that text is
            // turned back into a real null here.
            receiverMobileNumber = (jsonObject.get("MobileNumber").toString().equals("null")) ? null : jsonObject.get("MobileNumber").toString();
            amount = new Amount(new JSONObject(jsonObject.get("Amount").toString()));
            // The flag is stored as the string "true" or "false", so comparing with the string
            // "true" restores it; a stored "false" gives false.
            requestForOwner = jsonObject.get("requestForOwner").equals("true");
            // The arguments are nested as a JSON string, with the text "null" when absent. In that
            // case the local args variable, which is still null, is passed on.
            setConfirmationArgs((jsonObject.get("ConfirmationArgs").toString().equals("null")) ? args : new TransactionConfirmationArgs(new JSONObject(jsonObject.getString("ConfirmationArgs"))));

            setSyncOtpRequired(jsonObject.getBoolean("SyncOtpRequired"));
            setSecondOTP(jsonObject.get("SecondOTP").toString());
            setSyncOtpChallengeRequired(jsonObject.getBoolean("SyncOtpChallengeRequired"));
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Reads a row written by getContentValues. Dates are stored as millisecond strings and parsed
     * back with Long.parseLong. A null withdrawalAmount column leaves the field null. Because
     * nulls were saved as empty strings, a missing receiver number or title comes back as an empty
     * string, not null.
     */
    public CardlessCash(Cursor reader) {
        super(reader);
        _requestTag = "";

        referenceId = reader.getString(reader.getColumnIndex("referenceId"));
        traceNumber = reader.getString(reader.getColumnIndex("traceNumber"));
        depositNumber = reader.getString(reader.getColumnIndex("depositNumber"));
        receiverMobileNumber = reader.getString(reader.getColumnIndex("receiverMobileNumber"));
        title = reader.getString(reader.getColumnIndex("title"));
        setStatus(reader.getString(reader.getColumnIndex("status")));
        amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))), reader.getInt(reader.getColumnIndex("currencyId")));
        if (reader.getString(reader.getColumnIndex("withdrawalAmount")) != null) {
            withdrawalAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("withdrawalAmount"))), reader.getInt(reader.getColumnIndex("currencyId")));
        }
        registrationDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("registrationDate"))));
        expirationDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("expirationDate"))));
        requestForOwner = reader.getString(reader.getColumnIndex("requestForOwner")).equals("true");
    }

    /**
     * resend the message of this cardless cash request
     */
    public void resendCardlessCashMessage() throws LoginRequiredException {
        // Only one resend may be in flight. The running flag is set by resendTag before the
        // network exchange, and HttpCallback is relied on to clear it.
        if (resendCallback != null && resendCallback.isRunning()) {
            logger.debug("the last contacts request is still Executing.");
            return;
        }

        resendCallback = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if (("error=sessionExpire").equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A cancelled call is dropped before any parsing, so observers see nothing for it.
                super.onResponse(call, response);

                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                    return;
                }

                try {
                    logger.debug("onResponse: response is from {}", ((response.networkResponse() != null) ? "network" : "cache"));

                    boolean isFromNetwork = response.networkResponse() != null;
                    // The general response is parsed here and any exception it throws is handled
                    // in the catch below. A success notice is sent only for network responses, so
                    // a cached response produces no notification.
                    Session.getGeneralDto(response);

                    if (isFromNetwork) {
                        ChangeNotifyAvecSuccess<CardlessCash> changeEventArgs = new ChangeNotifyAvecSuccess<CardlessCash>(ChangeType.ChangeOnUpdate, ActionName_Resend);

                        logger.debug("response resend cardless cash message was successful");

                        setChanged();
                        notifyObservers(changeEventArgs);
                    }

                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // An exception carrying this message means the session expired while parsing,
                    // and it is routed to Session like the transport-level expiry above.
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, ActionName_Resend));
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {

            // resendTag is passed as the exchange event handler so it can mark the callback
            // running just before the network exchange. The Call is stored in resendCall.
            resendCall = Session.getCurrent().runGet(null, RequestFactory.resendCardlessCashMessage(referenceId), resendTag);
            resendCall.enqueue(resendCallback);

        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * cancel an existing request
     */
    public void cancelCardlessCashMessage() throws LoginRequiredException {
        // Works the same way as the resend guard, using cancelCallback and cancelTag.
        if (cancelCallback != null && cancelCallback.isRunning()) {
            logger.debug("the last contacts request is still Executing.");
            return;
        }

        cancelCallback = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if (("error=sessionExpire").equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);

                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                    return;
                }

                try {
                    logger.debug("onResponse: response is from {}", ((response.networkResponse() != null) ? "network" : "cache"));

                    boolean isFromNetwork = response.networkResponse() != null;
                    Session.getGeneralDto(response);

                    if (isFromNetwork) {
                        ChangeNotifyAvecSuccess<CardlessCash> changeEventArgs = new ChangeNotifyAvecSuccess<CardlessCash>(ChangeType.ChangeOnUpdate, ActionName_Cancel);

                        logger.debug("canceling the cardless cash request was successful");
                        // The new status is saved with entity notification on and repository
                        // notification off. The changed flag is therefore kept for the
                        // notifyObservers call that follows, and the repository is not told.
                        setStatus(CardlessRequestStatus.CANCELED);
                        saveChanges(true, false);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }

                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, ActionName_Cancel));
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {

            cancelCall = Session.getCurrent().runGet(null, RequestFactory.cancelCardlessCash(referenceId), cancelTag);
            cancelCall.enqueue(cancelCallback);

        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    @Override
    public boolean equals(Object object) {
        // Identity rests only on the reference id, so two objects with the same id are equal even
        // if status, amounts or dates differ.
        if (object == null || !(object instanceof CardlessCash)) {
            return false;
        }

        CardlessCash temp = (CardlessCash) object;

        if (this.getReferenceId().equals(temp.getReferenceId())) {
            return true;
        }

        return false;
    }

    @Override
    public void saveChanges() {
        // The default save tells only the repository, and it clears the changed flag when the
        // update succeeds.
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        // The whole row is rewritten from getContentValues. The result is true only when the data
        // context reports the update as done.
        boolean result = DataContext.getCurrent().update(null, CardlessCashRepository.getCurrent().getTableName(), this);
        // The changed flag is dropped only after a successful write when no entity notification is
        // to follow. With notifyEntityObservers true, the flag survives so a later notifyObservers
        // still reaches observers.
        if (hasChanged() && result && notifyEntityObservers == false) {
            clearChanged();
        }

        if (notifyRepositoryObservers) {
            // When the write fails, the repository is passed null instead of this object.
            CardlessCashRepository.getCurrent().itemChanged(result == false ? null : this, true);
        }
    }

    /**
     * Refreshes from a newer report. As in the report constructor, an absent withdrawal amount
     * leaves the earlier value in place instead of clearing it.
     */
    public void updateCardlessCash(CardlessCashReportDto cardlessCashReportDto) {
        referenceId = cardlessCashReportDto.getReferenceId();
        traceNumber = cardlessCashReportDto.getTraceNumber();
        depositNumber = cardlessCashReportDto.getDepositNumber();
        receiverMobileNumber = cardlessCashReportDto.getReceiverMobileNumber();
        title = cardlessCashReportDto.getTitle();
        setStatus(cardlessCashReportDto.getStatus());
        amount = new Amount(new BigDecimal(cardlessCashReportDto.getAmount()), cardlessCashReportDto.getCurrency());
        if (cardlessCashReportDto.getWithdrawalAmount() != null && !cardlessCashReportDto.getWithdrawalAmount().isEmpty()) {
            withdrawalAmount = new Amount(new BigDecimal(cardlessCashReportDto.getWithdrawalAmount()), cardlessCashReportDto.getCurrency());
        }
        registrationDate = cardlessCashReportDto.getRegistrationDate();
        expirationDate = cardlessCashReportDto.getExpirationDate();
        requestForOwner = cardlessCashReportDto.isRequestForOwner();
        // Clearing the removed flag marks the object changed only if it had been removed. The save
        // below, with both notifications off, then clears that flag again on success.
        setRemoved(false);
        saveChanges(false, false);
    }

    @Override
    public String[] getColumnNames() {

        // Names must match both the keys written by getContentValues and the columns read by the
        // cursor constructor. _id comes first for the base entity.
        String[] columns = {
                "_id"
                , "referenceId"
                , "traceNumber"
                , "depositNumber"
                , "receiverMobileNumber"
                , "title"
                , "status"
                , "amount"
                , "withdrawalAmount"
                , "currencyId"
                , "registrationDate"
                , "expirationDate"
                , "requestForOwner"
        };

        return columns;
    }
    /*getter setter*/

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public String getReceiverMobileNumber() {
        return receiverMobileNumber;
    }

    public void setReceiverMobileNumber(String receiverMobileNumber) {
        this.receiverMobileNumber = receiverMobileNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CardlessRequestStatus getStatus() {
        return status;
    }

    public void setStatus(CardlessRequestStatus status) {
        this.status = status;
    }

    /**
     * Maps a stored or reported status string to the enum through
     * CardlessRequestStatus.getCardlessRequestStatus.
     */
    public void setStatus(String status) {
        this.status = CardlessRequestStatus.getCardlessRequestStatus(status);
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public Amount getWithdrawalAmount() {
        return withdrawalAmount;
    }

    public void setWithdrawalAmount(Amount withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public boolean isRequestForOwner() {
        return requestForOwner;
    }

    public void setRequestForOwner(boolean requestForOwner) {
        this.requestForOwner = requestForOwner;
    }

    /**
     * Called only by the confirm reply. It also takes the password from the server, and it leaves
     * the withdrawal amount unchanged.
     */
    private void update(CardlessCashResponseDto cardlessCashResponseDto) {
        referenceId = cardlessCashResponseDto.getReferenceId();
        traceNumber = cardlessCashResponseDto.getTraceNumber();
        depositNumber = cardlessCashResponseDto.getDepositNumber();
        receiverMobileNumber = cardlessCashResponseDto.getReceiverMobileNumber();
        title = cardlessCashResponseDto.getTitle();
        setStatus(cardlessCashResponseDto.getStatus());
        registrationDate = cardlessCashResponseDto.getRegistrationDate();
        amount = new Amount(new BigDecimal(cardlessCashResponseDto.getAmount()), cardlessCashResponseDto.getCurrency());
        password = cardlessCashResponseDto.getPassword();
        expirationDate = cardlessCashResponseDto.getExpirationDate();
        requestForOwner = cardlessCashResponseDto.isRequestForOwner();
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("referenceId", getReferenceId());
        values.put("traceNumber", traceNumber);
        values.put("depositNumber", depositNumber);
        // Null text fields are saved as empty strings, and a null status is saved as an empty
        // string in place of an enum name.
        values.put("receiverMobileNumber", (receiverMobileNumber == null) ? "" : receiverMobileNumber);
        values.put("title", (title == null) ? "" : title);
        values.put("status", (status == null) ? "" : status.name());
        // Amount and currency are required here. Both are dereferenced without a null check, and
        // so are both dates below.
        values.put("amount", String.valueOf(amount.getValue()));
        if (withdrawalAmount != null) {
            values.put("withdrawalAmount", String.valueOf(withdrawalAmount.getValue()));
        } else {
            values.putNull("withdrawalAmount");
        }
        values.put("currencyId", amount.getCurrency().getId());
        // Dates are saved as epoch milliseconds in text form, which is the form the cursor
        // constructor parses back.
        values.put("registrationDate", String.valueOf(registrationDate.getTime()));
        values.put("expirationDate", String.valueOf(expirationDate.getTime()));
        values.put("requestForOwner", String.valueOf(requestForOwner));
        return values;
    }

    public boolean isSyncOtpRequired() {
        return _syncOtpRequired;
    }

    public void setSyncOtpRequired(boolean syncOtpRequired) {
        _syncOtpRequired = syncOtpRequired;
    }

    public boolean isSyncOtpChallengeRequired() {
        return syncOtpChallengeRequired;
    }

    public void setSyncOtpChallengeRequired(boolean syncOtpChallengeRequired) {
        this.syncOtpChallengeRequired = syncOtpChallengeRequired;
    }

    /**
     * Returns the second OTP only when at least one sync OTP flag is set and the stored value is
     * non-empty. Otherwise it returns the shared empty-string parameter. For example, with both
     * flags false and a stored "123", the empty parameter comes back.
     */
    public String getSecondOTP() {
        return (!_syncOtpRequired && !syncOtpChallengeRequired) ||
                _secondOTP == null || _secondOTP.length() <= 0 ? ParameterUtil.getEmptyStringParameter() : _secondOTP;
    }

    public void setSecondOTP(String secondOTP) {
        this._secondOTP = secondOTP;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public TransactionConfirmationArgs getConfirmationArgs() {
        return _confirmationArgs;
    }

    public void setConfirmationArgs(TransactionConfirmationArgs _confirmationArgs) {
        this._confirmationArgs = _confirmationArgs;
    }

    /**
     * Captures only the fields needed to rebuild a pending request through the JSON constructor.
     * The reference id, trace number, status and dates are not written. A JSONException is
     * ignored, so whatever was put before it is still returned.
     */
    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("requestTag", _requestTag);
            jsonObject.put("DepositNumber", depositNumber);
            // The text "null" stands for a missing number, and the JSON constructor maps it back
            // to null.
            jsonObject.put("MobileNumber", (receiverMobileNumber != null) ? receiverMobileNumber : "null");
            jsonObject.put("Amount", amount.serialize());
            jsonObject.put("Title", (title != null) ? title : "");
            jsonObject.put("Password", (password != null) ? password : "");
            jsonObject.put("ConfirmationArgs", (getConfirmationArgs() != null) ? getConfirmationArgs().serialize().toString() : "null");
            jsonObject.put("SyncOtpRequired", isSyncOtpRequired());
            jsonObject.put("SyncOtpChallengeRequired", isSyncOtpChallengeRequired());
            // Goes through getSecondOTP, so a stored OTP is written as the empty parameter when
            // neither OTP flag is set.
            jsonObject.put("SecondOTP", getSecondOTP());
            jsonObject.put("requestForOwner", isRequestForOwner() ? "true":"false");

        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Registers the request with the server. The flag is set before the task is queued so a second
     * call is ignored until commandExchange clears it. Session.getCurrent() must be non-null and
     * an event handler must have been given.
     */
    public synchronized void execute() throws LoginRequiredException {
        if (!_isExchangeInProgress) {

            ExchangeTask et = new ExchangeTask(commandExchange, RequestFactory.registerCardlessCashCommand(this));

            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onCommandStarted();
        }
    }

    /**
     * confirm depends on the confirmation arguments and request tag that a successful execute
     * leaves behind, or that the JSON constructor restored. It sends those credentials together
     * with the second OTP for the request tag.
     */
    public synchronized void confirm() throws LoginRequiredException {
        if (!_isExchangeInProgress) {

            ExchangeTask et = new ExchangeTask(confirmExchange, RequestFactory.getTransferOnDepositConfirmationRequest(_requestTag, getConfirmationArgs().getPin(), getConfirmationArgs().getOtp(), getConfirmationArgs().getTicket(), getConfirmationArgs().getOtpChallengeValue(), getConfirmationArgs().getOtpChallengeIdentifier(), getSecondOTP()));

            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onConfirmStarted();
        }
    }

    public boolean isRemoved() {
        return _isRemoved;
    }

    /**
     * The object is marked changed only on a real transition, so setting the same value twice does
     * not mark it.
     */
    public void setRemoved(boolean value) {
        if (_isRemoved != value) {
            _isRemoved = value;
            setChanged();
        }
    }

    @Override
    public String toString() {
        return "CardlessCash{" +
                "referenceId='" + referenceId + '\'' +
                ", traceNumber='" + traceNumber + '\'' +
                ", depositNumber='" + depositNumber + '\'' +
                ", receiverMobileNumber='" + receiverMobileNumber + '\'' +
                ", title='" + title + '\'' +
                ", status='" + status + '\'' +
                ", amount=" + amount +
                ", withdrawalAmount=" + withdrawalAmount +
                ", registrationDate=" + registrationDate +
                ", expirationDate=" + expirationDate +
                ", requestForOwner=" + requestForOwner +
                '}';
    }

    /**
     * Handles the register reply. It builds confirmation arguments from the reply's constraint
     * flags and challenge parameters, and it keeps the request id as the tag. Only after that does
     * it clear the busy flag and report completion. Returning false from isStillWillingToExchange
     * is what the exchange layer receives for this subscriber.
     */
    ExchangeSubscriber commandExchange = new ExchangeSubscriber() {
        public boolean isStillWillingToExchange() {
            return false;
        }

        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            CardlessCashResponseDto cardlessRequestResponseDto = (CardlessCashResponseDto) e.getRespond().getDataObject();
            setConfirmationArgs(new TransactionConfirmationArgs(cardlessRequestResponseDto.isOtpConstraint(),
                    cardlessRequestResponseDto.isSecondPasswordConstraint(),
                    cardlessRequestResponseDto.isTicketConstraint(),
                    cardlessRequestResponseDto.isOtpChallengeConstraint(),
                    cardlessRequestResponseDto.getOtpChallengeParam1(),
                    cardlessRequestResponseDto.getOtpChallengeParam2(),
                    cardlessRequestResponseDto.getOtpChallengeIdentifier(),
                    false));

            _requestTag = String.valueOf(cardlessRequestResponseDto.getRequestId());
            _isExchangeInProgress = false;
            _eventHandler.onCommandCompleted(CardlessCash.this);
        }

        // Clearing the flag on failure lets the caller retry execute.
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            _isExchangeInProgress = false;
            _eventHandler.onCommandException(CardlessCash.this, e.getError());
        }
    };

    ExchangeSubscriber confirmExchange = new ExchangeSubscriber() {
        public boolean isStillWillingToExchange() {
            return false;
        }

        // The busy flag is cleared first. The object is then filled from the reply and added at
        // the head of the repository list before the handler is told, so the handler sees the
        // stored request.
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            _isExchangeInProgress = false;

            CardlessCashResponseDto cardlessRequestResponseDto = (CardlessCashResponseDto) e.getRespond().getDataObject();

            update(cardlessRequestResponseDto);

            CardlessCashRepository.getCurrent().addAtFirst(CardlessCash.this);
            _eventHandler.onConfirmCompleted(CardlessCash.this);
        }

        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            _isExchangeInProgress = false;
            _eventHandler.onConfirmException(CardlessCash.this, e.getError());
        }
    };
    /**
     * Passed to the resend runGet call. Just before the network exchange it marks resendCallback
     * as running, if it is not already, and flags this object as changed.
     */
    private ExchangeHttpClientEventHandler resendTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            /* this is for declaring that at the beginning,
            if swipe refreshLayout is not running re-trigger it.*/
            if (resendCallback != null && !resendCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                resendCallback.setRunning(true);
                setChanged();
            }
        }
    };
    /**
     * Passed to the cancel runGet call and works like resendTag, but for cancelCallback.
     */
    private ExchangeHttpClientEventHandler cancelTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            /* this is for declaring that at the beginning,
            if swipe refreshLayout is not running re-trigger it.*/
            if (cancelCallback != null && !cancelCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                cancelCallback.setRunning(true);
                setChanged();
            }
        }
    };
}
