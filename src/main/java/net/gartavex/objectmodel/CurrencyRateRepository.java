/*
 * Keeps all stored currency rates in one lazily created instance, loaded from the currencyrates
 * table on first use, and refreshes them from the server. update() starts an asynchronous GET
 * unless one is already running. The event handler asks observers to show a refresh just before
 * the network exchange. The callback turns a network response into new rates, currency flags and a
 * change notification, and ignores responses served from cache. Static helpers return rates per
 * currency, and one rate per preferred currency sent by the server, with placeholders where no
 * rate exists.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRateDto;
import com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRatesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
import net.gartavex.data.SortByDateComparator;
import net.gartavex.data.SortOrder;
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

public final class CurrencyRateRepository extends Repository<CurrencyRate> {



    private static final Logger logger = LoggerFactory.getLogger(CurrencyRateRepository.class);
    /**
     * Created by getCurrent and dropped by clean or cleanCurrent, so the next getCurrent reloads
     * from the table.
     */
    private static CurrencyRateRepository _Current;

    private CurrencyRateRepository() {
        _List = new ArrayList<>();

        // Currencies are loaded before rates, because each stored rate looks up its currency by
        // id.
        CurrencyRepository currencys = CurrencyRepository.getCurrent();
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new CurrencyRate().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new CurrencyRate(reader, currencys));
            }
            reader.close();
        }
    }
    @Override
    public String getTableName() {
        return "currencyrates";
    }

    public static CurrencyRateRepository getCurrent() {
        if (_Current == null) {
            _Current = new CurrencyRateRepository();
        }
        return _Current;
    }

    /**
     * Holds the last started call and is replaced on each update.
     */
    private Call call;

    /**
     * Handed to the session along with the request. It sets the running flag that makes update()
     * skip new requests, and it notifies observers with a SWIPE_REFRESH notice.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };

    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            super.onFailure(call, e);

            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // A failure whose message marks an expired session goes to the session handler
                // instead of to observers.
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call,this);
                    return;
                }

                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e));
            }

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);

            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {

                try {
                    logger.debug("onResponse: response is from {}",response.networkResponse() != null ? "network" : "cache");

					// Only a network response changes anything. A cached one is logged and then
					// dropped.
					boolean isFromNet = (response.networkResponse() != null);
					GeneralDto resp = Session.getGeneralDto(response);

					ChangeNotifyAvecSuccess<CurrencyRate> e = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert);
					CurrencyRepository currencys = CurrencyRepository.getCurrent();
					ArrayList<Currency> preferedcurrs = CurrencyRepository.getPreferedCurrencys();
					if (isFromNet) {

                        // without any preferred currency, every currency sent by the server becomes preferred
                        boolean preferedchecked = (preferedcurrs != null && preferedcurrs.size() > 0);

                        // Runs before the loop, which then sets the server flag on each currency
                        // in the response.
                        CurrencyRepository.getCurrent().resetFromServerFlag();
                        for (CurrencyRateDto dto : ((CurrencyRatesDto) resp).getCurrencyRates()) {

                            logger.debug("code: {}",dto.getCode());

                            Currency currency = CurrencyRepository.getCurrent().get(dto.getCode());
                            currency.setFromServer(true);

                            if (!preferedchecked) {
                                currency.setPreferred(true);
                            }

                            currency.saveChanges();
                            // Each rate is added as a new item. A null result aborts with an
                            // IOException, which the catch below passes to observers, so later
                            // rates in the response are not added.
                            CurrencyRate rateAdd = add(new CurrencyRate(dto, currencys), true, false);
                            if (rateAdd == null) {
                                throw new IOException("repository update failed");
                            } else {
                                e.getChangedItems().add(rateAdd);

                                // what stays in this list got no rate from the server
                                preferedcurrs.remove(rateAdd.getCurrency());
                            }
                        }
                        CurrencyRateRepository.this.setUpdated();


                        // Preferred currencies that got no rate in this response are marked
                        // unsupported in memory only. Example: with A and B preferred and only A
                        // in the response, B becomes unsupported.
                        for (Currency c : preferedcurrs) {
                            c.setSupported(false);
                        }

                        setChanged();
                        notifyObservers(e);
                    }
                } catch (IOException ex) {

                    logger.error("Exception in onResponse method: Message is {}", ex.getMessage());

                    // Session expiry can also arrive as an IOException while reading the response,
                    // carrying its own message.
                    if ("general_expireSession".equals(ex.getMessage())) {
                        Session.sessionExpiredOccurred(call,this);
                        return;
                    }

                    setChanged();
                    // Observers get the exception itself here, whereas onFailure wraps its failure
                    // in ChangeNotifyAvecFailure.
                    notifyObservers(ex);
                }
            }
        }
    };

    public void update(CacheControl cachePolicy) {

	// One request at a time: while the callback reports running, a new update is skipped, not
	// queued.
	if (callback != null && callback.isRunning()) {
	    logger.debug("the last currency rate request is Executing.");
	} else {
		if(Session.getCurrent() != null) {
			// The cache policy decides whether OkHttp may answer from cache. A cached answer then
			// reaches onResponse but changes nothing.
			call = Session.getCurrent().runGet(cachePolicy, RequestFactory.getCurrencyRateRequest(new ArrayList<>()), tag);
			call.enqueue(callback);
		}else
		{
			logger.debug("Session is null, probably session has expired.");
		}
	}
    }


    public HttpCallback getCallback() {
        return callback;
    }

    /**
     * Applies the same filter and ascending date sort as CurrencyRateHelper.getCurrencyRates.
     */
    public static ArrayList<CurrencyRate> getCurrencyRates(Currency c)
    {
        ArrayList<CurrencyRate> cs = new ArrayList<CurrencyRate>();
        CurrencyRateRepository csList = CurrencyRateRepository.getCurrent();
        //Force lazy load
        for (CurrencyRate cc : csList)
        {
            if (cc.getCurrency().equals(c))
            {
                cs.add(cc);
            }
        }
        Collections.sort(cs, new SortByDateComparator(SortOrder.Ascending));

        return cs;
    }


    /**
     * Builds one rate per preferred currency that came from the server: its first sorted rate, or
     * a new placeholder when it has none. The placeholder gets zero prices only if the currency is
     * unsupported; otherwise its prices and time keep Validator's null values. Example: A with two
     * rates and B with none and unsupported give A's oldest rate and a B rate with 0 buy and 0
     * sell.
     */
    public static ArrayList<CurrencyRate> getPreferredAndRecievedFromServerCurrencyRates()
    {
        ArrayList<CurrencyRate> cs = new ArrayList<>();
        ArrayList<Currency> preferedcs = CurrencyRepository.getPreferredAndFromServerCurrencies();
        for (Currency c : preferedcs)
        {
            ArrayList<CurrencyRate> csrates = getCurrencyRates(c);
            if (csrates.size() == 0)
            {
                CurrencyRate rt = new CurrencyRate();
                rt.setCurrency(c);
                if(!c.isSupported()){
                    rt.setShopingPrice(new BigDecimal(0));
                    rt.setSellingPrice(new BigDecimal(0));
                }
                cs.add(rt);
                continue;
            }
            else
            {
                cs.add(csrates.get(0));
            }
        }

        return cs;
    }
    @Override
    public void clean() {
        // Drops the instance after the base cleanup, so the next getCurrent reloads from the
        // table.
        super.clean();
        _Current = null;
    }

    /**
     * Drops the instance under the class lock, without running the base cleanup.
     */
    public static synchronized void cleanCurrent() {
        _Current = null;
    }

}
