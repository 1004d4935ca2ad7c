/*
 * Keeps an in-memory list of outgoing cheques, loaded from the local database table when the
 * single shared instance is first created by getCurrent. Three server operations (register, delete
 * info and block) each build a new HTTP callback and store it in a field. Each then enqueues a
 * forced-network request through the current session, passing a matching event handler that marks
 * that callback as running before the exchange. On a successful reply, the callback finds the
 * matching cheque in the list by deposit number and cheque number, rewrites its fields, saves it
 * and notifies observers. Failures go either to session-expiry handling or to observers as a
 * failure notice. Clearing the instance with clean or cleanCurrent makes the next getCurrent
 * reload from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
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
 * Outgoing Cheque Repository Class.
 */
public class OutgoingChequeRepository extends Repository<OutgoingCheque> {
    private final static Logger logger = LoggerFactory.getLogger(OutgoingChequeRepository.class);

    /**
     * Shared instance, created on the first getCurrent call and set back to null by clean and
     * cleanCurrent.
     */
    private static OutgoingChequeRepository _Current;
    /**
     * Holds the callback of the most recent call of each operation; each registerCheque,
     * deleteChequeInfo or blockCheque call replaces the stored one, and the handlers below read
     * these fields when their request starts.
     */
    private HttpCallback callbackAdd;
    private HttpCallback callbackBlock;
    private HttpCallback callbackDelete;


