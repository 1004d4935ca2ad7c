/*
 * Holds the user's deposits as a lazily created singleton, loaded from the deposits table and then
 * merged with the server's deposit list. update enqueues the list request through the shared
 * callback. tag marks that callback running when the network exchange starts, and update skips new
 * requests while it is marked. On a network response the callback merges the server data into
 * _List under a lock on that list, then notifies observers. Readers lock _List to scan or copy it,
 * and toArray and its users hide deposits flagged removed. ContactStatistics counters are
 * recomputed from the list after loading and after each merge.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DepositDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositsDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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

public final class DepositRepository extends Repository<Deposit> {

	private static DepositRepository _Current;

	private static final Logger logger = LoggerFactory.getLogger(DepositRepository.class);

	private Call call;

	/**
	 * One callback instance serves every update call, so its running flag is what update checks to
	 * avoid overlapping requests.
	 */
	private HttpCallback callback = new HttpCallback() {
		@Override
		public void onFailure(Call call, IOException e) {
			// A cancelled call is only logged, and a session-expiry message is handed to Session
			// together with this callback; any other failure reaches observers.
			super.onFailure(call, e);
			// check weater the request is cancelled before return the response
			if (call.isCanceled()) {
				logger.debug("the request was cancelled before.");
			} else if("error=sessionExpire".equals(e.getMessage())) {
				Session.sessionExpiredOccurred(call,this);
			} else {
				setChanged();
				notifyObservers(new ChangeNotifyAvecFailure(e));
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			super.onResponse(call, response);
			// check weater the request is cancelled before return the response
			if (call.isCanceled()) {
				logger.debug("the request was cancelled before.");
			} else {
				try {
					logger.debug("onResponse: response is from {}", (response.networkResponse()!=null)?"network":"cache");
					// Only network responses change the list; a cached response is parsed but then
					// dropped without notifying anyone.
					boolean fromNet = response.networkResponse() != null;
					GeneralDto gto = Session.getGeneralDto(response);
					if (fromNet) {
						DepositRepository.this.setUpdated();
						ChangeNotifyAvecSuccess<Deposit> changeEventArgs =
								new ChangeNotifyAvecSuccess<Deposit>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
						// Both passes run under the list lock so other readers never scan a
						// half-merged list. The first pass drops server-owned deposits that are
						// missing from the response.
						synchronized (_List) {
						// remove server-owned deposits that the server no longer returns
						for (int i = 0; i < _List.size(); i++) {
							logger.trace("The local deposit is :{}:", _List.get(i).getNumber());
							if (Ownership.Server.equals(_List.get(i).getOwnership())) {
								boolean inTheList = false;
								for (DepositDto depositDto : ((DepositsDto) gto).getDeposits()) {
									// Server numbers are passed through trimZerosFromNeginDeposit
									// before comparison with stored numbers, here and in the
									// second pass.
									if (_List.get(i).getNumber().equals(Deposit.trimZerosFromNeginDeposit(depositDto.getNumber()))) {
										logger.trace("The deposit from server is :{}:", depositDto.getNumber());
										inTheList = true;
										break;
									}
								}
								if (!inTheList) {
									logger.debug("The deposit number:{} is not in the list anymore.", _List.get(i).getNumber());
									// The deposit's statements are removed before the deposit
									// itself, whether or not the removal below then succeeds.
									DepositStatementRepository.getInstance().removeStatementForThisId(_List.get(i).getId());
									if(DepositRepository.this.remove(_List.get(i),true, false)) {
										// Stepping back after a successful removal rechecks slot
										// i: with [A, B] and A removed, B moves to index 0 and is
										// examined next.
										i--;
									}
								}
							}
						}
						// In the second pass, a deposit already in the list with the same number
						// is updated in place, and any other deposit is added. isFromServer ends
						// true only when no local match was found.
						for (DepositDto depositDto : ((DepositsDto) gto).getDeposits()) {
							boolean isFromServer = true;
							for (Deposit item : _List) {
								if (item.getNumber().equals(Deposit.trimZerosFromNeginDeposit(depositDto.getNumber()))) {
									// An empty balance string becomes an empty Amount. A
									// non-numeric one makes BigDecimal throw, which ends the merge
									// in the catch block with the earlier changes kept.
									if (!depositDto.getBlockBalance().equals("")) {
										item.setBlockedBalance(
												new Amount(new BigDecimal(depositDto.getBlockBalance()), depositDto.getCurrency()));
									} else {
										item.setBlockedBalance(new Amount());
									}
									if (!depositDto.getBalance().equals("")) {
										item.setNetDeposited(new Amount(new BigDecimal(depositDto.getBalance()), depositDto.getCurrency()));
									} else {
										item.setNetDeposited(new Amount());
									}
									if (!depositDto.getAvailableBalance().equals("")) {
										item.setWithdrawable(
												new Amount(new BigDecimal(depositDto.getAvailableBalance()), depositDto.getCurrency()));
									} else {
										item.setWithdrawable(new Amount());
									}
									item.setUserAsset(depositDto.isUserAsset());
									item.setCanBeSource(depositDto.canBeSource());
									item.setCanBeDestination(depositDto.canBeDestination());
									item.setName(depositDto.getNikeName());
									// Clearing the removed flag brings back a deposit that the
									// server lists again.
									item.setRemoved(false);
									item.saveChanges(false, false);
									isFromServer = false;
									break;
								}
							}
							if (isFromServer) {
								logger.debug("new deposit from server:{}:", depositDto.getNumber());
								Deposit newDeposit = add(new Deposit(depositDto), true, false);
								if (newDeposit == null) {
									// A failed add aborts the rest of the merge through the catch
									// block, which reports a failure.
									throw new Exception("repository update failed");
								}
								// Only newly added deposits are listed here; updated ones are not,
								// even though the effect type signals a complete reload.
								changeEventArgs.getChangedItems().add(newDeposit);
							}
						}
						}
						ContactStatistics.NUM_USER_DEPOSITS = count();
						updatePlaceDepositCount();
						setChanged();
						notifyObservers(changeEventArgs);
					}
				} catch (Exception e) {
					logger.error("Exception in onResponse method: Message is {}", e.getMessage());
					e.printStackTrace();
					// In the non-expiry case the counters are still refreshed, because the merge
					// may already have changed the list before the exception.
					if("general_expireSession".equals(e.getMessage())) {
						Session.sessionExpiredOccurred(call, this);
					} else {
						ContactStatistics.NUM_USER_DEPOSITS = count();
						updatePlaceDepositCount();
						setChanged();
						notifyObservers(new ChangeNotifyAvecFailure(e));
					}
				}
			}
		}
	};

	private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
		@Override
		public void beforeNetworkExchange() {
			logger.debug("beforeNetworkExchange called!");
			// Marks the callback running at the first network exchange of a request and asks
			// observers to show the refresh indicator.
			if (callback != null && !callback.isRunning()) {
				logger.debug("beforeNetworkExchange: swipe refresh triggered");
				callback.setRunning(true);
				setChanged();
				notifyObservers(new UiNotifier("SWIPE_REFRESH"));
			}
		}
	};

	private DepositRepository() {
		// A missing session is only logged; loading from the database goes ahead.
		if (Session.getCurrent() == null) {
			logger.debug("Illegal state in DepositRepository occurred.");
		}
		_List = new ArrayList<Deposit>();
		Cursor reader = DataContext.getCurrent().select(null, true, getTableName(),
				new Deposit().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext()) {
				_List.add(new Deposit(reader));
			}
			reader.close();
		}
		logger.debug("deposits size:", _List.size());
		ContactStatistics.NUM_USER_DEPOSITS = count();
		updatePlaceDepositCount();
	}

	public static DepositRepository getCurrent() {
		if (_Current == null) {
			_Current = new DepositRepository();
		}
		return _Current;
	}

	@Override
	public String getTableName() {
		return "deposits";
	}

	//Return the deposit with this name or number
	@Override
	public Deposit get(final String sign) {
		// Removed deposits are included; the name is tested before the number and the first match
		// wins.
		if (sign != null) {
			synchronized (_List) {
				for (Deposit item : _List) {
					if (item.getName().equals(sign) || item.getNumber().equals(sign)) {
						return item;
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * getting deposit with deposit number
	 *
	 * @param depositNumber deposit number
	 * @return deposit
	 */

	public Deposit getFromNumber(String depositNumber) {
		// Exact number match only; null or empty input returns null without taking the lock.
		if (depositNumber != null && !depositNumber.isEmpty()) {
			synchronized (_List) {
				for (Deposit item : _List) {
					if (item.getNumber().equals(depositNumber)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	@Override
	public ArrayList<Deposit> toArray() {
		final ArrayList<Deposit> result = new ArrayList<Deposit>();
		synchronized (_List) {
			for (Deposit item : _List) {
				if (!item.isRemoved()) {
					result.add(item);
				}
			}
		}
		return result;
	}

	public enum SortOrder {
		Default, SortByNumber, SortByBalance
	}

	public ArrayList<Deposit> getSortedArray() {
		final ArrayList<Deposit> result = toArray();
		// Sorts by ownership in reverse natural order, then by number ascending.
		Collections.sort(result, new Comparator<Deposit>() {
			@Override
			public int compare(Deposit arg0, Deposit arg1) {
				if (!arg1.getOwnership().equals(arg0.getOwnership())) {
					return arg1.getOwnership().compareTo(arg0.getOwnership());
				} else {
					return arg0.getNumber().compareTo(arg1.getNumber());
				}
			}
		});
		synchronized (_List) {
			// The last-used deposit, if found and not removed, is moved to the front. lastUsed
			// rereads the registry on each of its three calls here.
			if (lastUsed() != null && !lastUsed().isRemoved()) {
				result.remove(lastUsed());
				result.add(0, lastUsed());
			}
		}
		return result;
	}

	private Deposit lastUsed() {
		String lastUsedDepositId = Registry.getCurrent().getValue("lastuseddepositid");
		if (lastUsedDepositId != null) {
			// The registry holds the id as text, so a non-numeric stored value makes parseInt
			// throw.
			return get(Integer.parseInt(lastUsedDepositId));
		}
		return null;
	}

	/**
	 * Unlike toArray, this copy keeps removed deposits.
	 */
	public ArrayList<Deposit> allDeposit() {
		final ArrayList<Deposit> result = new ArrayList<Deposit>();
		synchronized (_List) {
			for (Deposit item : _List) {
				result.add(item);
			}
		}

		return result;
	}

	public List<FinancialAccount> toList() {
		final ArrayList<FinancialAccount> result = new ArrayList<>();
		for (Deposit item : toArray()) {
			result.add(item);
		}
		return result;
	}

	public void update(CacheControl control) throws LoginRequiredException {
		if (callback != null && callback.isRunning()) {
			logger.debug("the last loan plan request is Executing.");
		} else if(Session.getCurrent() != null) {
			// The call is kept in a field; tag marks the callback running once the request reaches
			// the network.
			call = Session.getCurrent()
					.runGet(control, RequestFactory.getDepositListRequest(), tag);
			call.enqueue(callback);
		} else {
			logger.debug("Session is null, probably session has expired.");
		}
	}

	public HttpCallback getCallback() {
		return callback;
	}

	@Override
	public void clean() {
		logger.debug("clean repository.");
		// Clearing the singleton after super.clean makes the next getCurrent build a fresh
		// repository from the database.
		super.clean();
		_Current = null;
	}

	public static synchronized void cleanCurrent() {
		logger.debug("clean current.");
		_Current = null;
	}

	private void updatePlaceDepositCount() {
		// The counts run over the whole list, removed deposits included, without taking the list
		// lock. A deposit that can be both a source and a destination counts toward both.
		ContactStatistics.NUM_USER_DEPOSITS_SOURCE = 0;
		ContactStatistics.NUM_USER_DEPOSITS_DESTINATION = 0;
		for (Deposit deposit : _List) {
			if (deposit.canBeDestination()) {
				ContactStatistics.NUM_USER_DEPOSITS_DESTINATION++;
			}
			if (deposit.canBeSource()) {
				ContactStatistics.NUM_USER_DEPOSITS_SOURCE++;
			}
		}
	}
}
