/*
 * Base class for the per-type fetchers of transfer limits, which report to observers. A subclass's
 * update sends a GET with tag and a ConstraintsCallback. tag marks the callback running and asks
 * the UI to show a swipe refresh. A network reply becomes a TransactionConstraints, is saved in
 * the registry under "TransferConstraints-" plus the type name, and is then sent to observers.
 * getConstraints reads that entry back without a request, and observers are notified only on the
 * main thread.
 */
package net.gartavex.objectmodel;

import android.os.Handler;
import android.os.Looper;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TransferConstraintDto;

import java.io.IOException;
import java.util.Observable;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.Session;

import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TransferConstraints extends Observable {

    protected ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {

        @Override
        public void beforeNetworkExchange() {
            // Acts once per callback: a callback that exists and isn't running yet is marked
            // running, which also makes subclasses refuse further updates.
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    public HttpCallback getCallback() {
        return callback;
    }

    /**
     * The latest request and its callback; each accepted update replaces both.
     */
    protected Call call;
    protected ConstraintsCallback callback;

    /**
     * Keeps the requested transfer type, so the reply is stored under that type's key.
     */
    protected class ConstraintsCallback extends HttpCallback {

        private TransferType transferType;

        public ConstraintsCallback(TransferType transferType) {
            this.transferType = transferType;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // Cancelled requests are only logged, and observers hear nothing.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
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
            } else {
                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    // Replies served from the HTTP cache are neither saved nor announced; only
                    // network replies update the registry and observers.
                    boolean fromNetwork = response.networkResponse() != null;
                    GeneralDto generalDto = Session.getGeneralDto(response);
                    if (fromNetwork) {
                        ChangeNotifyAvecSuccess<TransactionConstraints> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate);
                        // If the DTO is not a TransferConstraintDto, the cast throws and the catch
                        // below reports a failure.
                        TransferConstraintDto transferConstraintDto = (TransferConstraintDto) generalDto;
                        TransactionConstraints transactionConstraints = new TransactionConstraints(transferConstraintDto, transferType);
                        // Saving before notifying lets an observer that calls getConstraints read
                        // the new values.
                        persist(transactionConstraints);
                        changeEventArgs.setTag(transactionConstraints);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // Same split as onFailure, but here the session-expiry marker is the exception
                    // message "general_expireSession".
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        }
    }

    /**
     * Any type not listed here, NON included, maps to "NON", so all such types share one registry
     * key.
     */
    private static String getTransferTypeName(TransferType transferType) {
        switch (transferType) {
            case NTI:
                return "NTI";
            case NTO:
                return "NTO";
            case ACH:
                return "ACH";
            case RTG:
                return "RTG";
            case SOI:
                return "SOI";
            case SOO:
                return "SOO";
            default:
                return "NON";
        }
    }

    /**
     * Example: ACH reads the key "TransferConstraints-ACH"; with no entry, the result has its type
     * and default amounts.
     */
    public static TransactionConstraints getConstraints(TransferType transferType) {
        String key = "TransferConstraints-" + getTransferTypeName(transferType);
        String data = Registry.getCurrent().getValue(key);
        return data == null ? new TransactionConstraints(transferType) : new TransactionConstraints(data, transferType);
    }

    /**
     * Writes type#min#max#day#month#millis, the order in which TransactionConstraints(String,
     * TransferType) reads by index. BigDecimal.toString may give exponent form such as 1E+3, which
     * new BigDecimal parses back to the same value.
     */
    private void persist(TransactionConstraints transactionConstraints) {
        // save to registry
        String key = "TransferConstraints-" + getTransferTypeName(transactionConstraints.getTransferType());
        String typeName = getTransferTypeName(transactionConstraints.getTransferType());
        String minAmount = transactionConstraints.getTransferMinAmount().toString();
        String maxAmount = transactionConstraints.getTransferMaxAmount().toString();
        String maxAmountParJour = transactionConstraints.getMaxAmountParJour().toString();
        String maxAmountParMois = transactionConstraints.getMaxAmountParMois().toString();
        long updatedAt = transactionConstraints.getUpdatedAt().getTime();

        Registry.getCurrent().setValue(key, typeName + "#" + minAmount + "#" + maxAmount + "#" + maxAmountParJour + "#" + maxAmountParMois + "#" + updatedAt);
    }

    @Override
    public void notifyObservers(final Object o) {
        // OkHttp callbacks arrive off the main thread, so the call is posted at the front of the
        // main looper's queue and re-enters this method there. Observable delivers only after
        // setChanged, so every caller sets that flag first.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(o);
                }
            });
        } else {
            super.notifyObservers(o);
        }
    }

    // Debug
    private static final Logger logger = LoggerFactory.getLogger(TransferConstraints.class);
}
