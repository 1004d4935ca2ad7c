/*
 * Keeps the app's cards in one lazily created repository, loaded from the "cards" table and kept
 * in step with the server through two kinds of asynchronous request. update fetches the full card
 * list, and its shared callback first drops server-owned cards missing from the reply, with their
 * statements, then updates or adds the rest and sends one change event. check fetches a single
 * card and keys its callback by card number in checkCallbackMap, so a new check for a number is
 * skipped while the stored one runs. Each path keeps ContactStatistics.NUM_USER_CARDS equal to the
 * count of cards not soft-removed.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CardDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CardsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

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

public final class CardRepository extends Repository<Card> {
    /**
     * Singleton instance; set by getCurrent and reset to null by clean and cleanCurrent, so the
     * next getCurrent reloads from the table.
     */
    private static CardRepository _Current;
    /**
     * Most recent card-list call enqueued by update.
     */
    private Call call;
    private static final Logger logger = LoggerFactory.getLogger(CardRepository.class);
    /**
     * Shared callback for every update request; its running flag both blocks overlapping update
     * calls and gates the one-time swipe-refresh notice in tag.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call is only logged; observers hear nothing.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // An IOException whose message is exactly "error=sessionExpire" goes to the
                // session-expiry path with this callback instead of a failure notice.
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
            /* server-owned cards missing from the server response are removed locally,
             * together with their statements */
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                    final boolean isFromNet = response.networkResponse() != null;
                    final GeneralDto gto = Session.getGeneralDto(response);
                    // A cached response is still parsed by getGeneralDto, so its errors reach the
                    // catch block, but it changes no card and sends no success event.
                    if (isFromNet) {
                        // The event's changed items list only cards newly added in the second
                        // pass; updated and removed cards are not listed.
                        final ChangeNotifyAvecSuccess<Card> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
                        // First pass: only Server-owned cards can be removed, matched by card
                        // number; cards added by the user stay even when absent. Example: local
                        // server cards A and B, reply holds only A, so B's statements are removed
                        // and then B itself.
                        for (int i = 0; i < _List.size(); i++) {
                            final Card item = _List.get(i);
                            boolean exist = false;
                            if (item.getOwnership().equals(Ownership.Server)) {
                                for (CardDto dto : ((CardsDto) gto).getCards()) {
                                    if (dto.getCardNumber().equals(item.getNumber())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    CardStatementRepository.getInstance().removeAllStatementForThisId(item.getId());
                                    // Saved but not notified, so observers get the single event
                                    // sent after both passes; the overridden remove refreshes the
                                    // card count.
                                    remove(item, true, false);
                                }
                            }
                        }
                        // Second pass: a reply card matched by number, whatever its ownership,
                        // gets the server IBAN, is un-removed, becomes Server-owned and is saved
                        // silently; an unmatched one is built from the DTO and added.
                        for (CardDto dto : ((CardsDto) gto).getCards()) {
                            boolean isNew = true;
                            for (Card item : _List) {
                                if (item.getNumber().equals(dto.getCardNumber())) {
                                    item.setIban(dto.getIban());
                                    item.setRemoved(false);
                                    // Ownership is set before saveChanges, so the new value is
                                    // written by that save.
                                    item.setOwnership(Ownership.Server);
                                    item.saveChanges(false, false);
                                    isNew = false;
                                    break;
                                }
                            }
                            if(isNew){
                                final Card ni = CardRepository.this.add(new Card(dto), true, false);
                                // A failed add ends the pass through the catch block, which sends
                                // a failure notice; cards already changed stay changed.
                                if (ni == null) throw new Exception("repository update failed");
                                changeEventArgs.getChangedItems().add(ni);
                            }
                        }
                        // Marked updated only after both passes finish without an exception.
                        CardRepository.this.setUpdated();
                        ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
                        setChanged();
                        notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // An exception whose message is exactly "general_expireSession" goes to the
                    // session-expiry path rather than to observers.
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        // The count is refreshed here too, because some cards may already have
                        // been removed or added before the exception.
                        ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        }
    };
    /**
     * Handler passed to runGet with update's request; when beforeNetworkExchange runs and the
     * shared callback is not yet running, it marks it running and sends a "SWIPE_REFRESH" UI
     * notice, so repeated calls notify only once.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            logger.debug("beforeNetworkExchange: callback is {}", callback.isRunning() ? "turned to running mode already" : "going to running mode");
            if (CardRepository.this.callback != null && !CardRepository.this.callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    private CardRepository() {
        _List = new ArrayList<>();
        // Creates the currency repository before any Card is built from the cursor.
        CurrencyRepository.getCurrent();
        final Cursor reader = DataContext.getCurrent().select(null, true
                , getTableName()
                , new Card().getColumnNames());
        // A null cursor leaves the list empty; the count is then zero.
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new Card(reader));
            reader.close();
        }
        ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
    }

    /**
     * Builds the repository, and so reads the cards table, on the first call and again after a
     * reset.
     */
    public static CardRepository getCurrent() {
        if (_Current == null) _Current = new CardRepository();
        return _Current;
    }

    @Override
    public String getTableName() {
        return "cards";
    }

    @Override
    public Card get(String sign) {
        for (Card c : _List)
            if (c.getName().equals(sign) || c.getNumber().equals(sign)) return c;
        return null;
    }

    /**
     * Like get, but matches the number alone.
     */
    public Card getByNumber(String sign) {
        for (Card c : _List)
            if (c.getNumber().equals(sign)) return c;
        return null;
    }

    @Override
    public ArrayList<Card> toArray() {
        final ArrayList<Card> list = new ArrayList<>();
        for (Card c : _List) if (!c.isRemoved()) list.add(c);
        return list;
    }

    public ArrayList<Card> getSortedArray() {
        final ArrayList<Card> list = toArray();
        // Orders by the Ownership constants' declaration order, then by number as a string, so
        // "4123" sorts before "5022" when both have the same ownership.
        Collections.sort(list, new Comparator<Card>() {
            @Override
            public int compare(Card card, Card card2) {
                if (!card.getOwnership().equals(card2.getOwnership()))
                    return card.getOwnership().compareTo(card2.getOwnership());
                return card.getNumber().compareTo(card2.getNumber());
            }
        });
        // The last-used card is moved to the front. If it was soft-removed, it is left out.
        if (lastUsed() != null && !lastUsed().isRemoved()) {
            // lastUsed rereads the registry on each call, so the card is looked up again for the
            // removal and for the insert at index 0.
            list.remove(lastUsed());
            list.add(0, lastUsed());
        }
        return list;
    }


    /**
     * Returns placeholder cards, one per check whose callback is running, built from the card
     * number with type Shetabic and AddedByUserNotOwned ownership and flagged as checking; they
     * are not added to the repository.
     */
    public ArrayList<Card> getCheckingCards() {
        final ArrayList<Card> list = new ArrayList<>();
        if (checkCallbackMap != null) {
            for (Map.Entry<String, HttpCallback> cardHttpCallbackEntry : checkCallbackMap.entrySet()) {
                if (cardHttpCallbackEntry.getValue() != null && cardHttpCallbackEntry.getValue().isRunning()) {
                    final Card item = Card.New(cardHttpCallbackEntry.getKey(), null, CardType.Shetabic, Ownership.AddedByUserNotOwned);
                    item.setChecking(true);
                    list.add(item);
                }
            }
        }
        return list;
    }

    private Card lastUsed() {
        // The stored value is parsed as an integer id, so a non-numeric value throws
        // NumberFormatException; no stored value gives null.
        final String temp = Registry.getCurrent().getValue("lastusedcardid");
        return temp != null ? get(Integer.parseInt(temp)) : null;
    }

    public void update(CacheControl cacheControl) throws LoginRequiredException {
        // Skips the request while the shared callback is still running; with no session it only
        // logs.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last card list request is still Executing.");
        } else {
            if (Session.getCurrent() != null) {
                call = Session.getCurrent().runGet(cacheControl, RequestFactory.getCardListRequest(), tag);
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Created on first check; maps card number to that check's callback, and each callback removes
     * its own entry when it completes.
     */
    private Map<String, HttpCallback> checkCallbackMap;

    /**
     * True only when a callback is stored for the card's number and is running.
     */
    public boolean cardCheckIsRunning(Card c) {
        if (checkCallbackMap != null) {
            final HttpCallback callbackCheck = checkCallbackMap.get(c.getNumber());
            if (callbackCheck != null && callbackCheck.isRunning()) {
                logger.debug("The card add request is still running: {}", c.getNumber());
                return true;
            }
        }
        return false;
    }

    public void check(final Card card) throws LoginRequiredException {
        if (checkCallbackMap == null) {
            checkCallbackMap = new HashMap<>();
        }
        if (!cardCheckIsRunning(card)) {
            // A stored callback that is not running is dropped so the new check replaces it.
            if (checkCallbackMap.get(card.getNumber()) != null && !checkCallbackMap.get(card.getNumber()).isRunning()) {
                checkCallbackMap.remove(card.getNumber());
            }
            final HttpCallback callbackCheck = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // The entry is removed before anything else, so cardCheckIsRunning and
                    // getCheckingCards stop seeing this check whatever the outcome.
                    checkCallbackMap.remove(card.getNumber());
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    checkCallbackMap.remove(card.getNumber());
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else {
                        try {
                            logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                            final boolean isFromNet = response.networkResponse() != null;
                            final GeneralDto gto = Session.getGeneralDto(response);
                            if (isFromNet) {
                                // Insert event whose changed items hold only a newly added card.
                                final ChangeNotifyAvecSuccess<Card> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
                                CurrencyRepository.getCurrent();
                                CardsDto sto = (CardsDto) gto;
                                // An empty reply adds nothing but still refreshes the count and
                                // sends a success event with no items.
                                if (sto.getCards().length != 0) {
                                    // Only the first card of the reply is used.
                                    final CardDto dto = sto.getCards()[0];
                                    boolean isNew = true;
                                    for (Card item : _List) {
                                        // A matching local card is only un-removed and saved;
                                        // unlike update, its IBAN and ownership are left as they
                                        // are.
                                        if (item.getNumber().equals(dto.getCardNumber())) {
                                            item.setRemoved(false);
                                            item.saveChanges(false, false);
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        // A new card keeps the ownership and name of the card
                                        // passed to check and takes its other fields from the DTO.
                                        Card ni = new Card(dto, card.getOwnership());
                                        ni.setName(card.getName());
                                        ni = CardRepository.this.add(ni, true, false);
                                        if (ni == null) throw new Exception("repository update failed");
                                        changeEventArgs.getChangedItems().add(ni);
                                    }
                                }
                                ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
                                setChanged();
                                notifyObservers(changeEventArgs);
                            }
                        } catch (Exception e) {
                            logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                            if ("general_expireSession".equals(e.getMessage())) {
                                Session.sessionExpiredOccurred(call, this);
                            } else {
                                ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
                                setChanged();
                                notifyObservers(new ChangeNotifyAvecFailure(e));
                            }
                        }
                    }
                }
            };
            // Looks up the stored callback by number when the exchange starts, marks it running
            // and sends a "UI_FIELDS" notice carrying the card number.
            final ExchangeHttpClientEventHandler tagCheck = new ExchangeHttpClientEventHandler() {
                @Override
                public void beforeNetworkExchange() {
                    logger.debug("beforeNetworkExchange: card {} check is going to run", card.getNumber());
                    final HttpCallback callbackCheck = checkCallbackMap.get(card.getNumber());
                    if (callbackCheck != null && !callbackCheck.isRunning()) {
                        logger.debug("beforeNetworkExchange: notifying that card number:{} is checking.", card.getNumber());
                        callbackCheck.setRunning(true);
                        setChanged();
                        notifyObservers(new UiNotifier("UI_FIELDS", card.getNumber()));
                    }
                }
            };
            if (Session.getCurrent() != null) {
                // FORCE_NETWORK keeps the reply from being served by the HTTP cache, so the
                // network-only branch in onResponse applies.
                Call callCheck = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getCardListRequest(card), tagCheck);
                callCheck.enqueue(callbackCheck);
                checkCallbackMap.put(card.getNumber(), callbackCheck);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    @Override
    public void clean() {
        // Clearing the singleton makes the next getCurrent build a fresh repository from the
        // table.
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }

    public HttpCallback getCallback() {
        return callback;
    }

    @Override
    public Card add(Card item, boolean saveChanges, boolean notifyChange) {
        // The card count is refreshed only when the add succeeds, that is, returns non-null.
        final Card c = super.add(item, saveChanges, notifyChange);
        if (c != null) ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
        return c;
    }

    @Override
    public boolean remove(Card item, boolean saveChanges, boolean notifyChange) {
        // The card count is refreshed only when the removal reports success.
        final boolean result = super.remove(item, saveChanges, notifyChange);
        if (result) ContactStatistics.NUM_USER_CARDS = countWithoutRemoved();
        return result;
    }

    /**
     * Gives the same number as toArray().size() without building a list.
     */
    public int countWithoutRemoved(){
        int count = 0;
        for (Card c : _List) if (!c.isRemoved()) count++;
        return count;
    }
    public void hotCard(Card card) {
        // Only server-owned cards are removed, through the one-argument remove that drops their
        // statements first; other cards are left unchanged.
        if (card.getOwnership() == Ownership.Server) {
            remove(card);
        }
    }

    @Override
    public boolean remove(Card card) {
        // Statements are removed by the card's id before the card itself.
        CardStatementRepository.getInstance().removeAllStatementForThisId(card.getId());
        return super.remove(card);
    }
}
