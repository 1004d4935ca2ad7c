/*
 * Models one bank deposit account as a persisted entity and keeps its balance, IBAN, statements,
 * incoming cheques, periodic requests and cheque books up to date from the server. An instance
 * comes from a database Cursor, from a server DepositDto or from the New helpers. Fresh data is
 * requested through update, updateChequebooks or registerChequebook: each request is queued on the
 * current Session together with a tag whose beforeNetworkExchange marks the matching callback as
 * running and sends a SWIPE_REFRESH UI notice. The callback parses the response and, except for
 * filtered statements, writes results into this object, the local table or the shared repositories
 * only when the response came from the network. It then notifies observers with a success or
 * failure event keyed by a property name, and while a callback is running a repeat request of the
 * same kind is skipped, except that a filtered statement request cancels the earlier filtered
 * call.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequeBooksDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequeDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositBalanceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositBalancesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositStatementsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestsDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.gartavex.Validator;
import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.helpers.PageInfo;
import net.gartavex.helpers.PagingHelper;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to deposit data.<br>
 * Retrieves data from the bank web service through the current session.
 */
public final class Deposit extends Entity implements FinancialAccount {
    private static final Logger logger = LoggerFactory.getLogger(Deposit.class);
    /**
     * These property names select the request branch in update and getCallback, and the same
     * strings travel in every change and UI notification, so observers must match on exactly these
     * values.
     */
    public static final String PropertyName_Balance = "Balance";
    public static final String PropertyName_IBAN = "IBAN";
    public static final String PropertyName_Statement = "Statement";
    public static final String PropertyName_StatementFiltered = "StatementFiltered";
    public static final String PropertyName_ChequesIncoming = "ChequesIncoming";
    public static final String PropertyName_PeriodicsSelect = "PeriodicsSelect";
    public static final String PropertyName_ChequeBook = "ChequeBook";
    /**
     * Stores the account number.
     */
    private String _number = (String) Validator.getNullValue(String.class);
    /**
     * Stores the account name.
     */
    private String _name = (String) Validator.getNullValue(String.class);
    /**
     * Stores the available balance.
     */
    private Amount _withdrawable = new Amount();
    /**
     * Stores the balance.
     */
    private Amount _netDeposited = new Amount();
    /**
     * Stores the blocked amount balance.
     */
    private Amount _blockedBalance = new Amount();
    /**
     * Stores timestamp indicating when local data were updated.
     */
    private Date _updatedAt = (Date) Validator.getNullValue(Date.class);
    /**
     * Stores IBAN number.
     */
    private String _IBAN = (String) Validator.getNullValue(String.class);
    /**
     * Set to Server for deposits built from server data, written to the ownership column with
     * toString and read back with Ownership.valueOf, so the stored text must be a constant name.
     */
    private Ownership _ownership;
    /**
     * Stores a flag indicating whether this instance is preferred to be the default source of payments among other instances sharing its 'owner'.
     */
    private boolean _isPreferred;

    /**
     * Sheet numbers from the last network cheque-book response; written as a comma-joined string
     * in the sheets column and parsed back by the Cursor constructor. It stays null until one of
     * those paths sets it.
     */
    private Integer[] _sheets;

