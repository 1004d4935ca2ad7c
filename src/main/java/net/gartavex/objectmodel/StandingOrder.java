/*
 * Models one standing order whose fields come from a database cursor or an AutoTransferDto and go
 * back to the standingorders table through getContentValues. update sends a detail or a cancel
 * request through Session, each kind with its own Call, HttpCallback and handler. The handler
 * marks its callback running just before the network exchange, and update refuses another request
 * of that kind while the flag is set. A detail response replaces this order's events in
 * StandingEventRepository and sets the target deposit. A cancel response marks the order canceled
 * and requests the detail again. Every notification carries the update name.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.Date;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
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

public final class StandingOrder extends Entity {

    /**
     * Update names passed to update; they also label every notification, so observers can tell
     * which request a result belongs to.
     */
    public static final String UpdateName_Detail = "Detail";
    public static final String UpdateName_Cancel = "Cancel";
    /**
     * STATUS_CANCELED is set in memory after a network response to the cancel request.
     */
    public static final String STATUS_CANCELED = "CANCELED";
    public static final String STATUS_ACTIVE = "ACTIVE";
    private static final Logger logger = LoggerFactory.getLogger(StandingOrder.class);

    private Call callDetail;
    /**
     * Handles detail responses and is shared by every detail request of this order, so its running
     * flag is what update checks before starting another.
     */
    private HttpCallback callbackDetail = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call is only logged and observers hear nothing.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                StandingOrder.this.setChanged();
                StandingOrder.this.notifyObservers(new ChangeNotifyAvecFailure(e, UpdateName_Detail));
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
                    // Session.getGeneralDto runs for cached responses too, but only a network
                    // response changes data or notifies observers.
                    boolean isFromNetwork = response.networkResponse() != null;
                    GeneralDto gto = Session.getGeneralDto(response);
                    if (isFromNetwork) {
                        // The old events of this order are dropped before the new ones are added,
                        // so repeated detail loads do not pile up.
                        StandingEventRepository.getCurrent().removeBy(StandingOrder.this);

                        ChangeNotifyAvecSuccess<StandingEvent> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, UpdateName_Detail);
                        AutoTransferDetailsDto sto = (AutoTransferDetailsDto) gto;
                        // The target deposit comes from the first detail's destination number, and
                        // with no details the target stays as it was. An unknown number first gets
                        // a placeholder deposit of type OTHERS, owned AddedByUserNotOwned and
                        // flagged removed, so the lookup that follows finds it.
                        if(sto.getDetails().length != 0){
                            String number = sto.getDetails()[0].getDestinationDepositNumber();
                            if (DepositRepository.getCurrent().get(number) == null) {
                                Deposit deposit = new Deposit();
                                deposit.setNumber(number);
                                deposit.setOwnership(Ownership.AddedByUserNotOwned);
                                deposit.setDepositType(DepositType.OTHERS);
                                deposit.setRemoved(true);
                                DepositRepository.getCurrent().add(deposit);
                                _target = deposit;
                            }
                            _target = DepositRepository.getCurrent().get(number);
                            // Writes this row with the new target; on success the changed flag is
                            // cleared, and the repository is not told.
                            StandingOrder.this.saveChanges(false,false);
                        }

                        // The order is looked up again by serial through the repository, whose get
                        // matches either name or serial, and its events are removed.
                        StandingEventRepository.getCurrent().removeBy(StandingOrderRepository.getCurrent().get(getSerial()));
                        StandingEvent ni;
                        for(AutoTransferDetailDto dto:sto.getDetails()){
                            ni = StandingEventRepository.getCurrent().add(new StandingEvent(dto,StandingOrder.this),true,false);
                            // A null from add aborts the loop, and the catch then reports a Detail
                            // failure instead of a success.
                            if (ni == null) {
                                throw new Exception("repository update failed");
                            }
                            // Each stored event is collected so that the success notice carries
                            // the new event list.
                            changeEventArgs.getChangedItems().add(ni);
                        }

                        StandingOrder.this.setChanged();
                        StandingOrder.this.notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // Errors from processing use a different marker, "general_expireSession",
                    // which also leads to the session-expiry path.
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        StandingOrder.this.setChanged();
                        StandingOrder.this.notifyObservers(new ChangeNotifyAvecFailure(e, UpdateName_Detail));
                    }
                }
            }
        }
    };
    /**
     * Passed to runGet with each detail request. When beforeNetworkExchange fires and the detail
     * callback is not yet running, it sets the running flag and tells observers to show
     * SWIPE_REFRESH for Detail.
     */
    private ExchangeHttpClientEventHandler tagDetail = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackDetail != null && !callbackDetail.isRunning()) {
                logger.debug("beforeNetworkExchange: getting detail ...: {} ", this);
                callbackDetail.setRunning(true);
                StandingOrder.this.setChanged();
                StandingOrder.this.notifyObservers(new UiNotifier("SWIPE_REFRESH", UpdateName_Detail));
            }
        }
    };

    private Call callCancel;
    /**
     * Handles cancel responses with the same cancelled, session-expiry and failure rules as the
     * detail callback, but labels its notices Cancel.
     */
    private HttpCallback callbackCancel = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                StandingOrder.this.setChanged();
                StandingOrder.this.notifyObservers(new ChangeNotifyAvecFailure(e, UpdateName_Cancel));
            }
        }

        @Override
        public void onResponse(final Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    boolean isFromNetwork = response.networkResponse() != null;
                    Session.getGeneralDto(response);
                    if (isFromNetwork) {
                        ChangeNotifyAvecSuccess<StandingOrder> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, UpdateName_Cancel);
                        // The status changes only in memory here; setStatus raises the changed
                        // flag unless the status was already CANCELED.
                        StandingOrder.this.setStatus(STATUS_CANCELED);

                        // A forced network detail request then reloads the events. Its
                        // LoginRequiredException lands in the catch as a Cancel failure, and if a
                        // detail request is already running, update only logs and sends nothing.
                        StandingOrder.this.update(UpdateName_Detail, null, CacheControl.FORCE_NETWORK);

                        StandingOrder.this.setChanged();
                        StandingOrder.this.notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        StandingOrder.this.setChanged();
                        StandingOrder.this.notifyObservers(new ChangeNotifyAvecFailure(e, UpdateName_Cancel));
                    }
                }
            }
        }
    };
    /**
     * Plays the same role as tagDetail for cancel requests, but sends observers LOCK_UI instead of
     * SWIPE_REFRESH.
     */
    private ExchangeHttpClientEventHandler tagCancel = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackCancel != null && !callbackCancel.isRunning()) {
                logger.debug("beforeNetworkExchange: canceling standing order...: {} ", this);
                callbackCancel.setRunning(true);
                StandingOrder.this.setChanged();
                StandingOrder.this.notifyObservers(new UiNotifier("LOCK_UI", UpdateName_Cancel));
            }
        }
    };

    /**
     * Text fields start empty rather than null because the setters compare the current value with
     * equals.
     */
    private String _name = "";
    private String _serial = "";
    private String _status = "";
    private String _description = "";
    /**
     * Dates start at the epoch and counts at -1 until a constructor or setter assigns them.
     */
    private Date _createdAt = new Date(0L);
    private Date _startedAt = new Date(0L);
    private int _successCount = -1;
    private int _failureCount = -1;
    private int _suspendCount = -1;
    private int _imatureCount = -1;
    private boolean _isActive;
    private Deposit _source;
    /**
     * Null until a detail response sets it; a null target is stored as -1 in targetid.
     */
    private Deposit _target;
    private int totalCount;

    public StandingOrder() {
    }

    /**
     * Reads a row whose columns match getColumnNames. Deposits are looked up by stored id, and a
     * targetid of -1 gives a null target, mirroring getContentValues. Dates are stored as
     * millisecond strings, so a non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public StandingOrder(Cursor reader, DepositRepository deposits) {
        super(reader);
        _name = reader.getString(reader.getColumnIndex("name"));
        _source = deposits.get(reader.getInt(reader.getColumnIndex("sourceid")));
        _target = reader.getInt(reader.getColumnIndex("targetid")) == -1 ? null : deposits.get(reader.getInt(reader.getColumnIndex("targetid")));
        _serial = reader.getString(reader.getColumnIndex("serial"));
        _status = reader.getString(reader.getColumnIndex("status"));
        _description = reader.getString(reader.getColumnIndex("description"));
        _isActive = reader.getInt(reader.getColumnIndex("isactive")) != 0;
        _createdAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("createdat"))));
        _startedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("startedat"))));
        _successCount = reader.getInt(reader.getColumnIndex("successcount"));
        _failureCount = reader.getInt(reader.getColumnIndex("failurecount"));
        _suspendCount = reader.getInt(reader.getColumnIndex("suspendcount"));
        _imatureCount = reader.getInt(reader.getColumnIndex("imaturecount"));
        totalCount = reader.getInt(reader.getColumnIndex("totalcount"));
    }

    /**
     * Builds an order from a server list entry. A source number not known locally becomes a new
     * Server-owned deposit with an empty second argument, added to the repository. The target is
     * left null here and set later by a detail response, and the counts are narrowed to int with
     * casts.
     */
    public StandingOrder(AutoTransferDto dto, DepositRepository deposits) {
        if(deposits.get(dto.getSourceDepositNumber()) == null){
            setSource(deposits.add(Deposit.New(dto.getSourceDepositNumber(),"", Ownership.Server)));
        }else {
            setSource(deposits.get(dto.getSourceDepositNumber()));
        }
        setTarget(null);
        setSerial(dto.getSerial());
        setStatus(dto.getStatus());
        setDescription(dto.getNote());
        // The active flag is the inverse of getDisable.
        setActive(!dto.getDisable());
        setCreatedAt(dto.getRegisterDate());
        setStartedAt(dto.getStartDate());
        setSuccessCount((int)dto.getSuccessTransactionCount());
        setFailureCount((int)dto.getFailedCount());
        setSuspendCount((int)dto.getSuspendedCount());
        setImatureCount((int)dto.getUnProcessedCount());
        totalCount = (int)dto.getTransactionCount();
    }

    public String getName() {
        return _name;
    }

    /**
     * As in the other String and Date setters, null is ignored and the changed flag is raised only
     * when the value differs, so setting a name to its current value leaves the flag as it is.
     */
    public void setName(String value) {
        if (value != null && !_name.equals(value)) {
            _name = value;
            setChanged();
        }
    }

    public Deposit getSource() {
        return _source;
    }

    /**
     * The deposit, active-flag and count setters assign without raising the changed flag.
     */
    public void setSource(Deposit value) {
        _source = value;
    }

    public Deposit getTarget() {
        return _target;
    }

    public void setTarget(Deposit value) {
        _target = value;
    }

    public String getSerial() {
        return _serial;
    }

    public void setSerial(String value) {
        if (value != null) {
            if (!_serial.equals(value)) {
                _serial = value;
                setChanged();
            }
        }
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String value) {
        if (value != null) {
            if (!_status.equals(value)) {
                _status = value;
                setChanged();
            }
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        if (value != null) {
            if (!_description.equals(value)) {
                _description = value;
                setChanged();
            }
        }
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setActive(boolean value) {
        _isActive = value;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(Date value) {
        if (value != null) {
            if (!_createdAt.equals(value)) {
                _createdAt = value;
                setChanged();
            }
        }
    }

    public Date getStartedAt() {
        return _startedAt;
    }

    public void setStartedAt(Date value) {
        if (value != null) {
            if (!_startedAt.equals(value)) {
                _startedAt = value;
                setChanged();
            }
        }
    }

    public int getSuccessCount() {
        return _successCount;
    }

    public void setSuccessCount(int value) {
        _successCount = value;
    }

    public int getFailureCount() {
        return _failureCount;
    }

    public void setFailureCount(int value) {
        _failureCount = value;
    }

    public int getSuspendCount() {
        return _suspendCount;
    }

    public void setSuspendCount(int value) {
        _suspendCount = value;
    }

    public int getImatureCount() {
        return _imatureCount;
    }

    public void setImatureCount(int value) {
        _imatureCount = value;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void saveChanges() {
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean updateEntity, boolean updataRepository) {
        boolean result = DataContext.getCurrent().update(null, StandingOrderRepository.getCurrent().getTableName(), this);

        if (hasChanged()) {
            if (result) {
                if (!updateEntity) {
                    clearChanged();
                }
            }
        }

        if (updataRepository) {
            StandingOrderRepository.getCurrent().itemChanged(result ? this : null, true);
        }
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", _name);
        values.put("sourceid", _source.getId());
        values.put("targetid", _target == null ? -1 : _target.getId());
        values.put("serial", _serial);
        values.put("status", _status);
        values.put("description", _description);
        values.put("isactive", _isActive);
        values.put("createdat", String.valueOf(_createdAt.getTime()));
        values.put("startedat", String.valueOf(_startedAt.getTime()));
        values.put("successcount", _successCount);
        values.put("failurecount", _failureCount);
        values.put("suspendcount", _suspendCount);
        values.put("imaturecount", _imatureCount);
        values.put("totalcount",totalCount);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]
                {
                        "_id",
                        "name",
                        "sourceid",
                        "targetid",
                        "serial",
                        "status",
                        "description",
                        "isactive",
                        "createdat",
                        "startedat",
                        "successcount",
                        "failurecount",
                        "suspendcount",
                        "imaturecount",
                        "totalcount"
                };
    }

    /**
     * updateName picks the request, and any other name is ignored. While a request of that kind is
     * marked running, the call is only logged. cacheControl is passed through, so a detail may
     * come from cache, and then its callback changes nothing. With no current session nothing is
     * sent and observers are not told.
     */
    public void update(String updateName, Object args, CacheControl cacheControl) throws LoginRequiredException {
        if (UpdateName_Detail.equals(updateName)) {
            if (callbackDetail != null && callbackDetail.isRunning()) {
                logger.debug("the last standing order detail request is still Executing.");
            } else {
                if (Session.getCurrent() != null) {
                    // The detail request is built from the source deposit and the serial;
                    // callDetail keeps the Call that runGet returns.
                    callDetail = Session.getCurrent().runGet(cacheControl, RequestFactory.getStandingEventListRequest(_source, _serial), tagDetail);
                    callDetail.enqueue(callbackDetail);
                } else {
                    logger.debug("Session is null, probably session has expired.");
                }
            }
        } else if (UpdateName_Cancel.equals(updateName)) {
            if (callbackCancel != null && callbackCancel.isRunning()) {
                logger.debug("the last standing order cancel request is still Executing.");
            } else {
                if (Session.getCurrent() != null) {
                    callCancel = Session.getCurrent().runGet(cacheControl,
                            RequestFactory.getCancelStandingOrderRequest(getSerial()), tagCancel);
                    callCancel.enqueue(callbackCancel);
                } else {
                    logger.debug("Session is null, probably session has expired.");
                }
            }
        }
    }
}
