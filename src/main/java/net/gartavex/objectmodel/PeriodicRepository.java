/*
 * Keeps an in-memory list of periodics and sends add and cancel requests for them over the current
 * session. The list is read from the local "periodics" table when the shared instance is first
 * requested. Each request pairs an HttpCallback with an ExchangeHttpClientEventHandler. The
 * handler sends observers a UiNotifier just before the network exchange, and the callback then
 * updates the list and sends either a success notice or a ChangeNotifyAvecFailure. Requests in
 * flight are kept in two maps keyed by periodic, so callers can ask which adds for a deposit are
 * still running, and each callback removes its own entry when it finishes.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.ixnolin.ebank.mobilebanking.api.dto.ReferenceDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

public final class PeriodicRepository extends Repository<Periodic> {

    private static final Logger logger = LoggerFactory.getLogger(PeriodicRepository.class);
    /**
     * Tag names carried by every notification from addPeriodic and deletePeriodic, so observers
     * can tell which operation a notice belongs to.
     */
    public static final String PropertyName_PeriodicsAdd = "PeriodicsAdd";
    public static final String PropertyName_PeriodicsDelete = "PeriodicsDelete";

    /**
     * Add callbacks in flight, keyed by periodic. The map stays null until the first addPeriodic
     * call, which is why getAddingPeriodic checks for null. As a HashMap key, Periodic's equals
     * and hashCode decide which entry a callback removes.
     */
    private Map<Periodic, HttpCallback> addCallbackMap;
    private Map<Periodic, HttpCallback> deleteCallbackMap;
    /**
     * Shared instance. clean and cleanCurrent reset it to null, so the next getCurrent builds a
     * new one from the table.
     */
    private static PeriodicRepository _Current;

    /**
     * Private, so instances come only from getCurrent. Each row of the table becomes a Periodic
     * built from the cursor together with the deposit repository.
     */
    private PeriodicRepository() {
        _List = new ArrayList<Periodic>();

        DepositRepository deposits = DepositRepository.getCurrent();
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new Periodic().getColumnNames());

        // select may return null, and then the list stays empty.
        if(reader != null) {
            while(reader.moveToNext()) {
                _List.add(new Periodic(reader, deposits));
            }

            // The cursor is closed only after every row has been read.
            reader.close();
        }
    }

    /**
     * Creates the instance on the first call, or after clean or cleanCurrent has dropped it, and
     * returns the same one after that.
     */
    public static PeriodicRepository getCurrent() {
        if(_Current == null) {
            _Current = new PeriodicRepository();
        }

        return _Current;
    }

    public String getTableName() {
        return "periodics";
    }

    /**
     * Removes the periodics that belong to the given deposit.
     * */
    public void clear(Deposit deposit) {

        // Matching ids are collected in a first pass, and removal starts only after the loop over
        // _List has ended.
        ArrayList<Integer> periodicIds = new ArrayList<>();
        for (Periodic periodic : _List) {
            // Every periodic in the list needs a non-null deposit here, or this call throws.
            if (periodic.getDeposit().equals(deposit)) {
                periodicIds.add(periodic.getId());
            }
        }

        for (int anId : periodicIds) {
            // Each id is looked up again with get, and the entity it returns is passed to remove.
            remove(get(anId), true, false);
        }
    }

    @Override
    public void clean() {
        // The base cleanup runs first. Dropping _Current afterwards means the next getCurrent
        // reloads from the database.
        super.clean();
        _Current = null;
    }

    /**
     * Unlike clean, this only drops the reference and leaves the current list untouched.
     */
    public static synchronized void cleanCurrent() {
        _Current = null;
    }

    /**
     * Sends an add request with FORCE_NETWORK, so the cache is not used, and returns at once. The
     * result reaches observers later through the callback. If there is no current session, nothing
     * is sent and nothing is notified apart from a debug log.
     */
    public void addPeriodic(final Periodic periodic) throws LoginRequiredException {

        if (addCallbackMap == null)
            addCallbackMap = new HashMap<>();

        final HttpCallback callbackAdd = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                logger.debug("the AddPeriodic request failed.");
                // The entry is removed before any branching, so getAddingPeriodic stops listing
                // this periodic on every failure path.
                addCallbackMap.remove(periodic);
                // A cancelled call notifies no one. A failure whose message is exactly
                // "error=sessionExpire" goes to Session's expiry handling with this callback. Any
                // other failure reaches observers as a ChangeNotifyAvecFailure.
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsAdd));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // The entry is removed before the cancel check, so cancelled adds also leave the
                // map.
                addCallbackMap.remove(periodic);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                    return;
                }

                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    // networkResponse is null when the response came from the cache. Only a
                    // network response changes the list or notifies anyone.
                    boolean isFromNet = response.networkResponse() != null;
                    // The general DTO is cast to ReferenceDto, and its reference id becomes the
                    // periodic's server-side id. A wrong type or an error raised by getGeneralDto
                    // lands in the catch below.
                    final ReferenceDto dto = (ReferenceDto) Session.getGeneralDto(response);
                    String periodicId = dto.getReferenceId();

                    if (isFromNet) {

                        final ChangeNotifyAvecSuccess<Periodic> changeEventArgs = new ChangeNotifyAvecSuccess<>(
                                ChangeType.ChangeOnInsert, PropertyName_PeriodicsAdd);

                        logger.debug("The periodic with type:{} adding response is received and it was added to CM database", periodic);
                        periodic.setPeriodicId(periodicId);
                        periodic.setChecking(false);
                        // Adding through getCurrent() puts the periodic into whichever instance is
                        // current when the response arrives. That is a different one from this if
                        // clean ran in between.
                        PeriodicRepository.getCurrent().add(periodic);
                        // The success notice carries the newly added periodic as its changed item.
                        changeEventArgs.getChangedItems().add(periodic);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // An exception whose message is exactly "general_expireSession" goes to
                    // session expiry handling. Every other exception, including a failed cast, is
                    // reported as a failure of the add.
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsAdd));
                    }
                }
            }
        };

        ExchangeHttpClientEventHandler tagAdd = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                logger.debug("beforeNetworkExchange: periodic type: {} " +
                        "and periodic duration: {} with deposit number: {} add is going to run",
                        periodic.getType(), periodic.getDurationType(), periodic.getDeposit().getNumber());
                // Only the first call for this callback notifies observers. setRunning(true) makes
                // later calls skip this block, and it also makes getAddingPeriodic start listing
                // the periodic.
                if ((callbackAdd != null) && !callbackAdd.isRunning()) {
                    logger.debug("beforeNetworkExchange: periodic type: {} " +
                            "and periodic duration: {} with deposit number: {} add will be notified", periodic.getType(), periodic.getDurationType(), periodic.getDeposit().getNumber());
                    callbackAdd.setRunning(true);
                    UiNotifier<Periodic> uiNotifier = new UiNotifier<>("UI_FIELDS", PropertyName_PeriodicsAdd);
                    uiNotifier.getChangedItems().add(periodic);
                    setChanged();
                    notifyObservers(uiNotifier);
                }
            }
        };

        if (Session.getCurrent() != null) {
            final Call callAdd = Session.getCurrent().runGet(
                    CacheControl.FORCE_NETWORK,
                    RequestFactory.getAddPeriodicServiceRequest(periodic),
                    tagAdd);
            callAdd.enqueue(callbackAdd);

            // The callback is recorded only once the call has been enqueued.
            addCallbackMap.put(periodic, callbackAdd);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * Mirrors addPeriodic, but sends a cancel request for the periodic. The periodic's deleting
     * flag is set when the exchange starts and cleared on every outcome of the callback.
     */
    public void deletePeriodic(final Periodic periodic) throws LoginRequiredException {

        if (deleteCallbackMap == null)
            deleteCallbackMap = new HashMap<>();

        final HttpCallback callbackDelete = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                logger.debug("the DeletePeriodic request failed.");
                // The deleting flag is reset first, so even cancelled or expired requests leave
                // the periodic no longer marked as deleting.
                periodic.setDeleting(false);
                deleteCallbackMap.remove(periodic);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsDelete));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                periodic.setDeleting(false);
                deleteCallbackMap.remove(periodic);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                    return;
                }

                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    boolean isFromNet = response.networkResponse() != null;
                    // The result is discarded, so this call matters only for the exceptions it can
                    // throw, which the catch below handles.
                    Session.getGeneralDto(response);

                    if (isFromNet) {

                        // Unlike the add notice, this success notice carries no changed items.
                        final ChangeNotifyAvecSuccess<Periodic> changeEventArgs = new ChangeNotifyAvecSuccess<>(
                                ChangeType.ChangeOnDelete, PropertyName_PeriodicsDelete);

                        logger.debug("The periodic with type:{} deleting response is received and it was deleted from CM database", periodic);
                        // Removal goes through getCurrent(), for the same reason as the add path.
                        PeriodicRepository.getCurrent().remove(periodic);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsDelete));
                    }
                }
            }
        };

        ExchangeHttpClientEventHandler tagDelete = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                logger.debug("beforeNetworkExchange: periodic type: {} " +
                        "and periodic duration: {} with deposit number: {} delete is going to run",
                        periodic.getType(), periodic.getDurationType(), periodic.getDeposit().getNumber());
                if ((callbackDelete != null) && !callbackDelete.isRunning()) {
                    logger.debug("beforeNetworkExchange: periodic type: {} " +
                            "and periodic duration: {} with deposit number: {} delete will be notified", periodic.getType(), periodic.getDurationType(), periodic.getDeposit().getNumber());
                    callbackDelete.setRunning(true);
                    // The deleting flag is set here rather than in deletePeriodic, so it becomes
                    // true only once the exchange actually begins.
                    periodic.setDeleting(true);
                    UiNotifier<Periodic> uiNotifier = new UiNotifier<>("UI_FIELDS", PropertyName_PeriodicsDelete);
                    uiNotifier.getChangedItems().add(periodic);
                    setChanged();
                    notifyObservers(uiNotifier);
                }
            }
        };

        if (Session.getCurrent() != null) {
            final Call callDelete = Session.getCurrent().runGet(
                    CacheControl.FORCE_NETWORK,
                    RequestFactory.getCancelPeriodicServiceRequest(periodic),
                    tagDelete);
            callDelete.enqueue(callbackDelete);
            deleteCallbackMap.put(periodic, callbackDelete);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * Appends to the caller's list, without clearing it first, each periodic with a pending add
     * for the given deposit number whose exchange has started. For example, with pending adds for
     * deposits "A" and "B" where only the "A" callback is running, asking for "A" appends one
     * periodic and asking for "B" appends none. Before any addPeriodic call, nothing is appended.
     */
    public void getAddingPeriodic(@NonNull ArrayList<Periodic> list, String depositNumber) {

        if (addCallbackMap != null) {
            for (Map.Entry<Periodic, HttpCallback> periodicHttpCallbackEntry : addCallbackMap.entrySet()) {
                if (periodicHttpCallbackEntry.getKey().getDeposit().getNumber().equals(depositNumber)) {
                    if (periodicHttpCallbackEntry.getValue().isRunning()) {
                        list.add(periodicHttpCallbackEntry.getKey());
                    }
                }
            }
        }
    }
}