    /**
     * The boolean flags below are written through ContentValues as Boolean values and read back in
     * the Cursor constructor as true for any non-zero integer.
     */
    private boolean _isChequeAsWithdrawalMethod;
    private boolean _userAsset;
    private boolean canBeSource;
    private boolean canBeDestination;
    /**
     * Holds the most recently queued balance call; each new balance request overwrites it.
     */
    private Call balanceCall;
    /**
     * One callback instance serves every balance request of this deposit; its running flag,
     * switched on by balanceTag, is what update checks to skip a new balance request while one is
     * in flight.
     */
    private HttpCallback balanceCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call only logs, so observers get no failure notification for a request
            // that was cancelled.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                // Inside the anonymous callback, this is the callback itself, so
                // Session.sessionExpiredOccurred receives the failed call together with this
                // callback rather than the deposit.
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Balance));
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
                    // A response with a network part came from the server; a cache-only response
                    // is still parsed by getGeneralDto below, so a parse error is reported, but
                    // its data is not applied and no success event is sent.
                    boolean isFromNet = response.networkResponse() != null;

                    // getGeneralDto may throw; in the catch block an exception whose message is
                    // general_expireSession goes to session expiry, and any other becomes a
                    // failure notification for the Balance property.
                    GeneralDto gto = Session.getGeneralDto(response);
                    if (isFromNet) {
                        // The event is built before the setters run and is flagged PartialRefresh
                        // for the Balance property; its changed-items list stays empty.
                        ChangeNotifyAvecSuccess<Deposit> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.PartialRefresh, PropertyName_Balance);
                        // Only the first balance entry is used; an empty array throws
                        // ArrayIndexOutOfBoundsException, which the catch block turns into a
                        // failure notification.
                        DepositBalanceDto dto = ((DepositBalancesDto) gto).getDepositBalances()[0];
                        // A missing amount becomes an empty Amount; a present one goes through
                        // doubleValue and BigDecimal.valueOf, so a value of 1250.75 is rebuilt as
                        // the BigDecimal 1250.75 with the response currency. The same rule is
                        // applied to balance and blocked amount below.
                        if (dto.getAvailableBalance() == null)
                            setWithdrawable(new Amount());
                        else
                            setWithdrawable(new Amount(BigDecimal.valueOf(dto.getAvailableBalance().doubleValue()), dto.getCurrency()));

                        if (dto.getBalance() == null)
                            setNetDeposited(new Amount());
                        else
                            setNetDeposited(new Amount(BigDecimal.valueOf(dto.getBalance().doubleValue()), dto.getCurrency()));

                        if (dto.getBlockedAmount() == null)
                            setBlockedBalance(new Amount());
                        else
                            setBlockedBalance(new Amount(BigDecimal.valueOf(dto.getBlockedAmount().doubleValue()), dto.getCurrency()));

                        // This two-argument setUpdatedAt is a different method from the Date
                        // setter of this class; it is called with the trimmed account number and
                        // the property name.
                        setUpdatedAt(getNumber(), PropertyName_Balance);
                        // Persists the new balances and notifies repository observers; passing
                        // true for entity observers keeps the changed mark that the setters set,
                        // which matters because no setChanged call precedes the notifyObservers
                        // below.
                        saveChanges(true, true);
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Balance));
                    }
                }
            }
        }
    };
    /**
     * Invoked by the exchange client before a network exchange; the isRunning guard lets the
     * SWIPE_REFRESH notice fire only while the callback is not already running, and
     * setRunning(true) here is what later makes update skip duplicate balance requests.
     */
    private ExchangeHttpClientEventHandler balanceTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (balanceCallback != null && !balanceCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_Balance);
                balanceCallback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_Balance));
            }
        }
    };
    /**
     * Holds the most recently queued IBAN call; each new IBAN request overwrites it.
     */
    private Call ibanCall;
    /**
     * Shared by every IBAN request and handled the same way as the balance callback, except for
     * what it stores and how it saves.
     */
    private HttpCallback ibanCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_IBAN));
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
                    if (isFromNet) {
                        // Unlike the balance event, no ChangeEffectType is passed here.
                        ChangeNotifyAvecSuccess<Deposit> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, PropertyName_IBAN);
                        IbanDto dto = (IbanDto) gto;
                        // The IBAN from the response may be null; setIBAN compares correctly when
                        // either side is null and marks the entity changed only on a real
                        // difference.
                        setIBAN(dto.getIbanNumber());
                        setUpdatedAt(getNumber(), PropertyName_IBAN);
                        // Persists without notifying repository observers, unlike the balance
                        // refresh which passes true for both flags.
                        saveChanges(true, false);
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_IBAN));
                    }
                }
            }
        }
    };
    /**
     * Same guard and notice as balanceTag, keyed to the IBAN property.
     */
    private ExchangeHttpClientEventHandler ibanTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (ibanCallback != null && !ibanCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_IBAN);
                ibanCallback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_IBAN));
            }
        }
    };
    /**
     * Both statement calls are kept so a new filtered request can cancel the previous filtered
     * call.
     */
    private Call statementCall;
    private Call filteredStatementCall;
    /**
     * Created anew by every plain statement request in update so it can capture that request's
     * page, which means it is null until the first such request.
     */
    private HttpCallback statementCallback;
    /**
     * Reads statementCallback when the exchange happens, so it always marks the callback created
     * by the most recent statement request.
     */
    private ExchangeHttpClientEventHandler statementTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (statementCallback != null && !statementCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_Statement);
                statementCallback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_Statement));
            }
        }
    };
    /**
     * Likewise replaced by every filtered statement request and null until the first one.
     */
    private HttpCallback filteredStatementCallback;
    private Call incomingChequeCall;
    /**
     * A single ChequeCallback instance reused for all incoming-cheque requests of this deposit.
     */
    private ChequeCallback incomingChequeCallback = new ChequeCallback();
    private ExchangeHttpClientEventHandler incomingChequeTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (incomingChequeCallback != null && !incomingChequeCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_ChequesIncoming);
                incomingChequeCallback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_ChequesIncoming));
            }
        }
    };
    /**
     * Guards on the current filteredStatementCallback, which a new filtered request may have just
     * replaced, so the fresh callback gets its own running flag and notice.
     */
    private ExchangeHttpClientEventHandler filteredStatementTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (filteredStatementCallback != null && !filteredStatementCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_StatementFiltered);
                filteredStatementCallback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_StatementFiltered));
            }
        }
    };

    /**
     * Keeps statements fetched by filtered statement requests; cleared when the first page is refreshed.
     */
    private List<DepositStatement> tempFillteredStatements = new ArrayList<>();
    /**
     * Statements from pages after the first; they stay in memory only, are merged with repository
     * statements by getStatements and searched by getStatement, and are reset when a first page
     * arrives from the network.
     */
    private List<DepositStatement> tempStatements = new ArrayList<>();

    /**
     * Calls for periodic and cheque-book refreshes; each new request overwrites the stored call.
     */
    private Call selectPeriodicCall;
    private Call chequebookCall;
    /**
     * Refers to chequebookCallback, which is declared further down; the field is read only when
     * beforeNetworkExchange runs. Its notice carries no property name, as does
     * registerChequebookTag.
     */
    private ExchangeHttpClientEventHandler chequebookTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (chequebookCallback != null && !chequebookCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                chequebookCallback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };
    /**
     * Assigned in each constructor, not at the declaration.
     */
    private ExchangeHttpClientEventHandler registerChequebookTag;
    private HttpCallback selectPeriodicCallback;
    /**
     * Reconciles the cheque-book repository with the server list for this deposit in three steps:
     * flag this deposit's books as removed, update or add books from the response, then delete
     * books that are still flagged.
     */
    private HttpCallback chequebookCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_ChequeBook));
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
                    if (isFromNet) {
                        // The repository is marked updated before any book is touched, so the mark
                        // is set even when a later step throws.
                        ChequeBookRepository.getCurrent().setUpdated();
                        ChangeNotifyAvecSuccess<ChequeBook> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, PropertyName_ChequeBook);
                        // Every book of this deposit is flagged first; books are compared by the
                        // trimmed account number from getNumber.
                        for (ChequeBook chequeBook : ChequeBookRepository.getCurrent().getList()) {
                            if (chequeBook.getDepositNumber().equals(getNumber())) {
                                chequeBook.setRemoved(true);
                            }
                        }
                        logger.debug("response cheque list size:", ((ChequeBooksDto) gto).getChequeBookDtos().length);
                        // Sheets come from the same response and are saved right away with
                        // saveChanges, before the books are reconciled, so they are kept even if a
                        // later add fails.
                        _sheets = ((ChequeBooksDto) gto).getSheet();
                        saveChanges(true, true);

                        // For example, with books 10 and 11 stored for this deposit and a response
                        // listing 11 and 12, book 11 is updated in place, book 12 is added and put
                        // in the change list, and book 10 is deleted in the loop below if it is
                        // still flagged.
                        for (ChequeBookDto dto : ((ChequeBooksDto) gto).getChequeBookDtos()) {
                            boolean isNew = true;
                            for (ChequeBook chequeBook : ChequeBookRepository.getCurrent().getList()) {
                                // A book matches on its number and on belonging to this deposit;
                                // the first match ends the search.
                                if (chequeBook.getNumber() == dto.getNumber() && chequeBook.getDepositNumber().equals(getNumber())) {
                                    logger.debug("cheque number:'{}' exist in repository, update cheque book only.", chequeBook.getNumber());
                                    chequeBook.updateChequeBook(dto);
                                    isNew = false;
                                    break;
                                }
                            }
                            if (isNew) {
                                // A null from add throws an Exception that the catch block reports
                                // as a failure, and books already updated or added by then stay in
                                // the repository.
                                ChequeBook ni = ChequeBookRepository.getCurrent().add(new ChequeBook(dto, Deposit.this), true, false);
                                if (ni == null)
                                    throw new Exception("repository update failed");
                                changeEventArgs.getChangedItems().add(ni);
                            }
                        }

                        // The list is read again through the repository on every pass and is
                        // walked from the end, so a removal does not shift books not yet visited;
                        // the removed book itself is added to the change list.
                        for (int i = ChequeBookRepository.getCurrent().getList().size() - 1; i >= 0; i--) {
                            if (ChequeBookRepository.getCurrent().getList().get(i).isRemoved()) {
                                ChequeBook removedBook = ChequeBookRepository.getCurrent().getList().get(i);
                                logger.debug("cheque number:'{}' does not exist in repository, delete it.", removedBook.getNumber());
                                ChequeBookRepository.getCurrent().remove(removedBook, true, false);
                                changeEventArgs.getChangedItems().add(removedBook);
                            }
                        }

                        // The explicit setChanged lets the notification carry both added and
                        // deleted books in one event.
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_ChequeBook));
                    }
                }
            }
        }
    };

    /**
     * Replaced by each registerChequebook call and null until the first one.
     */
    private HttpCallback registerChequebookCallback;
    /**
     * Assigned in each constructor, not at the declaration.
     */
    private ExchangeHttpClientEventHandler selectPeriodicTag;

    /**
     * Chosen from the server group in the DTO constructor or read back from the type column by
     * constant name.
     */
    private DepositType _depositType;
    /**
     * Stores whether user access to this Banco-Core entry is revoked or being implied to be revoked.
     */
    private boolean _isRemoved;


    /**
     * Creates an empty deposit.
     */
    public Deposit() {
        // Each constructor builds its own selectPeriodicCallback, selectPeriodicTag and
        // registerChequebookTag with identical bodies, so a change to one of them has to be made
        // in all three constructors.
        selectPeriodicCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsSelect));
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
                        if (isFromNet) {
                            // Periodic entries are cleared for this deposit before the server list
                            // is added, and only on a network response, so a cache response leaves
                            // the repository as it was.
                            PeriodicRepository.getCurrent().clear(Deposit.this);

                            // ChangeOnInsert event whose changed items are exactly the Periodic
                            // objects added from this response.
                            ChangeNotifyAvecSuccess<Periodic> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, PropertyName_PeriodicsSelect);
                            PeriodicRequestsDto sto = (PeriodicRequestsDto) gto;
                            for (PeriodicRequestDto dto : sto.getPeriodicRequestsDto()) {
                                Periodic ni = PeriodicRepository.getCurrent().add(new Periodic(dto), true, false);
                                // A null from add aborts the loop with an Exception reported as a
                                // failure; the entries added before it stay in the repository and
                                // the timestamp below is not updated.
                                if (ni == null)
                                    throw new Exception("repository update failed");
                                changeEventArgs.getChangedItems().add(ni);
                            }
                            setUpdatedAt(getNumber(), PropertyName_PeriodicsSelect);

                            setChanged();
                            notifyObservers(changeEventArgs);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsSelect));
                        }
                    }
                }
            }
        };

        // Same guard-and-notice pattern as the other tags, keyed to the periodic property.
        selectPeriodicTag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (selectPeriodicCallback != null && !selectPeriodicCallback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_PeriodicsSelect);
                    selectPeriodicCallback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_PeriodicsSelect));
                }
            }
        };

        // Guards on registerChequebookCallback, which stays null until registerChequebook first
        // runs; while it is null no notice is sent.
        registerChequebookTag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (registerChequebookCallback != null && !registerChequebookCallback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    registerChequebookCallback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH"));
                }
            }
        };
    }


    /**
     * Loads a deposit from local storage.
     *
     * @param reader Contains persisted data on local storage.
     */
    public Deposit(Cursor reader) {
        // The superclass reads its part of the row first; the column reads below expect every
        // listed column to be present, since Cursor.getColumnIndex gives -1 for an absent column.
        super(reader);
        // Same callback and tags as in the no-argument constructor.
        selectPeriodicCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsSelect));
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
                        if (isFromNet) {
                            PeriodicRepository.getCurrent().clear(Deposit.this);

                            ChangeNotifyAvecSuccess<Periodic> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, PropertyName_PeriodicsSelect);
                            PeriodicRequestsDto sto = (PeriodicRequestsDto) gto;
                            for (PeriodicRequestDto dto : sto.getPeriodicRequestsDto()) {
                                Periodic ni = PeriodicRepository.getCurrent().add(new Periodic(dto), true, false);
                                if (ni == null)
                                    throw new Exception("repository update failed");
                                changeEventArgs.getChangedItems().add(ni);
                            }
                            setUpdatedAt(getNumber(), PropertyName_PeriodicsSelect);

                            setChanged();
                            notifyObservers(changeEventArgs);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsSelect));
                        }
                    }
                }
            }
        };

        selectPeriodicTag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (selectPeriodicCallback != null && !selectPeriodicCallback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_PeriodicsSelect);
                    selectPeriodicCallback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_PeriodicsSelect));
                }
            }
        };

        registerChequebookTag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (registerChequebookCallback != null && !registerChequebookCallback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    registerChequebookCallback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH"));
                }
            }
        };

        _number = reader.getString(reader.getColumnIndex("number"));
        _name = reader.getString(reader.getColumnIndex("name"));

        // The sheets column holds comma-joined integers, so 3,7,12 becomes {3, 7, 12}; a null
        // column leaves _sheets null, and a part that is not an integer makes parseInt throw
        // NumberFormatException.
        if (reader.getString(reader.getColumnIndex("sheets")) != null) {
            String[] tempSheets = reader.getString(reader.getColumnIndex("sheets")).split(",");
            if (tempSheets != null) {
                _sheets = new Integer[tempSheets.length];
                for (int i = 0; i < tempSheets.length; i++)
                    _sheets[i] = Integer.parseInt(tempSheets[i]);
            }
        }

        // The type text must be a DepositType constant name, as valueOf throws
        // IllegalArgumentException for anything else.
        _depositType = DepositType.valueOf(reader.getString(reader.getColumnIndex("type")));
        // All three amounts take their currency from the single currencyid column, which
        // getContentValues fills from the withdrawable amount only.
        _withdrawable = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("withdrawable"))), reader.getInt(reader.getColumnIndex("currencyid")));
        _netDeposited = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("netdeposited"))), reader.getInt(reader.getColumnIndex("currencyid")));
        // updatedat holds epoch milliseconds as text, matching what getContentValues writes.
        _updatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
        _IBAN = reader.getString(reader.getColumnIndex("iban"));
        // Booleans are stored as integers; any non-zero value reads as true.
        _isRemoved = reader.getInt(reader.getColumnIndex("isremoved")) != 0 ? true : false;
        _ownership = Ownership.valueOf(reader.getString(reader.getColumnIndex("ownership")));
        _isPreferred = reader.getInt(reader.getColumnIndex("ispreferred")) != 0 ? true : false;
        _blockedBalance = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("blockedbalance"))), reader.getInt(reader.getColumnIndex("currencyid")));
        _isChequeAsWithdrawalMethod = reader.getInt(reader.getColumnIndex("ischequeaswithdrawalmethod")) != 0 ? true : false;
        _userAsset = reader.getInt(reader.getColumnIndex("userasset")) != 0 ? true : false;
        canBeSource = reader.getInt(reader.getColumnIndex("canbesource")) != 0 ? true : false;
        canBeDestination = reader.getInt(reader.getColumnIndex("canbedestination")) != 0 ? true : false;
        // Later-page statements are never persisted, so a deposit loaded from storage starts with
        // none.
        tempStatements = new ArrayList<>();
    }


    /**
     * Removes leading zeros from each part of a Negin deposit number, e.g. 0001 becomes 1.
     * @param s deposit number
     * @return deposit number without leading zeros in its parts
     */
    public static String trimZerosFromNeginDeposit(String s) {
        // Only numbers containing a hyphen, which getCoreType classes as NEGIN, are rewritten; any
        // other number is returned as given.
        if (getCoreType(s) == CoreType.NEGIN) {
            char[] inputChar = s.toCharArray();
            char[] output = new char[inputChar.length];
            int index = 0;
            for (int j = 0; j < inputChar.length; j++) {
                // A zero is dropped when it would be the first kept character or would follow a
                // kept '-' or '.'; so 0012-0034.0050 becomes 12-34.50, and 000-1 becomes -1
                // because no digit before the hyphen survives.
                if ((index == 0 || output[index - 1] == '-' || output[index - 1] == '.') && inputChar[j] == '0') {
                    continue;
                } else {
                    output[index] = inputChar[j];
                    index++;
                }
            }
            // Copies only the kept characters, so the result is shorter by the number of zeros
            // dropped.
            char[] ss = new char[index];
            System.arraycopy(output, 0, ss, 0, index);
            s = new String(ss);
        }
        return s;
    }

    /**
     * Creates a deposit from data received from the server.
     * @param dto
     */
    public Deposit(DepositDto dto) {
        // Same callback and tags as in the no-argument constructor, followed by the fields taken
        // from the DTO.
        selectPeriodicCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsSelect));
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
                        if (isFromNet) {
                            PeriodicRepository.getCurrent().clear(Deposit.this);

                            ChangeNotifyAvecSuccess<Periodic> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, PropertyName_PeriodicsSelect);
                            PeriodicRequestsDto sto = (PeriodicRequestsDto) gto;
                            for (PeriodicRequestDto dto : sto.getPeriodicRequestsDto()) {
                                Periodic ni = PeriodicRepository.getCurrent().add(new Periodic(dto), true, false);
                                if (ni == null)
                                    throw new Exception("repository update failed");
                                changeEventArgs.getChangedItems().add(ni);
                            }
                            setUpdatedAt(getNumber(), PropertyName_PeriodicsSelect);

                            setChanged();
                            notifyObservers(changeEventArgs);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_PeriodicsSelect));
                        }
                    }
                }
            }
        };

        selectPeriodicTag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (selectPeriodicCallback != null && !selectPeriodicCallback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered cause of {}", PropertyName_PeriodicsSelect);
                    selectPeriodicCallback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_PeriodicsSelect));
                }
            }
        };

        registerChequebookTag = new ExchangeHttpClientEventHandler() {
            @Override
            public void beforeNetworkExchange() {
                if (registerChequebookCallback != null && !registerChequebookCallback.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    registerChequebookCallback.setRunning(true);
                    setChanged();
                    notifyObservers(new UiNotifier("SWIPE_REFRESH"));
                }
            }
        };
        // The number is kept exactly as received; zero trimming happens only when getNumber is
        // called.
        _number = dto.getNumber();
        // The server group is mapped through getDepositEnumType, which falls back to OTHERS for an
        // unknown group.
        _depositType = getDepositEnumType(dto.getGroup());
        // An empty string yields an empty Amount; any other value must parse as a BigDecimal, and
        // a null value throws because equals is called on it. The same rule holds for balance and
        // blocked balance below.
        if (!dto.getAvailableBalance().equals(""))
            _withdrawable = new Amount(new BigDecimal(dto.getAvailableBalance()), dto.getCurrency());
        else
            _withdrawable = new Amount();

        if (!dto.getBalance().equals(""))
            _netDeposited = new Amount(new BigDecimal(dto.getBalance()), dto.getCurrency());
        else
            _netDeposited = new Amount();
        if (!dto.getBlockBalance().equals(""))
            _blockedBalance = new Amount(new BigDecimal(dto.getBlockBalance()), dto.getCurrency());
        else
            _blockedBalance = new Amount();

        // Server ownership and the current time mark the deposit as freshly loaded, while
        // _isPreferred and _isRemoved keep their false defaults and _sheets stays null.
        _ownership = Ownership.Server;
        _updatedAt = Calendar.getInstance().getTime();
        _isChequeAsWithdrawalMethod = dto.isChequeAsWithdrawalMethod();
        _IBAN = dto.getIbanNumber();

        // The display name comes from getNikeName in the DTO.
        _name = dto.getNikeName();
        _userAsset = dto.isUserAsset();
        canBeSource = dto.canBeSource();
        canBeDestination = dto.canBeDestination();
        // No later-page statements exist for a new instance.
        tempStatements = new ArrayList<>();
    }



    /**
     * Used to update cheque book.
     */
    public void updateChequebooks(CacheControl cacheControl) throws LoginRequiredException {
        // Skipped while a cheque-book request is running, and only logged when there is no
        // session; the caller's cacheControl is passed on to runGet.
        if (chequebookCallback != null && chequebookCallback.isRunning()) {
            logger.debug("the last cheque book request is Executing.");
        } else if (Session.getCurrent() != null) {
            // runGet builds the call with chequebookTag, and enqueue hands it to the HTTP client
            // to run asynchronously with the shared chequebookCallback.
            chequebookCall = Session.getCurrent().runGet(cacheControl, RequestFactory.getChequeBookListRequest(this), chequebookTag);
            chequebookCall.enqueue(chequebookCallback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }



    /**
     * Exposes the shared cheque-book callback, for example to check isRunning; getCallback does
     * not cover cheque books.
     */
    public HttpCallback getChequebookCallback() {
        return chequebookCallback;
    }

    /**
     * Gets specified statement from the filtered statements of account.
     *
     * @param statementId Identifier of statement on server.
     */
    public Statement getFilteredStatement(String statementId) {
        // Linear scan of the filtered list; the first statement with an equal id is returned, and
        // null comes back for a null id or when nothing matches.
        if (statementId != null) {
            for (int i = 0; i < tempFillteredStatements.size(); i++) {
                if (statementId.equals(tempFillteredStatements.get(i).getStatementId())) {
                    return tempFillteredStatements.get(i);
                }
            }
            return null;
        } else
            return null;
    }

    /**
     * Gets the statements fetched by filtered statement requests.
     */
    public List<DepositStatement> getFilteredStatement() {
        // Returns the live list, not a copy; a network first page replaces the field with a new
        // list, so a caller holding the old reference keeps the old entries.
        return tempFillteredStatements;
    }

    /**
     * Any hyphen makes the number NEGIN, otherwise BANCO; a null number throws
     * NullPointerException from contains.
     */
    public static CoreType getCoreType(String depositNumber) {
        return depositNumber.contains("-") ? CoreType.NEGIN : CoreType.BANCO;
    }



    /**
     * Gets account number.
     */
    @Override
    public String getNumber() {
        // Returns the trimmed form, e.g. 0012-0034 as 12-34, whereas toString and getContentValues
        // use the stored _number unchanged.
        return trimZerosFromNeginDeposit(_number);
    }

    /**
     * Sets account number.
     *
     * @param value Account number to be set.
     */
    public void setNumber(String value) {
        // A null value is ignored, and an equal value leaves the changed mark untouched.
        if (value != null) {
            if (!_number.equals(value)) {
                _number = value;
                setChanged();
            }
        }
    }

    /**
     * Gets account name.
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * Sets account name.
     *
     * @param value Account name to be set.
     */
    @Override
    public void setName(String value) {
        // Same rule as setNumber: null is ignored and only a different name marks the entity
        // changed.
        if (value != null) {
            if (!_name.equals(value)) {
                _name = value;
                setChanged();
            }
        }
    }
    /**
     * Returns the internal array itself, or null while no sheets are known.
     */
    public Integer[] getSheets() {
        return _sheets;
    }

    private void setSheets(Integer[] sheets) {
        this._sheets = sheets;
    }

    /**
     * Gets the deposit type.
     */
    public DepositType getDepositType() {
        return _depositType;
    }

    /**
     * Sets the deposit type.
     *
     * @param value Deposit type to be set.
     */
    public void setDepositType(DepositType value) {
        // Enum identity compare; only a different type marks the entity changed.
        if (_depositType != value) {
            _depositType = value;
            setChanged();
        }
    }

    /**
     * Gets account's available balance.
     */
    @Override
    public Amount getWithdrawable() {
        return _withdrawable;
    }

    /**
     * Sets account's available balance.
     *
     * @param value Account's available balance to be set.
     */
    public void setWithdrawable(Amount value) {
        // Amount.equals decides whether the value is new; null is ignored. setNetDeposited and
        // setBlockedBalance follow the same rule.
        if (value != null) {
            if (!_withdrawable.equals(value)) {
                _withdrawable = value;
                setChanged();
            }
        }
    }

    /**
     * Indicates if account's owner is current user.
     */
    public boolean isUserAsset() {
        return _userAsset;
    }

    /**
     * Sets ownership of account.
     *
     * @param value Whether current user is the owner of account or not.
     */
    public void setUserAsset(boolean value) {
        // The three flag setters mark the entity changed only when the flag actually flips.
        if (_userAsset != value) {
            _userAsset = value;
            setChanged();
        }
    }

    /**
     * Indicates account will be used to deduce fund.
     */
    public boolean canBeSource() {
        return canBeSource;
    }

    /**
     * Sets account will be used to deduce fund.
     *
     * @param value Whether account will be used to deduce fund or not.
     */
    public void setCanBeSource(boolean value) {
        if (canBeSource != value) {
            canBeSource = value;
            setChanged();
        }
    }

    /**
     * Indicates account will be used to transfer fund.
     */
    public boolean canBeDestination() {
        return canBeDestination;
    }

    /**
     * Sets account will be used to transfer fund.
     *
     * @param value Whether account will be used to transfer fund or not.
     */
    public void setCanBeDestination(boolean value) {
        if (canBeDestination != value) {
            canBeDestination = value;
            setChanged();
        }
    }

    /**
     * Gets account balance.
     */
    @Override
    public Amount getNetDeposited() {
        return _netDeposited;
    }

    /**
     * Sets account balance.
     *
     * @param value Account balance's amount to be set.
     */
    public void setNetDeposited(Amount value) {
        if (value != null) {
            if (!_netDeposited.equals(value)) {
                _netDeposited = value;
                setChanged();
            }
        }
    }

    /**
     * Gets blocked part of balance value in account.
     */
    public Amount getBlockedBalance() {
        return _blockedBalance;
    }

    /**
     * Sets blocked part of balance value in account.
     *
     * @param value Amount of blocked balance to be set.
     */
    public void setBlockedBalance(Amount value) {
        if (value != null) {
            if (!_blockedBalance.equals(value)) {
                _blockedBalance = value;
                setChanged();
            }
        }
    }

    /**
     * Gets timestamp indicating when local data were updated.
     */
    public Date getUpdatedAt() {
        return _updatedAt;
    }


    public boolean isChequeAsWithdrawalMethod() {
        return _isChequeAsWithdrawalMethod;
    }

    /**
     * Unlike most setters here, this one does not call setChanged; the new flag is still written
     * by the next save because getContentValues reads the field.
     */
    public void setChequeAsWithdrawalMethod(boolean _isChequeAsWithdrawalMethod) {
        this._isChequeAsWithdrawalMethod = _isChequeAsWithdrawalMethod;
    }

    /**
     * Sets timestamp indicating when local data were updated.
     *
     * @param value Timestamp to be set.
     */
    public void setUpdatedAt(Date value) {
        // When the stored timestamp is null it is replaced by Validator's null value for Date, not
        // by the argument; otherwise the argument is taken only when its millisecond time differs.
        // A null argument with a non-null stored time throws NullPointerException.
        if (_updatedAt == null) {
            _updatedAt = (Date) Validator.getNullValue(Date.class);
            setChanged();
        } else if (_updatedAt.getTime() != value.getTime()) {
            _updatedAt = value;
            setChanged();
        }
    }


    /**
     * Gets IBAN number.
     */
    public String getIBAN() {
        // May be null, since both the server DTO and the iban column can supply null.
        return _IBAN;
    }

    /**
     * Sets IBAN number.
     *
     * @param value IBAN to be set.
     */
    public void setIBAN(String value) {
        // The current IBAN may be null; the constructors set it from the server or the
        // cursor, either of which may give null.
        if (_IBAN == null ? value != null : !_IBAN.equals(value)) {
            _IBAN = value;
            setChanged();
        }
    }



    /**
     * Flag persisted in the isremoved column.
     */
    public boolean isRemoved() {
        return _isRemoved;
    }

    /**
     * Sets whether user access to this Banco-Core entry is revoked or being implied to be revoked.
     *
     * @param value Determines whether user access to this Banco-Core entry is revoked or not
     */
    public void setRemoved(boolean value) {
        if (_isRemoved != value) {
            _isRemoved = value;
            setChanged();
        }
    }


    /**
     * Gets category (ex. desired by user, loaded from server) of account.
     */
    @Override
    public Ownership getOwnership() {
        return _ownership;
    }

    /**
     * Sets category (ex. desired by user, loaded from server) of account.
     *
     * @param value Classifiers representing how user choose to group accounts.
     */
    @Override
    public void setOwnership(Ownership value) {
        // No setChanged here either; the new ownership still reaches storage on the next save
        // through getContentValues.
        _ownership = value;
    }

    /**
     * Gets a flag indicating whether this instance is preferred to be the default source of payments among other instances sharing its 'owner'.
     */
    @Override
    public boolean isPreferred() {
        return _isPreferred;
    }

    /**
     * Sets a flag indicating whether this instance is preferred to be the default source of payments among other instances sharing its 'owner'.
     *
     * @param value Determines whether or not this instance is preferred and has to be the default source of payments among other instances.
     */
    @Override
    public void setPreferred(boolean value) {
        // Same as setOwnership: the flag is saved on the next save without marking the entity
        // changed.
        _isPreferred = value;
    }


    /**
     * Synchronize the record with its persisted counterpart.
     */
    @Override
    public void saveChanges() {
        // Persists and notifies repository observers only; with entity notification off, a
        // successful write clears the changed mark.
        saveChanges(false, true);
    }

    /**
     * Synchronize the record with its persisted counterpart.
     *
     * @param notifyEntityObservers       Determines whether to notify observers registered for the entity when changes get committed successfully.
     * @param notifyRepositoryObservers   Determines whether to notify observers registered for the repository entity belongs to when changes get committed successfully.
     */
    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        // Writes the values from getContentValues into the deposit repository's table; result is
        // false when DataContext reports the update failed.
        boolean result = DataContext.getCurrent().update(null, DepositRepository.getCurrent().getTableName(), this);
        // The changed mark is cleared only after a successful write when entity observers will not
        // be notified, so a caller passing true can still follow with notifyObservers and have the
        // pending mark in place.
        if (hasChanged() && result && !notifyEntityObservers)
            clearChanged();
        // Repository observers receive this deposit on success and null on failure.
        if (notifyRepositoryObservers)
            DepositRepository.getCurrent().itemChanged(!result ? null : this, true);
    }


    /**
     * Gets the values to be stored for this entity as <fieldName, fieldValue> pairs.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("number", _number);
        values.put("name", _name);
        // With _sheets null no sheets key is written at all, so the stored column keeps whatever
        // the update leaves there.
        if (_sheets != null) {
            StringBuilder tempSheets = new StringBuilder();
            // {3, 7} builds 3,7, before the trailing comma is removed below, giving 3,7.
            for (Integer sh : _sheets) {
                tempSheets.append(sh).append(",");
            }
            // This removes the trailing comma. An empty sheets array is stored as null.
            if (tempSheets.length() > 0)
                tempSheets.deleteCharAt(tempSheets.length() - 1);
            values.put("sheets", tempSheets.length() > 0 ? String.valueOf(tempSheets) : null);
        }
        // Only the withdrawable amount's currency id is stored, with -1 written when it has no
        // currency; the Cursor constructor applies this id to all three amounts.
        values.put("currencyid", _withdrawable.getCurrency() == null ? -1 : _withdrawable.getCurrency().getId());
        values.put("type", _depositType.toString());
        values.put("withdrawable", String.valueOf(_withdrawable.getValue()));
        values.put("netdeposited", String.valueOf(_netDeposited.getValue()));
        // _updatedAt must not be null here; it is written as epoch milliseconds in text form.
        values.put("updatedat", String.valueOf(_updatedAt.getTime()));
        values.put("iban", _IBAN);
        // Booleans are put as Boolean values and read back as integers, non-zero meaning true.
        values.put("isremoved", _isRemoved);
        values.put("ownership", _ownership.toString());
        values.put("ispreferred", _isPreferred);
        values.put("blockedbalance", String.valueOf(_blockedBalance.getValue()));
        values.put("ischequeaswithdrawalmethod", _isChequeAsWithdrawalMethod);
        values.put("userasset", _userAsset);
        values.put("canbesource", canBeSource);
        values.put("canbedestination", canBeDestination);
        return values;
    }

    /**
     * Gets available columns in data storage mapped by this entity.
     */
    @Override
    public String[] getColumnNames() {
        // _id is the only name here that getContentValues does not write; every other name matches
        // one of its keys.
        return new String[]{"_id", "sheets", "number", "name", "currencyid", "type", "withdrawable", "netdeposited", "updatedat", "iban", "isremoved", "ownership", "ispreferred", "blockedbalance", "ischequeaswithdrawalmethod", "userasset", "canbesource", "canbedestination"};
    }


    /**
     * Gets a string representation of this instance.
     */
    @Override
    public String toString() {
        // Gives the stored, untrimmed number, unlike getNumber.
        return _number;
    }


    public DepositStatement getStatement(String statementId) {
        // The repository is searched first; only when it finds nothing are the in-memory
        // later-page statements scanned.
        DepositStatement statement = DepositStatementRepository.getInstance().get(statementId);
        if (statement == null) {
            // The fallback scan calls equals on statementId, so the id must not be null once the
            // repository lookup has returned nothing.
            for (int i = 0; i < tempStatements.size(); i++) {
                if (statementId.equals(tempStatements.get(i).getStatementId())) {
                    statement = tempStatements.get(i);
                    break;
                }
            }
        }
        return statement;
    }

    /**
     * Gets an object of deposit initialized with placeholder (-1) values.
     *
     * @param number deposit number
     * @return deposit
     */
    public static Deposit New(String number, Ownership ownership) {
        // Delegates with an empty name.
        return New(number, "", ownership);
    }

    /**
     * Gets an object of deposit initialized with placeholder (-1) values.
     *
     * @param number deposit number
     * @return deposit
     */
    public static Deposit New(String number, String name, Ownership ownership) {
        // Every value goes through a setter, so each one that differs from the field's default
        // marks the instance changed; nothing is saved here.
        Deposit item = new Deposit();
        item.setNumber(number);
        item.setName(name);
        item.setDepositType(DepositType.OTHERS);
        // Placeholder amounts use -1 for both value and currency id.
        item.setWithdrawable(new Amount(new BigDecimal("-1"), -1));
        item.setNetDeposited(new Amount(new BigDecimal("-1"), -1));
        item.setRemoved(false);
        item.setOwnership(ownership);
        item.setUpdatedAt(Calendar.getInstance().getTime());
        item.setBlockedBalance(new Amount(new BigDecimal("-1"), -1));
        return item;
    }

    /**
     * Gets statements belong to this account.
     *
     * @return statement list
     */
    public ArrayList<DepositStatement> getStatements() {
        // Collects repository statements whose account id equals this deposit's id, then the
        // matching later-page statements from memory, and sorts the merged list newest first.
        ArrayList<DepositStatement> list = new ArrayList<>();
        for (DepositStatement item : DepositStatementRepository.getInstance()) {
            if (item.getFinancialAccount().getId() == getId()) {
                list.add(item);
            }
        }

        // The same account-id filter is applied to the in-memory list.
        for (int i = 0; i < tempStatements.size(); i++) {
            DepositStatement item = tempStatements.get(i);
            if (item.getFinancialAccount().getId() == getId()) {
                list.add(item);
            }
        }

        // statement2 is compared with statement1, which reverses natural order; commit times t1,
        // t3, t2 come out as t3, t2, t1.
        Collections.sort(list, new Comparator<Statement>() {
            @Override
            public int compare(final Statement statement1, final Statement statement2) {
                return statement2.getCommittedAt().compareTo(statement1.getCommittedAt());
            }
        });
        return list;
    }

    /**
     * Removes cheques from repository.
     *
     * @param chequeType type of cheque to be removed (incoming, outgoing).
     */
    public void clearCheques(ChequeType chequeType) {
        // Walks the repository list by index and removes matches in place; count() is re-read on
        // every pass.
        if (ChequeRepository.getCurrent().getList() != null) {
            // After a removal i steps back, so the element now at that index is checked as well;
            // with matching cheques at 0 and 1, removing index 0 brings the other one to index 0,
            // which the loop then visits again.
            for (int i = 0; i < ChequeRepository.getCurrent().count(); i++) {
                if (ChequeRepository.getCurrent().getList().get(i).getType() == chequeType && ChequeRepository.getCurrent().getList().get(i).getDeposit().getId() == getId()) {
                    ChequeRepository.getCurrent().remove(ChequeRepository.getCurrent().getList().get(i), true, false);
                    i--;
                }
            }

        }
    }

    /**
     * Gets all of cheques that are paid to this account.
     * @return incoming cheque list.
     */
    public ArrayList<Cheque> getIncomingCheques() {
        // Returns matches in repository order, unsorted.
        ArrayList<Cheque> list = new ArrayList<>();
        for (Cheque item : ChequeRepository.getCurrent()) {
            if (item.getType() == ChequeType.Incoming && item.getDeposit().getId() == getId()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Gets all of this account's checks.
     * @return outgoing cheque list.
     */
    public ArrayList<Cheque> getOutgoingCheques() {
        ArrayList<Cheque> list = new ArrayList<>();
        for (Cheque item : ChequeRepository.getCurrent()) {
            if (item.getType() == ChequeType.Outgoing && item.getDeposit().getId() == getId()) {
                list.add(item);
            }
        }

        // For example, cheque numbers 12, null and 30 are ordered 30, 12, null.
        Collections.sort(list, new Comparator<Cheque>() {
            @Override
            public int compare(final Cheque cheque1, final Cheque cheque2) {
                // Cheques without a number are placed last, and non-null numbers are sorted in
                // descending order.
                return cheque1.getNumber() == null ? (cheque2.getNumber() == null ? 0 : 1) : cheque2.getNumber() == null ? -1 : cheque2.getNumber().compareTo(cheque1.getNumber());
            }
        });
        return list;
    }

    /**
     * Gets periodic belong to this account.
     *
     * @return periodic list
     */
    public ArrayList<Periodic> getPeriodics() {
        // Returns this deposit's periodic entries in repository order, matched by deposit id.
        ArrayList<Periodic> list = new ArrayList<>();
        for (Periodic item : PeriodicRepository.getCurrent()) {
            if (item.getDeposit().getId() == getId()) {
                list.add(item);
            }
        }
        return list;
    }



    private DepositType getDepositEnumType(Integer serverType) {
        DepositType type;
        // serverType must not be null, since switching on a null Integer throws
        // NullPointerException; a group that matches none of the listed constants maps to OTHERS,
        // just as DepositDto.OTHERS does.
        switch (serverType) {
            case DepositDto.JARI:
                type = DepositType.JARI;
                break;
            case DepositDto.SPECIAL_LONG_ACCOUNT:
                type = DepositType.SPECIAL_LONG_ACCOUNT;
                break;
            case DepositDto.OTHERS:
                type = DepositType.OTHERS;
                break;
            case DepositDto.EDARE_SHODE:
                type = DepositType.EDARE_SHODE;
                break;
            case DepositDto.ANDOKHTE_ACCOUNT:
                type = DepositType.ANDOKHTE_ACCOUNT;
                break;
            case DepositDto.SPECIAL_SHORT_ACCOUNT:
                type = DepositType.SPECIAL_SHORT_ACCOUNT;
                break;
            case DepositDto.PASANDAZ:
                type = DepositType.PASANDAZ;
                break;
            case DepositDto.SHORT_ACCOUNT:
                type = DepositType.SHORT_ACCOUNT;
                break;
            case DepositDto.LONG_ACCOUNT:
                type = DepositType.LONG_ACCOUNT;
                break;
            default:
                type = DepositType.OTHERS;
        }
        return type;
    }

    /**
     * Sends request to update-able properties to retrieve latest data.
     */
    public void update(CacheControl cachePolicy, String propertyName, Object args) throws LoginRequiredException {
        // propertyName must not be null; a name matching none of the branches does nothing.
        if (propertyName.equals(PropertyName_IBAN)) {
            // Each branch follows the same order: skip while its callback is running, otherwise
            // queue the request when a session exists, otherwise only log.
            if (ibanCallback != null && ibanCallback.isRunning()) {
                logger.debug("the last IBAN request is Executing.");
            } else if (Session.getCurrent() != null) {
                ibanCall = Session.getCurrent().runGet(cachePolicy, RequestFactory.getIbanRequest(this), ibanTag);
                ibanCall.enqueue(ibanCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        } else if (propertyName.equals(PropertyName_Balance)) {
            if (balanceCallback != null && balanceCallback.isRunning()) {
                logger.debug("the last balance request is Executing.");
            } else if (Session.getCurrent() != null) {
                balanceCall = Session.getCurrent().runGet(cachePolicy, RequestFactory.getDepositBalanceRequest(this), balanceTag);
                balanceCall.enqueue(balanceCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        } else if (propertyName.equals(PropertyName_Statement)) {
            // Blocked while either a plain or a filtered statement request is running.
            if ((statementCallback != null && statementCallback.isRunning()) || (filteredStatementCallback != null && filteredStatementCallback.isRunning())) {
                logger.debug("the last statement request is Executing.");
            } else {
                PageInfo pageInfo;
                // args must be null or an Object[]; an array of exactly one element supplies the
                // PageInfo, and any other length or null asks PagingHelper.getNextPage(null) for
                // the first page.
                Object[] dateSpan = (Object[]) args;
                if (dateSpan != null && dateSpan.length == 1) {
                    pageInfo = (PageInfo) dateSpan[0];
                } else {
                    pageInfo = PagingHelper.getNextPage(null);
                }

                // The page is captured in a final local so the new callback knows which page its
                // response belongs to.
                final PageInfo info = pageInfo;
                // Replaces the previous statement callback, so getCallback and
                // isFetchingStatementRunning report on this request from now on.
                statementCallback = new HttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        if (call.isCanceled()) {
                            logger.debug("the request was cancelled before.");
                        } else if ("error=sessionExpire".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Statement));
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

                                ChangeNotifyAvecSuccess<Statement> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, PropertyName_Statement);
                                // Fetched before the network check but used only when a first page
                                // arrives from the network.
                                ArrayList<DepositStatement> allDepositStatements = DepositStatementRepository.getInstance().getAllStatementForThisId(getId());
                                Iterator<DepositStatement> statementIterator = allDepositStatements.iterator();
                                if (isFromNet) {
                                    // A network response at offset 0 replaces everything:
                                    // tempStatements is reset and every repository statement of
                                    // this deposit is removed before the new page is added.
                                    if (info.getOffset() == 0) {
                                        tempStatements = new ArrayList<>();
                                        while (statementIterator.hasNext()) {
                                            DepositStatement item = statementIterator.next();
                                            DepositStatementRepository.getInstance().remove(item);
                                        }
                                    }
                                    // The statement timestamp is set for every network page, not
                                    // only the first.
                                    setUpdatedAt(getNumber(), PropertyName_Statement);
                                }
                                DepositStatementsDto sto = (DepositStatementsDto) gto;
                                if (sto.getStatements().length != 0) {
                                    for (DepositStatementDto dto : sto.getStatements()) {
                                        DepositStatement item = new DepositStatement(Deposit.this, dto, sto.getCurrency());
                                        // Cache responses add nothing, yet observers are still
                                        // notified below, with an empty change list.
                                        if (isFromNet) {
                                            // First-page items go into the repository but not into
                                            // the change list, while later pages go only to
                                            // tempStatements and the change list; offset 0 with 20
                                            // rows adds 20 to the repository and reports 0 changed
                                            // items, and offset 20 with 20 rows adds 20 in memory
                                            // and reports 20.
                                            if (info.getOffset() == 0) {
                                                DepositStatementRepository.getInstance().add(item, true, false);
                                            } else {
                                                changeEventArgs.getChangedItems().add(item);
                                                tempStatements.add(item);
                                            }
                                        }
                                    }
                                }
                                setChanged();
                                notifyObservers(changeEventArgs);
                            } catch (Exception e) {
                                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                                if ("general_expireSession".equals(e.getMessage())) {
                                    Session.sessionExpiredOccurred(call, this);
                                } else {
                                    // On the date-range-exceeded error whose first parameter is
                                    // MaxBillStatementPeriodDays, the server's limit is stored in
                                    // UiAppConfig, e.g. a value of 90 sets the maximum to 90 days;
                                    // a non-numeric value is skipped, and the failure is reported
                                    // either way.
                                    if (ErrorHandler.getDateRangeExceed().equals(e.getMessage()) && e instanceof ExchangeTaskFailedException && ((ExchangeTaskFailedException) e).getErrorParam().length > 0) {
                                        if (((ExchangeTaskFailedException) e).getErrorParam()[0].getTitleParam().equals("MaxBillStatementPeriodDays")) {
                                            try {
                                                UiAppConfig.getCurrent().setMaxDepositStatementPeriodDays(Integer.parseInt(((ExchangeTaskFailedException) e).getErrorParam()[0].getValueParam()));
                                            } catch (NumberFormatException ignored) {
                                            }
                                        }
                                    }
                                    setChanged();
                                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Statement));
                                }
                            }
                        }
                    }
                };

                // The session is checked only after the callback is built, so without a session
                // the new callback is left in place unused.
                if (Session.getCurrent() != null) {
                    statementCall = Session.getCurrent().runGet(cachePolicy, RequestFactory.getDepositStatementRequest(this, pageInfo), statementTag);
                    statementCall.enqueue(statementCallback);
                } else {
                    logger.debug("Session is null, probably session has expired.");
                }
            }
        } else if (propertyName.equals(PropertyName_StatementFiltered)) {
            // args must be a BillSearchParameters for this branch.
            final BillSearchParameters billSearchParameters = (BillSearchParameters) args;
            // Unlike the other branches, a running request does not stop this one: the earlier
            // filtered call is cancelled and a new request goes out; a running plain statement
            // call is left alone.
            if ((filteredStatementCallback != null && filteredStatementCallback.isRunning()) || statementCallback != null && statementCallback.isRunning()) {
                logger.debug("the last statement request is Executing.");
                if (filteredStatementCall != null) {
                    filteredStatementCall.cancel();
                }
                logger.debug("the last statement with date filter is canceled.");
            }
            // Fills in the first page on the caller's own parameters object, which the callback
            // reads again when the response arrives.
            if (billSearchParameters.getPageInfo() == null) {
                billSearchParameters.setPageInfo(PagingHelper.getNextPage(null));
            }
            // Same failure and date-range handling as the plain statement callback, keyed to the
            // filtered property.
            filteredStatementCallback = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_StatementFiltered));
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

                            // Only a network first page starts a new list; later pages and cache
                            // responses append to the current one.
                            if (isFromNet && billSearchParameters.getPageInfo().getOffset() == 0) {
                                logger.debug("first page of statement is refreshed. temp must get cleared");
                                tempFillteredStatements = new ArrayList<>();
                            }

                            GeneralDto gto = Session.getGeneralDto(response);


                            ChangeNotifyAvecSuccess<Statement> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, PropertyName_StatementFiltered);
                            DepositStatementsDto sto = (DepositStatementsDto) gto;
                            if (sto.getStatements().length != 0) {
                                for (DepositStatementDto dto : sto.getStatements()) {
                                    DepositStatement item = new DepositStatement(Deposit.this, dto, sto.getCurrency());
                                    // Items are appended even from cache, and each one also goes
                                    // into the change list.
                                    tempFillteredStatements.add(item);
                                    changeEventArgs.getChangedItems().add(item);
                                }
                            }
                            // Observers are notified for every response that parses, cache or
                            // network.
                            setChanged();
                            notifyObservers(changeEventArgs);

                        } catch (Exception e) {
                            logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                            if ("general_expireSession".equals(e.getMessage())) {
                                Session.sessionExpiredOccurred(call, this);
                            } else {
                                if (ErrorHandler.getDateRangeExceed().equals(e.getMessage()) && e instanceof ExchangeTaskFailedException && ((ExchangeTaskFailedException) e).getErrorParam().length > 0) {
                                    if (((ExchangeTaskFailedException) e).getErrorParam()[0].getTitleParam().equals("MaxBillStatementPeriodDays")) {
                                        try {
                                            UiAppConfig.getCurrent().setMaxDepositStatementPeriodDays(Integer.parseInt(((ExchangeTaskFailedException) e).getErrorParam()[0].getValueParam()));
                                        } catch (NumberFormatException ignored) {
                                        }
                                    }
                                }
                                setChanged();
                                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_StatementFiltered));
                            }
                        }
                    }
                }
            };

            // Without a session the new callback is kept but no request is sent.
            if (Session.getCurrent() != null) {
                filteredStatementCall = Session.getCurrent().runGet(cachePolicy, RequestFactory.getDepositStatementByDateRequest(this, billSearchParameters), filteredStatementTag);
                filteredStatementCall.enqueue(filteredStatementCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        } else if (propertyName.equals(PropertyName_ChequesIncoming)) {
            // Uses the shared ChequeCallback; the incoming-cheque and periodic branches follow the
            // same skip, queue or log order as the IBAN branch.
            if (incomingChequeCallback != null && incomingChequeCallback.isRunning()) {
                logger.debug("the last incoming cheque request is Executing.");
            } else if (Session.getCurrent() != null) {
                incomingChequeCall = Session.getCurrent().runGet(cachePolicy, RequestFactory.getLastChequeStatusRequest(this), incomingChequeTag);
                incomingChequeCall.enqueue(incomingChequeCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        } else if (propertyName.equals(PropertyName_PeriodicsSelect)) {
            if (selectPeriodicCallback != null && selectPeriodicCallback.isRunning()) {
                logger.debug("the last periodic request is Executing.");
            } else if (Session.getCurrent() != null) {
                selectPeriodicCall = Session.getCurrent().runGet(cachePolicy, RequestFactory.getPeriodicsListRequest(this), selectPeriodicTag);
                selectPeriodicCall.enqueue(selectPeriodicCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Returns the current callback for a property name, or null for any other name; the statement
     * entries are null until the first such request, and cheque-book and registration callbacks
     * are not covered.
     */
    public HttpCallback getCallback(String propertyName) {
        return propertyName.equals(PropertyName_IBAN) ? ibanCallback : propertyName.equals(PropertyName_Balance) ? balanceCallback : propertyName.equals(PropertyName_Statement) ? statementCallback : propertyName.equals(PropertyName_StatementFiltered) ? filteredStatementCallback : propertyName.equals(PropertyName_ChequesIncoming) ? incomingChequeCallback : propertyName.equals(PropertyName_PeriodicsSelect) ? selectPeriodicCallback : null;
    }

    /**
     * Register a new cheque book to bank.
     *
     * @param branchCode     Account branch code
     * @param numberOfLeaves Number of leaves as group
     */
    public void registerChequebook(String branchCode, String numberOfLeaves) throws LoginRequiredException {
        // Ignored while an earlier registration is running; otherwise a new callback is created
        // for each call.
        if (registerChequebookCallback != null && registerChequebookCallback.isRunning()) {
            logger.debug("the last register chequebook request is Executing.");
        } else {
            // Notifications from this callback use the key chequebook_request rather than one of
            // the PropertyName constants.
            registerChequebookCallback = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, "chequebook_request"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else {
                        try {
                            boolean isFromNet = response.networkResponse() != null;
                            logger.debug("onResponse: response is from {}", isFromNet ? "network" : "cache");

                            // The parsed DTO is not used; any exception getGeneralDto throws is
                            // handled in the catch block below.
                            Session.getGeneralDto(response);
                            if (isFromNet) {
                                // Success is signalled as ChangeOnInsert with CompleteReload and
                                // no changed items; no field of this deposit is updated.
                                setChanged();
                                ChangeNotifyAvecSuccess<Deposit> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload, "chequebook_request");
                                notifyObservers(changeEventArgs);
                            }
                        } catch (Exception e) {
                            logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                            if ("general_expireSession".equals(e.getMessage())) {
                                Session.sessionExpiredOccurred(call, this);
                            } else {
                                setChanged();
                                notifyObservers(new ChangeNotifyAvecFailure(e, "chequebook_request"));
                            }
                        }
                    }
                }
            };


            if (Session.getCurrent() != null) {
                // The request is sent with CacheControl.FORCE_NETWORK rather than a caller-chosen
                // policy.
                Call registerChequebookCall = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getRegisterChequeBookRequest(this, branchCode, numberOfLeaves), registerChequebookTag);
                registerChequebookCall.enqueue(registerChequebookCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Reports the latest filtered statement callback's running flag, and false before the first
     * filtered request.
     */
    public boolean isFetchingFilterStatementRunning() {
        return filteredStatementCallback != null && filteredStatementCallback.isRunning();
    }

    public boolean isFetchingStatementRunning() {
        return statementCallback != null && statementCallback.isRunning();
    }

    /**
     * Named inner class holding the incoming-cheque response handling; one instance, created with
     * the deposit, serves every such request.
     */
    private class ChequeCallback extends HttpCallback {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_ChequesIncoming));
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

                    // As in the other callbacks, a cache response is parsed but does not change
                    // the cheque list.
                    GeneralDto gto = Session.getGeneralDto(response);
                    if (isFromNet) {
                        ChangeNotifyAvecSuccess<Cheque> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, PropertyName_ChequesIncoming);
                        // Only Incoming cheques of this deposit are cleared before the new ones
                        // are added, so outgoing cheques are untouched.
                        clearCheques(ChequeType.Incoming);
                        ChequesDto sto = (ChequesDto) gto;
                        // A null cheque array leaves the incoming list empty, yet the timestamp is
                        // still updated and observers are still notified with an empty change
                        // list.
                        if (sto.getCheques() != null) {
                            for (ChequeDto dto : sto.getCheques()) {
                                Cheque item = new Cheque(dto, Deposit.this);
                                ChequeRepository.getCurrent().add(item, true, false);
                                changeEventArgs.getChangedItems().add(item);
                            }
                        }
                        // The incoming-cheque timestamp is updated after the repository has been
                        // refilled.
                        setUpdatedAt(getNumber(), PropertyName_ChequesIncoming);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_ChequesIncoming));
                    }

                }
            }
        }
    }
}