    /**
     * Passed with the register request; just before the network exchange it marks the current
     * register callback as running, unless no callback exists yet or it is already running.
     */
    private ExchangeHttpClientEventHandler tagAdd = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackAdd != null) {
                if (!callbackAdd.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    callbackAdd.setRunning(true);
                }
            }
        }
    };

    /**
     * Same as tagAdd, but for the callback stored by deleteChequeInfo.
     */
    private ExchangeHttpClientEventHandler tagDelete = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackDelete != null) {
                if (!callbackDelete.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    callbackDelete.setRunning(true);
                }
            }
        }
    };

    /**
     * Same as tagAdd, but for the callback stored by blockCheque.
     */
    private ExchangeHttpClientEventHandler tagBlock = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackBlock != null) {
                if (!callbackBlock.isRunning()) {
                    logger.debug("beforeNetworkExchange: swipe refresh triggered");
                    callbackBlock.setRunning(true);
                }
            }
        }
    };

    /**
     * Private Constructor
     * As part of singleton pattern
     * You can not access the constructor form outside
     * Constructor loads items from database
     */
    private OutgoingChequeRepository() {
        // Starts empty, so a null cursor or an empty table leaves an empty list rather than a null
        // one.
        _List = new ArrayList<>();

        // Asks for the rows of the table named by getTableName, with the columns that a blank
        // OutgoingCheque reports.
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), (new OutgoingCheque().getColumnNames()));

        if (reader != null) {
            // moveToNext starts before the first row, so each row, including the first, is read
            // once and turned into an OutgoingCheque from the cursor's current position.
            while (reader.moveToNext()) {
                _List.add(new OutgoingCheque(reader));
            }

            // Closed only after all rows have been copied, because each OutgoingCheque is built
            // while the cursor sits on its row.
            reader.close();
        }
    }

    /**
     * Register cheque information on server.
     *
     * @param outgoingCheque outgoing cheque object to register
     * @throws LoginRequiredException if login required!
     */
    public void registerCheque(final OutgoingCheque outgoingCheque) throws LoginRequiredException {
        // A new callback per call, stored in callbackAdd so tagAdd can mark it running; it
        // captures outgoingCheque so the local copy can be found when the reply arrives.
        callbackAdd = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A cancelled call is only logged, and observers get no notice.
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    // A failure whose message is exactly error=sessionExpire goes to
                    // session-expiry handling with this call and callback, instead of a failure
                    // notice.
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        // Any other failure reaches observers wrapped around the exception.
                        OutgoingChequeRepository.this.setChanged();
                        OutgoingChequeRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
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
                        // Built before parsing so matched cheques can be added to it; it reports
                        // an update with a complete reload.
                        ChangeNotifyAvecSuccess<OutgoingCheque> changeEventArgs = new ChangeNotifyAvecSuccess<OutgoingCheque>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);

                        // Parsing the reply may throw; such an exception lands in the catch below.
                        GeneralDto gto = Session.getGeneralDto(response);

                        // If the server reports no success, nothing changes locally and no
                        // observer is notified.
                        if (gto.getSuccess()) {
                            logger.debug("the request was successful.");
                            // Matches on both deposit number and cheque number and stops at the
                            // first hit; if nothing matches, observers are still notified, with an
                            // empty changed-items list.
                            for (OutgoingCheque outCheque : _List) {
                                if (outCheque.getDepositNumber().equals(outgoingCheque.getDepositNumber()) && outCheque.getNumber().equals(outgoingCheque.getNumber())) {
                                    // The local copy takes REGISTER status and the current time as
                                    // its change date, plus the description, amount and registered
                                    // date from the passed-in cheque, and is then saved.
                                    outCheque.setStatus(ChequeStatusType.REGISTER);
                                    outCheque.setChangeStatusDate(new Date());
                                    outCheque.setDescription(outgoingCheque.getDescription());
                                    outCheque.setAmount(outgoingCheque.getAmount());
                                    outCheque.setRegisteredDate(outgoingCheque.getRegisteredDate());
                                    outCheque.saveChanges(true, false);
                                    changeEventArgs.getChangedItems().add(outCheque);
                                    break;
                                }
                            }
                            // Notification comes after the loop, so observers see the already
                            // saved values.
                            OutgoingChequeRepository.this.setChanged();
                            OutgoingChequeRepository.this.notifyObservers(changeEventArgs);
                        }

                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());

                        // Here session expiry is recognised by the message general_expireSession,
                        // a different text from the one checked in onFailure.
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            OutgoingChequeRepository.this.setChanged();
                            OutgoingChequeRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            }
        };

        // Without a current session, no request is sent and only a debug line is logged; the new
        // callback stays stored but never runs.
        if (Session.getCurrent() != null) {
            // FORCE_NETWORK makes OkHttp skip any cached response; enqueue runs the call
            // asynchronously, so the callback fires after this method has returned.
            Call callAdd = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.registerOutgoingChequeRequest(outgoingCheque), tagAdd);
            callAdd.enqueue(callbackAdd);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * Main method (as a singleton)
     * to access outgoing cheque repository object
     *
     * @return a outgoing cheque repository object
     */
    public static OutgoingChequeRepository getCurrent() {
        // Created lazily; the first call runs the database load in the constructor.
        if (_Current == null) {
            _Current = new OutgoingChequeRepository();
        }

        return _Current;
    }

    /**
     * Get Outgoing cheque list.
     *
     * @return ArrayList of Outgoing cheque
     */
    public ArrayList<OutgoingCheque> getList() {
        // Returns the repository's own list rather than a copy, so changes made by a caller affect
        // the repository.
        return _List;
    }

    /**
     * Gets cheques with specified chequeBook
     *
     * @param chequeBook specific chequeBook
     * @return return list of its cheques
     */
    public ArrayList<OutgoingCheque> getChequesForChequeBook(ChequeBook chequeBook) {
        // A new list each call, empty if no cheque belongs to the given book.
        ArrayList<OutgoingCheque> allCheques = new ArrayList<OutgoingCheque>();

        for (OutgoingCheque outgoingCheque : _List) {
            // A cheque belongs to the book only when both its deposit number and its cheque book
            // number match the book's.
            if (outgoingCheque.getDepositNumber().equals(chequeBook.getDepositNumber()) && outgoingCheque.getChequeBookNumber() == chequeBook.getNumber()) {
                allCheques.add(outgoingCheque);
            }
        }

        return allCheques;
    }

    /**
     * Gets Db table name
     *
     * @return data base table name
     */
    @Override
    public String getTableName() {
        // Also used by the constructor to choose which table to read.
        return "outgoingcheque";
    }

    /**
     * clean repository
     * as a singleton
     */
    @Override
    public void clean() {
        super.clean();

        // Dropping the instance after the base clean means the next getCurrent builds a new one
        // and reloads from the database.
        _Current = null;
    }

    /**
     * Clean currently loaded repository as a singleton.
     */
    public static synchronized void cleanCurrent() {
        // Unlike clean, this only drops the reference and does not run the base clean on the
        // existing instance.
        _Current = null;
    }

    /**
     * delete cheque information made by user before.
     *
     * @param outgoingCheque outgoing cheque to delete
     * @throws LoginRequiredException if login required!
     */
    public void deleteChequeInfo(final OutgoingCheque outgoingCheque) throws LoginRequiredException {
        // Same flow as registerCheque, with its own callback field and the tagDelete handler.
        callbackDelete = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        OutgoingChequeRepository.this.setChanged();
                        OutgoingChequeRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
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
                        ChangeNotifyAvecSuccess<OutgoingCheque> changeEventArgs = new ChangeNotifyAvecSuccess<OutgoingCheque>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);

                        GeneralDto gto = Session.getGeneralDto(response);

                        if (gto.getSuccess()) {
                            logger.debug("the request was successful.");
                            for (OutgoingCheque outCheque : _List) {
                                if (outCheque.getDepositNumber().equals(outgoingCheque.getDepositNumber()) && outCheque.getNumber().equals(outgoingCheque.getNumber())) {
                                    // On success the local copy goes back to USED status:
                                    // registered date, amount and description are cleared, the
                                    // change date becomes now, and the cheque is saved.
                                    outCheque.setChangeStatusDate(new Date());
                                    outCheque.setRegisteredDate(null);
                                    outCheque.setAmount(null);
                                    outCheque.setDescription(null);
                                    outCheque.setStatus(ChequeStatusType.USED);
                                    outCheque.saveChanges(true, false);
                                    changeEventArgs.getChangedItems().add(outCheque);
                                    break;
                                }
                            }
                            OutgoingChequeRepository.this.setChanged();
                            OutgoingChequeRepository.this.notifyObservers(changeEventArgs);
                        }

                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());

                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            OutgoingChequeRepository.this.setChanged();
                            OutgoingChequeRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {
            Call callDelete = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.deleteInfoOutgoingChequeRequest(outgoingCheque), tagDelete);
            callDelete.enqueue(callbackDelete);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    /**
     * block outgoing cheque in system
     *
     * @param outgoingCheque outgoing cheque to block
     * @param blockReason    this reason message.
     * @throws LoginRequiredException if login is required.
     */
    public void blockCheque(final OutgoingCheque outgoingCheque, final String blockReason) throws LoginRequiredException {
        // Same flow again; blockReason is sent only in the request, while the local copy records
        // OWNER_REQUEST as its block reason.
        callbackBlock = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        OutgoingChequeRepository.this.setChanged();
                        OutgoingChequeRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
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
                        ChangeNotifyAvecSuccess<OutgoingCheque> changeEventArgs = new ChangeNotifyAvecSuccess<OutgoingCheque>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);

                        GeneralDto gto = Session.getGeneralDto(response);

                        if (gto.getSuccess()) {
                            logger.debug("the request was successful.");
                            // Before the cheque itself is updated, the cheque book is looked up by
                            // the cheque's book number and, if found, refreshed from the network.
                            ChequeBook ch = ChequeBookRepository.getCurrent().get(outgoingCheque.getChequeBookNumber());
                            if (ch != null) {
                                ch.update(CacheControl.FORCE_NETWORK);
                            }
                            for (OutgoingCheque outCheque : _List) {
                                if (outCheque.getDepositNumber().equals(outgoingCheque.getDepositNumber()) && outCheque.getNumber().equals(outgoingCheque.getNumber())) {
                                    outCheque.setChangeStatusDate(new Date());
                                    outCheque.setDescription(null);
                                    // The local copy becomes INTERBANK_BLOCK, loses its
                                    // description, is marked not blockable and is saved with a new
                                    // change date.
                                    outCheque.setStatus(ChequeStatusType.INTERBANK_BLOCK);
                                    outCheque.setBlockReason(ChequeBlockReason.OWNER_REQUEST);
                                    outCheque.setBlockable(false);
                                    outCheque.saveChanges(true, false);
                                    changeEventArgs.getChangedItems().add(outCheque);
                                    break;
                                }
                            }
                            OutgoingChequeRepository.this.setChanged();
                            OutgoingChequeRepository.this.notifyObservers(changeEventArgs);
                        }

                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());

                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            OutgoingChequeRepository.this.setChanged();
                            OutgoingChequeRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {
            // Sends the block request built from both the cheque and the reason; tagBlock marks
            // callbackBlock as running before the exchange.
            Call callDelete = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.blockOutgoingChequeRequest(outgoingCheque, blockReason), tagBlock);
            callDelete.enqueue(callbackBlock);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }
}
