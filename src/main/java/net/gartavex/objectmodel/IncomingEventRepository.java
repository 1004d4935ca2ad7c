/*
 * Singleton store of IncomingEvent objects, which loads every saved row from the incomingevents
 * table when first created. update sends a forced-network GET, filtered or unfiltered, through the
 * current Session. Its callback then rebuilds the list from the response and notifies observers
 * with either the inserted items or a failure. When an earlier request is still running, update
 * cancels it first. Session-expiry errors go to Session.sessionExpiredOccurred rather than to
 * observers, and responses served from cache change nothing.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DestinationAutoTransferDetailDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DestinationAutoTransferDetailsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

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

public final class IncomingEventRepository
        extends Repository<IncomingEvent> {

    private static final Logger logger = LoggerFactory.getLogger(IncomingEventRepository.class);
    /**
     * The last enqueued request, kept so that the next update can cancel it.
     */
    private Call call;
    /**
     * The handler passed to runGet; it is replaced on every update.
     */
    private ExchangeHttpClientEventHandler tag;
    /**
     * Criteria handed to RequestFactory for the filtered list request; toString is used only for
     * text output.
     */
    public static class FilterArgs {
        public String minDate;
        public String maxDate;
        public BigDecimal minAmount;
        public BigDecimal maxAmount;
        public Deposit target;
        public String payId;

        @Override
        public String toString() {
            return "IncomingEventRepository.FilterArgs{" +
                    "minDate='" + minDate + '\'' +
                    ", maxDate='" + maxDate + '\'' +
                    ", minAmount='" + minAmount + '\'' +
                    ", maxAmount='" + maxAmount + '\'' +
                    ", target='" + target + '\'' +
                    ", payId='" + payId + '\'' +
                    '}';
        }
    }
    public static final String PropertyName_Refresh = "refresh";
    public static final String PropertyName_Filter = "filter";

    /**
     * Initial callback, read by update's isRunning check. update replaces it with a callback that
     * tags every notification with a property name.
     */
    private HttpCallback callback = new HttpCallback() {

        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call returns quietly; update cancels a call only when a newer request is
            // replacing it.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                return;
            }
            // Session expiry is recognised by the exact exception message.
            if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                IncomingEventRepository.this.setChanged();
                IncomingEventRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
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
                logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                // A null networkResponse means the response came from the cache, and the list is
                // then left as it is.
                boolean isFromNet = response.networkResponse() != null;
                GeneralDto gto = Session.getGeneralDto(response);
                if (isFromNet) {
                    ChangeNotifyAvecSuccess<IncomingEvent> changeEventArgs
                            = new ChangeNotifyAvecSuccess<IncomingEvent>(
                            ChangeType.ChangeOnInsert);
                    IncomingEvent ni;

                    DepositRepository deposits =
                            DepositRepository.getCurrent();

                    // The list is cleared before rebuilding, so it mirrors the latest response; if
                    // an item fails partway, the items already added stay in the list and
                    // observers get a failure.
                    IncomingEventRepository.this.clear();

                    // A response of any other DTO type throws ClassCastException, which the catch
                    // below reports as a failure.
                    DestinationAutoTransferDetailsDto sto = (DestinationAutoTransferDetailsDto) gto;

                    for (DestinationAutoTransferDetailDto dto : sto.getAutoTransferDetails()) {

                        ni = IncomingEventRepository.this.add(new IncomingEvent(dto, deposits), true, false);
                        // A null return from add aborts the loop through the catch block.
                        if (ni == null) {
                            throw new Exception("repository update failed");
                        }

                        changeEventArgs.getChangedItems().add(ni);
                    }
                    IncomingEventRepository.this.setChanged();
                    IncomingEventRepository.this.notifyObservers(changeEventArgs);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                // An exception carrying this exact message is treated as session expiry rather
                // than a failure.
                if ("general_expireSession".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    IncomingEventRepository.this.setChanged();
                    IncomingEventRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }
        }
    };
    private static IncomingEventRepository _Current;

    /**
     * Created lazily on first use; after clean or cleanCurrent the next call builds a new
     * instance, which reloads from the database.
     */
    public static IncomingEventRepository getCurrent() {
        if (_Current == null) {
            _Current = new IncomingEventRepository();
        }
        return _Current;
    }

    /**
     * DepositRepository is fetched once and shared by every row. A null cursor leaves the list
     * empty, and the cursor is closed after the last row.
     */
    private IncomingEventRepository() {
        _List = new ArrayList<IncomingEvent>();

        Cursor reader;
        DepositRepository deposits = DepositRepository.getCurrent();

        if ((reader = DataContext.getCurrent().select(null, true
                , getTableName(), new IncomingEvent().getColumnNames())) != null) {
            while (reader.moveToNext()) {
                _List.add(new IncomingEvent(reader, deposits));
            }

            reader.close();
        }
    }

    @Override
    public String getTableName() {
        return "incomingevents";
    }

    /**
     * propertyName is captured by the new handler and callback, so every notification for this
     * request carries it; observers can then tell a refresh from a filtered request.
     */
    public void update(final String propertyName, FilterArgs filterArgs) throws LoginRequiredException {
        // Only one request stays active: a still-running callback causes the previous call to be
        // cancelled, and its callback then returns on the isCanceled check.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last update request is Executing.");
            if (call!= null)
               call.cancel();
            logger.debug("the last call is canceled");
        }
        // The handler reads the callback field when beforeNetworkExchange runs, not when the
        // handler is created, so it sees the new callback assigned below. The running check makes
        // the SWIPE_REFRESH notice go out once per request.
        tag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (callback != null && !callback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    callback.setRunning(true);
                    IncomingEventRepository.this.setChanged();
                    IncomingEventRepository.this.notifyObservers(new UiNotifier("SWIPE_REFRESH", propertyName));
                }
            }
        };
        // A fresh callback for each update; apart from carrying propertyName and calling
        // setUpdated, it behaves like the initial one.
        callback = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                    return;
                }

                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    IncomingEventRepository.this.setChanged();
                    IncomingEventRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e, propertyName));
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
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    boolean isFromNet = response.networkResponse() != null;
                    GeneralDto gto = Session.getGeneralDto(response);
                    if (isFromNet) {
                        // Marked as updated as soon as a network response arrives, before the list
                        // is rebuilt.
                        IncomingEventRepository.this.setUpdated();
                        ChangeNotifyAvecSuccess<IncomingEvent> changeEventArgs
                                = new ChangeNotifyAvecSuccess<IncomingEvent>(
                                ChangeType.ChangeOnInsert, propertyName);

                        IncomingEvent ni;
                        DepositRepository deposits = DepositRepository.getCurrent();
                        IncomingEventRepository.this.clear();
                        DestinationAutoTransferDetailsDto sto = (DestinationAutoTransferDetailsDto) gto;
                        for (DestinationAutoTransferDetailDto dto : sto.getAutoTransferDetails()) {
                            ni = IncomingEventRepository.this.add(new IncomingEvent(dto, deposits), true, false);
                            if (ni == null)
                                throw new Exception("repository update failed");

                            changeEventArgs.getChangedItems().add(ni);
                        }
                        IncomingEventRepository.this.setChanged();
                        IncomingEventRepository.this.notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        IncomingEventRepository.this.setChanged();
                        IncomingEventRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e, propertyName));
                    }
                }
            }
        };

        // Without a session, nothing is sent and observers receive no notification, only a log
        // line.
        if (Session.getCurrent() != null) {
            // A null filterArgs selects the unfiltered list request. FORCE_NETWORK tells OkHttp to
            // bypass its cache.
            if (filterArgs != null)
              call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getIncomingEventListFilteredRequest(filterArgs),tag);
            else
               call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getIncomingEventListRequest(),tag);
            call.enqueue(callback);}
         else
            logger.debug("Session is null, probably session has expired.");
    }

    @Override
    public void clean() {
        super.clean();
        _Current = null;
    }

    /**
     * Drops the singleton without calling clean on it.
     */
    public static synchronized void cleanCurrent() {
        _Current = null;
    }
}
