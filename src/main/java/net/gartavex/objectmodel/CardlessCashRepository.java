/*
 * Keeps a single shared list of CardlessCash items, loaded from a local database table when the
 * repository is first created and replaced from a server report on each network refresh.
 * getCurrent creates the instance on first use. update builds a new HttpCallback and enqueues a
 * GET through the current Session. The callback and the tag handler share the callback field: its
 * running flag stops overlapping refreshes. Observers are notified with a refresh signal before
 * the exchange, a CompleteReload event after a network response, or a failure object.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardlessCashReportsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class CardlessCashRepository extends Repository<CardlessCash> {

    /**
     * Static fields
     */
    private static Logger logger = LoggerFactory.getLogger(CardlessCashRepository.class);
    /**
     * Created on the first getCurrent call and reused after that.
     */
    private static CardlessCashRepository _Current;
    /**
     * Replaced on each update that is not refused. Its running flag is checked by both update and
     * the tag handler.
     */
    private HttpCallback callback;
    private Call call;

    /**
     * Passed to runGet. Before the network exchange, if a callback exists and is not yet running,
     * it is marked running and observers get a UiNotifier tagged SWIPE_REFRESH.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    private CardlessCashRepository() {
        _List = new ArrayList<>();

        // Reads every row of the table with the entity's own column names. A null cursor leaves
        // the list empty, and the cursor is closed after the last row.
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new CardlessCash().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new CardlessCash(reader));

            reader.close();
        }
    }

    public static CardlessCashRepository getCurrent() {
        if (_Current == null)
            _Current = new CardlessCashRepository();
        return _Current;
    }

    public HttpCallback getCallback() {
        return callback;
    }

    public void update(final CacheControl cacheControl) throws LoginRequiredException {
        // While the previous callback is still marked running, the call only logs, and no second
        // request is sent.
        if (callback != null && callback.isRunning())
            logger.debug("the last contacts request is still Executing.");
        else {
            callback = new HttpCallback() {

                @Override
                public void onFailure(Call call, java.io.IOException e) {
                    super.onFailure(call, e);
                    // Cancelled calls are only logged. The exact message "error=sessionExpire" is
                    // handed to the session-expiry handling with this callback. Any other failure
                    // reaches observers as ChangeNotifyAvecFailure.
                    if (call.isCanceled())
                        logger.debug("the request was cancelled before.");
                    else if ("error=sessionExpire".equals(e.getMessage()))
                        Session.sessionExpiredOccurred(call, this);
                    else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (call.isCanceled())
                        logger.debug("the request was cancelled before.");
                    else {
                        try {
                            logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                            // Parsed before the network/cache check, so a parse error from a
                            // cached response still reaches the catch block below.
                            GeneralDto gto = Session.getGeneralDto(response);
                            // A cache-served response (no networkResponse) leaves the list
                            // untouched and sends no notification.
                            if (response.networkResponse() != null) {
                                getCurrent().setUpdated();
                                ChangeNotifyAvecSuccess<CardlessCash> changeEventArgs =
                                        new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate,
                                                ChangeEffectType.CompleteReload);
                                // Cleared first so the list holds only the items from this report.
                                // Observers then receive every added item in a single
                                // CompleteReload event.
                                clear();

                                CardlessCashReportDto[] cardlessCashReportDtos = ((CardlessCashReportsDto) gto).getCardlessCashReportDtos();
                                logger.debug("response cardlessCash list size: {}", cardlessCashReportDtos.length);
                                for (CardlessCashReportDto cardlessCashReportDto : cardlessCashReportDtos) {
                                    // A null result from add throws. Items added before it stay in
                                    // the list, and observers get a failure instead of the success
                                    // event.
                                    CardlessCash ni = CardlessCashRepository.getCurrent().add(new CardlessCash(cardlessCashReportDto), true, false);
                                    if (ni == null)
                                        throw new Exception("repository update failed");
                                    changeEventArgs.getChangedItems().add(ni);
                                }
                                setChanged();
                                notifyObservers(changeEventArgs);
                            }
                        } catch (Exception e) {
                            logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                            // An exception whose message is exactly "general_expireSession" goes
                            // to session-expiry handling. Anything else, including a failed cast
                            // of the DTO, becomes a failure notification.
                            if ("general_expireSession".equals(e.getMessage()))
                                Session.sessionExpiredOccurred(call, this);
                            else {
                                setChanged();
                                notifyObservers(new ChangeNotifyAvecFailure(e));
                            }
                        }

                    }
                }
            };

            // Without a session, the new callback is still stored, but no request is enqueued.
            if (Session.getCurrent() != null) {
                call = Session.getCurrent().runGet(cacheControl, RequestFactory.getCardlessCashReport(), tag);
                call.enqueue(callback);
            } else
                logger.debug("Session is null, probably session has expired.");
        }

    }

    /**
     * @return table name
     */
    @Override
    public String getTableName() {
        // Table read by the constructor when it loads the cached rows.
        return "CardlessCashRequest";
    }

    public List<CardlessCash> getList() {
        return _List;
    }

    public void addAtFirst(CardlessCash item) {
        add(item, true, false);
        // move the item to the top of the list
        _List.remove(item);
        _List.add(0, item);
    }

    @Override
    public CardlessCash get(String referenceId) {
        // Linear scan by reference id: the first match wins, and a null id or no match returns
        // null.
        for (int i = 0; i < _List.size(); i++) {
            if (referenceId != null && referenceId.equals(_List.get(i).getReferenceId())) {
                return _List.get(i);
            }
        }
        return null;
    }

}
