/*
 * Keeps the app-wide list of loans, first filled from the local "loans" table and then refreshed
 * from the server. update() enqueues the loan list request with the shared callback. The tag
 * handler marks that callback as running when the network exchange starts and asks observers for a
 * swipe refresh, and update() will not start another request while that flag is set. A network
 * response is merged into the list by loan number, and observers then get one change notice or a
 * failure notice. Each load and merge also refreshes the payable loan count in
 * ContactStatistics.NUM_USER_LOAN.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.BaseLoanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoansDto;

import java.io.IOException;
import java.util.ArrayList;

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
 * Loan repository
 * Singleton
 * Contains all loans
 */
public final class LoanRepository extends Repository<Loan> {
    private static final Logger logger = LoggerFactory.getLogger(LoanRepository.class);
    //region Fields
    private static LoanRepository _Current;

    /**
     * Holds the most recently enqueued request; each update() call that passes the running check
     * replaces it.
     */
    private Call call;

    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call is only logged, so observers get no notice for it.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // A failure whose message is exactly "error=sessionExpire" goes to session expiry
                // handling with this callback instead of being reported; any other failure reaches
                // observers as a ChangeNotifyAvecFailure.
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    LoanRepository.this.setChanged();
                    LoanRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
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
                    // Only a response that came from the network changes the list; a cached
                    // response is still parsed, but the list and observers are left untouched.
                    boolean isFromNet = response.networkResponse() != null;
                    GeneralDto gto = Session.getGeneralDto(response);
                    if (isFromNet) {
                        LoanRepository.this.setUpdated();
                        ChangeNotifyAvecSuccess<Loan> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
                        // Flags every held loan as removed so that any loan still flagged after
                        // the server list is walked can be dropped; with held loans A and B and a
                        // server list of B and C, B is matched and updated, C is added and listed
                        // in the notice, and A is removed if it is still flagged.
                        for (Loan loan : _List)
                            loan.setRemoved(true);
                        Loan item;
                        // The cast throws ClassCastException if the parsed DTO is not a LoansDto,
                        // and the catch below reports that as a failure.
                        for (BaseLoanDto loanItem : ((LoansDto) (gto)).getLoans()) {
                            boolean serverLoanIsNotExistInRepository = true;
                            // Loans are matched only on number, and the first match wins.
                            for (Loan repositoryLoan : _List) {
                                if (repositoryLoan.getNumber().equals(loanItem.getLoanNumber())) {
                                    serverLoanIsNotExistInRepository = false;
                                    logger.debug("loan number:'{}' exist in repository, update loan only.", repositoryLoan.getNumber());
                                    repositoryLoan.updateLoan(loanItem);
                                    break;
                                }
                            }
                            if (serverLoanIsNotExistInRepository) {
                                // A null result from add becomes an exception, so the whole
                                // refresh is reported as failed even when earlier loans were
                                // already updated or added.
                                item = LoanRepository.this.add(new Loan(loanItem), true, false);
                                if (item != null) {
                                    changeEventArgs.getChangedItems().add(item);
                                } else {
                                    throw new Exception("repository update failed");
                                }
                            }
                        }
                        // Iterates over a copy because remove changes _List, and a for-each over
                        // _List itself would then throw ConcurrentModificationException.
                        for (Loan loan : new ArrayList<>(_List)) {
                            if (loan.isRemoved()) {
                                LoanRepository.this.remove(loan);
                            }
                        }
                        ContactStatistics.NUM_USER_LOAN = LoanRepository.this.countPayable();
                        LoanRepository.this.setChanged();
                        // The notice carries ChangeOnInsert and CompleteReload, and its changed
                        // items hold only the loans added from this response, not the updated or
                        // removed ones.
                        LoanRepository.this.notifyObservers(changeEventArgs);
                    }
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // The message "general_expireSession" triggers session expiry handling; any
                    // other exception refreshes the payable count and is reported as a failure,
                    // leaving the list in whatever partly merged state it reached.
                    if ("general_expireSession".equals(e.getMessage()))
                        Session.sessionExpiredOccurred(call, this);
                    else {
                        ContactStatistics.NUM_USER_LOAN = LoanRepository.this.countPayable();
                        LoanRepository.this.setChanged();
                        LoanRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        }
    };

    /**
     * Runs before a network exchange; it raises the running flag that update() checks and sends a
     * single UiNotifier "SWIPE_REFRESH", but only when the flag was not already set.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (LoanRepository.this.callback != null && !LoanRepository.this.callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                LoanRepository.this.callback.setRunning(true);
                LoanRepository.this.setChanged();
                LoanRepository.this.notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };
    // endregion

    // region Constructor
    private LoanRepository() {
        // call Super constructor
        super();

        // Create List
        _List = new ArrayList<>();

        // fill list (from cache)
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new Loan().getColumnNames());
        // A null cursor leaves the list empty; otherwise every cached row becomes a Loan, and the
        // cursor is closed once it has been read.
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new Loan(reader));
            reader.close();
        }
        // Counts the payable loans among the cached rows, so the statistic is set before any
        // server refresh.
        ContactStatistics.NUM_USER_LOAN = LoanRepository.this.countPayable();
    }
    //endregion

    public static LoanRepository getCurrent() {
        // Builds the repository on first use, and again after clean() or cleanCurrent() has
        // cleared the instance, reloading the cache each time.
        if (_Current == null)
            _Current = new LoanRepository();
        return _Current;
    }

    @Override
    public String getTableName() {
        return "loans";
    }

    @Override
    public Loan get(String sign) {
        // Returns the first loan whose name or number equals sign, or null when none match; unlike
        // toArray(), it also returns loans flagged as removed.
        for (Loan item : _List)
            if (item.getName().equals(sign) || item.getNumber().equals(sign))
                return item;
        return null;
    }

    public Loan getLoanByNumber(String loanNumber) {
        for (Loan item : _List) {
            // Same lookup as get(), but on number only.
            if (item.getNumber().equals(loanNumber))
                return item;
        }
        return null;
    }

    @Override
    public ArrayList<Loan> toArray() {
        // Builds a new list of the loans not flagged as removed, in list order, so callers can
        // change it without touching _List.
        ArrayList<Loan> result = new ArrayList<>();
        for (Loan item : _List)
            if (!item.isRemoved())
                result.add(item);
        return result;
    }

    public ArrayList<Loan> payableToArray() {
        ArrayList<Loan> result = new ArrayList<>();
        // Narrows the toArray() selection to payable loans.
        for (Loan item : _List)
            if (!item.isRemoved() && item.isPayable())
                result.add(item);
        return result;
    }


    public void update(CacheControl cacheControl) throws LoginRequiredException {
        // Returns without doing anything while the shared callback is running, so repeated
        // refreshes fold into the request already in flight.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last loan plan request is Executing.");
            return;
        }
        if (Session.getCurrent() != null) {
            // The cache control decides whether the answer may come from the HTTP cache; only a
            // network answer refreshes the list.
            call = Session.getCurrent().runGet(cacheControl, RequestFactory.getLoanListRequest(), tag);
            call.enqueue(callback);
        } else {
            // With no session the method only logs, and observers get no notice.
            logger.debug("Session is null, probably session has expired.");
        }
    }

    @Override
    public void clean() {
        // Clears the base repository state and then drops the singleton, so the next getCurrent()
        // builds a new one from the cache table.
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        // Drops the singleton without calling clean() on it.
        _Current = null;
    }

    // region Getter and Setter

    public HttpCallback getCallback() {
        // Exposes the shared callback whose running flag gates update().
        return callback;
    }

    // endregion

    public int countPayable() {
        // Feeds ContactStatistics.NUM_USER_LOAN after loading, after merging and after a failed
        // merge.
        int loanNumber = 0;
        // Unlike payableToArray(), this count does not skip loans flagged as removed.
        for (Loan tempLoan : _List) {
            if (tempLoan.isPayable()) {
                loanNumber++;
            }
        }
        return loanNumber;
    }

}
