/*
 * Represents one cheque book of a deposit, which can be built from a stored database row or from a
 * server DTO, and is written back as column values under the same names it reads. Calling update()
 * sends a request for the book's cheques. The cheques callback then merges the returned cheques
 * into OutgoingChequeRepository and notifies observers with either a change set or a failure. The
 * event handler marks the callback as running when a network exchange starts. update() checks that
 * running flag, so a second call made while a request is in progress is ignored.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequeInChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ChequesInChequeBookDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

import java.io.IOException;
import java.util.Date;

import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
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

public final class ChequeBook extends Entity {

	private static final Logger logger = LoggerFactory.getLogger(ChequeBook.class);

	/**
	 * Stored under "depositnumber". Together with _number, it is what links outgoing cheques in
	 * OutgoingChequeRepository to this book.
	 */
	private String _DepositNumber;
	private long _PageCount;
	private Date _IssuedAt;
	private long _number;
	private short _numberOfPassCheque;
	private short _numberOfRejectCheque;
	private short _numberOfUnusedCheque;
	private short _numberOfPermanentBlockedCheque;
	private short _numberOfTemporaryBlockCheque;
	private short _numberOfPartialCashCheque;
	private short _numberOfExpiredCheque;
	/**
	 * Not read from or written to the database. setRemoved flags the entity as changed only when
	 * this value actually flips.
	 */
	private boolean _isRemoved;

	/**
	 * Holds the most recent call that update() enqueued.
	 */
	private Call chequesCall;

	public HttpCallback getChequesCallback() {
		return chequesCallback;
	}

	/**
	 * Receives the cheque-list response. Only network responses change the repository; a response
	 * served from cache is parsed and then dropped without any notification.
	 */
	private HttpCallback chequesCallback = new HttpCallback() {

		@Override
		public void onFailure(Call call, IOException e) {
			super.onFailure(call, e);
			// A cancelled call is only logged, so observers never hear about it.
			if (call.isCanceled()) {
				logger.debug("the request was cancelled before.");
			} else if ("error=sessionExpire".equals(e.getMessage())) {
				// A session-expiry failure is passed to Session together with the callback instead
				// of being reported as a failure to observers.
				Session.sessionExpiredOccurred(call,this);
			} else {
				setChanged();
				notifyObservers(new ChangeNotifyAvecFailure(e));
			}
		}

		@Override
		public void onResponse(Call call, final Response response) throws IOException {
			super.onResponse(call, response);
			if (call.isCanceled())
				logger.debug("the request was cancelled before.");
			else
			try {
				logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
				boolean isFromNet = response.networkResponse() != null;
				// The cast to ChequesInChequeBookDto below is unchecked. A different DTO type
				// throws ClassCastException, which the catch block reports as a failure.
				GeneralDto gto = Session.getGeneralDto(response);
				if (isFromNet) {
					OutgoingChequeRepository.getCurrent().setUpdated();
					ChangeNotifyAvecSuccess<OutgoingCheque> changeEventArgs = new ChangeNotifyAvecSuccess<OutgoingCheque>(ChangeType.ChangeOnInsert,
							ChangeEffectType.CompleteReload);
					// Mark-and-sweep: every cheque of this deposit and book is first flagged as
					// removed. Cheques that are still flagged after the server list has been
					// merged are deleted below.
					for (OutgoingCheque outgoingCheque : OutgoingChequeRepository.getCurrent().getList()) {
						if (outgoingCheque.getDepositNumber().equals(getDepositNumber()) && outgoingCheque.getChequeBookNumber() == getNumber()) {
							outgoingCheque.setRemoved(true);
						}
					}
					for (ChequeInChequeBookDto dto : ((ChequesInChequeBookDto) gto).getChequeInChequeBookDtos()) {

						boolean isNew = true;
						logger.debug("outgoing cheque :'{}' received", dto.getNumber());
						for (OutgoingCheque outgoingCheque : OutgoingChequeRepository.getCurrent().getList()) {
							if (outgoingCheque.getNumber().equals(dto.getNumber()) && outgoingCheque.getDepositNumber().equals(getDepositNumber())
									&& outgoingCheque.getChequeBookNumber() == getNumber()) {
								logger.debug("outgoing cheque :'{}' exist in repository, update it.", outgoingCheque.getNumber());
								outgoingCheque.updateOutgoingCheque(dto);
								isNew = false;
								break;
							}
						}
						if (isNew) {
							// If add returns null, the thrown exception ends the merge early.
							// Updates already applied stay in place, and observers receive a
							// failure instead of the change set.
							OutgoingCheque ni = OutgoingChequeRepository.getCurrent().add(new OutgoingCheque(dto, ChequeBook.this), true, false);
							if (ni == null)
								throw new Exception("repository update failed");
							changeEventArgs.getChangedItems().add(ni);
						}
					}
					// Removing an element shifts later items down, so i is stepped back only when
					// remove succeeds. Example: with [A*, B*, C], where * means flagged, A is
					// removed at i=0 and i becomes -1, then 0. B is now at index 0 and gets
					// checked. If the removal fails, i advances and the cheque is still reported
					// as changed.
					for (int i = 0; i < OutgoingChequeRepository.getCurrent().getList().size(); i++) {
						if (OutgoingChequeRepository.getCurrent().getList().get(i).isRemoved()) {
							logger.debug("outgoing cheque :'{}' does not exist in repository, delete it.", OutgoingChequeRepository.getCurrent().getList().get(i).getNumber());
							OutgoingCheque removedCheque = OutgoingChequeRepository.getCurrent().getList().get(i);
							if (OutgoingChequeRepository.getCurrent().remove(removedCheque, true, false))
								i--;
							changeEventArgs.getChangedItems().add(removedCheque);
						}
					}
					setChanged();
					notifyObservers(changeEventArgs);
				}
			} catch (Exception e) {
				logger.error("Exception in onResponse method: Message is {}",e.getMessage());
				// This message text is checked separately from the "error=sessionExpire" text that
				// onFailure checks.
				if("general_expireSession".equals(e.getMessage())){
					Session.sessionExpiredOccurred(call,this);
				}else{
					setChanged();
					notifyObservers(new ChangeNotifyAvecFailure(e));
				}
			}
		}
	};

	/**
	 * Fires before a real network exchange. The isRunning guard makes the SWIPE_REFRESH UI notice
	 * go out once per run, and setting running here is what makes update() skip overlapping calls.
	 */
	private ExchangeHttpClientEventHandler chequesCallbackTag = new ExchangeHttpClientEventHandler() {

		@Override
		public void beforeNetworkExchange() {
			if (chequesCallback != null && !chequesCallback.isRunning()) {
				logger.debug("beforeNetworkExchange: swipe refresh triggered in outgoing cheques");
				chequesCallback.setRunning(true);
				setChanged();
				notifyObservers(new UiNotifier("SWIPE_REFRESH"));
			}
		}

	};

	public ChequeBook() {
	}

	/**
	 * The column names must match those in getContentValues. "number_" and "issuedate" are stored
	 * as text and parsed as long, and issuedate holds epoch milliseconds. A null or non-numeric
	 * value makes Long.parseLong throw.
	 */
	public ChequeBook(Cursor reader) {
		super(reader);
		_DepositNumber = reader.getString(reader.getColumnIndex("depositnumber"));
		_number = Long.parseLong(reader.getString(reader.getColumnIndex("number_")));
		_PageCount = reader.getInt(reader.getColumnIndex("pagecount"));
		_IssuedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("issuedate"))));
		_numberOfPassCheque = reader.getShort(reader.getColumnIndex("numpass"));
		_numberOfRejectCheque = reader.getShort(reader.getColumnIndex("numreject"));
		_numberOfUnusedCheque = reader.getShort(reader.getColumnIndex("numunused"));
		_numberOfPermanentBlockedCheque = reader.getShort(reader.getColumnIndex("numpermanentblocked"));
		_numberOfTemporaryBlockCheque = reader.getShort(reader.getColumnIndex("numtemporaryblock"));
		_numberOfPartialCashCheque = reader.getShort(reader.getColumnIndex("numpartialcash"));
		_numberOfExpiredCheque = reader.getShort(reader.getColumnIndex("numExpired"));
	}

	/**
	 * The deposit number comes from the Deposit argument, not from the DTO.
	 */
	public ChequeBook(ChequeBookDto dto, Deposit deposit) {
		_DepositNumber = deposit.getNumber();
		_number = dto.getNumber();
		_PageCount = dto.getPageCount();
		_IssuedAt = dto.getIssueDate();
		_numberOfPassCheque = dto.getNumberOfPassCheque();
		_numberOfRejectCheque = dto.getNumberOfRejectCheque();
		_numberOfUnusedCheque = dto.getNumberOfUnusedCheque();
		_numberOfPermanentBlockedCheque = dto.getNumberOfPermanentBlockedCheque();
		_numberOfTemporaryBlockCheque = dto.getNumberOfTemporaryBlockCheque();
		_numberOfPartialCashCheque = dto.getNumberOfPartialCashCheque();
		_numberOfExpiredCheque = dto.getNumberOfExpiredCheque();
	}

	/**
	 * Does nothing while a previous request is still marked running, or when there is no current
	 * session. cacheControl is passed straight to runGet, so the caller decides whether cached
	 * data may answer.
	 */
	public void update(CacheControl cacheControl) throws LoginRequiredException {
		if (chequesCallback != null && chequesCallback.isRunning()) {
			logger.debug("the last update request is Executing.");
		} else if (Session.getCurrent() != null) {
			chequesCall = Session.getCurrent().runGet(cacheControl,
					RequestFactory.getOutgoingChequesRequest(this), chequesCallbackTag);
			chequesCall.enqueue(chequesCallback);
		} else {
			logger.debug("Session is null, probably session has expired.");
		}
	}

	public String getDepositNumber() {
		return _DepositNumber;
	}

	public void setDepositNumber(String value) {
		_DepositNumber = value;
	}

	public long getPageCount() {
		return _PageCount;
	}

	public void setPageCount(long value) {
		_PageCount = value;
	}

	public Date getIssuedAt() {
		return _IssuedAt;
	}

	public void setIssuedAt(Date value) {
		_IssuedAt = value;
	}

	public long getNumber() {
		return _number;
	}

	public void setNumber(long number) {
		_number = number;
	}

	public short getNumberOfPassCheque() {
		return _numberOfPassCheque;
	}

	public void setNumberOfPassCheque(short numberOfPassCheque) {
		_numberOfPassCheque = numberOfPassCheque;
	}

	public short getNumberOfUnusedCheque() {
		return _numberOfUnusedCheque;
	}

	public void setNumberOfUnusedCheque(short numberOfUnusedCheque) {
		_numberOfUnusedCheque = numberOfUnusedCheque;
	}

	public short getNumberOfRejectCheque() {
		return _numberOfRejectCheque;
	}

	public void setNumberOfRejectCheque(short numberOfRejectCheque) {
		_numberOfRejectCheque = numberOfRejectCheque;
	}

	public short getNumberOfPermanentBlockedCheque() {
		return _numberOfPermanentBlockedCheque;
	}

	public void setNumberOfPermanentBlockedCheque(short numberOfPermanentBlockedCheque) {
		_numberOfPermanentBlockedCheque = numberOfPermanentBlockedCheque;
	}

	public short getNumberOfTemporaryBlockCheque() {
		return _numberOfTemporaryBlockCheque;
	}

	public void setNumberOfTemporaryBlockCheque(short numberOfTemporaryBlockCheque) {
		_numberOfTemporaryBlockCheque = numberOfTemporaryBlockCheque;
	}

	public short getNumberOfPartialCashCheque() {
		return _numberOfPartialCashCheque;
	}

	public void setNumberOfPartialCashCheque(short numberOfPartialCashCheque) {
		_numberOfPartialCashCheque = numberOfPartialCashCheque;
	}

	public short getNumberOfExpiredCheque() {
		return _numberOfExpiredCheque;
	}

	public void setNumberOfExpiredCheque(short numberOfExpiredCheque) {
		_numberOfExpiredCheque = numberOfExpiredCheque;
	}

	public boolean isRemoved() {
		return _isRemoved;
	}

	public void setRemoved(boolean value) {
		if (_isRemoved != value) {
			_isRemoved = value;
			setChanged();
		}
	}

	@Override
	public void saveChanges() {
		// Writes this entity to the "chequebook" table. The changed flag is cleared only if the
		// write succeeded, so a failed save stays pending. The repository is told the outcome: it
		// receives null on failure and this entity on success.
		boolean result = DataContext.getCurrent().update(null, ChequeBookRepository.getCurrent().getTableName(), this);
		if (hasChanged() && result)
			clearChanged();
		ChequeBookRepository.getCurrent().itemChanged(!result ? null : this, true);
	}

	@Override
	public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
	}

	@Override
	public String toString() {
		return "ChequeBook{" + "_Deposit=" + _DepositNumber + ", _PageCount=" + _PageCount + ", _IssuedAt="
				+ _IssuedAt + ", number=" + _number + ", numberOfPassCheque=" + _numberOfPassCheque
				+ ", numberOfUnusedCheque=" + _numberOfUnusedCheque + ", numberOfRejectCheque="
				+ _numberOfRejectCheque + ", numberOfPermanentBlockedCheque=" + _numberOfPermanentBlockedCheque
				+ ", numberOfTemporaryBlockCheque=" + _numberOfTemporaryBlockCheque + ", numberOfPartialCashCheque="
				+ _numberOfPartialCashCheque + ", numberOfExpiredCheque=" + _numberOfExpiredCheque + '}';
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("depositnumber", getDepositNumber());
		values.put("number_", _number);
		values.put("pagecount", _PageCount);
		values.put("issuedate", String.valueOf(_IssuedAt.getTime()));
		values.put("numpass", _numberOfPassCheque);
		values.put("numunused", _numberOfUnusedCheque);
		values.put("numreject", _numberOfRejectCheque);
		values.put("numpermanentblocked", _numberOfPermanentBlockedCheque);
		values.put("numtemporaryblock", _numberOfTemporaryBlockCheque);
		values.put("numpartialcash", _numberOfPartialCashCheque);
		values.put("numExpired", _numberOfExpiredCheque);
		return values;
	}

	@Override
	public String[] getColumnNames() {
		// Includes "_id" for selects, although getContentValues never writes that column.
		String[] columns = { "_id", "number_", "depositnumber", "pagecount", "issuedate", "numpass", "numunused",
				"numreject", "numpermanentblocked", "numtemporaryblock", "numpartialcash", "numExpired" };
		return columns;
	}

	/**
	 * Copies every server field except the deposit number, which keeps its constructed value. It
	 * also clears the removed mark and then calls the two-flag saveChanges overload.
	 */
	public void updateChequeBook(ChequeBookDto dto) {
		this.setNumber(dto.getNumber());
		this.setPageCount(dto.getPageCount());
		this.setIssuedAt(dto.getIssueDate());
		this.setNumberOfPassCheque(dto.getNumberOfPassCheque());
		this.setNumberOfRejectCheque(dto.getNumberOfRejectCheque());
		this.setNumberOfUnusedCheque(dto.getNumberOfUnusedCheque());
		this.setNumberOfPermanentBlockedCheque(dto.getNumberOfPermanentBlockedCheque());
		this.setNumberOfTemporaryBlockCheque(dto.getNumberOfTemporaryBlockCheque());
		this.setNumberOfPartialCashCheque(dto.getNumberOfPartialCashCheque());
		this.setNumberOfExpiredCheque(dto.getNumberOfExpiredCheque());
		this.setRemoved(false);
		this.saveChanges(false, false);
	}
}
