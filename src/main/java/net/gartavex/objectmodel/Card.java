/*
 * Card is a bank card entity that is stored in a local table, refreshed over HTTP and reported to
 * observers. A card is built empty, through the static New factories, from a database cursor or
 * from a server card DTO, and getContentValues/getColumnNames map it back to the same columns.
 * update(propertyName) enqueues either a balance request or a statement request on the current
 * Session, and requestOtp enqueues the PropertyName_Harim request. Each request is paired with a
 * callback that reads only network responses, writes the result into this card or
 * CardStatementRepository and notifies observers under the matching PropertyName_ constant. A
 * request of a kind whose callback is still running is not sent again.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.kishware.date.DateTime;
import com.ixnolin.ebank.mobilebanking.api.dto.CardBalanceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardStatementDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardStatementsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.HarimResponseDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import net.gartavex.Validator;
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

/**
 * The changed flag set by the setters gates observer notification and saveChanges. The
 * FinancialAccount overrides expose number, name, amounts, ownership and preferred flag to code
 * that handles accounts generically.
 */
public final class Card extends Entity
        implements FinancialAccount {


    //region Declarations
    private static final int PREFIX_LENGTH = 6;
    /**
     * Shared by every instance and by the inner callbacks, which log cancellations, cache hits and
     * parse errors through it.
     */
    private static final Logger logger = LoggerFactory.getLogger(Card.class);

    //region __Properties__
    private String _number;
    private String _name;
    private CardType _cardType;
    private Amount _withdrawable;
    private Amount _netDeposited;
    private Date _updatedAt;
    private boolean _isActive;
    private boolean _isRemoved;
    private Ownership _ownership;
    private boolean _isPreferred;
    private CardStatus _cardStatus;
    /**
     * Filled from the "iban" column, from a card DTO or from each successful balance response.
     */
    private String iban ;
    //endregion

    private boolean isChecking;

    /**
     * These keys select the request in update and getCallback, and the same key travels in every
     * success, failure and SWIPE_REFRESH notification, so observers can tell which part of the
     * card changed.
     */
    public static final String PropertyName_Balance = "Balance";
    public static final String PropertyName_Statement = "Statement";
    public static final String PropertyName_Harim = "Harim";

    //region __Exchange__ fields
    private Call callBalance;
    /**
     * Handles to the last enqueued calls. They are overwritten on each new request, and the
     * callback instances alone decide whether another request may start.
     */
    private Call callStatement;
    private Call harimCall;
    private HttpCallback callbackStatement;
    /**
     * Runs before the statement request reaches the network. It flips the current statement
     * callback to running and sends one SWIPE_REFRESH notice, so update refuses a second statement
     * request until that callback stops running.
     */
    private ExchangeHttpClientEventHandler tagStatement = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackStatement != null && !callbackStatement.isRunning()) {
                logger.debug("beforeNetworkExchange: card statement is going to running mode");
                callbackStatement.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_Statement));
            }
        }
    };

    /**
     * Created once per card and reused for every balance request, unlike the statement callback,
     * which is created anew on each update.
     */
    private HttpCallback callbackBalance = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled())
                logger.debug("the request was cancelled before.");
            // Failures whose message is the "error=sessionExpire" marker go to the session-expiry
            // handling. A cancelled call is logged and then falls through to a failure notice
            // anyway.
            if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Balance));
            }

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled())
                logger.debug("the request was cancelled before.");
            try {
                logger.debug("onResponse: response is from {}", (response.networkResponse() != null) ? "network" : "cache");
                boolean isFromNet = response.networkResponse() != null;
                GeneralDto gto = Session.getGeneralDto(response);
                // getGeneralDto runs for cached responses too, so a session error in a cached body
                // still reaches the catch block. Only network responses change the card.
                if (isFromNet) {
                    ChangeNotifyAvecSuccess<Card> changeEventArgs =
                            new ChangeNotifyAvecSuccess<Card>(ChangeType.ChangeOnUpdate, Card.PropertyName_Balance);
                    // The balance and available balance are read as double and then wrapped in
                    // BigDecimal, so the stored Amount carries whatever rounding the double
                    // introduced.
                    CardBalanceDto dto = (CardBalanceDto) gto;
                    setWithdrawable(new Amount(BigDecimal.valueOf(dto.getAvailableBalance().doubleValue()), dto.getCurrency()));
                    setNetDeposited(new Amount(BigDecimal.valueOf(dto.getBalance().doubleValue()), dto.getCurrency()));
                    setUpdatedAt(Calendar.getInstance().getTime());
                    setIban(dto.getIban());
                    setUpdatedAt(getNumber(), PropertyName_Balance);
                    // Passing true for notifyEntityObservers keeps the changed flag raised by the
                    // setters above, so the notifyObservers on the next line still has a change to
                    // deliver.
                    saveChanges(true, true);
                    notifyObservers(changeEventArgs);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                // The exception path checks a different session marker, "general_expireSession",
                // than onFailure, which checks "error=sessionExpire".
                if ("general_expireSession".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Balance));
                }
            }
        }
    };
    /**
     * Same gating as the statement handler, applied to the single shared balance callback.
     */
    private ExchangeHttpClientEventHandler tagBalance = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackBalance != null && !callbackBalance.isRunning()) {
                logger.debug("beforeNetworkExchange: card balance is going to running mode");
                callbackBalance.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH", PropertyName_Balance));
            }
        }
    };

    /**
     * Handles the response to requestOtp. A network response produces an update notice under
     * PropertyName_Harim and leaves the card's fields untouched.
     */
    private HttpCallback harimCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled())
                logger.debug("the request was cancelled before.");
            if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Harim));
            }

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled())
                logger.debug("the request was cancelled before.");
            try {
                logger.debug("onResponse: response is from {}", (response.networkResponse() != null) ? "network" : "cache");
                boolean isFromNet = response.networkResponse() != null;
                GeneralDto gto = Session.getGeneralDto(response);
                // The response is cast to HarimResponseDto, so a body of another DTO type ends in
                // the catch block as a failure notice.
                if (isFromNet) {
                    HarimResponseDto dto = (HarimResponseDto) gto;
                    ChangeNotifyAvecSuccess<Card> changeEventArgs =
                            new ChangeNotifyAvecSuccess<Card>(ChangeType.ChangeOnUpdate, PropertyName_Harim);
                    setChanged();
                    notifyObservers(changeEventArgs);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                if ("general_expireSession".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Harim));
                }
            }
        }
    };
    //endregion

    private String _PIN;
    /**
     * Every constructor sets PIN to empty and CVV and expiry to "0000". Only the setters below
     * replace these values.
     */
    private String _CVV;
    private String _ExpiresAt;

    //endregion

    //region 1. Constructor and Initializer
    public Card() {
        // The factory New builds on this constructor and then sets every column that
        // getContentValues dereferences.
        super();
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _withdrawable = new Amount();
        _netDeposited = new Amount();
        _updatedAt = Validator.getNullValue(Date.class);
        _PIN = "";
        _CVV = "0000";
        _ExpiresAt = "0000";
    }

    /**
     * Rebuilds a card from a row written by getContentValues. The defaults assigned first are all
     * overwritten by the column reads that follow.
     */
    public Card(Cursor reader) {
        super(reader);
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _withdrawable = new Amount();
        _netDeposited = new Amount();
        _updatedAt = Validator.getNullValue(Date.class);
        _PIN = "";
        _CVV = "0000";
        _ExpiresAt = "0000";
        _number = reader.getString(reader.getColumnIndex("number"));
        _name = reader.getString(reader.getColumnIndex("name"));
        // valueOf throws IllegalArgumentException when the stored text is not a constant name, so
        // the type, ownership and status columns must hold enum names exactly as toString wrote
        // them.
        _cardType = CardType.valueOf(reader.getString(reader.getColumnIndex("type")));
        // Both amounts share the single "currencyid" column, which getContentValues fills from the
        // withdrawable amount's currency.
        _withdrawable = new Amount(
                new BigDecimal(reader.getString(reader.getColumnIndex("withdrawable"))),
                reader.getInt(reader.getColumnIndex("currencyid")));
        _netDeposited = new Amount(
                new BigDecimal(reader.getString(reader.getColumnIndex("netdeposited"))),
                reader.getInt(reader.getColumnIndex("currencyid")));
        // updatedat holds epoch milliseconds as text. For example, the stored text "1000" becomes
        // the Date one second after the epoch.
        _updatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
        _isActive = reader.getInt(reader.getColumnIndex("isactive")) != 0;
        _isRemoved = reader.getInt(reader.getColumnIndex("isremoved")) != 0;
        _ownership = Ownership.valueOf(reader.getString(reader.getColumnIndex("ownership")));
        _isPreferred = reader.getInt(reader.getColumnIndex("ispreferred")) != 0;
        _cardStatus = CardStatus.valueOf(reader.getString(reader.getColumnIndex("status")));
        iban = reader.getString(reader.getColumnIndex("iban"));
    }

    /**
     * Builds a server-owned card from a DTO. The type is fixed to Domestic, and both amounts start
     * at -1 with currency id -1 until a balance response replaces them.
     */
    public Card(CardDto dto) {
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _withdrawable = new Amount();
        _netDeposited = new Amount();
        _updatedAt = Validator.getNullValue(Date.class);
        _PIN = "";
        _CVV = "0000";
        _ExpiresAt = "0000";

        _number = dto.getCardNumber();
        _cardType = CardType.Domestic;
        _withdrawable = new Amount(new BigDecimal("-1"), -1);
        _netDeposited = new Amount(new BigDecimal("-1"), -1);
        _ownership = Ownership.Server;
        _updatedAt = Calendar.getInstance().getTime();
        _cardStatus = CardStatus.getCardStatus(dto.getCardStatus());
        iban = dto.getIban();
    }

    /**
     * Same as the DTO constructor above except that the caller chooses the ownership.
     */
    public Card(CardDto dto, Ownership ownership) {
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _withdrawable = new Amount();
        _netDeposited = new Amount();
        _updatedAt = Validator.getNullValue(Date.class);
        _PIN = "";
        _CVV = "0000";
        _ExpiresAt = "0000";

        _number = dto.getCardNumber();
        _cardType = CardType.Domestic;
        _withdrawable = new Amount(new BigDecimal("-1"), -1);
        _netDeposited = new Amount(new BigDecimal("-1"), -1);
        _ownership = ownership;
        _updatedAt = Calendar.getInstance().getTime();
        _cardStatus = CardStatus.getCardStatus(dto.getCardStatus());
        iban = dto.getIban();
    }

    //endregion

    //region 2. Methods

    //region __Utilities__
    public static Card New(String number, CardType cardType,
                           Ownership ownership) {
        // Defaults the name to "" and the status to CardStatus.UNKNOWN through the five-argument
        // overload.
        return New(number, "", cardType, ownership);
    }

    /**
     * Defaults the name to "" and the card type to Shetabic, which differs from the DTO
     * constructors, where the type is Domestic.
     */
    public static Card New(String number, Ownership ownership) {
        return New(number, "", CardType.Shetabic, ownership);
    }

    public static Card New(String number, String name, CardType cardType,
                           Ownership ownership) {
        return New(number, name, cardType, ownership, CardStatus.UNKNOWN);
    }

    /**
     * Goes through the setters, so the new card ends with its changed flag raised. Its amounts are
     * -1 with currency -1 and its update time is now.
     */
    public static Card New(String number, String name, CardType cardType,
                           Ownership ownership, CardStatus cardStatus) {
        Card item = new Card();
        item.setNumber(number);
        item.setName(name);
        item.setCardType(cardType);
        item.setWithdrawable(new Amount(new BigDecimal("-1"), -1));
        item.setNetDeposited(new Amount(new BigDecimal("-1"), -1));
        item.setRemoved(false);
        item.setOwnership(ownership);
        item.setUpdatedAt(Calendar.getInstance().getTime());
        item.setCardStatus(cardStatus);
        return item;
    }

    /**
     * Scans the whole statement repository and keeps items whose account id equals this card's id.
     * The result is a new list, so sorting it leaves the repository order unchanged.
     */
    public ArrayList<CardStatement> getStatements() {
        ArrayList<CardStatement> list = new ArrayList<CardStatement>();
        for (CardStatement item : CardStatementRepository.getInstance())
            if (item.getFinancialAccount().getId() == getId()) {
                list.add(item);
            }

        // Compares the second argument against the first to sort newest first. For example, commit
        // times 10:00 and 11:00 come out as 11:00, then 10:00.
        Collections.sort(list, new Comparator<CardStatement>() {
            @Override
            public int compare(CardStatement statement1, CardStatement statement2) {
                return statement2.getCommittedAt().compareTo(statement1.getCommittedAt());
            }
        });
        return list;
    }

    /**
     * Statement callback. With _filtered set, each stored statement is also put in the
     * notification's changed items. update always creates it with false.
     */
    private class StatementExchange extends HttpCallback {
        private boolean _filtered = false;

        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // Unlike the balance callback, a cancelled statement call is only logged and sends
                // no failure notice.
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Statement));
                }
            }

        }

        public StatementExchange(boolean filtered) {
            super();
            _filtered = filtered;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled())
                logger.debug("the request was cancelled before.");
            ChangeNotifyAvecSuccess<Statement> changeEventArgs =
                    new ChangeNotifyAvecSuccess<Statement>(ChangeType.ChangeOnUpdate, PropertyName_Statement);

            try {
                logger.debug("onResponse: response is from {}", (response.networkResponse() != null) ? "network" : "cache");
                boolean isFromNet = response.networkResponse() != null;
                GeneralDto gto = Session.getGeneralDto(response);
                // Cached responses pass through without touching the repository or notifying
                // observers.
                if (isFromNet) {
                    //   remove all statements stored for this card before adding the fresh ones
                    CardStatementRepository.getInstance().removeAllStatementForThisId(getId());
                    CardStatementsDto sto = (CardStatementsDto) gto;
                    // An empty statement array still clears the card's stored statements, updates
                    // the timestamp and notifies, so observers see an empty list rather than stale
                    // rows.
                    if (sto.getCardStatements().length != 0) {
                        for (CardStatementDto dto : sto.getCardStatements()) {
                            CardStatement item = new CardStatement(Card.this, dto, sto.getCurrency());

                            CardStatementRepository.getInstance().add(item, true, false);
                            if (_filtered)
                                changeEventArgs.getChangedItems().add(item);
                        }
                    }

                    // Card.this is named because these calls are made from inside the callback
                    // object and must act on the outer card.
                    Card.this.setUpdatedAt(getNumber(), PropertyName_Statement);
                    Card.this.setChanged();
                    notifyObservers(changeEventArgs);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                if ("general_expireSession".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e, PropertyName_Statement));
                }
            }
        }
    }

    /**
     * Property names other than Balance and Statement are ignored without a log entry. When no
     * session exists, nothing is enqueued and only a debug line is written.
     */
    public void update(String propertyName) throws LoginRequiredException {
        if (propertyName.equals(PropertyName_Balance)) {
            if (callbackBalance != null && callbackBalance.isRunning()) {
                logger.debug("the last card balance request is still Executing.");
            } else {
                if (Session.getCurrent() != null) {
                    // FORCE_NETWORK bypasses the HTTP cache, so the callbacks normally see a
                    // network response and apply its data.
                    callBalance = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getCardBalanceRequest(this), tagBalance);
                    callBalance.enqueue(callbackBalance);
                } else {
                    logger.debug("Session is null, probably session has expired.");
                }
            }
        } else if (propertyName.equals(PropertyName_Statement)) {
            if (callbackStatement != null && callbackStatement.isRunning()) {
                logger.debug("the last card balance request is still Executing.");
            } else {
                // A fresh callback per request means the running flag set by tagStatement belongs
                // to this request alone.
                callbackStatement = new StatementExchange(false);
                if (Session.getCurrent() != null) {
                    callStatement = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getCardStatementRequest(this), tagStatement);
                    callStatement.enqueue(callbackStatement);
                } else {
                    logger.debug("Session is null, probably session has expired.");
                }
            }
        }

    }

    /**
     * A null processType falls back to INVESTIGATE_REQUEST. The card number is sent as the PAN
     * along with the amount.
     */
    public void requestOtp(ProcessType processType, BigDecimal amount) throws LoginRequiredException {
        if (harimCallback != null && harimCallback.isRunning()) {
            logger.debug("the last request otp request is still Executing.");
        } else {
            if (Session.getCurrent() != null) {
                // No before-network handler is passed here, unlike update, so this class does not
                // set harimCallback's running flag itself.
                harimCall = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.harim(this.getPAN(), processType != null ? processType.name() : ProcessType.INVESTIGATE_REQUEST.name(), amount), null);
                harimCall.enqueue(harimCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Returns null for PropertyName_Harim, for unknown names and for Statement before the first
     * statement update.
     */
    public HttpCallback getCallback(String propertyName) {
        return Card.PropertyName_Balance.equals(propertyName) ? callbackBalance :
                (Card.PropertyName_Statement.equals(propertyName) ? callbackStatement :
                        null);
    }


    //endregion

    //region __Setters and Getters__
    @Override
    public String getNumber() {
        return _number;
    }

    public void setNumber(String value) {
        // The flag is raised only when the value really differs, so setting the same number twice
        // leaves the card unchanged.
        if (!_number.equals(value)) {
            _number = value;
            setChanged();
        }
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String value) {
        if (!_name.equals(value)) {
            _name = value;
            setChanged();
        }
    }

    public void setCardType(CardType value) {
        _cardType = value;
    }

    @Override
    public Amount getWithdrawable() {
        return _withdrawable;
    }

    /**
     * A null current amount counts as a change, so the first assignment always raises the flag.
     */
    public void setWithdrawable(Amount value) {
        if (_withdrawable == null || !_withdrawable.equals(value)) {
            _withdrawable = value;
            setChanged();
        }
    }

    @Override
    public Amount getNetDeposited() {
        return _netDeposited;
    }

    public void setNetDeposited(Amount value) {
        if (_netDeposited == null || !_netDeposited.equals(value)) {
            _netDeposited = value;
            setChanged();
        }
    }

    public Date getUpdatedAt() {
        return _updatedAt;
    }

    /**
     * Compares millisecond values, not Date identity. A non-null current date requires a non-null
     * argument, because value.getTime() is called.
     */
    public void setUpdatedAt(Date value) {
        if (_updatedAt == null) {
            _updatedAt = value;
            setChanged();
        } else if (_updatedAt.getTime() != value.getTime()) {
            _updatedAt = value;
            setChanged();
        }
    }

    public boolean isRemoved() {
        return _isRemoved;
    }

    /**
     * setCardType, setOwnership, setPreferred and setCardStatus assign without raising the changed
     * flag, while this setter, like the number, name, amount and date setters, raises it on a real
     * change.
     */
    public void setRemoved(boolean value) {
        if (_isRemoved != value) {
            _isRemoved = value;
            setChanged();
        }
    }

    @Override
    public Ownership getOwnership() {
        return _ownership;
    }

    @Override
    public void setOwnership(Ownership value) {
        _ownership = value;
    }

    @Override
    public boolean isPreferred() {
        return _isPreferred;
    }

    @Override
    public void setPreferred(boolean value) {
        _isPreferred = value;
    }

    /**
     * isChecking has no column in getContentValues or the cursor constructor, so it lives only in
     * memory.
     */
    public void setChecking(boolean checking) {
        this.isChecking = checking;
    }

    public boolean isChecking() {
        return isChecking;
    }

    public CardStatus getCardStatus() {
        return _cardStatus;
    }

    public void setCardStatus(CardStatus value) {
        _cardStatus = value;
    }
    //endregion

    //region __Overrides
    @Override
    public void saveChanges() {
        // Plain saves notify the repository but not this card's observers, so a successful write
        // clears the changed flag.
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        // Writes every column of this card into the repository's table.
        boolean result = DataContext.getCurrent().update(null,
                CardRepository.getCurrent().getTableName(), this);
        // The flag is cleared only when the write succeeded and entity observers are not to be
        // told. A failed write keeps the card marked as changed.
        if (hasChanged() && result && !notifyEntityObservers)
            clearChanged();
        // The repository receives null instead of the card when the write failed.
        if (notifyRepositoryObservers)
            CardRepository.getCurrent().itemChanged(result ? this : null, true);
    }

    @Override
    public ContentValues getContentValues() {
        // Needs non-null type, ownership, status and update date. Cards from New, the cursor or a
        // DTO set all four, but the bare constructor does not.
        ContentValues values = new ContentValues();
        values.put("number", _number);
        values.put("name", _name);
        // A missing currency is stored as -1, the same id the placeholder amounts carry.
        values.put("currencyid",
                _withdrawable.getCurrency() == null ? -1 : _withdrawable.getCurrency().getId());
        values.put("type", _cardType.toString());
        values.put("withdrawable", String.valueOf(_withdrawable.getValue()));
        values.put("netdeposited", String.valueOf(_netDeposited.getValue()));
        // Amounts and the timestamp are written as text, matching how the cursor constructor
        // parses them back with BigDecimal and Long.parseLong.
        values.put("updatedat", String.valueOf(_updatedAt.getTime()));
        values.put("isactive", _isActive);
        values.put("isremoved", _isRemoved);
        values.put("ownership", _ownership.toString());
        values.put("ispreferred", _isPreferred);
        values.put("status", _cardStatus.toString());
        values.put("iban",iban);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // Lists "_id" plus the thirteen keys written by getContentValues, fourteen names in all.
        return new String[]{"_id", "number", "name", "currencyid", "type",
                "withdrawable", "netdeposited", "updatedat",
                "isactive", "isremoved", "ownership", "ispreferred","status","iban"};
    }

    @Override
    public String toString() {
        return _number;
    }


    /**
     * The PAN is the card number itself. requestOtp sends it.
     */
    public String getPAN() {
        return _number;
    }


    // In a no-login session the PIN is handed out once and then cleared
    public String getManipulatedPIN() {
        // For example, with PIN "x" in a NoLogin session, the first call returns "x" and the next
        // returns null, while other session types return "x" every time.
        String s;
        if (Session.getCurrent().getSessionType() == Session.SessionType.NoLogin) {
            s = _PIN;
            _PIN = null;
        } else {
            s = _PIN;
        }
        return s;
    }

    /**
     * Returns the stored PIN without the one-time clearing done by getManipulatedPIN.
     */
    public String getPIN() {
        return _PIN;
    }

    public void setPIN(String value) {
        _PIN = value;
    }

    public String getCVV() {
        return _CVV;
    }

    public void setCVV(String value) {
        _CVV = value;
    }

    public String getExpiresAt() {
        return _ExpiresAt;
    }

    public void setExpiresAt(DateTime expireDate) {
        // English symbols keep the digits ASCII whatever the device locale, and the "00" pattern
        // pads single-digit months.
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        df.setDecimalFormatSymbols(symbols);
        // Builds a two-digit year followed by a two-digit month. For example, year 2027 and month
        // 3 give "2703".
        _ExpiresAt = String.valueOf(expireDate.getYear()).substring(2) + df.format(expireDate.getMonth());
    }

    public boolean isCardStatusActive() {
        return true;
    }

    public String getPrefix() {
        // Returns the first six characters of the number and throws
        // StringIndexOutOfBoundsException when the number is shorter than six.
        return getNumber().substring(0,PREFIX_LENGTH);
    }

    //endregion
    //endregion

    public String getIban() {
        // May be null when the DTO or the row had no IBAN. It is replaced on each successful
        // balance response.
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }
}
