/*
 * Keeps the in-memory list of Kartabl rows, loaded once from the local "kartabl" table, and
 * refreshes it from the server through two independent HTTP requests: one fetches the list for a
 * given status, the other fetches per-status counts. The count of WAITING_OR_CREATED items lives
 * in that enum constant, so it is shared process-wide, and is mirrored into the Registry under
 * "KartablUnreadCount" so it survives restarts. Each request keeps its callback in a field so that
 * the matching before-exchange handler can mark it running and tell observers to show a
 * swipe-refresh indicator. Results, failures and session-expiry cases are reported to observers,
 * and only network responses change state, never cached ones.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablListDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablStatusCountDto;
import com.ixnolin.ebank.mobilebanking.api.dto.KartablStatusCountsDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gartavex.Registry;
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

/**
 * Repository for Kartabl tables.
 */
public class KartablRepository extends Repository<Kartabl> {

    /**
     * Shared by every instance and by the anonymous callbacks below.
     */
    private static Logger logger = LoggerFactory.getLogger(KartablRepository.class);
    /**
     * Latest list request, replaced on each accepted updateKartablList call.
     */
    private Call call;
    /**
     * Latest list callback; it is also read by the tag handler and by the running check in
     * updateKartablList.
     */
    private HttpCallback callback;
    /**
     * Lazily created single instance, returned by getCurrent.
     */
    private static KartablRepository _Current;
    private Call callGetCounter;
    private HttpCallback callbackGetCounter;
    /**
     * Property key passed to setUpdated whenever the status counts change, so listeners can tell a
     * count change apart from other updates.
     */
    public static final String  PropertyName_StatusCounter = "statuscounter";

