/*
 * Transaction models one money movement between accounts. It can be loaded from a database row,
 * created fresh for a type, or rebuilt from JSON, and it is written back through getContentValues
 * and getColumnNames. A live transfer runs in two phases. execute builds a type-specific command
 * request and runs it asynchronously; its subscriber stores the server's request tag, confirmation
 * args and amount, then calls onCommandCompleted. confirm sends that request tag with the
 * confirmation args, and its subscriber records the referral number and commit time. The shared
 * _isExchangeInProgress flag makes a second call ignored while a phase is pending, and every
 * callback clears it.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CardTransactionDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DepositTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanTransferDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ServiceConstraintDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.data.SortableByDate;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.interop.TextAdaptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorted among other SortableByDate items by _committedAt.
 */
public final class Transaction extends Entity implements SortableByDate {

	private TransactionType _type;
	/**
	 * Starts at Validator's null value for String rather than plain null; the other tag and text
	 * fields below do the same.
	 */
	private String _sourceTag = Validator.<String>getNullValue(String.class);
	private FinancialAccount _source;
	private FinancialAccount _target;
	private String _targetTag = Validator.<String>getNullValue(String.class);
	private Amount _amount = new Amount();
	private String _payId;
	private Date _committedAt = Validator.<Date>getNullValue(Date.class);
	private String _referralNumber = Validator.<String>getNullValue(String.class);
	private String _description = Validator.<String>getNullValue(String.class);
	/**
	 * Together with syncOtpChallengeRequired, decides whether getSecondOTP returns the stored
	 * second OTP or the empty parameter.
	 */
	private boolean _syncOtpRequired;
	private boolean syncOtpChallengeRequired;
	private String _secondOTP;
	private IbanInfo _ibanInfo;
	private CommissionResultInfo commissionResultInfo;
	/**
	 * Only read from a row or from JSON for the deposit-to-deposit types, and only sent to the
	 * server by TransferNFT.
	 */
	private String note = Validator.<String>getNullValue(String.class);
	
	public TransactionType getType() { return _type; }
	
	public FinancialAccount getSource() { return _source; }
	public void setSource(FinancialAccount value) { _source = value; }
	
	/**
	 * Receives start, completion and exception callbacks for both phases; only the two
	 * constructors that take a handler set it.
	 */
	private TransactionEventHandler _eventHandler;
	/**
	 * Set just before a task is dispatched and cleared in every success and failure callback, so
	 * execute and confirm return early while a request is pending.
	 */
	private boolean _isExchangeInProgress;
	
	/**
	 * Request id returned by the command phase; confirm sends it back so the server can match the
	 * confirmation to the pending transfer.
	 */
	private String _requestTag;
	private TransactionConfirmationArgs _confirmationArgs;
	
	Transaction() { }
	
