/*
 * Represents one deposit statement line, extending the base statement with client note, statement
 * id, description and pay id columns. An instance comes either from a database row, which also
 * links the owning deposit through DepositRepository, or from a server DTO. newNote sends a note
 * change to the server. On a network response it refreshes the owning deposit's statements, stores
 * the note locally and notifies observers. saveChanges writes the row through DataContext into
 * DepositStatementRepository's table and can pass the result on to that repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeOpcode;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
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

public class DepositStatement extends Statement {

    private String clientNote = "";
    private String statementId = "";
    private String description;
    private String payId;
    /**
     * Replaced on each newNote call; its running flag is set by that request's
     * beforeNetworkExchange handler.
     */
    private HttpCallback callback;

    private static Logger logger = LoggerFactory.getLogger(DepositStatement.class);

    public DepositStatement() {
        super();
    }

    public DepositStatement(Cursor reader) {
        super(reader);
        // super(reader) has to run first, since it supplies the account id used to find the owning
        // deposit.
        setFinancialAccount(DepositRepository.getCurrent().get(getFinancialAccountId()));
        // These column names must match the names that getColumnNames appends.
        clientNote = reader.getString(reader.getColumnIndex("clientnote"));
        statementId = reader.getString(reader.getColumnIndex("statementId"));
        description = reader.getString(reader.getColumnIndex("description"));
        payId = reader.getString(reader.getColumnIndex("payId"));
    }

    public DepositStatement(Deposit deposit, DepositStatementDto item, String currency) {
        // Balances pass through double before becoming BigDecimal, so they carry only double
        // precision.
        super(deposit, new Amount(BigDecimal.valueOf(item.getBalance().doubleValue()), currency), new Amount(BigDecimal.valueOf(item.getAvailableBalance().doubleValue()), currency), item.getTransactionDate());
        setStatementId(item.getId());
        // clientNote starts as an empty string, so a null note from the server counts as a change
        // and marks the object changed.
        setClientNote(item.getNote());
        setDescription(item.getDescription());
        setPayId(item.getPayId());
    }

    public String getPayId() {
        return payId;
    }

    public String getDescription() {
        return description;
    }

    public String getClientNote() {
        return clientNote;
    }

    public String getStatementId() {
        return statementId;
    }

    public HttpCallback getCallback() {
        return callback;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setClientNote(String note) {
        // Only a real change marks the object changed; either value may be null, so the
        // comparison does not rely on clientNote.
        if (!(note == null ? clientNote == null : note.equals(clientNote))) {
            clientNote = note;
            setChanged();
        }
    }

    public void setStatementId(String statementId) {
        this.statementId = statementId;
    }

    public void newNote(final String newNoteValue) throws LoginRequiredException {
        // The running check only logs; a new callback and request are created either way.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last note editing request is Executing.");
        }
        callback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // check weater the request is cancelled before return the response
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                }
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // check weater the request is cancelled before return the response
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                }
                try {
                    logger.debug("onResponse: response is from {}", (response.networkResponse()!=null)?"network":"cache");
                    boolean fromNet = response.networkResponse() != null;
                    Session.getGeneralDto(response);
                    // The note is stored locally only after a network response; a cached response
                    // changes nothing.
                    if (fromNet) {
                        ChangeNotifyAvecSuccess<Statement> changeEventArgs =
                                new ChangeNotifyAvecSuccess<Statement>(ChangeType.ChangeOnUpdate, ChangeOpcode.Action);
                        //Update all Deposit statements
                        Deposit deposit = DepositRepository.getCurrent().get(getFinancialAccount().getNumber());
                        // The owning deposit is found by account number through get, which also
                        // matches names, and update then forces a network reload of its
                        // statements.
                        deposit.update(CacheControl.FORCE_NETWORK, "Statement", null);
                        setClientNote(newNoteValue);
                        // Saving without firing observers clears the changed flag after a
                        // successful write, which is why setChanged is called again before
                        // notifying.
                        saveChanges(false,false);
                        changeEventArgs.getChangedItems().add(DepositStatement.this);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // A session-expiry message is handed to Session with this callback; any other
                    // error reaches observers as a failure.
                    if("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        };
        if (Session.getCurrent() != null) {
            // The request is built from the account number, statement id and new note, and always
            // bypasses the cache.
            Call call = Session.getCurrent()
                    .runGet(CacheControl.FORCE_NETWORK,
                                    RequestFactory.setDepositStatementNote(getFinancialAccount().getNumber(), getStatementId(),newNoteValue),
                                    new ExchangeHttpClientEventHandler() {
                                        @Override
                                        public void beforeNetworkExchange() {
                                            logger.debug("beforeNetworkExchange: The Statement note: {} is changing.", getStatementId());
                                            // Marks the callback running once the exchange starts
                                            // and asks observers to refresh the UI fields.
                                            if (callback != null && !callback.isRunning()) {
                                                callback.setRunning(true);
                                                setChanged();
                                                notifyObservers(new UiNotifier("UI_FIELDS"));
                                            }
                                        }
                                    });
            call.enqueue(callback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("clientnote", clientNote);
        values.put("statementId", statementId);
        // A null description or pay id is stored as an empty string, while the note and statement
        // id are stored as they are.
        values.put("description", (description == null) ? "" : description);
        values.put("payId", (payId == null) ? "" : payId);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // The four extra names are appended after the base columns: with six base columns the
        // result has ten, and the extras take indices 6 to 9.
        String[] result = Arrays.copyOf(super.getColumnNames(), super.getColumnNames().length + 4);
        result[result.length - 4] = "clientnote";
        result[result.length - 3] = "statementId";
        result[result.length - 2] = "description";
        result[result.length - 1] = "payId";
        return result;
    }

    @Override
    public void saveChanges(boolean fireEventObservers, boolean preferLazy) {

        // The row is written whether or not the object is marked changed.
        boolean result = DataContext.getCurrent().update(
                null, DepositStatementRepository.getInstance().getTableName(), this);
        // With fireEventObservers true, the changed flag stays set for a later notification.
        if (hasChanged() && result) {
            if(!fireEventObservers) {
                clearChanged();
            }
        }
        if (preferLazy) {
            // A failed write passes null to the repository instead of this statement.
            DepositStatementRepository.getInstance().itemChanged((!result) ? null : this, true);
        }
    }

    @Override
    public String toString() {
        return "DepositStatement{" +
                "\nid= '" + statementId + '\'' +
                "\n" + super.toString() +
                "payId= '" + payId + '\'' +
                "\n" +
                125;
    }
}
