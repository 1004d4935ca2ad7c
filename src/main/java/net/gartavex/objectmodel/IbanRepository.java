/*
 * Keeps a process-wide cache of Iban entities, loaded once from the ibans table when getCurrent
 * first creates the instance. It also asks the server for the IBAN of a newly added item. get and
 * toArray search that cache. verify sends one request at a time, adds the result and reports
 * success or failure to the repository's observers. clean and cleanCurrent drop the instance, so
 * the next getCurrent reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanDto;

import java.io.IOException;
import java.util.ArrayList;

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

public class IbanRepository extends Repository<Iban> {

    private static IbanRepository _Current;
   private static final Logger logger = LoggerFactory.getLogger(IbanRepository.class);
    private HttpCallback callback;
    private Call call;

    /**
     * Marks the current callback as running just before the network exchange starts; verify
     * cancels the previous call only when this mark is set.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if(callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: getting iban information ...");
                callback.setRunning(true);
            }
        }
    };
    /**
     * Loads every row, removed ones included; toArray filters those out, while get still finds
     * them.
     */
    private IbanRepository(){
        _List = new ArrayList<>();
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), (new Iban()).getColumnNames());
        if (reader != null){
            while(reader.moveToNext()){
                _List.add(new Iban(reader));
            }
            reader.close();
        }
    }

    public static IbanRepository getCurrent(){
        if(_Current == null) _Current = new IbanRepository();
        return _Current;
    }

    @Override
    public String getTableName() {
        return "ibans";
    }

    @Override
    public Iban get(String sign) {
        // Returns the first entry in list order whose name, number or IBAN equals sign.
        for (Iban item : _List)
            if(item.getName().equals(sign) || item.getNumber().equals(sign) || item.getIBAN().equals(sign))
                return item;
        return null;
    }

    @Override
    public ArrayList<Iban> toArray() {
        ArrayList<Iban> result = new ArrayList<>();
        for (Iban item : _List)
            if(!item.isRemoved()) result.add(item);
        return result;
    }

    /**
     * The previous call is cancelled before the callback field is replaced; its callbacks then see
     * isCanceled and return without notifying anyone.
     */
    public void verify(final Iban addedItem) throws LoginRequiredException {
        if (callback != null && callback.isRunning()){
            logger.debug("the last iban request is still Executing.");
            call.cancel();
        }
        callback = new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()){
                    logger.debug("the request was cancelled before.");
                    return;
                }
                // A session-expiry message hands the call and callback to
                // Session.sessionExpiredOccurred; any other I/O failure is sent to observers as a
                // ChangeNotifyAvecFailure.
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

                if (call.isCanceled()){
                    logger.debug("the request was cancelled before.");
                    return;
                }

                try {
                    logger.debug("onResponse: response is from {}", response.networkResponse() == null ? "cache" : "network");
                    boolean isFromNet = response.networkResponse() != null;
                    // The reply is parsed before the cache check, so an error in it goes to the
                    // catch below, where the general_expireSession message leads to session-expiry
                    // handling.
                    GeneralDto gto = Session.getGeneralDto(response);

                    // responses served from cache are ignored
                    if (!isFromNet){
                         return;
                    }

                    ChangeNotifyAvecSuccess<Iban> changeEventArg = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate);
                    IbanDto dto = (IbanDto) gto;
                    // An item counts as new unless a non-removed entry already has its number. For
                    // a duplicate nothing is added, yet observers still get a success event with
                    // an empty changed-items list.
                    boolean isNew = true;
                    for (Iban item : _List) {
                        if (item.getNumber().equals(addedItem.getNumber()) && !item.isRemoved()) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // The stored entity takes its number, name and card flag from addedItem
                        // and its IBAN from the reply; a null from add becomes a failure event
                        // through the catch.
                        Iban ni = Iban.New(addedItem.getNumber(), dto.getIbanNumber(), addedItem.getName(), addedItem.isCard());
                        ni = add(ni, true, false);
                        if (ni == null) throw new Exception("repository update failed");
                        changeEventArg.getChangedItems().add(ni);
                    }
                    setChanged();
                    notifyObservers(changeEventArg);
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        };
        // Without a session nothing is sent and no observer is notified.
        if (Session.getCurrent() != null){
            call = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getIbanRequest(addedItem), tag);
            call.enqueue(callback);
        } else logger.debug("Session is null, probably session has expired.");
    }

    /**
     * Besides the parent's cleanup, drops the singleton so the next getCurrent rebuilds it from
     * the database.
     */
    @Override
    public void clean(){
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent(){
        _Current = null;
    }
}
