/*
 * Runs a two-step action on a Kartabl item. execute sends the chosen KartablActionType; on success
 * it stores the confirmation requirements and uses the server's request id as the request tag.
 * confirm then sends that tag with the PIN, OTP, ticket, challenge values, second OTP and note.
 * Both steps share the _isExchangeInProgress flag: a call made while either exchange is pending
 * does nothing, and each reply clears the flag before reporting to the KartablEventHandler.
 * serialize and the JSONObject constructor save and restore the state between the steps, but
 * neither carries the action type.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.KartablGeneralDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;

public class KartablAction {
    private String kartablId;
    private KartablActionType kartablActionType;
    private String _note;
    /**
     * Set by a successful execute or restored from JSON; confirm reads the PIN, OTP, ticket and
     * challenge values from it.
     */
    private TransactionConfirmationArgs _confirmationArgs;
    private String _secondOTP;
    /**
     * Shared by execute and confirm, so only one of the two exchanges can be pending at a time.
     */
    private boolean _isExchangeInProgress;
    private boolean _syncOtpRequired;
    private boolean syncOtpChallengeRequired;
    private KartablEventHandler _eventHandler;
    /**
     * Starts empty; after execute succeeds it holds the server's request id, which confirm sends
     * back.
     */
    private String _requestTag = "";

    public KartablAction(String kartablId, KartablActionType kartablActionType, KartablEventHandler eventHandler) {
        this.kartablId = kartablId;
        this.kartablActionType = kartablActionType;
        this._eventHandler = eventHandler;
    }

    /**
     * Reads the keys that serialize writes, in the same order. A missing key throws JSONException,
     * which stops reading, so every later field keeps its default.
     */
    public KartablAction(JSONObject jsonObject, KartablEventHandler eventHandler) {
        this._eventHandler = eventHandler;
        try {
            _requestTag = jsonObject.get("requestTag").toString();
            kartablId = jsonObject.get("kartablId").toString();
            _note = jsonObject.get("note").toString();
            // serialize writes the literal string "null" when there are no confirmation args;
            // otherwise the args are stored as a nested JSON string that is parsed again here.
            setConfirmationArgs(!jsonObject.get("ConfirmationArgs").toString().equals("null") ? new TransactionConfirmationArgs(new JSONObject(jsonObject.getString("ConfirmationArgs"))) : null);
            setSyncOtpRequired(jsonObject.getBoolean("SyncOtpRequired"));
            setSyncOtpChallengeRequired(jsonObject.getBoolean("SyncOtpChallengeRequired"));
            // The stored value came from getSecondOTP, so it may already be the empty parameter
            // instead of the user's entry.
            setSecondOTP(jsonObject.get("SecondOTP").toString());
        } catch (JSONException e) {
            e.getMessage();
         }
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String _note) {
        this._note = _note;
    }

    public TransactionConfirmationArgs getConfirmationArgs() {
        return _confirmationArgs;
    }

    public void setConfirmationArgs(TransactionConfirmationArgs _confirmationArgs) {
        this._confirmationArgs = _confirmationArgs;
    }

    public boolean isSyncOtpRequired() {
        return _syncOtpRequired;
    }

    public void setSyncOtpRequired(boolean syncOtpRequired) {
        this._syncOtpRequired = syncOtpRequired;
    }

    /**
     * Returns the stored OTP only when a sync OTP or OTP challenge is required and the OTP is
     * non-empty; otherwise it returns ParameterUtil's empty parameter. For example, with both
     * flags false and the OTP "1234", the empty parameter is returned.
     */
    public String getSecondOTP() {
        return !_syncOtpRequired && !syncOtpChallengeRequired ? ParameterUtil.getEmptyStringParameter() :
                _secondOTP != null && _secondOTP.length() > 0 ? _secondOTP : ParameterUtil.getEmptyStringParameter();
    }

    public void setSecondOTP(String secondOTP) {
        this._secondOTP = secondOTP;
    }

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public boolean isSyncOtpChallengeRequired() {
        return syncOtpChallengeRequired;
    }

    public void setSyncOtpChallengeRequired(boolean syncOtpChallengeRequired) {
        this.syncOtpChallengeRequired = syncOtpChallengeRequired;
    }

    /**
     * A null note is written as an empty string, and the confirmation args as a nested JSON string
     * or "null", matching what the JSON constructor expects.
     */
    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("requestTag", _requestTag);
            jsonObject.put("kartablId", kartablId);
            jsonObject.put("note", _note != null ? _note : "");
            jsonObject.put("ConfirmationArgs", getConfirmationArgs() != null ? getConfirmationArgs().serialize().toString() : "null");
            jsonObject.put("SyncOtpRequired", isSyncOtpRequired());
            jsonObject.put("SyncOtpChallengeRequired", isSyncOtpChallengeRequired());
            jsonObject.put("SecondOTP", getSecondOTP());
        } catch (JSONException error) {

        }
        return jsonObject;
    }

    /**
     * The flag is set before the task is queued, so a second call made before the reply does
     * nothing. onCommandStarted fires only when a task was actually queued. Session.getCurrent()
     * must be non-null here.
     */
    public synchronized void execute() throws LoginRequiredException {
        if (!_isExchangeInProgress) {
            ExchangeTask et = new ExchangeTask(commandExchange, RequestFactory.kartablActionRequest(kartablId, kartablActionType));
            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onCommandStarted();
        }
    }

    /**
     * Needs confirmation args to be set, and relies on the request tag obtained from a successful
     * execute.
     */
    public synchronized void confirm() throws LoginRequiredException {
        if (!_isExchangeInProgress) {
            ExchangeTask et = new ExchangeTask(confirmExchange, RequestFactory.approveKartablActionRequest(_requestTag,
                    getConfirmationArgs().getPin(), getConfirmationArgs().getOtp(), getConfirmationArgs().getTicket(),
                    getConfirmationArgs().getOtpChallengeValue(), getConfirmationArgs().getOtpChallengeIdentifier(),
                    getSecondOTP(), getNote()));
            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onConfirmStarted();
        }
    }

    ExchangeSubscriber commandExchange = new ExchangeSubscriber() {
        @Override
        public boolean isStillWillingToExchange() {
            return false;
        }

        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            // The reply's constraint flags and challenge parameters become the requirements that
            // confirm will need to satisfy.
            KartablGeneralDto kartablGeneralDto = (KartablGeneralDto) e.getRespond().getDataObject();
            TransactionConfirmationArgs confirmArgs = new TransactionConfirmationArgs(kartablGeneralDto.isOtpConstraint(),
                    kartablGeneralDto.isSecondPasswordConstraint(), kartablGeneralDto.isTicketConstraint(),
                    kartablGeneralDto.isOtpChallengeConstraint(), kartablGeneralDto.getOtpChallengeParam1(),
                    kartablGeneralDto.getOtpChallengeParam2(), kartablGeneralDto.getOtpChallengeIdentifier(), false);
            setConfirmationArgs(confirmArgs);
            _requestTag = String.valueOf(kartablGeneralDto.getRequestId());
            // The flag is cleared before the handler runs, so the handler can call confirm right
            // away.
            _isExchangeInProgress = false;
            _eventHandler.onCommandCompleted(KartablAction.this);
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            _isExchangeInProgress = false;
            // Failures are reported with the item id, and the flag is cleared so execute can be
            // retried.
            _eventHandler.onCommandException(kartablId, e.getError());
        }
    };

    ExchangeSubscriber confirmExchange = new ExchangeSubscriber() {
        @Override
        public boolean isStillWillingToExchange() {
            return false;
        }

        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            // The flag is cleared first, so a later execute or confirm is accepted even if the
            // code below throws.
            _isExchangeInProgress = false;
            KartablGeneralDto resultKartablActionDto = (KartablGeneralDto) e.getRespond().getDataObject();
            // The item may be gone from the local list already (a list refresh that started after
            // the confirmation can be answered first); the reply alone then describes it.
            Kartabl kartabl = KartablRepository.getCurrent().get(resultKartablActionDto.getKartablId());
            if (kartabl == null) {
                kartabl = new Kartabl();
                kartabl.setKartablId(resultKartablActionDto.getKartablId());
            }
            // Only fields present in the reply are copied; any absent field keeps the value the
            // item already had.
            if (resultKartablActionDto.getStatus() != null)
                kartabl.setStatus(KartablStatus.getKartablStatus(resultKartablActionDto.getStatus()));
            if (resultKartablActionDto.getDescription() != null)
                kartabl.setDescription(resultKartablActionDto.getDescription());
            if (resultKartablActionDto.getExpirationDate() != null)
                kartabl.setExpirationDate(resultKartablActionDto.getExpirationDate());
            try {
                // Refreshes the waiting-or-created list from the network. A LoginRequiredException
                // is swallowed, so onConfirmCompleted is still called.
                KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.WAITING_OR_CREATED);
            } catch (LoginRequiredException exception) {

            }
            _eventHandler.onConfirmCompleted(kartabl);
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            _isExchangeInProgress = false;
            // The flag is cleared so confirm can be tried again after a failure.
            _eventHandler.onConfirmException(kartablId, e.getError());
        }
    };
}
