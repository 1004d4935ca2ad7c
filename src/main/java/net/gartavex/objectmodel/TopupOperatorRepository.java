/*
 * Holds topup operators, first loaded from the topups table and later replaced by a server list on
 * request. update starts an asynchronous GET through Session unless a request is still running.
 * The tag handler marks the callback running and sends SWIPE_REFRESH when the exchange begins. The
 * callback rebuilds this repository and the charge and prefix repositories from a network response
 * and sends a complete-reload notice, or turns errors into failure notices or session-expiry
 * handling.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupListDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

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

public class TopupOperatorRepository extends Repository<TopupOperator> {

    private final static Logger logger = LoggerFactory.getLogger(TopupOperatorRepository.class);

    private TopupOperatorRepository() {
        this._List = new ArrayList<>();

        TopupOperator d = new TopupOperator();

        Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(),
                d.getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                d = new TopupOperator(reader);
                this._List.add(d);
            }
            reader.close();
        }
    }

    private static TopupOperatorRepository current;

    public static TopupOperatorRepository getCurrent() {
        if (current == null)
            current = new TopupOperatorRepository();
        return current;
    }

    @Override
    public String getTableName() {
        return "topups";
    }

    @Override
    public ArrayList<TopupOperator> toArray() {
        ArrayList<TopupOperator> result = new ArrayList<>();
        for (TopupOperator i : this._List)
            result.add(i);
        return result;
    }

    private Call call;

    /**
     * One callback serves every update call, and its running flag is what update checks to skip
     * overlapping requests.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            // A cancelled call is only logged and sends no notice.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                return;
            }
            try {
                logger.debug("onResponse: response is from {}", response
                        .networkResponse() != null ? "network" : "cache");
                // A response with no network part was served from cache, so the lists stay as they
                // are and no notice is sent.
                boolean isOnline = !(response.networkResponse() == null);
                GeneralDto gto = Session.getGeneralDto(response);
                if (isOnline) {
                    current.setUpdated();
                    // All three repositories are emptied before the loop, so charges and prefixes
                    // come only from this response. An exception partway through leaves just the
                    // operators added so far.
                    current.clear();
                    TopupChargesRepository.getCurrent().clear();
                    TopupOperatorPrefixRepository.getCurrent().clear();
                    ChangeNotifyAvecSuccess<TopupOperator> args = new ChangeNotifyAvecSuccess<>(
                            ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
                    // The cast expects a topup list. Any other DTO type throws ClassCastException,
                    // which the catch below reports as a failure.
                    for (TopupInfoDto i : ((TopupListDto) gto).getTopupInfoDtos()) {
                        TopupOperator cr = new TopupOperator(i);
                        // Charges and prefixes go to the instance that add returns. A null return
                        // stops the rebuild through the catch.
                        cr = TopupOperatorRepository.this.add(cr, true, false);
                        if (cr == null)
                            throw new Exception("repository update failed");
                        // Null charge or prefix arrays are skipped, and non-null ones are copied
                        // into new lists before being passed on.
                        if (i.getCharges() != null)
                            cr.addCharges(new ArrayList<>(Arrays.asList(i.getCharges())));
                        if (i.getOperatorsPrefix() != null)
                            cr.addPrefix(new ArrayList<>(Arrays.asList(i.getOperatorsPrefix())));
                        args.getChangedItems().add(cr);
                    }
                    setChanged();
                    notifyObservers(args);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                // An exception with the message general_expireSession is treated as session
                // expiry, and every other exception becomes a failure notice.
                if ("general_expireSession".equals(e.getMessage()))
                    Session.sessionExpiredOccurred(call, this);
                else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }
        }
    };

    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            // The refresh notice goes out only when the callback was idle. The flag set here makes
            // update skip new requests while it stays set.
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    public void update(CacheControl policy) throws LoginRequiredException {
        logger.debug("topup updates requested");
        if (callback != null && callback.isRunning()) {
            logger.debug("the last topup request is still Executing.");
        } else if (Session.getCurrent() != null) {
            call = Session.getCurrent().runGet(policy, RequestFactory.getTopupList(), tag);
            call.enqueue(callback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    @Override
    public void clean() {
        super.clean();
        // Dropping the instance makes the next getCurrent reload operators from the topups table.
        current = null;
    }

    public static synchronized void cleanCurrent() {
        current = null;
    }
}