	/**
	 * Rebuilds a stored transaction; valueOf throws IllegalArgumentException if the "type" column
	 * does not hold an exact TransactionType constant name.
	 */
	public Transaction(Cursor reader) {
		super(reader);
		
		_type = TransactionType.valueOf(reader.getString(reader.getColumnIndex("type")));
		// The type decides which repository resolves the stored ids: card-sourced types look up
		// CardRepository, deposit types look up DepositRepository; types not listed, TransferSOT
		// among them, leave both accounts null.
		switch (_type)
			{
			case TransferCCT:
				_source = CardRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("sourceid")));
				_target = CardRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("targetid")));
				break;
			case TransferCDT:
			case TransferCIT:
				_source = CardRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("sourceid")));
				_target = DepositRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("targetid")));
				break;
			case TransferACH:
			case PaymentLoanToOthers:
			case TransferRTG:
			case TransferNFT:
				_source = DepositRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("sourceid")));
				_target = DepositRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("targetid")));
				note = reader.getString(reader.getColumnIndex("note"));
				break;
			case PaymentBill:
				_source = CardRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("sourceid")));
				_targetTag = reader.getString(reader.getColumnIndex("targettag"));
				break;
			case PaymentShop:
				_source = CardRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("sourceid")));
				break;
			case PaymentLoan:
				_sourceTag = reader.getString(reader.getColumnIndex("sourcetag"));
				break;
			default:
				_source = null;
				_target = null;
				break;
			}
		// Amount is stored as decimal text, so "1500.50" becomes an exact BigDecimal paired with
		// the stored currency id.
		_amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))), reader.getInt(reader.getColumnIndex("currencyid")));
		// committedat holds epoch milliseconds as text, matching what getContentValues writes.
		_committedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("committedat"))));
		_referralNumber = reader.getString(reader.getColumnIndex("referralnumber"));
		_description = reader.getString(reader.getColumnIndex("description"));
	}
	
	/**
	 * Stamps the current time but sets no event handler.
	 */
	public Transaction(TransactionType transactionType)
	{
		_type = transactionType;
		_committedAt = Calendar.getInstance().getTime();
	}
	
	/**
	 * Leaves _committedAt at its null value; a successful confirm sets it.
	 */
	public Transaction(TransactionType type, TransactionEventHandler eventHandler) {
		_type = type;
		_eventHandler = eventHandler;
	}
	
	/**
	 * Reverses serialize. For each account the repository entry with that number is preferred,
	 * otherwise a new Card or Deposit is built with Client ownership. A missing or malformed key
	 * ends parsing at that point, and every field after it keeps its default.
	 */
	public Transaction(JSONObject jsonObject, TransactionEventHandler eventHandler) {
		CardRepository cs = CardRepository.getCurrent();
		DepositRepository ds = DepositRepository.getCurrent();
		
		_eventHandler = eventHandler;
		
		try {
			// transaction basics
			String source = jsonObject.get("SourceNumber").toString();
			String target = jsonObject.get("TargetNumber").toString();
			_type = TransactionType.valueOf(
					jsonObject.get("TransactionType").toString());

			switch (_type) {
			case TransferCCT:
				_source = (cs.get(source) == null) ? Card
						.New(source, Ownership.Client) : cs.get(source);
				_target = (cs.get(target) == null) ? Card.New(target, "",
						CardType.Shetabic, Ownership.Client) : cs.get(target);
				break;
			case TransferCDT:
			case TransferCIT:
				_source = (cs.get(source) == null) ? Card
						.New(source, Ownership.Client) : cs.get(source);
				_target = (ds.get(target) == null) ? Deposit.New(target, "",
						Ownership.Client) : ds.get(target);
				break;
			case TransferACH:
			case PaymentLoanToOthers:
			case TransferRTG:
			case TransferNFT:
			case TransferSOT:
				_source = (ds.get(source) == null) ? Deposit.New(source,
						Ownership.Client) : ds.get(source);
				_target = (ds.get(target) == null) ? Deposit.New(target, "",
						Ownership.Client) : ds.get(target);
				note = jsonObject.getString("Note");
				break;
			default:
				_source = null;
				_target = null;
				break;
			}
			// TargetName comes from the target's tag, which the command callbacks fill with the
			// owner name.
			_target.setTag(jsonObject.get("TargetName").toString());
			// Amount and ConfirmationArgs are stored as nested JSON text and parsed again here.
			_amount = new Amount(new JSONObject(jsonObject.get("Amount")
					.toString()));
			_payId = jsonObject.get("PayId").toString();
			_requestTag = jsonObject.get("RequestTag").toString();
			_confirmationArgs = new TransactionConfirmationArgs(new JSONObject(
					jsonObject.getString("ConfirmationArgs")));
			_description = jsonObject.get("Description").toString();
			setSyncOtpRequired(jsonObject.getBoolean("SyncOtpRequired"));
			setSyncOtpChallengeRequired(jsonObject.getBoolean("SyncOtpChallengeRequired"));
			setSecondOTP(jsonObject.get("SecondOTP").toString());
			// hasIban is written by serialize to mark whether an ibanInfo string follows.
			if (jsonObject.getBoolean("hasIban")) {
				_ibanInfo = new IbanInfo(new JSONObject(
						jsonObject.getString("ibanInfo")));
			}
		} catch (JSONException e) {
		}
	}
	
	public String getSourceTag() { return _sourceTag; }
	public void setSourceTag(String value) { _sourceTag = value; }
	
	public FinancialAccount getTarget() { return _target; }
	public void setTarget(FinancialAccount value) { _target = value; }
	
	public String getTargetTag() { return _targetTag; }
	public void setTargetTag(String value) { _targetTag = value; }
	
	public Amount getAmount() { return _amount; }
	public void setAmount(Amount value) { _amount = value; }
	
	public String getPayId() {return _payId;}	
	public void setPayId(String _payId) {this._payId = _payId;}
	
	public Date getCommittedAt() { return _committedAt; }
	public void setCommittedAt(Date value) { _committedAt = value; }
	
	public String getReferralNumber() { return _referralNumber; }
	public void setReferralNumber(String value) { _referralNumber = value; }
	
	public String getDescription() { return _description; }
	public void setDescription(String value) { _description = value; }
		
	public boolean isSyncOtpRequired() {return _syncOtpRequired;}	
	public void setSyncOtpRequired(boolean syncOtpRequired) {this._syncOtpRequired = syncOtpRequired;}

	public boolean isSyncOtpChallengeRequired() {return syncOtpChallengeRequired;}
	public void setSyncOtpChallengeRequired(boolean syncOtpChallengeRequired) {this.syncOtpChallengeRequired = syncOtpChallengeRequired;}
	
	/**
	 * Returns the stored value only when either OTP flag is set and the value is non-empty. For
	 * example, with both flags false, "123456" yields ParameterUtil's empty parameter. serialize
	 * reads through this getter, so the value does not survive a round trip unless a flag is on.
	 */
	public String getSecondOTP() {
		return (_syncOtpRequired || syncOtpChallengeRequired) && _secondOTP != null && _secondOTP.length() > 0 ? _secondOTP : ParameterUtil.getEmptyStringParameter();
	}
	public void setSecondOTP(String secondOTP) { _secondOTP = secondOTP; }
	
	public IbanInfo getIbanInfo() { return _ibanInfo; }
	public void setIbanInfo(IbanInfo ibanInfo) { _ibanInfo = ibanInfo; }
	
	public CommissionResultInfo getCommissionResultInfo() { return commissionResultInfo; }
	public void setCommissionResultInfo(CommissionResultInfo commissionResultInfo) { this.commissionResultInfo = commissionResultInfo; }
	
	public String getNote() {return note;}
	/**
	 * A null argument is ignored, keeping the current note.
	 */
	public void setNote(String note) { if (note != null) this.note = note; }

	@Override
	public void saveChanges() {
		boolean result = DataContext.getCurrent().update(null, TransactionRepository.getCurrent().getTableName(), this);
		if(hasChanged() && result){
			clearChanged();
		} 
		TransactionRepository.getCurrent().itemChanged(result ? this : null, true);
	}
	
	@Override
	public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) { }
	
	@Override
	public String toString() { return _type.toString(); }

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		values.put("sourceid", _source == null ? 0 : _source.getId());
		values.put("sourcetag", _sourceTag);
		values.put("targetid", _target != null ? _target.getId(): 0);
		values.put("targettag", _targetTag);
		values.put("type", _type.toString());		
		values.put("amount", String.valueOf(_amount.getValue()));
		// Writes the time as millisecond text so the Cursor constructor can parse it back with
		// Long.parseLong.
		values.put("committedat", String.valueOf(_committedAt.getTime()));
		values.put("referralnumber", _referralNumber);
		values.put("description", String.valueOf(_description));
		values.put("currencyid", _amount.getCurrency().getId());
		values.put("note", String.valueOf(note));
		
		return values;
	}

	@Override
	public String[] getColumnNames() {
		// Lists "_id" plus every key written by getContentValues, in table order.
		String[] columns = {"_id", "sourceid", "sourcetag", "targetid", "targettag", "type", "amount", "committedat", "referralnumber", "description", "currencyid", "note"};
		return columns;
	}
	
	@Override
	public Date getSortableDate() { return _committedAt; }

	public TransactionConfirmationArgs getConfirmationArgs() { return _confirmationArgs; }
	
	/**
	 * Synchronized together with the flag, so only one command can be in flight. A null task,
	 * produced when a required argument is missing, returns without starting anything or notifying
	 * the handler.
	 */
	public synchronized void execute(JSONObject args) throws LoginRequiredException {
		if (_isExchangeInProgress) return;
		
		ExchangeTask et = getTask(args);
		if (et == null) return;
		
		// The flag is set before dispatch so a callback arriving on another thread always finds it
		// set and can clear it.
		_isExchangeInProgress = true;
		Session.getCurrent().runExchangeTaskAsync(et);
		
		_eventHandler.onCommandStarted();
	
	}

	/**
	 * Chooses both the request and its subscriber. Card-sourced types report to
	 * cardCommandExchange; deposit-sourced types report to dposCommandExchange. A missing key in
	 * args yields null, and types without a case, such as the payment types, throw
	 * UnsupportedOperationException.
	 */
	private ExchangeTask getTask(JSONObject args) throws LoginRequiredException {
		ExchangeTask et;
		
		switch (_type) {
		case TransferCCT:
			Request cctTransferRequest = RequestFactory.getCardToCardTransferRequest((Card)_source, (Card)_target, _amount.getValue(), _payId);
			et = new ExchangeTask(cardCommandExchange, cctTransferRequest);
			break;
		case TransferCDT:
			Request cdtRequest = RequestFactory.getCardToDepositTransferRequest((Card)_source, (Deposit)_target, _amount.getValue(), _payId);
			et = new ExchangeTask(cardCommandExchange, cdtRequest);
			break;
		case TransferCIT:
			et = null;
			try {
				// args must carry an "IBAN" entry; without it the task stays null.
				String iban = args.getString("IBAN");
				Request citRequest = RequestFactory.getCardToIbanTransferRequest((Card)_source, iban, _amount.getValue(), _payId);
				et = new ExchangeTask(cardCommandExchange, citRequest);
			} catch (JSONException e) { }
			break;
		case TransferACH:
		case PaymentLoanToOthers:
			et = null;
			try {
				// Name is optional and defaults to empty text; IBAN is required.
				String name = "";
				if (args.has("Name")) {
					name = args.getString("Name");
				}
				String iban = args.getString("IBAN");
				// The target tag holds the name so that confirm can send it with the ACH
				// confirmation request.
				_target.setTag(name);
				Request achRequest = RequestFactory.getPayaTransferRequest((Deposit)_source, name, iban, _amount.getValue(), _payId);
				et = new ExchangeTask(dposCommandExchange, achRequest);
			} catch (JSONException e) { }
			break;
		case TransferRTG:
			et = null;
			try {
				String nameFrst = args.getString("NameFrst");
				String nameLast = args.getString("NameLast");
				String telphone = args.getString("Telphone");
				String iban = args.getString("IBAN");
				// Joins the names with one space, so "first" and "last" give "first last".
				_target.setTag(nameFrst + " " + nameLast);
				Request rtgRequest = RequestFactory.getSatnaTransferRequest((Deposit)_source, nameFrst, nameLast, telphone, iban, _amount.getValue(), _payId);
				et = new ExchangeTask(dposCommandExchange, rtgRequest);
			} catch (JSONException e) { }
			break;
		case TransferNFT:
			// Uses only the account numbers, amount, pay id and note, so args are not read for
			// this type.
			Request nftRequest = RequestFactory.getDepositTransferRequest(_source.getNumber(), _target.getNumber(), _amount.getValue(), _payId, note );
			et = new ExchangeTask(dposCommandExchange, nftRequest);
			break;
		case TransferSOT:
			et = null;
			try {
				String termSize = args.getString("TermSize");
				String termType = args.getString("TermType");
				String startsAt = args.getString("StartsAt");
				String count = args.getString("Count");
				Request sotRequest = RequestFactory.getStandingOrderTransferRequest((Deposit)_source, (Deposit)_target, _amount.getValue(), termSize, count, startsAt, termType, _payId);
				et = new ExchangeTask(dposCommandExchange, sotRequest);
			} catch (JSONException e) { }
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return et;
	}
	
	/**
	 * Must follow a successful command phase or a JSON rebuild, because it sends _requestTag and
	 * _confirmationArgs. Card types send only the request tag; deposit types also send pin, OTP,
	 * ticket, challenge value and identifier, and the second OTP.
	 */
	public synchronized void confirm() throws LoginRequiredException {
		if (_isExchangeInProgress) return;
		
		ExchangeTask et;
		
		switch(_type){
		case TransferCCT:
		case TransferCDT:
		case TransferCIT:
			et = new ExchangeTask(cardConfirmExchange, RequestFactory.getTransferOnCardConfirmationRequest(_requestTag));
			break;
		case TransferACH:
		case PaymentLoanToOthers:			
			// The ACH request additionally carries the target tag, which getTask set to the
			// entered name.
			Request requestAch = RequestFactory.getAchTransferConfirmationRequest(_requestTag, getTarget().getTag().toString(), _confirmationArgs
							.getPin(), _confirmationArgs.getOtp(),
					_confirmationArgs.getTicket(), _confirmationArgs.getOtpChallengeValue(), _confirmationArgs.getOtpChallengeIdentifier(), getSecondOTP());
			et = new ExchangeTask(dposConfirmExchange, requestAch);
			break;
		case TransferRTG:
		case TransferNFT:
		case TransferSOT:
			Request requestDposConfirmation = RequestFactory.getTransferOnDepositConfirmationRequest(_requestTag, _confirmationArgs
					.getPin(), _confirmationArgs.getOtp(),
					_confirmationArgs.getTicket(), _confirmationArgs.getOtpChallengeValue(), _confirmationArgs.getOtpChallengeIdentifier(), getSecondOTP());
			et = new ExchangeTask(dposConfirmExchange, requestDposConfirmation);
			break;
		default:
			et = null;
			break;
		}
		
		_isExchangeInProgress = true;
		Session.getCurrent().runExchangeTaskAsync(et);

		_eventHandler.onConfirmStarted();
	}

	/**
	 * Handles command responses for deposit-sourced transfers. TransferNFT and TransferSOT return
	 * a DepositTransferDto; the other deposit types return an IbanTransferDto.
	 */
	ExchangeSubscriber dposCommandExchange = new ExchangeSubscriber() {
		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			ServiceConstraintDto transferInfoDto;
			
			if (_type == TransactionType.TransferNFT || _type == TransactionType.TransferSOT) {
				DepositTransferDto depositTransferDto = (DepositTransferDto) e.getRespond().getDataObject();
				transferInfoDto = depositTransferDto;
				
				// The owner name from the response is passed through TextAdaptor.unShape before
				// becoming the target's tag.
				_target.setTag(TextAdaptor.unShape(depositTransferDto.getDestinationDepositOwner()));
				_requestTag = String.valueOf(depositTransferDto.getRequestId());
				
				if (depositTransferDto.getCommissionResultInfo() != null) {
					commissionResultInfo = new CommissionResultInfo();
					String CommissionCurrency = ((DepositTransferDto) transferInfoDto).getCommissionResultInfo().getCommissionCurrency();
					double CommissionAmount = ((DepositTransferDto) transferInfoDto).getCommissionResultInfo().getCommissionAmount();
					// A commission amount is stored only when the currency is non-empty and the
					// amount is non-zero. Otherwise commissionResultInfo exists but has no amount.
					if (CommissionCurrency != null && CommissionCurrency.length() > 0 && CommissionAmount != 0) {
						commissionResultInfo.setCommissionAmount(new net.gartavex.objectmodel.Amount(BigDecimal.valueOf(CommissionAmount), CommissionCurrency));
					}
				}				
			} else {				
				transferInfoDto = (IbanTransferDto) e.getRespond().getDataObject();
				_requestTag = String.valueOf(((IbanTransferDto) transferInfoDto).getRequestId());					
				// Keeps the entered value and replaces only the currency with the one the server
				// reports.
				_amount = new net.gartavex.objectmodel.Amount(_amount.getValue(), ((IbanTransferDto) transferInfoDto).getCurrency());
				if (((IbanTransferDto) transferInfoDto).getIbanInfoDto() != null)
					_ibanInfo = new IbanInfo(((IbanTransferDto) transferInfoDto).getIbanInfoDto());
			}
				
			// Both branches build the confirmation args from the response DTO, and confirm later
			// reads them.
			_confirmationArgs = new TransactionConfirmationArgs(transferInfoDto);
			
			// The flag is cleared before the handler runs so the handler can call confirm right
			// away.
			_isExchangeInProgress = false;
			_eventHandler.onCommandCompleted(Transaction.this);
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onCommandException(Transaction.this, e.getError());
		}

		@Override
		public boolean isStillWillingToExchange() { return false; }
	};
	
	/**
	 * Handles command responses for card-sourced transfers.
	 */
	ExchangeSubscriber cardCommandExchange = new ExchangeSubscriber() {
		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			CardTransactionDto cardTransferInfoDto = (CardTransactionDto) e.getRespond().getDataObject();
		
			_target.setTag(TextAdaptor.unShape(cardTransferInfoDto.getOwner()));
			
			_requestTag = String.valueOf(cardTransferInfoDto.getRequestId());
			
			_confirmationArgs = new TransactionConfirmationArgs(cardTransferInfoDto);
			
			// The server's amount replaces the entered one. It goes through double, and
			// BigDecimal.valueOf uses the double's shortest decimal text, so 1500 becomes 1500.0.
			_amount = new net.gartavex.objectmodel.Amount(BigDecimal.valueOf(cardTransferInfoDto.getAmount().doubleValue()), cardTransferInfoDto.getCurrency());
			
			_isExchangeInProgress = false;
			_eventHandler.onCommandCompleted(Transaction.this);
			
			// Persists the updated row after the handler has been notified.
			saveChanges();
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onCommandException(Transaction.this, e.getError());
		}

		@Override
		public boolean isStillWillingToExchange() { return false; }
	};

	/**
	 * Handles confirmation responses for deposit-sourced transfers. The two shared-preference
	 * flags are set first, for the deposit list and receipts.
	 */
	ExchangeSubscriber dposConfirmExchange = new ExchangeSubscriber() {
		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
			TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
			if (_type == TransactionType.TransferNFT || _type == TransactionType.TransferSOT ) {

				DepositTransferDto depositTransferDto = (DepositTransferDto) e.getRespond().getDataObject();
				_referralNumber  = depositTransferDto.getReferralNumber();

				if (depositTransferDto.getCommissionResultInfo() != null) {
					commissionResultInfo = new CommissionResultInfo();
					String CommissionDepositNumber = ((DepositTransferDto) depositTransferDto).getCommissionResultInfo().getCommissionDepositNumber();
					String CommissionCurrency = ((DepositTransferDto) depositTransferDto).getCommissionResultInfo().getCommissionCurrency();
					double CommissionAmount = ((DepositTransferDto) depositTransferDto).getCommissionResultInfo().getCommissionAmount();
					
					// The commission deposit number is kept even when the currency or amount check
					// below skips the amount.
					if (CommissionDepositNumber != null)
						commissionResultInfo.setCommissionDepositNumber(CommissionDepositNumber);
					if (CommissionCurrency != null && CommissionCurrency.length() > 0 && CommissionAmount != 0) {
						commissionResultInfo.setCommissionAmount(new net.gartavex.objectmodel.Amount(BigDecimal.valueOf(CommissionAmount), CommissionCurrency));
					}
				}
			} else {
				IbanTransferDto ibanTransfer = (IbanTransferDto) e.getRespond().getDataObject();
				_referralNumber  = ibanTransfer.getReferenceId();
				if (ibanTransfer.getIbanInfoDto() != null)
					_ibanInfo = new IbanInfo(ibanTransfer.getIbanInfoDto());
			}

			// Commit time is the device's clock when success arrives, not a time taken from the
			// response.
			_committedAt = Calendar.getInstance().getTime();
			
			_isExchangeInProgress = false;
			_eventHandler.onConfirmCompleted(Transaction.this);
		}
		
		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onConfirmException(Transaction.this, e.getError());
		}

		@Override
		public boolean isStillWillingToExchange() { return false; }
	};

	/**
	 * Handles confirmation responses for card-sourced transfers.
	 */
	ExchangeSubscriber cardConfirmExchange = new ExchangeSubscriber() {
		@Override
		public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
			TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
			TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);
			
			CardTransactionDto cardTransferInfoDto = (CardTransactionDto) e.getRespond().getDataObject();
				
			// The numeric reference number is turned into text to serve as the referral number.
			_referralNumber = String.valueOf(cardTransferInfoDto.getReferenceNumber());
			
			_committedAt = Calendar.getInstance().getTime();
			_isExchangeInProgress = false;
			_eventHandler.onConfirmCompleted(Transaction.this);
		}

		@Override
		public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
			_isExchangeInProgress = false;
			_eventHandler.onConfirmException(Transaction.this, e.getError());
		}

		@Override
		public boolean isStillWillingToExchange() { return false; }
	};

	/**
	 * Writes the keys the JSON constructor reads, plus a "Type" key that the constructor does not
	 * read. ConfirmationArgs and ibanInfo are written as JSON text, and the constructor parses
	 * them again. If a put throws JSONException, the object is returned with only the keys written
	 * so far.
	 */
	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TransactionType", _type.toString());
			jsonObject.put("SourceNumber", _source.getNumber());
			jsonObject.put("TargetNumber", _target.getNumber());
			jsonObject.put("TargetName", _target.getTag() != null ? _target.getTag().toString() : "");
			jsonObject.put("Amount", _amount.serialize());
			jsonObject.put("PayId", _payId != null ? _payId : "");
			jsonObject.put("Type", _type);
			jsonObject.put("RequestTag", _requestTag);
			jsonObject.put("ConfirmationArgs", _confirmationArgs.serialize().toString());
			jsonObject.put("Description", String.valueOf(_description));
			
			jsonObject.put("SyncOtpRequired", isSyncOtpRequired());
			jsonObject.put("SyncOtpChallengeRequired", isSyncOtpChallengeRequired());
			// Goes through getSecondOTP, so an empty parameter is written when neither OTP flag is
			// set.
			jsonObject.put("SecondOTP", getSecondOTP());
			jsonObject.put("Note", note);
			
			if (_ibanInfo != null) {
				jsonObject.put("hasIban", true);
				jsonObject.put("ibanInfo", _ibanInfo.serialize().toString());
			} else jsonObject.put("hasIban", false);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
}
