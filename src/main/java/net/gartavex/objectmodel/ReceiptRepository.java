/*
 * Holds the receipts in an in-memory list, first loaded from the receipts table and later rebuilt
 * from the server. update sends a GET through the current Session with a shared callback and a
 * tag. Before the network exchange, the tag marks the callback running and posts a SWIPE_REFRESH
 * notice. On a network response, the callback adds each receipt with its destinations, ordered and
 * operational parameters, then notifies observers with all the new receipts. Failures become
 * failure notices, and session-expiry errors go to Session.sessionExpiredOccurred.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptsDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReceiptRepository extends Repository<Receipt> {

    private static ReceiptRepository current;

    private ReceiptRepository() {
        super();
        this._List = new ArrayList<Receipt>();

        // Passed to each Receipt built from a row; fetching it here also builds the currency
        // repository if it does not exist yet.
        CurrencyRepository currencies = CurrencyRepository.getCurrent();

        Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(), new Receipt().getColumnNames());

        if (reader != null) {
            while (reader.moveToNext()) {
                this._List.add(new Receipt(reader, currencies));
            }
            reader.close();
        }
        logger.debug("ReceiptRepository initialized");
    }

    public static ReceiptRepository getCurrent() {
        logger.debug("ReceiptRepository getCurrent requested");
        if (current == null) {
            current = new ReceiptRepository();
        }
        return current;
    }

    /**
     * Sorts a copy, so the cache keeps its insertion order while the result follows Receipt's
     * natural ordering.
     */
    public ArrayList<Receipt> toArray() {
        ArrayList<Receipt> ret = new ArrayList<Receipt>();
        for (Receipt item : this._List) {
            ret.add(item);
        }
        Collections.sort(ret);
        return ret;
    }

    /**
     * Static, so it is set when the class loads and the constructor can log despite this later
     * declaration.
     */
    private static final Logger logger=LoggerFactory.getLogger(ReceiptRepository.class);

    public String getTableName() {
        return "receipts";
    }

    private Call call;

    /**
     * Returns without sending when the previous request is still marked running or there is no
     * session, so refreshes do not overlap. Otherwise the call is stored and enqueued
     * asynchronously with the shared callback.
     */
    public void update(CacheControl cacheControl) throws LoginRequiredException {
        logger.debug("ReceiptRepository update requested");
        if (callback != null && callback.isRunning()) {
            logger.debug("the last receipt request is Executing.");
            return;
        }
        if (Session.getCurrent() == null) {
            logger.debug("Session is null, probably session has expired.");
            return;
        }
        this.call = Session.getCurrent()
                .runGet(cacheControl, RequestFactory.getReceipt(null), tag);
        call.enqueue(callback);
    }



    /**
     * One callback instance serves every request, so its running flag is what update checks.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call reports nothing to observers.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // An IOException whose message is exactly "error=sessionExpire" is handed to
                // Session as an expiry instead of being reported as a failure.
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    ChangeNotifyAvecFailure changeEventArgs = new ChangeNotifyAvecFailure(e);
                    notifyObservers(changeEventArgs);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                return;
            }
            boolean isFromNet;
            ChangeNotifyAvecSuccess<Receipt> changeEventArgs = null;
            try {
                logger.debug("onResponse: response is from {}"
                        , (response.networkResponse() != null) ? "network" : "cache");
                // Only a response that came from the network is applied; one served purely from
                // cache sends no notice at all.
                isFromNet = (response.networkResponse() != null);
                GeneralDto generalDto = Session.getGeneralDto(response);
                if (isFromNet) {
                    changeEventArgs = new ChangeNotifyAvecSuccess<Receipt>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
                    ReceiptDto[] receiptDtoArray = ((ReceiptsDto) generalDto).getReceiptDtos();
                    ReceiptRepository.current.setUpdated();
                    logger.debug("received '{}' receipts from message bank", receiptDtoArray.length);
                    // clear() runs before any receipt is added. If a later add fails, the
                    // exception skips the success notice and observers get only a failure notice.
                    clear();
                    for (ReceiptDto receiptDto : receiptDtoArray) {
                        // A null result from add aborts the loop with an exception, which the
                        // catch below turns into a failure notice.
                        Receipt newReceipt = add(new Receipt(receiptDto), true, false);

                        if (newReceipt != null) {
                            if (receiptDto.getDestinations() != null) {
                                // Each of the three child collections is optional and is skipped
                                // when null.
                                ArrayList<ReceiptDestinationDto> destinations = new ArrayList<>(Arrays.asList(receiptDto.getDestinations()));
                                newReceipt.addReceiptDestination(destinations);
                            }
                            if(receiptDto.getOrdered()!=null){
                                newReceipt.addReceiptOrdered(Arrays.asList(receiptDto.getOrdered()));
                            }
                            if (receiptDto.getParams() != null){
                                newReceipt.addReceiptOperationalParameter(Arrays.asList(receiptDto.getParams()));
                            }
                            changeEventArgs.getChangedItems().add(newReceipt);
                        } else {
                            throw new Exception("repository update failed");
                        }
                    }
                    setChanged();
                    if (changeEventArgs != null) {
                        notifyObservers(changeEventArgs);
                    }
                }
            } catch (Exception ex) {
                logger.error("Exception in onResponse method: Message is {}", ex.getMessage());
                // An exception whose message is "general_expireSession" is routed to Session as an
                // expiry. Anything else, including a failed add or cast, is reported to observers.
                if("general_expireSession".equals(ex.getMessage())){
                    Session.sessionExpiredOccurred(call, this);
                }else{
                    setChanged();
                    ChangeNotifyAvecFailure changeEventArgs2 = new ChangeNotifyAvecFailure(ex);
                    notifyObservers(changeEventArgs2);
                }
            }
        }
    };

    /**
     * Passed as the request tag. Its hook sets the callback running only when it is not already,
     * so a single SWIPE_REFRESH notice goes out per request.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if(callback!=null && !callback.isRunning()){
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    /**
     * Drops the singleton after the base cleanup, so the next getCurrent reloads from the table.
     */
    @Override
    public void clean() {
        super.clean();
        current = null;
    }

    public static synchronized void cleanCurrent() {
        current = null;
    }

    /**
     * Exposes the shared callback whose running state gates update.
     */
    public HttpCallback getCallback() {
        return callback;
    }
}
