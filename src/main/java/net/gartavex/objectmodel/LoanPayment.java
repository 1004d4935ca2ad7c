/*
 * Models one loan repayment drawn from a deposit and drives it through two server exchanges.
 * execute() sends the payment request; on success, commandExchange stores the returned request id
 * and confirmation arguments. confirm() then sends those back with the PIN, OTP and ticket, and
 * confirmExchange records the document number and commit time. Both exchanges share
 * _isExchangeInProgress, so only one runs at a time, and each reports through the
 * LoanPaymentEventHandler. serialize() and the JSON constructor save a pending payment and rebuild
 * it between the two steps.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;

import com.ixnolin.ebank.mobilebanking.api.dto.PayLoanDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.util.Calendar;
import java.util.Date;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.data.Entity;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoanPayment extends Entity {
    private Loan _loan;
    private String _referralNumber;
    private Amount _amount = new Amount();
    private String _description;
    private Date _committedAt;
    private LoanPaymentEventHandler _eventHandler;
    /**
     * Request id taken from the command response; confirm() sends it back as the first argument of
     * the confirmation request.
     */
    private String _requestTag;
    private String _depositNumber;
    /**
     * Filled from the command response DTO. confirm() reads the PIN, OTP, ticket and OTP challenge
     * values from it, so it must be set before confirm() runs.
     */
    private TransactionConfirmationArgs _confirmationArgs;
    /**
     * Set by execute() and confirm() when they start an exchange, and cleared by both subscribers
     * on success and on failure. While it is true, further execute() or confirm() calls do
     * nothing.
     */
    private boolean _isExchangeInProgress;
    /**
     * Raw second OTP, read only through getSecondOTP(), which hides it unless a sync OTP flag is
     * on.
     */
    private String _secondOTP;
    private boolean _syncOtpRequired;
    private boolean syncOtpChallengeRequired;
    /**
     * Marker that serialize() writes in place of an absent value and that the JSON constructor
     * turns back into null.
     */
    private final String NULL_OBJECT = "null";

    public Loan getLoan() {
        return _loan;
    }

    public void setLoan(Loan value) {
        _loan = value;
    }

    public String getReferralNumber() {
        return _referralNumber;
    }

    public void setReferralNumber(String value) {
        _referralNumber = value;
    }


    public LoanPayment(Loan loan, Amount amount, String depositNumber, LoanPaymentEventHandler eventHandler) {
        _loan = loan;
        _amount = amount;
        // An empty deposit number is replaced by ParameterUtil's empty-deposit parameter. A null
        // depositNumber throws NullPointerException here.
        _depositNumber = ((depositNumber.equals("")) ? ParameterUtil.getEmptyDepositParameter() : depositNumber);
        _eventHandler = eventHandler;
    }

    /**
     * Restores a payment written by serialize(). A missing requestTag reads back as null; any
     * other missing key or bad JSON stops parsing silently, leaving later fields at their defaults.
     */
    public LoanPayment(JSONObject jsonObject, LoanPaymentEventHandler eventHandler) {
        _eventHandler = eventHandler;
        try {
            // serialize() writes requestTag with put(), which in org.json removes the key when the
            // value is null, so a missing key means no request id had been assigned.
            this._requestTag = jsonObject.has("requestTag") ? jsonObject.get("requestTag").toString() : null;
            String temp;

            // The loan is looked up by number in the current LoanRepository. If it is not there, a
            // Loan is built from the number alone so the payment still has one.
            Loan tempLoan = LoanRepository.getCurrent().get(jsonObject.get("loan").toString());
            if (tempLoan == null) {
                tempLoan = Loan.New(jsonObject.get("loan").toString(), "");
            }
            this._loan = tempLoan;

            temp = jsonObject.get("referralNumber").toString();
            this._referralNumber = temp.equals(NULL_OBJECT) ? null : temp;

            temp = jsonObject.get("amount").toString();
            this._amount = temp.equals(NULL_OBJECT) ? null : new Amount(new JSONObject(temp));

            temp = jsonObject.get("description").toString();
            this._description = temp.equals(NULL_OBJECT) ? null : temp;

            // committedAt is held as a string of epoch milliseconds and parsed with
            // Long.parseLong.
            this._committedAt = jsonObject.get("committedAt").toString().equals(NULL_OBJECT) ? null : new Date(Long.parseLong(jsonObject.get("committedAt").toString()));

            temp = jsonObject.get("depositNumber").toString();
            this._depositNumber = temp.equals(NULL_OBJECT) ? null : temp;

            temp = jsonObject.get("confirmationArgs").toString();
            this._confirmationArgs = temp.equals(NULL_OBJECT) ? null : new TransactionConfirmationArgs(new JSONObject(temp));

            // These three keys are read last, so JSON without them still restores every field
            // above; the first missing key throws and skips the rest.
            setSyncOtpRequired(jsonObject.getBoolean("SyncOtpRequired"));
            setSyncOtpChallengeRequired(jsonObject.getBoolean("SyncOtpChallengeRequired"));
            setSecondOTP(jsonObject.get("SecondOTP").toString());
        } catch (JSONException e) {
        }
    }

    public Amount getAmount() {
        return _amount;
    }

    public void setAmount(Amount value) {
        // Null values and equal amounts are ignored, so the changed flag is raised only on a real
        // change.
        if (value != null && !_amount.equals(value)) {
            _amount = value;
            setChanged();
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public Date getCommittedAt() {
        return _committedAt;
    }

    public void setCommittedAt(Date value) {
        _committedAt = value;
    }

    public String getDepositNumber() {
        return _depositNumber;
    }

    public boolean isSyncOtpRequired() {
        return _syncOtpRequired;
    }

    public void setSyncOtpRequired(boolean syncOtpRequired) {
        _syncOtpRequired = syncOtpRequired;
    }

    public String getSecondOTP() {
        // For example, _secondOTP "123" with both flags false yields the empty-string parameter.
        // serialize() then saves that parameter instead of "123".
        return ((_syncOtpRequired || syncOtpChallengeRequired) && (_secondOTP != null) && (_secondOTP.length() > 0)) ? _secondOTP : ParameterUtil.getEmptyStringParameter();
    }

    public void setSecondOTP(String secondOTP) {
        this._secondOTP = secondOTP;
    }

    public boolean isSyncOtpChallengeRequired() {
        return syncOtpChallengeRequired;
    }

    public void setSyncOtpChallengeRequired(boolean syncOtpChallengeRequired) {
        this.syncOtpChallengeRequired = syncOtpChallengeRequired;
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
    }

    @Override
    public ContentValues getContentValues() {
        // Precondition: _loan, _amount and _committedAt must be non-null. _committedAt is set only
        // by a successful confirm or by restoring JSON that carried it.
        ContentValues cv = new ContentValues();
        cv.put("loannumber", _loan.getNumber());
        cv.put("referralnumber", _referralNumber);
        cv.put("amount", String.valueOf(_amount.getValue()));
        cv.put("description", _description);
        cv.put("committedat", String.valueOf(_committedAt.getTime()));
        cv.put("currencyid", _amount.getCurrency().getId());
        return cv;
    }

    @Override
    public String[] getColumnNames() {
        // _id comes first; the other names match the keys put by getContentValues().
        return new String[]{"_id",
                "loannumber",
                "referralnumber",
                "amount",
                "description",
                "committedat",
                "currencyid"};
    }

    @Override
    public String toString() {
        return _referralNumber;
    }

    public String getRequestTag() {
        return _requestTag;
    }

    public TransactionConfirmationArgs getConfirmationArgs() {
        return _confirmationArgs;
    }

    ExchangeSubscriber commandExchange = new ExchangeSubscriber() {
        @Override
        public boolean isStillWillingToExchange() {
            return false;
        }

        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            // The response payload is cast to PayLoanDto. Its request id becomes _requestTag, and
            // the same DTO seeds the confirmation arguments used by confirm().
            PayLoanDto dto = (PayLoanDto) (e.getRespond().getDataObject());
            _requestTag = String.valueOf(dto.getRequestId());
            _confirmationArgs = new TransactionConfirmationArgs(dto);
            // The flag is cleared before the handler runs, so the handler can call confirm()
            // straight away without the call being dropped.
            _isExchangeInProgress = false;
            _eventHandler.onCommandCompleted(LoanPayment.this);
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            _isExchangeInProgress = false;
            _eventHandler.onCommandException(LoanPayment.this, e.getError());
        }
    };

    ExchangeSubscriber confirmExchange = new ExchangeSubscriber() {
        @Override
        public boolean isStillWillingToExchange() {
            return false;
        }

        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
            TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
            TosandroidSharedPref.getInstance().setTransactionFlagForLoans(true);
            PayLoanDto dto = (PayLoanDto) (e.getRespond().getDataObject());
            // The commit time is the device clock when the confirmation response is handled. The
            // response's document number becomes the referral number that toString() returns.
            _committedAt = Calendar.getInstance().getTime();
            _referralNumber = dto.getDocumentNumber();
            _isExchangeInProgress = false;
            _eventHandler.onConfirmCompleted(LoanPayment.this);
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            _isExchangeInProgress = false;
            _eventHandler.onConfirmException(LoanPayment.this, e.getError());
        }
    };

    /**
     * Synchronized together with the flag, so two quick calls cannot start two payment requests. A
     * call made while any exchange runs is dropped without notice, and onCommandStarted fires only
     * after the task is handed to the session.
     */
    public synchronized void execute() throws LoginRequiredException {
        if (!_isExchangeInProgress) {
            ExchangeTask et = new ExchangeTask(commandExchange, RequestFactory.getLoanPaymentRequest(_amount.getValue(), getLoan(), _depositNumber));
            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onCommandStarted();
        }
    }

    /**
     * Needs a prior successful execute(), or a restored payment, because it reads _requestTag and
     * _confirmationArgs. getSecondOTP() supplies either the second OTP or the empty parameter.
     */
    public synchronized void confirm() throws LoginRequiredException {
        if (!_isExchangeInProgress) {
            ExchangeTask et = new ExchangeTask(confirmExchange, RequestFactory.getTransferOnDepositConfirmationRequest(_requestTag, _confirmationArgs.getPin(), _confirmationArgs.getOtp(), _confirmationArgs.getTicket(), _confirmationArgs.getOtpChallengeValue(), _confirmationArgs.getOtpChallengeIdentifier(), getSecondOTP()));
            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onConfirmStarted();
        }
    }

    /**
     * Counterpart of the JSON constructor: each nullable field is written as the string "null"
     * when absent. Amount and confirmation arguments are nested in their own serialized forms, and
     * the two OTP flags are stored as booleans.
     */
    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        // all JSONExceptions are ignored
        try {
            jsonObject.put("requestTag", this._requestTag);
            jsonObject.put("loan", this.getLoan().getNumber());
            jsonObject.put("referralNumber", this.getReferralNumber() != null ? this.getReferralNumber() : "null");
            jsonObject.put("amount", this.getAmount() != null ? this.getAmount().serialize() : "null");
            jsonObject.put("description", this.getDescription() != null ? this.getDescription() : "null");
            jsonObject.put("committedAt", this.getCommittedAt() != null ? String.valueOf(this.getCommittedAt().getTime()) : "null");
            jsonObject.put("depositNumber", this._depositNumber != null ? this._depositNumber : "null");
            jsonObject.put("confirmationArgs", this._confirmationArgs != null ? this._confirmationArgs.serialize().toString() : "null");
            jsonObject.put("SyncOtpChallengeRequired", this.isSyncOtpChallengeRequired());
            jsonObject.put("SyncOtpRequired", this.isSyncOtpRequired());
            jsonObject.put("SecondOTP", this.getSecondOTP());
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
