/*
 * Represents one loan as a persisted, observable entity. A loan can be filled from a local
 * database row, from a list DTO or from a detailed DTO fetched over HTTP, and it is written back
 * through getContentValues. Setters for the tracked fields raise the changed flag only when the
 * value differs. saveChanges writes the row through DataContext into LoanRepository's table and
 * may clear that flag and tell the repository. update starts an OkHttp GET through the current
 * Session, and the tag handler marks the shared callback as running when an exchange begins, so a
 * second update is skipped meanwhile. A network response copies the detail into this loan and
 * notifies observers; a cached response or a failure sends a UI or failure notification instead.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.BaseLoanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoanDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import net.gartavex.Validator;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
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

/**
 * Loans compare equal by loan number alone. Most fields start at Validator's null value or an
 * empty Amount, so setters can compare with equals without first checking for null.
 */
public final class Loan extends Entity {

    /**
     * Property keys passed with the loan number to setUpdatedAt, to record when the installment
     * list and the loan detail were last refreshed from the network.
     */
    public static final String PropertyName_Installments = "Installments";
    public static final String PropertyName_Info = "Info";

    private static final Logger logger = LoggerFactory.getLogger(Session.class);

    /**
     * Holds the most recent detail request; update assigns it and nothing else here reads it.
     */
    private Call call;

