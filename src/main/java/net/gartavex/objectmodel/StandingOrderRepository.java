/*
 * Holds the list of standing orders, loaded once from the standingorders table on the first
 * getCurrent call, with deposits resolved through DepositRepository. update fetches the whole list
 * from the server, always forcing the network, and cancels any list request still running. A
 * network response clears this repository and StandingEventRepository, refills this one from the
 * returned DTOs and notifies observers. Failures and errors become ChangeNotifyAvecFailure notices
 * tagged with the caller's property name.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransfersDto;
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

public final class StandingOrderRepository extends Repository<StandingOrder> {

    /**
     * update uses its propertyName only to label notifications, so a value such as these comes
     * back unchanged in them.
     */
    public static final String PropertyName_Refresh = "refresh";
    public static final String PropertyName_Filter = "filter";
    private static final Logger logger = LoggerFactory.getLogger(StandingOrderRepository.class);

    /**
     * Hold the latest list request; each update call replaces tag and callback, and replaces call
     * when a session exists.
     */
    private Call call;
    private ExchangeHttpClientEventHandler tag;
    private HttpCallback callback;

    private StandingOrderRepository() {
        _List = new ArrayList<>();

        DepositRepository deposits = DepositRepository.getCurrent();

        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new StandingOrder().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new StandingOrder(reader, deposits));
            }

            reader.close();
        }
    }

    private static StandingOrderRepository _Current;

    public static StandingOrderRepository getCurrent() {
        if (_Current == null) {
            _Current = new StandingOrderRepository();
        }

        return _Current;
    }

    public String getTableName() {
        return "standingorders";
    }

    /**
     * Linear search that returns the first order whose name or serial equals sign, or null; a null
     * sign matches nothing.
     */
    public StandingOrder get(String sign) {
        for (StandingOrder item : _List) {
            if (item.getName().equals(sign) || item.getSerial().equals(sign)) {
                return item;
            }
        }

        return null;
    }

    public void update(final String propertyName, final FilterArgs filterArgs) throws LoginRequiredException {

        // A list request that is still running is cancelled rather than waited for, so its
        // callback sees isCanceled and only logs.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last update request is Executing.");
            if (call != null) {
                call.cancel();
            }
            logger.debug("the last call is canceled");
        }

        // The new handler and callback capture this call's propertyName, so notifications carry
        // the name of the request that caused them.
        tag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                // The running flag makes this send its SWIPE_REFRESH notice once per callback.
                if (callback != null && !callback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    callback.setRunning(true);
                    StandingOrderRepository.this.setChanged();
                    StandingOrderRepository.this.notifyObservers(new UiNotifier("SWIPE_REFRESH", propertyName));
                }
            }
        };

        callback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    StandingOrderRepository.this.setChanged();
                    StandingOrderRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e, propertyName));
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
                        boolean isFromNetwork = response.networkResponse() != null;
                        GeneralDto gto = Session.getGeneralDto(response);
                        if (isFromNetwork) {
                            _Current.setUpdated();

                            ChangeNotifyAvecSuccess<StandingOrder> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, propertyName);
                            DepositRepository deposits = DepositRepository.getCurrent();
                            AutoTransfersDto sto = (AutoTransfersDto) gto;

                            // The server list replaces the local one as a whole, and every event
                            // is dropped along with the orders. Events come back per order through
                            // StandingOrder's detail request.
                            StandingOrderRepository.this.clear();
                            StandingEventRepository.getCurrent().clear();

                            StandingOrder ni;
                            for (AutoTransferDto dto : sto.getAutoTransferDetails()) {
                                // Each DTO becomes a new order, and the StandingOrder constructor
                                // may add its source deposit along the way.
                                ni = StandingOrderRepository.this.add(new StandingOrder(dto, deposits), true, false);
                                // A null from add stops the refill by throwing, and the catch
                                // reports a failure for propertyName.
                                if (ni == null) {
                                    throw new Exception("repository update failed");
                                }

                                changeEventArgs.getChangedItems().add(ni);
                            }

                            StandingOrderRepository.this.setChanged();
                            StandingOrderRepository.this.notifyObservers(changeEventArgs);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        // The "general_expireSession" marker goes to the session-expiry path
                        // instead of being reported as a failure.
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            StandingOrderRepository.this.setChanged();
                            StandingOrderRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e, propertyName));
                        }
                    }
                }
            }
        };

        // FORCE_NETWORK makes responses come from the network, so the refill path runs, and a
        // non-null filterArgs picks the filtered request. With no session only a log line is
        // written, and the new callback never runs.
        if (Session.getCurrent() != null) {
            if (filterArgs != null) {
                call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getStandingOrderListFilteredRequest(filterArgs), tag);
            } else {
                call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getStandingOrderListRequest(), tag);
            }
            call.enqueue(callback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * Holder of filter values handed to RequestFactory.getStandingOrderListFilteredRequest.
     * toString prints each field in quotes, and a null field shows as 'null'.
     */
    public static class FilterArgs {
        public String minRegisterDate;
        public String maxRegisterDate;
        public String minTransferDate;
        public String maxTransferDate;
        public BigDecimal minAmount;
        public BigDecimal maxAmount;
        public net.gartavex.objectmodel.Deposit source;
        public String status;

        @Override
        public String toString() {
            return "StandingOrderRepository.FilterArgs{" +
                    "minRegisterDate='" + minRegisterDate + '\'' +
                    ", maxRegisterDate='" + maxRegisterDate + '\'' +
                    ", minTransferDate='" + minTransferDate + '\'' +
                    ", maxTransferDate='" + maxTransferDate + '\'' +
                    ", minAmount='" + minAmount + '\'' +
                    ", maxAmount='" + maxAmount + '\'' +
                    ", source='" + source + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
