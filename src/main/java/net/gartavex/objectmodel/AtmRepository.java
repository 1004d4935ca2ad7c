/*
 * Keeps ATM locations in an in-memory list that is loaded from the CARD database table on first
 * use and kept in step with the server through update. update enqueues a GET through the current
 * Session. Just before the network exchange, tag marks the shared callback as running, which
 * blocks overlapping requests. The callback then applies the added and removed entries from a
 * network response. Changes reach observers as success or failure notices, and clean or
 * cleanCurrent drop the singleton so the next getCurrent reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoListDto;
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
import net.gartavex.data.DataContext.DBType;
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

public final class AtmRepository extends Repository<Atm> {

	/**
	 * Creates the single instance lazily, so the database read happens only on the first call or
	 * after clean or cleanCurrent has cleared it.
	 */
	public static AtmRepository getCurrent() {
		if (_Current == null) {
			_Current = new AtmRepository();
		}
		return _Current;
	}

	private AtmRepository() {
		_List = new ArrayList<Atm>();

		// Reads every row of atmlocations from the CARD database into Atm objects and closes the
		// cursor afterwards; a null cursor leaves the list empty.
		Cursor reader = DataContext.getCurrent().select(DBType.CARD, true, getTableName(), new Atm().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext()) {
				_List.add(new Atm(reader));
			}
			reader.close();
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(AtmRepository.class);
	private static AtmRepository _Current;

	/**
	 * Does a linear search by equals and returns the stored instance rather than the argument, so
	 * the removal branch gets the object actually held in the list; a null argument or no match
	 * gives null.
	 */
	public Atm get(Atm atm) {
		Atm result = null;
		for (int i = 0; i < _List.size(); i++) {
			if (atm != null && atm.equals(_List.get(i))) {
				result = _List.get(i);
				break;
			}
		}
		return result;
    }

	@Override
	public String getTableName() {
		return "atmlocations";
	}

	/**
	 * Builds one insert statement per ATM and passes the whole batch to insertMultipleRows in a
	 * single call, then appends the same ATMs to the in-memory list in their given order.
	 */
	public void add(List<Atm> atms) {
		logger.debug("insert atms started: {}", new Date().getTime());
		ArrayList<String> sqlStatements = new ArrayList<>();
		for (int i = 0; i < atms.size(); i++) {
			sqlStatements.add(atms.get(i).getInsertSQL());
		}
		if(!DataContext.getCurrent().insertMultipleRows(DBType.CARD, sqlStatements)){
			logger.error("Database insert failed.");
		};
		logger.debug("insert atms finished: {}", new Date().getTime());
		for (int i = 0; i < atms.size(); i++) {
			_List.add(atms.get(i));
		}
	}

	@Override
	public boolean remove(Atm atm, boolean saveChanges, boolean notifyChange) {
		boolean isRemoved = false;

		if (saveChanges) {
			if (DataContext.getCurrent().delete(DBType.CARD, getTableName(), atm)) {
				_List.remove(atm);
				isRemoved = true;
			} else {
				logger.error("failed removing item: '{}'", atm);
				isRemoved = false;
			}
		}

		if(notifyChange) {
			setChanged();
			if (isRemoved) {
				// On success the notice carries the removed ATM as its only changed item.
				ChangeNotifyAvecSuccess<Atm> changeNotifyAvecSuccess = new ChangeNotifyAvecSuccess<Atm>(ChangeType.ChangeOnDelete);
				changeNotifyAvecSuccess.getChangedItems().add(atm);
				notifyObservers(changeNotifyAvecSuccess);
			} else {
				notifyObservers(new ChangeNotifyAvecFailure(new Exception("delete item failed")));
			}
		}

		return isRemoved;
	}
	private Call call;

	/**
	 * Starts a fetch only if no earlier one is marked running and a Session exists; otherwise it
	 * just logs, and observers receive no notice for the skipped call.
	 */
	public void update(String version, CacheControl cacheControl){
		if (callback != null && callback.isRunning()) {
			logger.debug("the last atm list request is still Executing.");
		} else {
			if (Session.getCurrent() != null) {
				call = Session.getCurrent().runGet(
						cacheControl,
						RequestFactory.getAtmOnMapRequest(version), tag
				);
				call.enqueue(callback);
			} else {
				logger.debug("Session is null, probably session has expired.");
			}
		}
	}

	/**
	 * Shared by every update call; tag sets its running flag before the network exchange, and
	 * update checks that flag to skip overlapping requests.
	 */
	private HttpCallback callback = new HttpCallback() {
		@Override
		public void onFailure(Call call, IOException e) {
			super.onFailure(call, e);
			if (call.isCanceled()) {
				logger.debug("the request was cancelled before.");
			} else {
				// A failure with exactly this message goes to session-expiry handling together
				// with this callback, and every other failure reaches observers as
				// ChangeNotifyAvecFailure.
				if ("error=sessionExpire".equals(e.getMessage())){
					Session.sessionExpiredOccurred(call, this);
				} else {
					AtmRepository.this.setChanged();
					AtmRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
				}
			}
		}

		@Override
		public void onResponse(final Call call, final Response response) throws IOException {
			super.onResponse(call, response);
			if (call.isCanceled()) {
				logger.debug("the request was cancelled before.");
			} else {
				try {
					logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
					final boolean networkOK = response.networkResponse() != null;
					GeneralDto gto = Session.getGeneralDto(response);
					// cached responses are not applied to the repository
					if (networkOK) {
						ChangeNotifyAvecSuccess<Atm> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
						// The cast expects the ATM request to yield a list DTO; a
						// ClassCastException lands in the catch below and is reported as a
						// failure.
						AtmOnMapInfoListDto atmOnMapInfoListDto = (AtmOnMapInfoListDto) gto;
						AtmOnMapInfoDto[] atmOnMapInfoDtos = atmOnMapInfoListDto.getAtmOnMapInfos();
						if (atmOnMapInfoDtos != null) {
							// An empty array returns before the version is saved and before
							// observers are notified, while a null array skips the changes but
							// still sends the complete-reload notice.
							if (atmOnMapInfoDtos.length == 0) {
								return;
							}
							Registry.getCurrent().setValue("atmMapDataBaseVersion", atmOnMapInfoListDto.getVersion());
							List<Atm> addAtms = new ArrayList<>();
							for (int l = 0 ; l < atmOnMapInfoDtos.length; l++){
								AtmOnMapInfoDto atmOnMapInfoDto = atmOnMapInfoDtos[l];
								// status 0 adds the atm, status 1 removes it
								switch (atmOnMapInfoDto.getStatus()){
									case AtmOnMapInfoDto.ADD:
										addAtms.add(new Atm(atmOnMapInfoDto));
										break;
									case AtmOnMapInfoDto.REMOVE:
										// The lookup builds a temporary Atm from the DTO and
										// relies on Atm.equals to find the stored one; each
										// removal is deleted and notified on its own, before the
										// additions are inserted.
										Atm result = get(new Atm(atmOnMapInfoDto));
										remove(result,true,true);
										break;
								}
							}
							// New ATMs are collected during the loop so they go into the database
							// in one batch after all removals.
							add(addAtms);
						}
						// The CompleteReload notice carries no changed items, so observers re-read
						// the whole list.
						setChanged();
						notifyObservers(changeEventArgs);
					}
				} catch (Exception e) {
					logger.error("Exception in onResponse method: Message is {}", e.getMessage());
					// Exceptions thrown while parsing the response are checked against a different
					// session-expiry message than the one onFailure checks.
					if ("general_expireSession".equals(e.getMessage())){
						Session.sessionExpiredOccurred(call, this);
					} else {
						AtmRepository.this.setChanged();
						AtmRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
					}
				}
			}
		}
	};
	/**
	 * Passed as the request tag; its hook runs before a network exchange, marks the callback
	 * running and sends observers a notice with no argument to show that a fetch has begun.
	 */
	private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
			@Override
			public void beforeNetworkExchange() {
				if (callback != null && !callback.isRunning()) {
					logger.debug("beforeNetworkExchange: getting atm locations ...");
					callback.setRunning(true);
					AtmRepository.this.setChanged();
					AtmRepository.this.notifyObservers();
				}
			}
	};

	@Override
	public void clean() {
		// Clearing _Current after the base clean makes the next getCurrent build a new repository
		// that reloads from the database.
		super.clean();
		_Current = null;
	}

	/**
	 * Unlike clean, this only drops the singleton and does not call the base clean on the current
	 * instance.
	 */
	public static synchronized void cleanCurrent(){
		_Current = null;
	}
}
