/*
 * Keeps the loan plan list as a lazily created singleton. The private constructor loads the
 * loanplans table, and update() fetches plans from the server. Before the network exchange, the
 * tag handler marks the callback running and sends observers a SWIPE_REFRESH notice. The callback
 * then replaces the list from a network response and notifies observers with the inserted plans or
 * a failure; session expiry is handed to Session instead.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoanInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoansInfoDto;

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
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoanPlanRepository extends Repository<LoanPlan> {
    private Call call;
    private static final Logger logger = LoggerFactory.getLogger(LoanPlanRepository.class);

    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // Cancelled calls are only logged, and observers hear nothing.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // An IOException whose message is exactly "error=sessionExpire" is handed to
                // Session with this call and callback instead of being reported as a failure.
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                LoanPlanRepository lpr;
                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    // Only network responses change the list. A response served from cache leaves
                    // it as it is and sends no notification.
                    final boolean isFromNet = response.networkResponse() != null;
                    final GeneralDto gto = Session.getGeneralDto(response);
                    ChangeNotifyAvecSuccess<LoanPlan> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert);
                    final CurrencyRepository currencys = CurrencyRepository.getCurrent();

                    if (isFromNet) {
                        // The old plans are cleared first, and each server plan is then added and
                        // collected in changeEventArgs as an insert.
                        LoanPlanRepository.this.clear();
                        for (final LoanInfoDto dto : ((LoansInfoDto) gto).getLoans()) {
                            // If add() returns null, the loop aborts by throwing, and the catch
                            // below reports that to observers as a failure.
                            LoanPlan ni = add(new LoanPlan(dto, currencys), true, false);
                            if (ni == null) {
                                throw new Exception("repository update failed");
                            }
                            changeEventArgs.getChangedItems().add(ni);
                        }
                        LoanPlanRepository.this.setUpdated();
                        lpr = LoanPlanRepository.this;
                        lpr.setChanged();
                        lpr = LoanPlanRepository.this;
                        lpr.notifyObservers(changeEventArgs);
                    }
                } catch (final Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // An exception message of "general_expireSession" is treated as session
                    // expiry, like the IOException case.
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        lpr = LoanPlanRepository.this;
                        lpr.setChanged();
                        lpr = LoanPlanRepository.this;
                        lpr.notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        }
    };

    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            // Marking the callback running here is what lets update() skip overlapping requests;
            // observers get the SWIPE_REFRESH notice only when it was not already running.
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                LoanPlanRepository.this.setChanged();
                LoanPlanRepository.this.notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    private LoanPlanRepository() {
        _List = new ArrayList<>();
        CurrencyRepository currencys = CurrencyRepository.getCurrent();

        // A null cursor leaves the list empty.
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), (new LoanPlan()).getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new LoanPlan(reader, currencys));
            }
            reader.close();
        }
    }

    private static LoanPlanRepository _Current;

    public static LoanPlanRepository getCurrent() {
        if (_Current == null) {
            _Current = new LoanPlanRepository();
        }
        return _Current;
    }

    @Override
    public String getTableName() {
        return "loanplans";
    }

    public void update(CacheControl cacheControl) {
        // While an earlier request is still running, or when there is no session, the call only
        // logs.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last loan plan request is Executing.");
        } else if (Session.getCurrent() != null) {
            // The caller's cacheControl decides whether a cached response may answer, but only
            // network answers refresh the list.
            call = Session.getCurrent().runGet(cacheControl, RequestFactory.getLoanPlanRequest(), tag);
            call.enqueue(callback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    @Override
    public void clean() {
        // Dropping the singleton after the base clean-up makes the next getCurrent() reload from
        // the database.
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        // Unlike clean(), this only drops the singleton and skips the base clean-up.
        _Current = null;
    }

    public HttpCallback getCallback() {
        return callback;
    }
}