    /**
     * One callback is shared by every update call, and its running state is what update checks
     * before starting another request.
     */
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);

            // A cancelled call is only logged, so observers hear nothing about requests that were
            // dropped.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                // A failure whose message is exactly this text is treated as an expired session
                // and handed to Session together with this callback. Any other failure reaches
                // observers as a ChangeNotifyAvecFailure.
                if ("error=sessionExpire".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);

            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else {
                try {

                    // OkHttp sets networkResponse only when the server was contacted, so a null
                    // value means the body came entirely from the cache.
                    logger.debug("onResponse: response is from {}", (response.networkResponse() != null ? "network" : "cache"));
                    boolean isFromNet = (response.networkResponse() != null);

                    GeneralDto gto = Session.getGeneralDto(response);

                    // Only a network response updates the loan and its installments; a cached one
                    // just asks the UI to redraw its fields from what is already stored.
                    if (isFromNet) {

                        ChangeNotifyAvecSuccess<Loan> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate);
                        // The parsed DTO must be a LoanDto; any other type throws
                        // ClassCastException, which the catch below reports as a failure.
                        LoanDto dto = (LoanDto) gto;
                        // When the detail carries no status, the status already held is copied in,
                        // so updateLoanDetail does not replace it with the null value.
                        if (dto.getStatus() == null)
                            dto.setStatus(Loan.this.getStatus());
                        // Passing the current name keeps it unchanged. updateLoanDetail also saves
                        // the row before the time stamps and installments are handled.
                        updateLoanDetail(dto, Loan.this.getName());
                        // Records the refresh time of the loan detail under the Info key.
                        Loan.this.setUpdatedAt(Loan.this.getNumber(), Loan.PropertyName_Info);
                        // Installments are replaced, and their time stamp set, only when the
                        // response includes loan rows. A response without rows leaves the stored
                        // installments and their time untouched.
                        if (dto.getLoanRows() != null) {
                            InstallmentRepository.getCurrent().update(Loan.this, dto.getLoanRows());
                            Loan.this.setUpdatedAt(Loan.this.getNumber(), Loan.PropertyName_Installments);
                        }
                        // The success notice lists this loan as the single changed item under
                        // ChangeOnUpdate.
                        changeEventArgs.getChangedItems().add(Loan.this);
                        setChanged();
                        notifyObservers(changeEventArgs);
                    } else {
                        setChanged();
                        notifyObservers(new UiNotifier("UI_FIELDS"));
                    }

                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());

                    // Parsing, cast and database errors all land here. The expired-session text is
                    // matched exactly; anything else is reported to observers as a failure.
                    if ("general_expireSession".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }
        }

    };
    /**
     * Passed to runGet. When the exchange begins it sets the callback to running and asks the UI
     * to show the swipe-refresh indicator, but the isRunning check lets this happen only once per
     * run.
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

    /**
     * Puts every tracked field at its null value or an empty Amount. The three totals and the
     * linked deposit stay null.
     */
    public Loan() {
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _amount = new Amount();
        _status = Validator.getNullValue(String.class);
        _immatureCount = Validator.getNullValue(Integer.class);
        _overduedCount = Validator.getNullValue(Integer.class);
        _payedOffCount = Validator.getNullValue(Integer.class);
        _overduedAmount = new Amount();
        _payedOffAmount = new Amount();
        _ImmatureAmount = new Amount();
        _CompleteAmount = new Amount();
        _penaltysAmount = new Amount();
        _clearingAmount = new Amount();
        _discountAmount = new Amount();
        _overduedDelayDays = Validator.getNullValue(Integer.class);
        _nextInstallmentAt = Validator.getNullValue(Date.class);
        _updatedAt = Validator.getNullValue(Date.class);
        _automaticPaymentAccountNumber = Validator.getNullValue(String.class);
    }

    /**
     * Reads a row laid out as in getColumnNames. Amounts are stored as decimal strings and dates
     * as millisecond strings, so a null in amount, nextinstallmentat or updatedat makes BigDecimal
     * or Long.parseLong throw. Every amount takes the single currencyid column.
     */
    public Loan(Cursor reader) {
        super(reader);
        // The defaults are set first and then overwritten from the row. The payed-off, immature,
        // complete, clearing and discount amounts and the overdue delay days have no column, so
        // they keep these defaults.
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _amount = new Amount();
        _status = Validator.getNullValue(String.class);
        _immatureCount = Validator.getNullValue(Integer.class);
        _overduedCount = Validator.getNullValue(Integer.class);
        _payedOffCount = Validator.getNullValue(Integer.class);
        _overduedAmount = new Amount();
        _payedOffAmount = new Amount();
        _ImmatureAmount = new Amount();
        _CompleteAmount = new Amount();
        _penaltysAmount = new Amount();
        _clearingAmount = new Amount();
        _discountAmount = new Amount();
        _overduedDelayDays = Validator.getNullValue(Integer.class);
        _nextInstallmentAt = Validator.getNullValue(Date.class);
        _updatedAt = Validator.getNullValue(Date.class);
        _automaticPaymentAccountNumber = Validator.getNullValue(String.class);
        _number = reader.getString(reader.getColumnIndex("number"));
        _name = reader.getString(reader.getColumnIndex("name"));
        _amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        _status = reader.getString(reader.getColumnIndex("status"));
        _immatureCount = reader.getInt(reader.getColumnIndex("immaturecount"));
        _overduedCount = reader.getInt(reader.getColumnIndex("overduedcount"));
        _payedOffCount = reader.getInt(reader.getColumnIndex("payedoffcount"));
        _nextInstallmentAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("nextinstallmentat"))));
        _overduedAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("overduedamount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        _penaltysAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("penaltysamount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        _isRemoved = reader.getInt(reader.getColumnIndex("isremoved")) != 0;
        _updatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
        _detailAvailable = reader.getInt(reader.getColumnIndex("detailavailable")) != 0;
        _automaticPaymentAccountNumber = reader.getString(reader.getColumnIndex("automaticpayment"));
        _isPayable = reader.getInt(reader.getColumnIndex("ispayable"))!=0;
        // The three total columns may hold null. A null column leaves the matching total null, and
        // getContentValues then leaves that total out.
        if (reader.getString(reader.getColumnIndex("totalinstallmentsamount")) != null) {
            _totalInstallmentsAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("totalinstallmentsamount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        } else {
            _totalInstallmentsAmount = null;
        }
        if (reader.getString(reader.getColumnIndex("totalunpaidamount")) != null) {
            _totalUnpaidAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("totalunpaidamount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        } else {
            _totalUnpaidAmount = null;
        }
        if (reader.getString(reader.getColumnIndex("totalpaidamount")) != null) {
            _totalPaidAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("totalpaidamount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        } else {
            _totalPaidAmount = null;
        }
    }

    /**
     * Builds a loan from a list entry, taking only the number, amount, status, payability and
     * detail availability from the DTO. The name keeps its null value, the automatic payment
     * account is empty and updatedAt is the current time.
     */
    public Loan(BaseLoanDto dto) {
        _number = Validator.getNullValue(String.class);
        _name = Validator.getNullValue(String.class);
        _amount = new Amount();
        _status = Validator.getNullValue(String.class);
        _immatureCount = Validator.getNullValue(Integer.class);
        _overduedCount = Validator.getNullValue(Integer.class);
        _payedOffCount = Validator.getNullValue(Integer.class);
        _overduedAmount = new Amount();
        _payedOffAmount = new Amount();
        _ImmatureAmount = new Amount();
        _CompleteAmount = new Amount();
        _penaltysAmount = new Amount();
        _clearingAmount = new Amount();
        _discountAmount = new Amount();
        _overduedDelayDays = Validator.getNullValue(Integer.class);
        _nextInstallmentAt = Validator.getNullValue(Date.class);
        _updatedAt = Validator.getNullValue(Date.class);
        _automaticPaymentAccountNumber = Validator.getNullValue(String.class);
        _number = dto.getLoanNumber();
        _amount = new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency());
        _status = dto.getStatus();
        _updatedAt = Calendar.getInstance().getTime();
        _detailAvailable = dto.isDetailAvailable();
        _automaticPaymentAccountNumber = "";
        _isPayable = dto.isPayable();
    }

    /**
     * Only getNumber is compared, so two loans with the same number but different amounts are
     * equal. This loan's number must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Loan) {
            Loan temp = (Loan) o;
            if (this.getNumber().equals(temp.getNumber()))
                return true;
        }
        return false;
    }

    private String _number; // LoanNumber
    public String getNumber()
    {
        return _number;
    }
    /**
     * Null becomes Validator's null value, and the changed flag is raised only when the value
     * really differs. The comparison relies on _number being non-null.
     */
    public void setNumber(String value)
    {
        if (value == null)
            value = Validator.getNullValue(String.class);
        if (!_number.equals(value)) {
            _number = value;
            setChanged();
        }
    }

    private String _name;
    public String getName()
    {
        return _name;
    }
    public void setName(String value)
    {
        if (value == null)
            value = Validator.getNullValue(String.class);
        if (!_name.equals(value)) {
            _name = value;
            setChanged();
        }
    }

    /**
     * The linked deposit is held only in memory: it is not read from or written to the row and
     * does not raise the changed flag.
     */
    private Deposit _linkedDeposit;
    public Deposit getLinkedDeposit()
    {
        return _linkedDeposit;
    }
    public void setLinkedDeposit(Deposit value)
    {
        _linkedDeposit = value;
    }

    private Amount _amount;
    public Amount getAmount() {
        return _amount;
    }
    /**
     * A null current amount always takes the new value; otherwise the flag is raised only when
     * Amount.equals reports a difference.
     */
    public void setAmount(Amount value) {
        if (_amount == null || !_amount.equals(value)) {
            _amount = value;
            setChanged();
        }
    }

    /**
     * The three totals may be null, are stored only when non-null, and their setters never raise
     * the changed flag.
     */
    private Amount _totalInstallmentsAmount;
    public Amount getTotalInstallmentsAmount() {
        return _totalInstallmentsAmount;
    }
    public void setTotalInstallmentsAmount(Amount totalInstallmentsAmount) {
        _totalInstallmentsAmount = totalInstallmentsAmount;
    }

    private Amount _totalUnpaidAmount;
    public Amount getTotalUnpaidAmount() {
        return _totalUnpaidAmount;
    }
    public void setTotalUnpaidAmount(Amount _totalUnpaidAmount) {
        this._totalUnpaidAmount = _totalUnpaidAmount;
    }

    private Amount _totalPaidAmount;
    public Amount getTotalPaidAmount() {
        return _totalPaidAmount;
    }
    public void setTotalPaidAmount(Amount _totalPaidAmount) {
        this._totalPaidAmount = _totalPaidAmount;
    }

    private String _status;
    public String getStatus()
    {
        return _status;
    }
    public void setStatus(String value)
    {
        if (value == null)
            value = Validator.getNullValue(String.class);
        if (!_status.equals(value)) {
            _status = value;
            setChanged();
        }
    }

    private int _immatureCount;
    public int getImmatureCount() {
        return _immatureCount;
    }
    public void setImmatureCount(int value) {
        if (_immatureCount != value) {
            _immatureCount = value;
            setChanged();
        }
    }

    private int _overduedCount;
    public int getOverduedCount() {
        return _overduedCount;
    }
    public void setOverduedCount(int value) {
        if (_overduedCount != value) {
            _overduedCount = value;
            setChanged();
        }
    }

    private int _payedOffCount;
    public int getPayedOffCount() {
        return _payedOffCount;
    }
    public void setPayedOffCount(int value) {
        if (_payedOffCount != value) {
            _payedOffCount = value;
            setChanged();
        }
    }

    private Amount _overduedAmount;
    public Amount getOverduedAmount() {
        return _overduedAmount;
    }
    public void setOverduedAmount(Amount value) {
        if (_overduedAmount == null || !_overduedAmount.equals(value)) {
            _overduedAmount = value;
            setChanged();
        }
    }

    /**
     * This and the other amounts below that have no column only assign in their setters and never
     * raise the changed flag.
     */
    private Amount _payedOffAmount;
    public Amount getPayedOffAmount() {
        return _payedOffAmount;
    }
    public void setPayedOffAmount(Amount value) {
        _payedOffAmount = value;
    }

    private Amount _ImmatureAmount;
    public Amount getImmatureAmount() {
        return _ImmatureAmount;
    }
    public void setImmatureAmount(Amount value) {
        _ImmatureAmount = value;
    }

    private Amount _CompleteAmount;
    public Amount getCompleteAmount() {
        return _CompleteAmount;
    }
    public void setCompleteAmount(Amount value) {
        _CompleteAmount = value;
    }

    private Amount _penaltysAmount;
    public Amount getPenaltysAmount() {
        return _penaltysAmount;
    }
    public void setPenaltysAmount(Amount value) {
        if (_penaltysAmount == null || !_penaltysAmount.equals(value)) {
            _penaltysAmount = value;
            setChanged();
        }
    }


    private Amount _clearingAmount;
    public Amount getClearingAmount() {
        return _clearingAmount;
    }
    public void setClearingAmount(Amount value) {
        _clearingAmount = value;
    }

    private Amount _discountAmount;
    public Amount getDiscountAmount() {
        return _discountAmount;
    }
    public void setDiscountAmount(Amount value) {
        _discountAmount = value;
    }

    private int _overduedDelayDays;
    public int getOverduedDelayDays() {
        return _overduedDelayDays;
    }
    public void setOverduedDelayDays(int value) {
        _overduedDelayDays = value;
    }

    private Date _nextInstallmentAt;
    public Date getNextInstallmentAt() {
        return _nextInstallmentAt;
    }
    /**
     * Dates are compared by milliseconds, so a new Date for the same instant does not count as a
     * change. Null becomes the null date.
     */
    public void setNextInstallmentAt(Date value) {
        if (value == null)
            value = Validator.getNullValue(Date.class);
        if (_nextInstallmentAt.getTime() != value.getTime()) {
            _nextInstallmentAt = value;
            setChanged();
        }
    }

    private boolean _isRemoved;
    public boolean isRemoved() {
        return _isRemoved;
    }
    public void setRemoved(boolean value) {
        if (_isRemoved != value) {
            _isRemoved = value;
            setChanged();
        }
    }

    /**
     * isPayable, updatedAt, detail availability and the automatic payment account are stored in
     * the row, but their setters do not raise the changed flag. Changing only these leaves
     * hasChanged false.
     */
    private boolean _isPayable;
    public boolean isPayable() {
        return _isPayable;
    }
    public void setPayable(boolean payable) {
        _isPayable = payable;
    }

    private Date _updatedAt;
    public Date getUpdatedAt() {
        return _updatedAt;
    }
    /**
     * Null becomes the null date so that getContentValues can always call getTime.
     */
    public void setUpdatedAt(Date value) {
        _updatedAt = value == null ? Validator.getNullValue(Date.class) : value;
    }

    private boolean _detailAvailable;
    public void setDetailAvailable(boolean detailAvailable) {
        _detailAvailable = detailAvailable;
    }
    public boolean isDetailAvailable() {
        return _detailAvailable;
    }

    private String _automaticPaymentAccountNumber;

    public void setAutomaticPaymentAccountNumber(String value) {
        if (value == null)
            _automaticPaymentAccountNumber = Validator.getNullValue(String.class);
        else
            _automaticPaymentAccountNumber = value;
    }

    public String getAutomaticPaymentAccountNumber() {
        return _automaticPaymentAccountNumber;
    }

    @Override
    public void saveChanges() {
        // Uses the defaults: entity observers are not notified and repository observers are.
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        // The result tells whether DataContext wrote the row into LoanRepository's table.
        boolean result = DataContext.getCurrent().update(null, LoanRepository.getCurrent().getTableName(), this);
        // The flag is cleared only when it was set, the write succeeded and entity observers are
        // not to be notified. With notifyEntityObservers true the flag stays set for a later
        // notifyObservers.
        if (hasChanged() && result && !notifyEntityObservers)
            clearChanged();
        if (notifyRepositoryObservers) {
            Loan item = null;
            // The repository receives this loan on success and null on failure.
            if (result)
                item = this;
            LoanRepository.getCurrent().itemChanged(item, true);
        }
    }

    /**
     * Builds the row for every column in getColumnNames except _id. Amounts are written as decimal
     * strings of their value and dates as epoch milliseconds in strings. The currency id is taken
     * from the main amount only.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("number", _number);
        values.put("name", _name);
        values.put("amount", String.valueOf(_amount.getValue()));
        values.put("status", _status);
        values.put("immaturecount", _immatureCount);
        values.put("overduedcount", _overduedCount);
        values.put("payedoffcount", _payedOffCount);
        values.put("nextinstallmentat", String.valueOf(_nextInstallmentAt.getTime()));
        values.put("overduedamount", String.valueOf(_overduedAmount.getValue()));
        values.put("penaltysamount", String.valueOf(_penaltysAmount.getValue()));
        values.put("isremoved", _isRemoved);
        values.put("updatedat", String.valueOf(_updatedAt.getTime()));
        values.put("detailavailable", _detailAvailable);
        values.put("automaticpayment", _automaticPaymentAccountNumber);
        values.put("currencyid", _amount.getCurrency().getId());
        values.put("ispayable", _isPayable);
        // Null totals are left out of the map instead of being written as null.
        if (_totalInstallmentsAmount != null)
            values.put("totalinstallmentsamount", String.valueOf(_totalInstallmentsAmount.getValue()));
        if (_totalPaidAmount != null)
            values.put("totalpaidamount", String.valueOf(_totalPaidAmount.getValue()));
        if (_totalUnpaidAmount != null)
            values.put("totalunpaidamount", String.valueOf(_totalUnpaidAmount.getValue()));

        return values;
    }

    @Override
    public String[] getColumnNames() {
        // Twenty names, _id first, matching the columns the Cursor constructor reads.
        String[] columns = {"_id", "number", "name", "amount", "status", "immaturecount", "overduedcount", "payedoffcount",
                "nextinstallmentat", "overduedamount", "penaltysamount", "isremoved", "updatedat", "detailavailable", "automaticpayment", "currencyid", "ispayable"
        , "totalinstallmentsamount","totalunpaidamount","totalpaidamount"};

        return columns;
    }

    @Override
    public String toString() {
        return _number;
    }

    /**
     * Sets the number and name through the setters, so null becomes Validator's null value and the
     * changed flag is raised when a value differs from the default.
     */
    public static Loan New(String number, String name) {
        Loan item = new Loan();
        item.setNumber(number);
        item.setName(name);
        return item;
    }

    /**
     * Applies a list entry only when its loan number matches this one; otherwise nothing changes.
     * The loan is marked not removed and saved, and neither entity nor repository observers are
     * told.
     */
    public void updateLoan(BaseLoanDto dto) {
        if (getNumber().equals(dto.getLoanNumber())) {
            setAmount(new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency()));
            setStatus(dto.getStatus());
            setPayable(dto.isPayable());
            setDetailAvailable(dto.isDetailAvailable());
            setRemoved(false);
            saveChanges(false, false);
        }
    }

    /**
     * Copies a detail DTO into this loan and saves it without notifications. The detail amount
     * goes into the total installments amount, while getAmount keeps the list amount.
     */
    private void updateLoanDetail(LoanDto dto, String name) {
        setName(name);
        setNumber(dto.getLoanNumber());
        setTotalInstallmentsAmount(new Amount(new BigDecimal(dto.getAmount()), dto.getCurrency()));
        setStatus(dto.getStatus());
        setImmatureCount(dto.getCountOfImmatureUnpaid());
        setOverduedCount(dto.getCountOfMaturedUnpaid());
        setPayedOffCount(dto.getCountOfPaid());
        // A delay of zero clears the next installment date. Any other delay moves the current time
        // back by that many days, so a delay of 5 on day 20 gives day 15, and a delay of -3 gives
        // day 23.
        if (dto.getDelayForFirstUnpaid() == 0) {
            setNextInstallmentAt(Validator.<Date>getNullValue(Date.class));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, dto.getDelayForFirstUnpaid() * -1);
            setNextInstallmentAt(calendar.getTime());
        }
        setOverduedAmount(new Amount(new BigDecimal(dto.getTotalMaturedUnpaidAmount()), dto.getCurrency()));
        setPenaltysAmount(new Amount(new BigDecimal(dto.getPenalty()), dto.getCurrency()));
        // Marks the local refresh time; this setter does not raise the changed flag.
        setUpdatedAt(Calendar.getInstance().getTime());
        setAutomaticPaymentAccountNumber(dto.getAutomaticPaymentAccountNumber());
        setTotalPaidAmount(new Amount(new BigDecimal(dto.getTotalPaidAmount()), dto.getCurrency()));
        setTotalUnpaidAmount(new Amount(new BigDecimal(dto.getTotalUnpaidAmount()), dto.getCurrency()));
        setRemoved(false);
        // Saves so that the local row matches the new detail before the callback records time
        // stamps and installments.
        saveChanges(false, false);
    }

    public void update(CacheControl cacheControl, boolean getInstallments) {
        // While the shared callback is running, the request is skipped and only logged. With no
        // current Session nothing is sent.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last loan detail request is Executing.");
        } else {
            if (Session.getCurrent() != null) {
                // Builds the detail request, with or without installments, and runs it with the
                // given cache control and the tag handler.
                call = Session.getCurrent().runGet(cacheControl, RequestFactory.getLoanItemDetailRequest(this, getInstallments), tag);
                // Enqueuing makes the call asynchronous; the result arrives later in the callback,
                // not here.
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Exposes the shared callback, so other code can read its running state.
     */
    public HttpCallback getCallback() {
        return callback;
    }

}
