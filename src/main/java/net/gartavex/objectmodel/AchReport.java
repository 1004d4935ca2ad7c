/*
 * Holds one ACH transfer record, loaded either from a local database row or from a server transfer
 * DTO, and writes itself back through DataContext into the table named by AchReportRepository.
 * Most setters mark the observable state as changed only when a non-null value differs from the
 * current one, and saveChanges uses that flag to decide whether to clear it. cancel() sends a
 * network-forced GET for this serial. The tag handler marks the callback running and sends LOCK_UI
 * just before the exchange. The callback then stores the returned status and cancelability, saves,
 * and notifies observers with a Cancel success or failure event.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.AchTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanTransferStatusDto;

import java.io.IOException;
import java.math.BigDecimal;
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

public class AchReport extends Entity {

    /**
     * Every event this entity emits for the cancel flow (LOCK_UI, success and failure) carries
     * this name, so observers can tell cancel results apart from other updates.
     */
    public static final String UpdateName_Cancel = "Cancel";
    private static final Logger logger = LoggerFactory.getLogger(AchReport.class);
    private Deposit _source;
    private boolean _isTransferCancelable;
    /**
     * Empty-string defaults let the setters call equals on the current value without first
     * checking it for null.
     */
    private String _currency = "";
    private String _destinationIban = "";
    private String _destinationOwnerName = "";
    /**
     * Starts at epoch millisecond 0 until a row or DTO supplies the real register date.
     */
    private Date _registerDate = new Date(0L);
    private String _note = "";
    private String _serial = "";
    private String _status = "";
    /**
     * Starts with value -1 and currency id -1 until real data arrives.
     */
    private Amount _amount = new Amount(new BigDecimal(-1), -1);
    /**
     * Has no default and may stay null; getContentValues stores it as an empty string in that
     * case.
     */
    private String _payId;
    /**
     * Holds the most recent cancel request and is only assigned in cancel().
     */
    private Call call;
    /**
     * A single callback is shared by every cancel() on this instance; its running flag, set by the
     * tag handler, is what makes cancel() ignore a second request while one is in flight.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call is only logged here; the failure is still reported below.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                logger.debug("server may cancel the request");
            }
            // Only a message of exactly error=sessionExpire goes to session-expiry handling; any
            // other IOException becomes a Cancel failure event for observers.
            if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, UpdateName_Cancel));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                logger.debug("server may cancel the request");
            }
            try {
                logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                // Only a network response updates the entity; a cached response is parsed but then
                // ignored, and no event is sent for it.
                boolean isFromNet = response.networkResponse() != null;
                GeneralDto gto = Session.getGeneralDto(response);
                if (isFromNet) {
                    ChangeNotifyAvecSuccess<AchReport> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, UpdateName_Cancel);
                    // The cast expects the cancel endpoint to answer with an
                    // IbanTransferStatusDto; any other type throws ClassCastException, which the
                    // catch below turns into a failure event.
                    final IbanTransferStatusDto dto = (IbanTransferStatusDto) gto;
                    setStatus(dto.getStatus());
                    setTransferCancelable(dto.isTransferCancelable());
                    // Passing true as the first argument keeps the changed flag after the write,
                    // and the repository is notified as well; setChanged then guarantees the
                    // notifyObservers call that follows reaches entity observers.
                    saveChanges(true, true);
                    setChanged();
                    notifyObservers(changeEventArgs);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                // In this path the expiry marker is general_expireSession, a different string from
                // the one checked in onFailure.
                if ("general_expireSession".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, UpdateName_Cancel));
                }
            }
        }
    };
    /**
     * The callback is switched to running only if it was not already running, so LOCK_UI is sent
     * once while the flag stays set.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: canceling ACH transaction ...");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("LOCK_UI", UpdateName_Cancel));
            }
        }
    };

    /**
     * Keeps all field defaults; AchReportRepository builds one of these only to read
     * getColumnNames().
     */
    public AchReport() {

    }

    /**
     * Reads a row whose columns match getColumnNames(); the source deposit is resolved by its
     * stored id through the given repository.
     */
    public AchReport(Cursor reader, DepositRepository depositRepository) {
        super(reader);
        _serial = reader.getString(reader.getColumnIndex("serial"));
        _source = depositRepository.get(reader.getInt(reader.getColumnIndex("sourceid")));
        // The same currency column is read as an int here to build the Amount, and again as a
        // string for _currency below.
        _amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))), reader.getInt(reader.getColumnIndex("currency")));
        _note = reader.getString(reader.getColumnIndex("note"));
        // Any nonzero integer counts as true, which matches how ContentValues stores a Boolean in
        // SQLite as 1 or 0.
        _isTransferCancelable = reader.getInt(reader.getColumnIndex("istransfercancelable")) != 0;
        // registerdate is stored as text holding epoch milliseconds, so the text "1000" becomes
        // Date(1000).
        _registerDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("registerdate"))));
        _status = reader.getString(reader.getColumnIndex("status"));
        _currency = reader.getString(reader.getColumnIndex("currency"));
        _destinationIban = reader.getString(reader.getColumnIndex("destinationiban"));
        _destinationOwnerName = reader.getString(reader.getColumnIndex("destinationownername"));
        _payId = reader.getString(reader.getColumnIndex("payId"));
    }

    /**
     * Finds the source deposit by its number in the current DepositRepository; when none matches,
     * a client-owned Deposit is created and added there before it is used as the source.
     */
    public AchReport(AchTransferDto dto) {
        Deposit deposit = DepositRepository.getCurrent().getFromNumber(dto.getSourceDeposit());
        if (deposit == null) {
            deposit = Deposit.New(dto.getSourceDeposit(), Ownership.Client);
            DepositRepository.getCurrent().add(deposit);
        }
        setSource(deposit);
        setSerial(dto.getSerial());
        // The amount arrives as text; new BigDecimal throws NumberFormatException from this
        // constructor if the text is not a valid decimal.
        setAmount(new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency()));
        setNote(dto.getNote());
        setTransferCancelable(dto.isTransferCancelable());
        setCreatedAt(dto.getRegisterDate());
        setStatus(dto.getStatus());
        setCurrency(dto.getCurrency());
        setDestinationIban(dto.getDestinationIban());
        setDestinationOwnerName(dto.getDestinationOwnerName());
        setPayId(dto.getPayId());
    }

    public Deposit getSource() {
        return _source;
    }

    public void setSource(Deposit value) {
        _source = value;
    }

    public boolean isTransferCancelable() {
        return _isTransferCancelable;
    }

    public void setTransferCancelable(boolean value) {
        // Only a real change marks the entity as changed.
        if (_isTransferCancelable != value) {
            _isTransferCancelable = value;
            setChanged();
        }
    }

    public String getCurrency() {
        return _currency;
    }

    public void setCurrency(String value) {
        if (value != null && !_currency.equals(value)) {
            _currency = value;
            setChanged();
        }
    }

    public String getDestinationIban() {
        return _destinationIban != null ? _destinationIban : "";
    }

    public void setDestinationIban(String value) {
        if (value != null && !_destinationIban.equals(value)) {
            _destinationIban = value;
            setChanged();
        }
    }

    public String getDestinationOwnerName() {
        return _destinationOwnerName;
    }

    public void setDestinationOwnerName(String value) {
        if (value != null && !_destinationOwnerName.equals(value)) {
            _destinationOwnerName = value;
            setChanged();
        }
    }

    public Date getCreatedAt() {
        return _registerDate;
    }

    public void setCreatedAt(Date value) {
        if (value != null && !_registerDate.equals(value)) {
            _registerDate = value;
            setChanged();
        }
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String value) {
        if (value != null && !_note.equals(value)) {
            _note = value;
            setChanged();
        }
    }

    public String getSerial() {
        return _serial;
    }

    public void setSerial(String value) {
        if (value != null && !_serial.equals(value)) {
            _serial = value;
            setChanged();
        }
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String value) {
        if (value != null && !_status.equals(value)) {
            _status = value;
            setChanged();
        }
    }

    public Amount getAmount() {
        return _amount;
    }

    public void setAmount(Amount value) {
        // Amount does not override equals, so this compares object identity: any different Amount
        // instance marks the entity changed, even one with the same value and currency.
        if (!_amount.equals(value)) {
            _amount = value;
            setChanged();
        }
    }

    public String getPayId() {
        return _payId;
    }

    /**
     * Unlike the other setters, this neither checks for null nor marks the entity changed, so a
     * payId change alone does not show up in hasChanged.
     */
    public void setPayId(String _payId) {
        this._payId = _payId;
    }

    @Override
    public void saveChanges() {
        // Clears the changed flag after a successful write and notifies the repository.
        this.saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        // Writes getContentValues() to the report table; the result is false when the update
        // fails.
        boolean result = DataContext.getCurrent().update(null, AchReportRepository.getCurrent().getTableName(), this);
        // The flag is cleared only when it was set, the write succeeded and entity observers are
        // not to be notified, so a flag left set can still drive a later notifyObservers.
        if (hasChanged() && result && !notifyEntityObservers) {
            clearChanged();
        }
        if (notifyRepositoryObservers) {
            // On a failed write the repository is handed null instead of this entity.
            AchReportRepository.getCurrent().itemChanged(!result ? null : this, true);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("serial", _serial);
        // _source must be set before saving, because getId is called on it directly.
        values.put("sourceid", _source.getId());
        // Stored as decimal text; getValue gives -1 when the Amount holds no value.
        values.put("amount", String.valueOf(_amount.getValue()));
        values.put("note", String.valueOf(_note));
        values.put("istransfercancelable", _isTransferCancelable);
        values.put("registerdate", String.valueOf(_registerDate.getTime()));
        values.put("status", _status);
        // This column takes the id of the Amount's currency, not the _currency field.
        values.put("currency", _amount.getCurrency().getId());
        values.put("destinationiban", _destinationIban);
        values.put("destinationownername", _destinationOwnerName);
        values.put("payId", _payId == null ? "" : _payId);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // The names the Cursor constructor reads, plus _id.
        String[] columns = {
                "_id",
                "sourceid",
                "serial",
                "amount",
                "note",
                "istransfercancelable",
                "registerdate",
                "status",
                "currency",
                "destinationiban",
                "destinationownername",
                "payId"
        };
        return columns;
    }

    /**
     * A cancel issued while an earlier one is still running is ignored, not queued. With no
     * session it only logs. FORCE_NETWORK skips the HTTP cache, so the reply should take the
     * callback's network-only update path.
     */
    public void cancel() throws LoginRequiredException {
        if (callback != null && callback.isRunning()) {
            logger.debug("the last cancel request is still Executing.");
        } else {
            if (Session.getCurrent() != null) {
                call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.createCancelAchTransfer(this.getSerial()), tag);
                logger.debug("ACH transaction cancel request is sending...: {}", this);
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    @Override
    public String toString() {
        // This text is written by the debug log in cancel().
        return "AchReport{" +
                "_source=" + _source +
                ", _isTransferCancelable=" + _isTransferCancelable +
                ", _currency='" + _currency + '\'' +
                ", _destinationIban='" + _destinationIban + '\'' +
                ", _destinationOwnerName='" + _destinationOwnerName + '\'' +
                ", _registerDate=" + _registerDate +
                ", _note='" + _note + '\'' +
                ", _serial='" + _serial + '\'' +
                ", _status='" + _status + '\'' +
                ", _amount=" + _amount +
                ", _payId='" + _payId + '\'' +
                '}';
    }
}
