/*
 * Holds one incoming automatic transfer, built either from a stored database row or from a server
 * DTO, and written back as ContentValues for the same columns that getColumnNames lists. Both
 * data-carrying constructors resolve the source and target deposits through a DepositRepository,
 * and the DTO path adds deposits the repository does not yet have. The string, amount and date
 * setters ignore null, and they assign and call setChanged only when the value differs, so
 * saveChanges can clear the change flag after a successful update. Amounts are stored as decimal
 * text and dates as millisecond text, and both amounts share the single currencyid column.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DestinationAutoTransferDetailDto;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public final class IncomingEvent extends Entity {

    /**
     * Stay null after the no-argument constructor; getContentValues reads their ids, so both must
     * be set before saving.
     */
    private Deposit _source;
    private Deposit _target;
    /**
     * Empty-string defaults let the setters call equals without a null check on the current value.
     */
    private String _orderSerial = "";
    private String _eventSerial = "";
    private String _documentNumber = "";
    private String _status = "";
    private boolean _isSuccess;
    private int _tryCount;
    /**
     * Default Amount and epoch dates serve the same purpose for the amount and date setters; an
     * epoch date remains whenever no non-null date was ever set.
     */
    private Amount _transactionAmount = new Amount();
    private Amount _transferredAmount = new Amount();
    private Date _transactionAt = new Date(0);
    private Date _transferredAt = new Date(0);
    /**
     * May be null; getContentValues writes an empty string in that case.
     */
    private String _payId;

    /**
     * Leaves the deposits and pay id null; the repository uses such an instance only to obtain
     * column names.
     */
    public IncomingEvent(){

    }

    /**
     * Reads each column by name, so the names must match getColumnNames and getContentValues. Both
     * amounts take their currency from the one currencyid column.
     */
    public IncomingEvent(Cursor reader, DepositRepository deposits) {
        super(reader);

        _source = deposits.get(reader.getInt(
                reader.getColumnIndex("sourceid")));

        _target = deposits.get(reader.getInt(
                reader.getColumnIndex("targetid")));

        _orderSerial = reader.getString(
                reader.getColumnIndex("orderserial"));

        _eventSerial = reader.getString(
                reader.getColumnIndex("eventserial"));

        _documentNumber = reader.getString(
                reader.getColumnIndex("documentnumber"));

        _status = reader.getString(
                reader.getColumnIndex("status"));

        _isSuccess = reader.getInt(
                reader.getColumnIndex("issuccess")) != 0;

        _tryCount = reader.getInt(
                reader.getColumnIndex("trycount"));

        // new BigDecimal throws NumberFormatException if the stored text is not a decimal number;
        // getContentValues writes the text that is parsed here.
        _transactionAmount = new Amount(
                new BigDecimal(reader.getString(
                        reader.getColumnIndex("transactionamount"))),
                reader.getInt(reader.getColumnIndex("currencyid")));

        _transferredAmount = new Amount(
                new BigDecimal(reader.getString(
                        reader.getColumnIndex("transferredamount"))),
                reader.getInt(reader.getColumnIndex("currencyid")));

        // Dates come back from millisecond text, so a stored "1000" becomes one second after the
        // epoch, and a non-numeric string throws NumberFormatException.
        _transactionAt = new Date(Long.parseLong(reader.getString(
                reader.getColumnIndex("transactionat"))));

        _transferredAt = new Date(Long.parseLong(reader.getString(
                reader.getColumnIndex("transferredat"))));
        _payId = reader.getString(reader.getColumnIndex("payId"));
    }

    public Deposit getSource() {
        return _source;
    }

    public void setSource(Deposit value) {
        _source = value;
    }

    public Deposit getTarget() {
        return _target;
    }

    public void setTarget(Deposit value) {
        _target = value;
    }

    /**
     * A deposit number unknown to the repository is added first, with Ownership.Server for the
     * source and Ownership.Client for the target, and the instance returned by add is what the
     * event keeps. DTO fields that are null leave the defaults in place, because the setters skip
     * null.
     */
    public IncomingEvent(DestinationAutoTransferDetailDto dto, DepositRepository deposits){
        if (deposits.get(dto.getSourceDeposit()) == null) {
            setSource(deposits.add(
                    Deposit.New(dto.getSourceDeposit()
                            , Ownership.Server)));
        } else {
            setSource(deposits.get(dto.getSourceDeposit()));
        }

        if (deposits.get(dto.getDestinationDeposit()) == null)
            setTarget(deposits.add(
                    Deposit.New(dto.getDestinationDeposit(), ""
                            , Ownership.Client)));
        else
            setTarget(deposits.get(dto.getDestinationDeposit()));

        setOrderSerial(dto.getSerial());
        setEventSerial(dto.getTransactionSerial());
        setDocumentNumber(dto.getDocNumber());
        setStatus(dto.getAutoWithdrawalType());
        setSuccess(dto.getSuccessful());
        // Every event built from the server starts with a try count of zero.
        setTryCount(0);
        // Amounts are converted through their decimal text, so no binary rounding enters the
        // BigDecimal. For example, 0.1 stays 0.1.
        setTransactionAmount(new Amount(new BigDecimal(dto.getRequestedAmount()
                .toString()), dto.getCurrency()));
        setTransferredAmount(new Amount(new BigDecimal(dto.getTransferredAmount()
                .toString()), dto.getCurrency()));
        // A null DTO date is skipped by the setter, so the field keeps its epoch default.
        setTransactionAt(dto.getTransactionDate());
        setTransferredAt(dto.getTransferredDate());
        setPayId(dto.getPayId());
    }

    public String getOrderSerial() {
        return _orderSerial;
    }

    /**
     * Marks the entity changed only on a real change, so assigning the same serial twice leaves
     * the change flag untouched. The other string, amount and date setters follow the same rule.
     */
    public void setOrderSerial(String value) {
        if (value != null && !_orderSerial.equals(value)) {
            _orderSerial = value;
            setChanged();
        }
    }

    public String getEventSerial() {
        return _eventSerial;
    }

    public void setEventSerial(String value) {
        if (value != null && !_eventSerial.equals(value)) {
            _eventSerial = value;
            setChanged();
        }
    }

    public String getDocumentNumber() {
        return _documentNumber;
    }

    public void setDocumentNumber(String value) {
        if (value != null && !_documentNumber.equals(value)) {
            _documentNumber = value;
            setChanged();
        }
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String value) {
        if (value != null && !_status.equals(value)) {
            _status = value;
            setChanged();
        }
    }

    public boolean isSuccess() {
        return _isSuccess;
    }

    /**
     * Unlike the guarded setters, this one and the setters for try count and pay id never call
     * setChanged, so changing only these fields does not raise the change flag.
     */
    public void setSuccess(boolean value) {
        _isSuccess = value;
    }

    public int getTryCount() {
        return _tryCount;
    }

    public void setTryCount(int value) {
        _tryCount = value;
    }

    public Amount getTransactionAmount() {
        return _transactionAmount;
    }

    public void setTransactionAmount(Amount value) {
        if (value != null && !_transactionAmount.equals(value)) {
            _transactionAmount = value;
            setChanged();
        }
    }

    public Amount getTransferredAmount() {
        return _transferredAmount;
    }

    public void setTransferredAmount(Amount value) {
        if (value != null && !_transferredAmount.equals(value)) {
            _transferredAmount = value;
            setChanged();
        }
    }

    public Date getTransactionAt() {
        return _transactionAt;
    }

    public void setTransactionAt(Date value) {
        if (value != null && !_transactionAt.equals(value)) {
            _transactionAt = value;
            setChanged();
        }
    }

    public Date getTransferredAt() {
        return _transferredAt;
    }

    public void setTransferredAt(Date value) {
        if (value != null && !_transferredAt.equals(value)) {
            _transferredAt = value;
            setChanged();
        }
    }

    public String getPayId() {
        return _payId;
    }

    public void setPayId(String payId) {
        this._payId = payId;
    }

    @Override
    public void saveChanges() {
        // Saves without entity observer notification, which lets the change flag be cleared after
        // a successful update.
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers
            , boolean notifyRepositoryObservers) {

        boolean result =
                DataContext.getCurrent().update(null
                        , IncomingEventRepository.getCurrent().getTableName(), this);

        // The flag is cleared only when the row update succeeded and entity observers are not to
        // be notified.
        if (hasChanged() && result && !notifyEntityObservers)
            clearChanged();

        // The repository is told after every attempt, and it receives null in place of the item
        // when the update failed.
        IncomingEventRepository.getCurrent().itemChanged(!result ? null : this, true);
    }

    @Override
    public String toString() {
        // Shows only the document number and the pay id.
        return "documentNumber= '" + _documentNumber + "'\n" +
                "payId= '" + _payId + "'\n";
    }

    /**
     * The _id column is not written here. The single currencyid value comes from the transaction
     * amount, and the dates are written as millisecond text, so a Date of 1000 ms is stored as
     * "1000".
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("sourceid", _source.getId());
        values.put("targetid", _target.getId());
        values.put("orderserial", _orderSerial);
        values.put("eventserial", _eventSerial);
        values.put("documentnumber", _documentNumber);
        values.put("status", _status);
        values.put("issuccess", _isSuccess);
        values.put("trycount", _tryCount);
        values.put("transactionamount",
                String.valueOf(_transactionAmount.getValue()));
        values.put("transferredamount",
                String.valueOf(_transferredAmount.getValue()));
        values.put("transactionat",
                String.valueOf(_transactionAt.getTime()));
        values.put("transferredat",
                String.valueOf(_transferredAt.getTime()));
        values.put("currencyid", _transactionAmount.getCurrency().getId());
        values.put("payId", _payId == null ? "" : _payId);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // _id comes first, followed by the same column names that the cursor constructor reads.
        String[] columns = {
                "_id",
                "sourceid",
                "targetid",
                "orderserial",
                "eventserial",
                "documentnumber",
                "status",
                "issuccess",
                "trycount",
                "transactionamount",
                "transferredamount",
                "transactionat",
                "transferredat",
                "currencyid",
                "payId"
        };

        return columns;
    }
}