    private KartablRepository() {

        // Restores the persisted count first, but updateCounter at the end of this constructor
        // replaces it with the count of WAITING_OR_CREATED rows just read from the database.
        if (Registry.getCurrent().getValue("KartablUnreadCount") != null)
            KartablStatus.WAITING_OR_CREATED.setCount(Long.valueOf(Registry.getCurrent().getValue("KartablUnreadCount")));

        _List = new ArrayList<Kartabl>();
        // Reads every column Kartabl declares from the local table; a null cursor leaves the list
        // empty rather than failing.
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new Kartabl().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new Kartabl(reader));
            }
            // The cursor is closed only after every row has been copied into Kartabl objects.
            reader.close();
        }
        updateCounter();


    }
    public HttpCallback getCallback() {
        return callback;
    }

    /**
     * The first call builds the instance, which reads the database and notifies observers; later
     * calls return the same object.
     */
    public static KartablRepository getCurrent() {

        if (_Current == null)
            _Current = new KartablRepository();

        return _Current;
    }

    /**
     * Reads the shared enum count, so the value is whatever was set last, whether by the server
     * count response or by the local recount.
     */
    public long getCounter() {
        return KartablStatus.WAITING_OR_CREATED.getCount();
    }

    public HttpCallback getCallbackGetCounter() {
        return callbackGetCounter;
    }
    /**
     * Fetches per-status counts from the server with the given cache policy. Unlike
     * updateKartablList, it does not check whether a previous count request is still running: the
     * callback field is replaced and a new request is sent on every call.
     */
    public void updateCounter(final CacheControl cacheControl) {
        callbackGetCounter = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A cancelled call is only logged, so observers get no failure notice for it.
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    // This exact message marks an expired session, which is handed to Session
                    // instead of being reported as an ordinary failure.
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                super.onResponse(call, response);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    try {
                        logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                        // OkHttp sets networkResponse to null when the response was served from
                        // cache; such responses are parsed but otherwise ignored.
                        boolean isFromNet = response.networkResponse() != null;
                        GeneralDto generalDto = Session.getGeneralDto(response);

                        if (isFromNet) {
                            ChangeNotifyAvecSuccess<Kartabl> changeEventArgs = new ChangeNotifyAvecSuccess<Kartabl>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
                            // The cast assumes the counter request always yields this DTO type; a
                            // ClassCastException would land in the catch below and reach observers
                            // as a failure.
                            KartablStatusCountsDto kartablStatusCountsDto = (KartablStatusCountsDto) generalDto;
                            KartablStatusCountDto[] KartablStatusCountDtos = kartablStatusCountsDto.getStatusCount();

                            // Each entry's status name is mapped via getKartablStatus, so an
                            // unknown name updates UNKNOWN's count. Statuses missing from the
                            // response keep their previous counts. For example, an entry
                            // ("APPROVED", 3) sets APPROVED's count to 3.
                            for (int i = 0; i < KartablStatusCountDtos.length; i++) {
                                KartablStatus.getKartablStatus(KartablStatusCountDtos[i].getStatus()).setCount((KartablStatusCountDtos[i].getCount()));
                            }

                            // Persists only the WAITING_OR_CREATED count; the other statuses'
                            // counts exist only in memory.
                            Registry.getCurrent().setValue("KartablUnreadCount", String.valueOf(getCounter()));

                            setChanged();
                            notifyObservers(changeEventArgs);
                            setUpdated(PropertyName_StatusCounter);
                        }
                    } catch (Exception ex) {
                        logger.error("Exception in onResponse method: Message is {}", ex.getMessage());
                        // Session expiry may also show up as an exception raised while parsing the
                        // body, with this message.
                        if ("general_expireSession".equals(ex.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(ex));
                        }
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {
            callGetCounter = Session.getCurrent().runGet(cacheControl, RequestFactory.getKartablCounterRequest(), tagUpdateCounter);
            callGetCounter.enqueue(callbackGetCounter);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * Runs before the counter request goes to the network. The running check means observers get
     * at most one SWIPE_REFRESH per callback, even if this is invoked again for the same callback.
     */
    private ExchangeHttpClientEventHandler tagUpdateCounter = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {

            if (callbackGetCounter != null && !callbackGetCounter.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callbackGetCounter.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    /**
     * Requests the list for one status. A new request is skipped while the previous callback is
     * still marked running, which the tag handler sets when the network exchange starts.
     */
    public void updateKartablList(final CacheControl cacheControl, final KartablStatus kartablStatus) throws LoginRequiredException {
        if (callback != null && callback.isRunning()) {
            logger.debug("the last contacts request is still Executing.");
        } else {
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
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else {
                        try {
                            logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                            boolean isFromNet = response.networkResponse() != null;
                            GeneralDto generalDto = Session.getGeneralDto(response);
                            if (isFromNet) {

                                // Goes through getCurrent, which is this same singleton once it
                                // exists.
                                KartablRepository.getCurrent().setUpdated();

                                ChangeNotifyAvecSuccess<Kartabl> changeEventArgs = new ChangeNotifyAvecSuccess<Kartabl>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
                                // Clearing and refilling under the list's lock keeps
                                // getListByStatus and get from seeing a half-replaced list. The
                                // list is replaced wholesale, so rows for other statuses are
                                // dropped too.
                                synchronized (_List) {
                                clear();
                                KartablListDto kartablListDto = (KartablListDto) generalDto;
                                KartablDto[] kartabls = kartablListDto.getKartabls();
                                logger.debug("response kartabl list size: {}", kartabls.length);
                                for (KartablDto kartabl : kartabls) {
                                    // A null result aborts the loop through the catch below, so
                                    // observers get a failure, and rows added before that point
                                    // stay in the list.
                                    Kartabl ni = add(new Kartabl(kartabl), true, false);
                                    if (ni == null)
                                        throw new Exception("repository update failed");

                                    // The success notice carries every newly added row, in server
                                    // order.
                                    changeEventArgs.getChangedItems().add(ni);
                                }
                                }

                                logger.debug("kartabl list size after update: {}", _List.size());

                                // Recounts WAITING_OR_CREATED from the fresh local list, which
                                // overrides any count set earlier by the server counter request.
                                updateCounter();

                                setChanged();
                                notifyObservers(changeEventArgs);
                            }
                        } catch (Exception ex) {
                            logger.error("Exception in onResponse method: Message is {}", ex.getMessage());
                            if ("general_expireSession".equals(ex.getMessage())) {
                                Session.sessionExpiredOccurred(call, this);
                            } else {
                                setChanged();
                                notifyObservers(new ChangeNotifyAvecFailure(ex));
                            }
                        }

                    }
                }
            };

            if (Session.getCurrent() != null) {
                // The status filter goes into the request, and tag marks the callback running once
                // the exchange starts.
                call = Session.getCurrent().runGet(cacheControl, RequestFactory.getKartablsRequest(kartablStatus), tag);
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Does the same as tagUpdateCounter, but for the list callback; its running flag is what makes
     * updateKartablList skip overlapping requests.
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

    @Override
    public String getTableName() {
        return "kartabl";
    }


    /**
     * Returns the live internal list, not a copy; it changes when a refresh arrives, and the other
     * readers lock on it while iterating.
     */
    public List<Kartabl> getList() {
        return _List;
    }

    /**
     * Builds a new list of the rows whose status equals the argument, so callers may change the
     * result freely. A row with a null status would throw here.
     */
    public List<Kartabl> getListByStatus(KartablStatus kartablStatus) {
        List<Kartabl> fillteredList = new ArrayList<Kartabl>();
        synchronized (_List) {
        for (Kartabl kartabl : _List) {
            if (kartabl.getStatus().equals(kartablStatus)) {
                fillteredList.add(kartabl);
            }
        }
        }
        return fillteredList;
    }

    @Override
    public Kartabl get(String kartablId) {
        synchronized (_List) {
        for (int i = 0; i < _List.size(); i++) {
            if (kartablId != null && kartablId.equals(_List.get(i).getKartablId())) {
                return _List.get(i);
            }
        }
        }
        return null;
    }

    /**
     * Counts local WAITING_OR_CREATED rows, stores that in the enum and the Registry, then
     * notifies observers and marks the counter property updated. For example, 5 loaded rows of
     * which 2 are waiting set the count to 2 and store "2".
     */
    private void updateCounter() {
        KartablStatus.WAITING_OR_CREATED.setCount(getListByStatus(KartablStatus.WAITING_OR_CREATED).size());
        Registry.getCurrent().setValue("KartablUnreadCount", String.valueOf(getCounter()));

        ChangeNotifyAvecSuccess<Kartabl> changeEventArgs = new ChangeNotifyAvecSuccess<Kartabl>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);

        setChanged();
        notifyObservers(changeEventArgs);
        setUpdated(PropertyName_StatusCounter);
    }
}
