/*
 * Keeps one shared, lazily created list of branch info records. The list is first loaded from the
 * local "branchinfos" table and later replaced in full by a network search. update builds a fresh
 * callback only when the previous one is not marked running, then hands the request to the current
 * Session. Just before the network exchange, tagSearch marks that callback running and posts a
 * SWIPE_REFRESH notice. The callback then clears the list, re-adds every returned branch and tells
 * observers which items were added, or reports a failure. find and getByCode only read the
 * in-memory list.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.ixnolin.ebank.mobilebanking.api.dto.BranchDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BranchesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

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
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BranchInfoRepository
        extends Repository<BranchInfo>
{
    private static final Logger logger = LoggerFactory.getLogger(BranchInfoRepository.class);

    /**
     * Callback of the latest search. update checks its running flag to refuse a second request
     * while this one is still marked running.
     */
    private HttpCallback callbackSearch;
    /**
     * Call handle returned by runGet for the latest search.
     */
    private Call callSearch;
    /**
     * Singleton instance. clean and cleanCurrent set it back to null, so the next getCurrent
     * builds a new instance and reloads the table.
     */
    private static BranchInfoRepository _Current;
    /**
     * Runs before the request goes to the network. The running check means the flag is set and the
     * SWIPE_REFRESH notice is sent only while the callback is not yet marked running.
     */
    private ExchangeHttpClientEventHandler tagSearch = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callbackSearch != null && !callbackSearch.isRunning()) {
                logger.debug("beforeNetworkExchange: getting atm locations ...");
                callbackSearch.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    /**
     * Copies every row that DataContext returns for this table, using a null database type, into
     * the list. A null cursor leaves the list empty. The cursor is closed once all rows are read.
     */
    private BranchInfoRepository() {
        this._List = new ArrayList<>();
        Cursor reader = DataContext.getCurrent().select(null, true,
                getTableName(),
                (new BranchInfo()).getColumnNames());
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new BranchInfo(reader));
            reader.close();
        }
    }

    /**
     * Creates the instance on first use, which loads the table from the database once.
     */
    public static BranchInfoRepository getCurrent() {
        if(_Current == null)
            _Current = new BranchInfoRepository();

        return _Current;
    }

    @Override
    public String getTableName() {
        return "branchinfos";
    }

    public void update(CacheControl cacheControl) {
        // A new request starts only when there is no callback yet or the last one is not marked
        // running. Otherwise update just logs and returns.
        if(callbackSearch == null || !callbackSearch.isRunning()) {
            callbackSearch = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // A cancelled call is only logged, and observers are not told.
                    if (call.isCanceled())
                        logger.debug("the request was cancelled before.");
                    else {
                        // A failure whose message is exactly error=sessionExpire goes to Session's
                        // expiry handling together with this callback. Any other failure is sent
                        // to observers.
                        if ("error=sessionExpire".equals(e.getMessage()))
                            Session.sessionExpiredOccurred(call, this);
                        else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (call.isCanceled())
                        logger.debug("the request was cancelled before.");
                    else {
                        try {
                            logger.debug("onResponse: response is from {}", (response.networkResponse() != null) ? "network"
                                                                                                                 : "cache");
                            // A response served from cache has no network response and is ignored,
                            // so the list changes only on fresh network data.
                            boolean isFromNet = ((response.networkResponse() != null)) ? true
                                                                                       : false;
                            GeneralDto gto = Session.getGeneralDto(response);
                            if (isFromNet) {
                                BranchInfoRepository.this.setUpdated();
                                logger.debug("currently existing branches: '{}'", _List.size());
                                BranchesDto branchesDto = (BranchesDto) gto;
                                logger.debug("search result size: '{}'", branchesDto.getBranches().length);
                                logger.debug("remove all branches");
                                // The list is cleared before the new entries are added, so the
                                // result replaces the old data rather than merging with it. For
                                // example, 10 stored branches and 4 returned ones leave 4.
                                clear();
                                logger.debug("currently existing branches after removeAll: '{}'", _List.size());
                                ChangeNotifyAvecSuccess<BranchInfo> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate,
                                                                                                                    ChangeEffectType.ShowResultOnly);
                                for (BranchDto dto : branchesDto.getBranches()) {
                                    // A null result from add is turned into an exception so the
                                    // catch below reports a failure. Branches added before that
                                    // point stay in the list.
                                    BranchInfo ni = add(new BranchInfo(dto), true, false);
                                    if (ni == null)
                                        throw new Exception("fatal");
                                    else
                                        changeEventArgs.getChangedItems().add(ni);
                                }
                                logger.debug("currently existing branches, after adding search result: '{}'", _List.size());
                                setChanged();
                                notifyObservers(changeEventArgs);
                            }
                        } catch (Exception e) {
                            logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                            // An exception whose message is general_expireSession goes to session
                            // expiry handling. Every other exception becomes a failure notice.
                            if ("general_expireSession".equals(e.getMessage()))
                                Session.sessionExpiredOccurred(call,this);
                            else {
                                setChanged();
                                notifyObservers(new ChangeNotifyAvecFailure(e));
                            }
                        }
                    }
                }
            };
            // Without a current session nothing is sent. The new callback stays in callbackSearch
            // unmarked, so a later update can try again.
            if(Session.getCurrent() != null) {
                callSearch = Session.getCurrent().runGet(cacheControl,
                                                         RequestFactory.getBranchInfoRequest(),
                                                         tagSearch);
                callSearch.enqueue(callbackSearch);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        } else
            logger.debug("the last branch info search request is still Executing.");
    }

    /**
     * Case-insensitive substring search over every column value in each record's ContentValues. A
     * record is added once, at its first matching column. For example, the keyword "main" matches
     * a value "Main St".
     */
    public ArrayList<BranchInfo> find(String keyword) {
        ArrayList<BranchInfo> result = new ArrayList<>();
        for (int i = 0; i < _List.size(); i++) {
            BranchInfo item = _List.get(i);
            ContentValues contentValues = item.getContentValues();
            for (String key : contentValues.keySet()) {
                Object value = contentValues.get(key);
                if (value != null && value.toString().toLowerCase().contains(keyword.toLowerCase())) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Clears the singleton after the base cleanup, so a later getCurrent builds a fresh instance
     * from the database.
     */
    @Override
    public void clean() {
        super.clean();
        _Current = null;
    }

    /**
     * Drops the singleton reference without running clean.
     */
    public synchronized static void cleanCurrent() {
        _Current = null;
    }

    /**
     * Returns the latest search callback, or null before the first update.
     */
    public HttpCallback getCallback() {
        return callbackSearch;
    }

    /**
     * Scans the list in order and returns the first record whose code equals the given code, or
     * null when none matches.
     */
    @Nullable
    public BranchInfo getByCode(String code) {
        BranchInfo branchInfo = null;
        for(BranchInfo branch : _List) {
            if(branch.getCode().equals(code)) {
                branchInfo = branch;
                break;
            }
        }
        return branchInfo;
    }
}
