/*
 * Keeps the in-memory list of ACH transfer reports in a lazily created singleton, filled first
 * from the local achtransactionreport table and later replaced as a whole from the server.
 * update() builds a new tag handler and callback for each request. The handler marks the request
 * running and sends SWIPE_REFRESH before the exchange. The callback clears the list, adds one
 * AchReport per returned transfer, and notifies observers either with the changed items or with a
 * failure event carrying the caller's property name. A request still running when update() is
 * called again is cancelled first.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.AchTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AchTransfersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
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

public class AchReportRepository extends Repository<AchReport> {
    public static final String PropertyName_Refresh = "refresh";
    public static final String PropertyName_Filter = "filter";
    /**
     * Created on the first getCurrent() call and reset to null by clean() and cleanCurrent(), so
     * the next access builds it again and reloads from the database.
     */
    private static AchReportRepository _Current;
    private static final Logger logger = LoggerFactory.getLogger(AchReportRepository.class);
    private Call call;
    private HttpCallback callback;
    private ExchangeHttpClientEventHandler tag;

    /**
     * Building the repository reads DataContext, DepositRepository and, through Amount,
     * CurrencyRepository, so all of these must be usable first; a null cursor leaves the list
     * empty.
     */
    public AchReportRepository() {
        super();
        ArrayList<AchReport> achList = new ArrayList<>();
        DepositRepository depositRepository = DepositRepository.getCurrent();
        // A throwaway AchReport is created only to supply the column list for the select.
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new AchReport().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                achList.add(new AchReport(reader, depositRepository));
            }
            reader.close();
        }
        super._List = achList;
    }

    public static AchReportRepository getCurrent() {
        if (_Current == null) {
            _Current = new AchReportRepository();
        }
        return _Current;
    }

    @Override
    public String getTableName() {
        return "achtransactionreport";
    }

    public void update(final String propertyName, FilterArgs filterArgs) throws LoginRequiredException {
        // A running request is cancelled, not waited on. Its callback then sees isCanceled and
        // only logs, so it neither clears the list nor reports a failure.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last update request is Executing.");
            if (call != null) {
                call.cancel();
            }
            logger.debug("the last call is canceled");
        }
        // A new handler and callback are made for every call, so each request has its own running
        // flag; the fields always point at the latest request.
        tag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (callback != null && !callback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    callback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH", propertyName));
                }
            }
        };

        callback = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, propertyName));
                    }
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
                        boolean isFromNet = response.networkResponse() != null;
                        GeneralDto gto = Session.getGeneralDto(response);
                        // Only network responses replace the list; a cached response sends no
                        // event.
                        if (isFromNet) {
                            ChangeNotifyAvecSuccess<AchReport> changeEventArgs = new ChangeNotifyAvecSuccess<AchReport>(ChangeType.ChangeOnUpdate, propertyName);
                            // Clearing first means the server result replaces every local report
                            // rather than merging with it.
                            clear();
                            final AchTransfersDto atd = (AchTransfersDto) gto;
                            for (AchTransferDto dto : atd.getTransfers()) {
                                AchReport ni = add(new AchReport(dto), true, false);
                                // A null from add stops the loop with an exception that becomes a
                                // failure event, leaving the list holding only the items added so
                                // far.
                                if (ni == null) {
                                    throw new Exception("repository update failed");
                                }
                                changeEventArgs.getChangedItems().add(ni);
                            }
                            setChanged();
                            notifyObservers(changeEventArgs);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        // Same split as in onFailure, but here the expiry marker is the exception
                        // message general_expireSession.
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e, propertyName));
                        }
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {
            // With null filterArgs the unfiltered list request is sent.
            if (filterArgs != null) {
                call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getACHTransferListFilteredRequest(filterArgs), tag);
            } else {
                call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getACHTransferListFilteredRequest(), tag);
            }
            call.enqueue(callback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    @Override
    public ArrayList<AchReport> toArray() {
        ArrayList<AchReport> list = new ArrayList<>();
        for (AchReport item : super._List) {
            list.add(item);
        }
        return list;
    }

    @Override
    public void clean() {
        // Also drops the singleton, so the next getCurrent() reloads the reports from the table.
        super.clean();
        _Current = null;
    }

    synchronized public static void cleanCurrent() {
        _Current = null;
    }

    /**
     * Its public fields are passed together to the filtered-list request; register dates are kept
     * as strings.
     */
    public static class FilterArgs {
        public Deposit source;
        public String serial;
        public String minRegisterDate;
        public String maxRegisterDate;
        public String referenceId;
        public String destinationIban;
    }
}
