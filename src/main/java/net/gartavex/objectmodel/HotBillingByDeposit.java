/*
 * Models a hot-billing payment charged to a deposit, carried out in two asynchronous exchanges
 * with the server. executePreConfirm sends the phone number and hot-bill flag, then fills the
 * amount, titles, ids, date and confirmationArgs from the reply. executeConfirm then pays using
 * requestId, depositNumber, those confirmation args and getSecondOtp. Both methods share the
 * inherited isExchangeInProgress flag: it drops overlapping calls and is cleared in every callback
 * before the event handler hears the result. serialize and the JSONObject constructor use the same
 * keys, so the state, confirmation args included, can be stored and restored between the two
 * steps.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.HotBillingByDepositDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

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

public class HotBillingByDeposit extends HotBilling {
    public static final String DEPOSIT_NUMBER_KEY = "depositNumber";
    private static final String CONFIRMATION_ARGS = "confirmationArgs";
    private static final String SECOND_OTP = "secondOtp";
    private static final String SYNC_OTP = "SYNC_OTP";
    private static final String SYNC_CHALLENGE_OTP = "SYNC_CHALLENGE_OTP";
    private String depositNumber;
    private boolean syncOtpRequired;
    private TransactionConfirmationArgs confirmationArgs;
    private String secondOtp;
    private boolean syncOtpChallengeRequired;
    private static Logger logger = LoggerFactory.getLogger(HotBillingByDeposit.class);

    public HotBillingByDeposit(String phoneNumber, boolean hotBill, HotBillingEventHandler eventHandler) {
        super(phoneNumber, hotBill, eventHandler);
    }

    /**
     * Reads back what serialize writes. depositNumber is mandatory: if it is missing, getString
     * throws, the exception is swallowed and none of the optional fields below are read.
     * Confirmation args are stored as a JSON string, hence the second parse into a JSONObject.
     */
    public HotBillingByDeposit(JSONObject jsonObject) {
        super(jsonObject);
        try {
            depositNumber = jsonObject.getString(DEPOSIT_NUMBER_KEY);
            if (jsonObject.has(CONFIRMATION_ARGS))
                confirmationArgs = new TransactionConfirmationArgs(
                        new JSONObject(jsonObject.getString(CONFIRMATION_ARGS)));
            if (jsonObject.has(SECOND_OTP))
                this.secondOtp = jsonObject.getString(SECOND_OTP);
            if (jsonObject.has(SYNC_OTP))
                this.syncOtpRequired = jsonObject.getBoolean(SYNC_OTP);
            if (jsonObject.has(SYNC_CHALLENGE_OTP))
                this.syncOtpChallengeRequired = jsonObject.getBoolean(SYNC_CHALLENGE_OTP);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The second OTP is sent only when a sync OTP or sync challenge OTP is required and one has
     * been entered; otherwise ParameterUtil's empty-string parameter is returned. For example,
     * with syncOtpRequired and syncOtpChallengeRequired both false and secondOtp "123456", the
     * empty parameter is returned rather than "123456".
     */
    public String getSecondOtp() {
        return (syncOtpRequired || syncOtpChallengeRequired)
                && secondOtp != null && secondOtp.length() > 0 ? secondOtp : ParameterUtil.getEmptyStringParameter();
    }

    public void setSecondOtp(String secondOtp) {
        this.secondOtp = secondOtp;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public boolean isSyncOtpRequired() {
        return syncOtpRequired;
    }

    public void setSyncOtpRequired(boolean syncOtpRequired) {
        this.syncOtpRequired = syncOtpRequired;
    }

    public TransactionConfirmationArgs getConfirmationArgs() {
        return confirmationArgs;
    }

    public void setConfirmationArgs(TransactionConfirmationArgs confirmationArgs) {
        this.confirmationArgs = confirmationArgs;
    }

    public boolean isSyncOtpChallengeRequired() {
        return syncOtpChallengeRequired;
    }

    public void setSyncOtpChallengeRequired(boolean syncOtpChallengeRequired) {
        this.syncOtpChallengeRequired = syncOtpChallengeRequired;
    }

    /**
     * Synchronized together with executeConfirm, so the in-progress check and set cannot
     * interleave between two calls on this object. A call made while an exchange is running
     * returns without notifying the handler.
     */
    @Override
    public synchronized void executePreConfirm() throws LoginRequiredException {
        logger.debug("HotBilling executePreConfirm requested");
        if (isExchangeInProgress) {
            logger.debug("HotBilling another executePreConfirm is running method will return");
            return;
        }
        final Request preConfirmRequest = RequestFactory.getHotBillingBillByDeposit(getPhoneNumber(), isHotBill());
        // Set before the task is dispatched, so a second call arriving before the reply is dropped
        // by the check above.
        isExchangeInProgress = true;

        ExchangeTask task = new ExchangeTask(
                new ExchangeSubscriber() {
                    @Override
                    public boolean isStillWillingToExchange() {
                        return false;
                    }

                    @Override
                    public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
                        HotBillingByDepositDto dataObject = (HotBillingByDepositDto) e.getRespond().getDataObject();
                        // The DTO's amount string is parsed with BigDecimal and paired with the
                        // DTO's currency; titles the validator rejects are stored as null.
                        setAmountWithCurrency(new Amount(new BigDecimal(dataObject.getAmount()), dataObject.getCurrency()));
                        setTitle(validateHotBilligDtoElement(dataObject.getTitle()) ? dataObject.getTitle() : null);
                        setForeignTitle(validateHotBilligDtoElement(dataObject.getForeignTitle()) ? dataObject.getForeignTitle() : null);
                        setRequestId(String.valueOf(dataObject.getRequestId()));
                        setPayId(String.valueOf(dataObject.getPayId()));
                        setBillId(String.valueOf(dataObject.getBillId()));
                        setDate(dataObject.getDate());
                        setHotBill(dataObject.isHotBill());
                        // executeConfirm reads the PIN, OTP, ticket and challenge values from
                        // these args, so they must exist before confirming, whether from this
                        // reply, the setter or restored JSON.
                        setConfirmationArgs(new TransactionConfirmationArgs(dataObject));
                        logger.debug("HotBilling executePreConfirm successfully");
                        // Cleared before the handler runs, so a handler that starts executeConfirm
                        // from onPreConfirmCompleted is not turned away by the in-progress check.
                        isExchangeInProgress = false;
                        getEventHandler().onPreConfirmCompleted(HotBillingByDeposit.this);
                    }

                    @Override
                    public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
                        logger.error("HotBilling executionPreConfirm failed:", e.getError());
                        isExchangeInProgress = false;
                        getEventHandler().onCommandException(HotBillingByDeposit.this, e.getError());
                    }
                },
                preConfirmRequest);

        // The exchange runs asynchronously; onCommandStarted is raised after the task is handed
        // off, not when it finishes.
        Session.getCurrent().runExchangeTaskAsync(task);
        getEventHandler().onCommandStarted();
    }

    @Override
    public synchronized void executeConfirm() throws LoginRequiredException {
        logger.debug("HotBilling execute confirmation by deposit requested");
        if (isExchangeInProgress) {
            logger.debug("HotBilling another execute confirmation is running method will return");
            return;
        }
        // confirmationArgs is dereferenced directly, so it must be non-null here; requestId comes
        // from a successful pre-confirm or from restored state.
        final Request confirmRequest = RequestFactory.payHotBilling(getRequestId(),
                depositNumber,
                confirmationArgs.getPin(),
                confirmationArgs.getOtp(),
                confirmationArgs.getTicket(),
                confirmationArgs.getOtpChallengeValue(),
                confirmationArgs.getOtpChallengeIdentifier(),
                getSecondOtp());
        isExchangeInProgress = true;
        ExchangeTask task = new ExchangeTask(
                new ExchangeSubscriber() {
                    @Override
                    public boolean isStillWillingToExchange() {
                        return false;
                    }

                    @Override
                    public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
                        // On success the deposit-list and receipts transaction flags are raised in
                        // shared preferences, the amount is replaced by the one the server
                        // returns, and the reference number is kept.
                        TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
                        TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
                        HotBillingByDepositDto dataObject = (HotBillingByDepositDto) e.getRespond().getDataObject();
                        setAmountWithCurrency(new Amount(new BigDecimal(dataObject.getAmount()), dataObject.getCurrency()));
                        setReferenceNumber(dataObject.getReferenceNumber());
                        logger.debug("HotBilling executed confirmation by deposit  successfully");
                        isExchangeInProgress = false;
                        // Stores this phone number in the registry under the topuplastphonenumber
                        // key before the handler is told the payment completed.
                        Registry.getCurrent().setValue("topuplastphonenumber", getPhoneNumber());
                        getEventHandler().onConfirmCompleted(HotBillingByDeposit.this);
                    }

                    @Override
                    public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
                        logger.error("HotBilling execution confirmation by deposit failed:", e.getError());
                        isExchangeInProgress = false;
                        getEventHandler().onCommandException(HotBillingByDeposit.this, e.getError());
                    }
                },
                confirmRequest);

        Session.getCurrent().runExchangeTaskAsync(task);
        getEventHandler().onCommandStarted();
    }

    @Override
    public JSONObject serialize() {
        // Adds this class's fields to the parent's JSON. org.json's put removes a key whose value
        // is null, so a null secondOtp or depositNumber is simply absent. confirmationArgs is
        // written as a string to match the constructor's parse. On JSONException the partly filled
        // object is still returned.
        JSONObject jsonObject = super.serialize();
        try {
            jsonObject.put(DEPOSIT_NUMBER_KEY, depositNumber);
            jsonObject.put(SECOND_OTP, secondOtp);
            jsonObject.put(SYNC_OTP, syncOtpRequired);
            jsonObject.put(SYNC_CHALLENGE_OTP, syncOtpChallengeRequired);
            if (confirmationArgs != null)
                jsonObject.put(CONFIRMATION_ARGS, confirmationArgs.serialize().toString());
            logger.debug("HotBillingByDeposit serialized by JSONObject");
        } catch (JSONException e) {
            logger.error("HotBillingByDeposit can not be serialized by JSONObject:", e);
        }
        return jsonObject;
    }
}
