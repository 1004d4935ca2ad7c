/*
 * Keeps one shared list of branch map locations, stored in the branchlocations table of the CARD
 * database, and applies change lists from the server. update asks the current Session for the
 * changes since a given version and enqueues the single callback built in the constructor. The tag
 * handler marks that callback running just before the network exchange, so overlapping updates are
 * skipped. The callback saves the new version in Registry and applies each entry by status:
 * additions are collected and inserted in one batch, while removals and changes look up the
 * existing Branch by code. Observers then get a complete-reload notice or a failure.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoListDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.gartavex.Registry;
import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BranchRepository extends Repository<Branch> {
    private static final Logger logger = LoggerFactory.getLogger(BranchRepository.class);

    /**
     * One callback, built in the constructor and reused for every update. Its running flag decides
     * whether update sends a request.
     */
    private HttpCallback callback;
    /**
     * Latest call returned by runGet.
     */
    private Call call;
    /**
     * Singleton instance. clean and cleanCurrent reset it so the next getCurrent reloads from the
     * database.
     */
    private static BranchRepository _Current;
    /**
     * Marks the shared callback running before the network exchange. No UI notice is sent here.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: getting atm locations ...");
                callback.setRunning(true);
            }
        }
    };

    /**
     * Builds the reusable callback first. Then it loads every branchlocations row from the CARD
     * database into the list and closes the cursor.
     */
    private BranchRepository() {
        callback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled())
                    logger.debug("the request was cancelled before.");
                else {
                    // A failure whose message is exactly error=sessionExpire goes to session
                    // expiry handling instead of to observers.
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
                        // A cache-only response has no network response, so nothing is applied and
                        // nobody is notified.
                        boolean isFromNet = ((response.networkResponse() != null)) ? true
                                : false;
                        GeneralDto gto = Session.getGeneralDto(response);
                        if (isFromNet) {
                            ChangeNotifyAvecSuccess<Branch> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate,
                                    ChangeEffectType.CompleteReload);
                            BranchOnMapInfoListDto branchOnMapInfoListDto = (BranchOnMapInfoListDto) gto;
                            BranchOnMapInfoDto[] branchOnMapInfoDtos = branchOnMapInfoListDto.getBranchOnMapInfos();
                            BranchOnMapInfoDto branchOnMapInfoDto = null;
                            if (branchOnMapInfoDtos != null) {
                                // An empty array returns at once, so neither the stored version
                                // nor observers are touched. A null array skips the change
                                // processing but still sends the reload notice.
                                if (branchOnMapInfoDtos.length == 0)
                                    return;

                                // The version is saved before the entries are applied, so it moves
                                // forward even when single entries fail below.
                                Registry.getCurrent().setValue("branchMapDataBaseVersion", branchOnMapInfoListDto.getVersion());

                                List<Branch> addBranchs = new ArrayList<>();

                                // Each entry has its own try block. A bad entry, for example a
                                // latitude that is not a number, is logged with its index, and the
                                // rest still apply.
                                for (int l = 0; l < branchOnMapInfoDtos.length; l++) {
                                    try {
                                        branchOnMapInfoDto = branchOnMapInfoDtos[l];
                                        // status: 0 = added, 1 = removed, 2 = changed
                                        switch (branchOnMapInfoDto.getStatus()) {
                                            // Additions are only collected here. They are written
                                            // after the loop in one batch.
                                            case BranchOnMapInfoDto.ADD:
                                                addBranchs.add(new Branch(branchOnMapInfoDto));
                                                break;
                                            case BranchOnMapInfoDto.REMOVE:
                                                // Looks up the branch by code. Codes not in the list
                                                // are skipped.
                                                Branch itemRemoved = BranchRepository.this.get(branchOnMapInfoDto.getCode());
                                                if (itemRemoved != null)
                                                    BranchRepository.this.remove(itemRemoved);
                                                break;
                                            case BranchOnMapInfoDto.CHANGE:
                                                // For a known code, every field is overwritten, with
                                                // latitude and longitude parsed from strings, and
                                                // the branch is saved with saveChanges. Unknown
                                                // codes are skipped.
                                                Branch itemChanged = BranchRepository.this.get(branchOnMapInfoDto.getCode());

                                                if (itemChanged != null) {
                                                    itemChanged.setName(branchOnMapInfoDto.getName());
                                                    itemChanged.setCode(branchOnMapInfoDto.getCode());
                                                    itemChanged.setlatitude(Double.parseDouble(branchOnMapInfoDto.getLatitude()));
                                                    itemChanged.setlongitude(Double.parseDouble(branchOnMapInfoDto.getLongitude()));
                                                    itemChanged.setAddress(branchOnMapInfoDto.getAddress());
                                                    itemChanged.setTelNumber(branchOnMapInfoDto.getTelNumber());
                                                    itemChanged.setFaxNumber(branchOnMapInfoDto.getFaxNumber());
                                                    itemChanged.saveChanges();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                        logger.error("Data Corrupted. l= {}", l);
                                        logger.error(branchOnMapInfoDto.toString());
                                    }
                                }

                                // Batch insert of the collected additions. It runs even when
                                // nothing was collected.
                                BranchRepository.this.add(addBranchs);
                            }

                            setChanged();
                            notifyObservers(changeEventArgs);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        // A general_expireSession exception goes to session expiry handling. Any
                        // other exception becomes a failure notice.
                        if ("general_expireSession".equals(e.getMessage()))
                            Session.sessionExpiredOccurred(call, this);
                        else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            }
        };
        this._List = new ArrayList<>();
        Cursor reader = DataContext.getCurrent().select(DataContext.DBType.CARD, true,
                getTableName(),
                (new Branch()).getColumnNames());
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new Branch(reader));
            reader.close();
        }
    }

    public static BranchRepository getCurrent() {
        if (_Current == null)
            _Current = new BranchRepository();

        return _Current;
    }

    /**
     * Returns the first branch whose code equals sign. A null sign always yields null.
     */
    @Override
    public Branch get(String sign) {
        for (int i = 0; i < _List.size(); i++) {
            if (sign != null && sign.equals(_List.get(i).getCode()))
                return _List.get(i);
        }
        return null;
    }

    @Override
    public String getTableName() {
        return "branchlocations";
    }

    /**
     * Builds one insert statement per branch and runs them together through insertMultipleRows on
     * the CARD database. The branches are added to the in-memory list whatever the database result
     * is; a failure is only logged.
     */
    public void add(List<Branch> branches) {

        // The start and finish timestamps, in milliseconds, bracket the database insert.
        logger.debug("insert branchs started: {}", new Date().getTime());

        List<String> sqlStatements = new ArrayList<>();
        for (int i = 0; i < branches.size(); i++) {
            sqlStatements.add(branches.get(i).getInsertSQL());
        }

        if (!DataContext.getCurrent().insertMultipleRows(DataContext.DBType.CARD, sqlStatements))
            logger.error("Database insert failed.");

        logger.debug("insert branchs finished: {}", new Date().getTime());

        for (int i = 0; i < branches.size(); i++) {
            this._List.add(branches.get(i));
        }
    }

    /**
     * With saveChanges false nothing is deleted and false is returned. Only a successful database
     * delete removes the item from the list. When notifyChange is set, observers get either the
     * deleted item or a failure notice.
     */
    @Override
    public boolean remove(Branch item, boolean saveChanges, boolean notifyChange) {
        boolean removeSuccess = false;
        if (saveChanges) {
            if (DataContext.getCurrent().delete(DataContext.DBType.CARD, getTableName(), item)) {
                this._List.remove(item);
                removeSuccess = true;
            } else {
                logger.error("failed removing item: '{}'", item);
                removeSuccess = false;
            }
        }

        if (notifyChange) {
            setChanged();
            if (removeSuccess) {
                ChangeNotifyAvecSuccess<Branch> e = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnDelete);
                e.getChangedItems().add(item);
                notifyObservers(e);
            } else
                notifyObservers(new ChangeNotifyAvecFailure(new Exception("delete item failed")));
        }
        return removeSuccess;
    }

    /**
     * Requests the changes since version. A running callback or a missing session turns the call
     * into a logged no-op.
     */
    public void update(String version, CacheControl cacheControl) {
        if (callback == null || !callback.isRunning()) {
            if (Session.getCurrent() != null) {
                call = Session.getCurrent().runGet(cacheControl, RequestFactory.getBranchOnMapRequest(version), tag);
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        } else
            logger.debug("the last branch list request is still Executing.");
    }

    /**
     * Base cleanup first, then the singleton is cleared so the next getCurrent reloads.
     */
    @Override
    public void clean() {
        super.clean();
        _Current = null;
    }

    public synchronized static void cleanCurrent() {
        _Current = null;
    }
}
