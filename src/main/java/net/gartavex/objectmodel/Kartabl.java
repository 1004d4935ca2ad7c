/*
 * Represents one Kartabl item that can be built from a local database row or from a server DTO,
 * written back as ContentValues, and marked as read on the server. In the database, dates are
 * stored as epoch-millisecond strings, the amount as a decimal string with a separate currency id,
 * and flags as Booleans that are read back as non-zero ints. saveChanges updates the item's row in
 * the KartablRepository table through DataContext and then reports the item to the repository.
 * markAsRead sends a GET and, while that request's callback reports itself running, skips new
 * requests. On success it sets userViewed and notifies observers; on failure it notifies observers
 * or passes session expiry to Session.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.KartablDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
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

public class Kartabl extends Entity implements Cloneable {
    private static final Logger logger = LoggerFactory.getLogger(Kartabl.class);
    /**
     * Property name attached to the failure notice raised when processing a mark-as-read response
     * throws.
     */
    public static final String PropertyName_MarkAsRead = "MarkAsRead";

    /**
     * Sole identity of the item: equals compares nothing else.
     */
    private String kartablId;
    private KartablStatus status;
    private String description;
    private KartablableServiceNameType serviceName;
    private Date creationDate;
    private Date expirationDate;
    private Date lastStatusChangeDate;
    private String sourceDeposit;
    /**
     * Stays null when a database row has no amount; getContentValues then omits the amount and
     * currency columns.
     */
    private Amount amount;
    private boolean cancellable;
    private boolean executable;
    private boolean approvable;
    private boolean userViewed;
    private boolean isExpiring;

    public Kartabl() {

    }

    /**
     * Reads each column by name from the cursor's current row. Each date column holds epoch
     * milliseconds as a string, so "1000" becomes a Date one second past the epoch; a null column
     * leaves the date null.
     */
    public Kartabl(Cursor reader) {
        super(reader);
        kartablId = reader.getString(reader.getColumnIndex("kartablid"));
        // The string overload of setStatus maps the stored name through
        // KartablStatus.getKartablStatus.
        setStatus(reader.getString(reader.getColumnIndex("status")));
        description = reader.getString(reader.getColumnIndex("description"));
        serviceName = KartablableServiceNameType.getKartablableServiceNameType(reader.getString(reader.getColumnIndex("serviceName")));
        if (reader.getString(reader.getColumnIndex("creationDate")) != null)
            creationDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("creationDate"))));
        if (reader.getString(reader.getColumnIndex("expirationDate")) != null)
            expirationDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("expirationDate"))));
        if (reader.getString(reader.getColumnIndex("lastStatusChangeDate")) != null)
            lastStatusChangeDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("lastStatusChangeDate"))));
        sourceDeposit = reader.getString(reader.getColumnIndex("sourceDeposit"));
        if (reader.getString(reader.getColumnIndex("amount")) != null)
            amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        // getContentValues stores these flags as Booleans, so any non-zero int is read back as
        // true.
        cancellable = reader.getInt(reader.getColumnIndex("cancellable")) != 0;
        executable = reader.getInt(reader.getColumnIndex("executable")) != 0;
        approvable = reader.getInt(reader.getColumnIndex("approvable")) != 0;
        userViewed = reader.getInt(reader.getColumnIndex("userViewed")) != 0;
        isExpiring = reader.getInt(reader.getColumnIndex("isexpiring")) == 0 ? false : true;
    }

    /**
     * Unlike the Cursor constructor, this one always builds an Amount from the DTO's amount and
     * currency, and takes the dates directly as Date objects.
     */
    public Kartabl(KartablDto kartablDto) {
        kartablId = kartablDto.getKartablId();
        setStatus(kartablDto.getStatus());
        description = kartablDto.getDescription();
        serviceName = KartablableServiceNameType.getKartablableServiceNameType(kartablDto.getServiceName());
        creationDate = kartablDto.getCreationDate();
        expirationDate = kartablDto.getExpirationDate();
        lastStatusChangeDate = kartablDto.getLastStatusChangeDate();
        sourceDeposit = kartablDto.getSourceDeposit();
        amount = new Amount(new BigDecimal(kartablDto.getAmount()), kartablDto.getCurrency());
        cancellable = kartablDto.isCancellable();
        executable = kartablDto.isExecutable();
        approvable = kartablDto.isApprovable();
        userViewed = kartablDto.isUserViewed();
        isExpiring = kartablDto.isExpiring();
    }

    /**
     * Two items are equal when their kartablId strings match, whatever their other fields hold.
     * The id of the item equals is called on must be non-null, because equals is invoked on it.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null &&
                other instanceof Kartabl) {
            Kartabl temp = (Kartabl) other;
            if (getKartablId().equals(temp.getKartablId()))
                return true;
        }
        return false;
    }

    /**
     * Kept only in memory: this flag is neither written by getContentValues nor listed in
     * getColumnNames.
     */
    private boolean _isRemoved;

    public boolean isRemoved() {
        return _isRemoved;
    }

    /**
     * The item is marked changed only when the value actually flips, so setting the same value
     * twice raises no change.
     */
    public void setRemoved(boolean value) {
        if (_isRemoved != value) {
            _isRemoved = value;
            setChanged();
        }
    }

    @Override
    public void saveChanges() {
        // Defaults: the changed flag is cleared after a successful update, and the repository is
        // notified.
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        boolean result;
        result = DataContext.getCurrent().update(null, KartablRepository.getCurrent().getTableName(), this);
        if (hasChanged() && (result) && !notifyEntityObservers)
            clearChanged();
        if (notifyRepositoryObservers) {
            KartablRepository.getCurrent().itemChanged(
                    (!result ? null : this),
                    true);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // status and serviceName are written with name(), so both must be non-null here. A null
        // description is stored as an empty string.
        ContentValues values = new ContentValues();

        values.put("kartablid", kartablId);
        values.put("status", status.name());
        values.put("description", description == null ? "" : description);
        values.put("serviceName", serviceName.name());
        // A null date or amount is left out of the values entirely rather than written as null.
        if (creationDate != null)
            values.put("creationDate", String.valueOf(creationDate.getTime()));
        if (expirationDate != null)
            values.put("expirationDate", String.valueOf(expirationDate.getTime()));
        if (lastStatusChangeDate != null)
            values.put("lastStatusChangeDate", String.valueOf(lastStatusChangeDate.getTime()));
        if (amount != null) {
            values.put("amount", String.valueOf(amount.getValue()));
            // The currency is stored by its numeric id, which the Cursor constructor later passes
            // back into Amount.
            values.put("currencyid", Integer.valueOf(amount.getCurrency().getId()));
        }
        values.put("sourceDeposit", sourceDeposit);
        values.put("cancellable", Boolean.valueOf(cancellable));
        values.put("executable", Boolean.valueOf(executable));
        values.put("approvable", Boolean.valueOf(approvable));
        values.put("userViewed", Boolean.valueOf(userViewed));
        values.put("isexpiring", Boolean.valueOf(isExpiring));
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // Holds the same columns the Cursor constructor reads, plus the row's _id.
        String[] columns = {"_id",
                "kartablid",
                "status",
                "description",
                "serviceName",
                "creationDate",
                "expirationDate",
                "lastStatusChangeDate",
                "sourceDeposit",
                "amount",
                "currencyid",
                "cancellable", "executable", "approvable", "userViewed", "isexpiring"};
        return columns;
    }

    /**
     * Holds the most recent mark-as-read call, and the callback used to check whether a request is
     * still running.
     */
    private Call markAsReadCall;
    private HttpCallback markAsReadCallback;

    /**
     * asks the server to mark this Kartabl item as read and marks it as viewed on success.
     */
    public void markAsRead() throws LoginRequiredException {
        // A new request is refused while the previous callback reports itself running;
        // markAsReadTag sets that state when the exchange begins.
        if (markAsReadCallback != null && markAsReadCallback.isRunning()) {
            logger.debug("the mark as read kartabl request is still Executing.");
        } else {
            markAsReadCallback = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else {
                        // A failure whose message is exactly "error=sessionExpire" is passed to
                        // Session along with the call and this callback. Any other failure is sent
                        // to observers as a failure notice that carries no property name.
                        if ("error=sessionExpire".equals(e.getMessage()))
                            Session.sessionExpiredOccurred(call, this);
                        else {
                            // setChanged is called before each notifyObservers in this callback so
                            // the item is flagged as changed when observers are told.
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
                        try {
                            logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                            // If parsing the response throws, the catch below handles it, so
                            // userViewed is set only after this returns.
                            Session.getGeneralDto(response);

                            // Success is reported as an update requiring a complete reload, with
                            // this item as the only changed item.
                            ChangeNotifyAvecSuccess<Kartabl> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);

                            // Only the in-memory flag changes; nothing here calls saveChanges.
                            setUserViewed(true);
                            // Kartabl.this is needed because inside the anonymous callback, this
                            // refers to the callback itself.
                            changeEventArgs.getChangedItems().add(Kartabl.this);
                            setChanged();
                            notifyObservers(changeEventArgs);
                        } catch (Exception e) {
                            logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                            // This path checks a different session-expiry marker
                            // ("general_expireSession") from the one onFailure checks.
                            if ("general_expireSession".equals(e.getMessage()))
                                Session.sessionExpiredOccurred(call, this);
                            else {
                                setChanged();
                                // Unlike the onFailure path, this failure notice is tagged with
                                // PropertyName_MarkAsRead.
                                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_MarkAsRead));
                            }
                        }
                    }
                }
            };

            // Without a current session, this only logs; no request is sent and observers are not
            // notified.
            if (Session.getCurrent() != null) {
                // FORCE_NETWORK makes OkHttp skip its cache. markAsReadTag is passed along so it
                // can flag the callback as running when the network exchange starts.
                markAsReadCall = Session.getCurrent().runGet(
                        CacheControl.FORCE_NETWORK,
                        RequestFactory.kartablMarkAsReadRequest(this.getKartablId()),
                        markAsReadTag);
                markAsReadCall.enqueue(markAsReadCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Marks the current callback as running and the item as changed when the exchange begins. A
     * callback that is already running is left untouched.
     */
    private ExchangeHttpClientEventHandler markAsReadTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (markAsReadCallback != null && !markAsReadCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                markAsReadCallback.setRunning(true);
                setChanged();
            }
        }
    };

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public KartablStatus getStatus() {
        return status;
    }

    public void setStatus(KartablStatus status) {
        this.status = status;
    }

    /**
     * Used by both constructors to turn a status name into a KartablStatus.
     */
    public void setStatus(String status) {
        this.status = KartablStatus.getKartablStatus(status);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public KartablableServiceNameType getServiceName() {
        return serviceName;
    }

    public void setServiceName(KartablableServiceNameType serviceName) {
        this.serviceName = serviceName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean isApprovable() {
        return approvable;
    }

    public void setApprovable(boolean approvable) {
        this.approvable = approvable;
    }

    public boolean isUserViewed() {
        return userViewed;
    }

    public void setUserViewed(boolean userViewed) {
        this.userViewed = userViewed;
    }

    public boolean isExpiring() {
        return isExpiring;
    }

    public void setExpiring(boolean expiring) {
        isExpiring = expiring;
    }

    public Date getLastStatusChangeDate() {
        return lastStatusChangeDate;
    }

    public void setLastStatusChangeDate(Date lastStatusChangeDate) {
        this.lastStatusChangeDate = lastStatusChangeDate;
    }

    @Override
    public String toString() {
        // Lists every stored field but leaves out the in-memory removed flag.
        return "Kartabl{" +
                "kartablId='" + kartablId + '\'' +
                ", status=" + status +
                ", description='" + description + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", creationDate=" + creationDate +
                ", expirationDate=" + expirationDate +
                ", lastStatusChangeDate=" + lastStatusChangeDate +
                ", sourceDeposit='" + sourceDeposit + '\'' +
                ", amount=" + amount +
                ", cancellable=" + cancellable +
                ", executable=" + executable +
                ", approvable=" + approvable +
                ", userViewed=" + userViewed +
                ", isExpiring=" + isExpiring +
                '}';
    }
}
