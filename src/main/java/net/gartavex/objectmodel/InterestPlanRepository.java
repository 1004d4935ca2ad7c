/*
 * Holds the shared list of interest plans, first loaded from the "interestplans" table and then
 * refreshed from the service for the group chosen by setGroup. update enqueues at most one GET
 * request at a time. Before the network exchange, tag marks callback running and raises a
 * swipe-refresh notice. callback then replaces the list with the received plans and notifies
 * observers with the inserted items or with a failure. Only responses that came from the network
 * change the list or notify observers. Session expiry on either path is handed to
 * Session.sessionExpiredOccurred.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.ArrayList;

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

public final class InterestPlanRepository extends Repository<InterestPlan> {
	
	private Call call;

	private static final Logger logger = LoggerFactory.getLogger(InterestPlanRepository.class);
	
	private static InterestPlanRepository _Current;
	
	private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
		@Override
		public void beforeNetworkExchange() {
			// This guard lets only the first beforeNetworkExchange of a run send the swipe-refresh
			// notice.
			if (callback != null) {
				if (!callback.isRunning()) {
					logger.debug("beforeNetworkExchange: swipe refresh triggered");
					callback.setRunning(true);
					setChanged();
					notifyObservers(new UiNotifier("SWIPE_REFRESH"));				
				}
			}
		}
	};
	
	private HttpCallback callback = new HttpCallback() {
		@Override
		public void onFailure(Call call, IOException e) {
			super.onFailure(call, e);
			// A cancelled call is only logged, so observers hear nothing about it.
			if (call.isCanceled())
				logger.debug("the request was cancelled before.");
			else if ("error=sessionExpire".equals(e.getMessage()))
				Session.sessionExpiredOccurred(call, this);
			else {
				setChanged();
				notifyObservers(new ChangeNotifyAvecFailure(e));
			}
		}
		
		@Override
		public void onResponse(Call call, Response response) throws IOException {
			super.onResponse(call, response);
			if (call.isCanceled())
				logger.debug("the request was cancelled before.");
			else {
				try {
					logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
					boolean isFromNet = response.networkResponse() != null ? true : false;
					GeneralDto gto = Session.getGeneralDto(response);
					ChangeNotifyAvecSuccess<InterestPlan> changeEventArgs = new ChangeNotifyAvecSuccess<InterestPlan>(ChangeType.ChangeOnInsert);
					InterestPlan ni;
					CurrencyRepository currencys = CurrencyRepository.getCurrent();
					// Clearing happens after the body is parsed, so a failed parse keeps the
					// previous plans. A failure inside the loop leaves only the plans added so
					// far.
					if (isFromNet) {
						InterestPlanRepository.this.clear();
						for (DepositWithGroupInterestDto dto : ((DepositWithGroupInterestsDto)gto).getDepositInterests()) {
							 ni = add(new InterestPlan(dto, currencys), true, false);
							 // A null from add aborts the loop, and the catch below turns it into
							 // a failure notice.
							 if(ni == null) throw new IOException("repository update failed");
							 changeEventArgs.getChangedItems().add(ni);
						 }
						 InterestPlanRepository.this.setUpdated();
						 setChanged();
						 notifyObservers(changeEventArgs);
					}
				} catch (Exception e) {
					logger.error("Exception in onResponse method: Message is {}", e.getMessage());
					// An exception carrying this message is treated as session expiry rather than
					// as an ordinary failure.
					if("general_expireSession".equals(e.getMessage()))
						Session.sessionExpiredOccurred(call, this);
					else{
						setChanged();
						notifyObservers(new ChangeNotifyAvecFailure(e));	
					}
				}
			}
		}
	};
	
	/**
	 * Defaults to the "AL" group until setGroup changes it, and a new value takes effect on the
	 * next update.
	 */
	String _group = "AL";

	private InterestPlanRepository() {
		_List = new ArrayList<InterestPlan>();
		CurrencyRepository currencys = CurrencyRepository.getCurrent();
		Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new InterestPlan().getColumnNames());
		if(reader != null) {
			while (reader.moveToNext()) {
				_List.add(new InterestPlan(reader, currencys));
			}
			reader.close();
		}
	}

	public static InterestPlanRepository getCurrent() {
		if (_Current == null)
			_Current = new InterestPlanRepository();
		return _Current;
	}

	@Override
	public String getTableName() {
		return "interestplans";
	}

	public void update(CacheControl cacheControl) {
		logger.info("Interest plan list is filtered to '{}'", _group);
		// A request still marked running makes this call return without sending a second one.
		if (callback != null && callback.isRunning()) {
			logger.debug("the last interest plan request is Executing.");
			return;
		}
		if (Session.getCurrent() != null) {
			call = Session.getCurrent().runGet(cacheControl, RequestFactory.getInterestPlanRequest(_group), tag);
			call.enqueue(callback);		
		} else {
			logger.debug("Session is null, probably session has expired.");
		}
	}

	public void setGroup(String group) {
		_group = group;
	}

	@Override
	public void clean() {
		super.clean();
		// Dropping the instance makes the next getCurrent reload the list from the table.
		_Current = null;
	}
	
	public static synchronized void cleanCurrent() {
		_Current = null;
	}
	
	public HttpCallback getCallback() {
		return callback;
	}
}
