/*
 * Entity for one cheque, built either from a database cursor row or from a ChequeDto with its
 * deposit. Most setters call setChanged only when the new value differs. getContentValues and
 * getColumnNames define the stored columns. saveChanges writes the row into ChequeRepository's
 * table and reports the result to that repository. Dates default to the epoch (time 0) rather than
 * null, so comparisons and getTime calls have a value.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ChequeDto;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

/**
 * Information about a single cheque.
 */
@SuppressWarnings("unused")
public final class Cheque  extends Entity {

    // Fields
    private String _number = "";
    private Amount _amount = new Amount();
    private String _status = "";
    private Date _maturesAt = new Date(0);
    private Date _changedAt = new Date(0);
    /**
     * Has no default and is stored with toString, so it must be set before getContentValues runs.
     */
    private ChequeType _type;
    /**
     * The cursor constructor leaves this null. Its id is written as chequebookid, or -1 when
     * absent.
     */
    private ChequeBook _chequeBook;
    private Deposit _deposit;
    private Date _updatedAt  = new Date(0);
    private Date _registerDate = new Date(0);
    private String _payId;

    /**
     * Costructor
     */
    public Cheque() {
    }

    /* Constructor
     * with data base permanence
     */
    public Cheque(Cursor reader, DepositRepository deposits) {

        // The base Entity reads its own fields from the row before the cheque columns are read.
        super(reader);

        this._number = reader.getString(reader.getColumnIndex("number"));
        // The amount is stored as decimal text, and the currency is stored separately as an
        // integer id.
        this._amount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))), reader.getInt(reader.getColumnIndex("currencyid")));
        this._status = reader.getString(reader.getColumnIndex("status"));
        // Dates are stored as millisecond strings, so a null or non-numeric column makes
        // Long.parseLong throw.
        this._maturesAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("maturesat"))));
        this._changedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("changedat"))));
        // The column must hold an exact ChequeType constant name, or valueOf throws.
        this._type = ChequeType.valueOf(reader.getString(reader.getColumnIndex("type")));
        this._chequeBook = null;
        // The deposit is resolved by id through the repository passed in.
        this._deposit = deposits.get(reader.getInt(reader.getColumnIndex("depositid")));
        this._updatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
        this._registerDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("registerdate"))));
        this._payId = reader.getString(reader.getColumnIndex("payId"));
    }

    /**
     * Copy from ChequeDto
     * @param dto A ChequeDto
     */
    public Cheque(ChequeDto dto, Deposit deposit)
    {
        // Going through the setters marks the new object changed wherever a value differs from its
        // default.
        setNumber(String.valueOf(dto.getNumber()));
        // The DTO amount passes through double before becoming a BigDecimal.
        setAmount(new Amount(BigDecimal.valueOf(dto.getAmount().doubleValue()), dto.getCurrency()));
        setStatus(dto.getStatus());
        setChangedAt(dto.getChangeStatusDate());
        // Only "T" gives Incoming; any other type string gives Outgoing. maturesAt is not set here
        // and stays at the epoch.
        setType(dto.getType().equals("T") ? ChequeType.Incoming : ChequeType.Outgoing);
        setDeposit(deposit);
        // Stamped with the time the object was built, not a value from the DTO.
        setUpdatedAt(Calendar.getInstance().getTime());
        setRegisterDate(dto.getRegisterDate());
        setPayId(dto.getPayId());
    }

    /**
     * @return The number
     */
    public String getNumber() {
        return _number;
    }

    /**
     * Set the new number
     *
     * @param value The new number
     */
    public void setNumber(String value) {
        if (!_number.equals(value)) {
            _number = value;
            setChanged();
        }
    }

    /**
     * @return An amount
     */
    public Amount getAmount() {
        return this._amount;
    }

    /**
     * Set a new amount
     *
     * @param value An Amount
     */
    public void setAmount(Amount value) {
        // Replaced and flagged only when the current amount is non-null and differs by
        // Amount.equals.
        if (_amount != null && !_amount.equals(value)) {
            _amount = value;
            setChanged();
        }
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return _status;
    }

    /**
     * Set a new status
     *
     * @param value A string
     */
    public void setStatus(String value) {
        if (!_status.equals(value)) {
            _status = value;
            setChanged();
        }
    }

    /**
     * @return When the cheque matures
     */
    public Date getMaturesAt() {
        return _maturesAt;
    }

    /**
     * Set when the cheque matures
     *
     * @param value a Date
     */
    public void setMaturesAt(Date value) {

        // null is stored as the epoch and always flags a change, even when the field already holds
        // the epoch.
        if (value == null) {
            _maturesAt = new Date(0);
            setChanged();
        } else if (!_maturesAt.equals(value)) {
            _maturesAt = value;
            setChanged();
        }
    }

    /**
     * @return Returns time of the last change
     */
    public Date getChangedAt() {
        return _changedAt;
    }

    /**
     * Set the field
     *
     * @param value a Date
     */
    public void setChangedAt(Date value) {
        if (value == null) {
            _changedAt = new Date(0);
            setChanged();
        } else if (!_changedAt.equals(value)) {
            _changedAt = value;
            setChanged();
        }
    }

    /**
     * @return Cheque type (Incoming or Outgoing)
     */
    public ChequeType getType() {
        return _type;
    }

    /**
     * Set the cheque type (Incoming or Outgoing)
     *
     * @param value A ChequeType Enum Item
     */
    public void setType(ChequeType value) {
        // setType, setChequeBook, setDeposit, setUpdatedAt and setPayId assign without flagging a
        // change.
        _type = value;
    }

    /**
     * @return A ChequeBook
     */
    public ChequeBook getChequeBook() {
        return _chequeBook;
    }

    /**
     * Set a cheque book
     *
     * @param value A ChequeBook
     */
    public void setChequeBook(ChequeBook value) {
        _chequeBook = value;
    }

    /**
     * @return A Deposit
     */
    public Deposit getDeposit() {
        return _deposit;
    }

    /**
     * Set a single Deposit
     *
     * @param value A Deposit
     */
    public void setDeposit(Deposit value) { _deposit = value; }

    public Date getUpdatedAt() { return _updatedAt; }
    public void setUpdatedAt(Date value) { _updatedAt = value; }

    public Date getRegisterDate() { return  _registerDate; }
    public void setRegisterDate(Date value) {
        if (value == null) {
            _registerDate = new Date(0);
            setChanged();
        } else if (!_registerDate.equals(value)) {
            _registerDate = value;
            setChanged();
        }
    }

    public String getPayId() {return this._payId;}
    public void setPayId(String payId) {this._payId = payId;}

    @Override
    public void saveChanges() {
        boolean res =
            DataContext.getCurrent().update(null, ChequeRepository.getCurrent().getTableName(), this);
        // The change flag is cleared only when the database update succeeded.
        if (hasChanged() && res)
            clearChanged();

        // On failure the repository is told about null instead of this cheque.
        ChequeRepository.getCurrent().itemChanged(res ? this : null, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) { }

    @Override
    public ContentValues getContentValues() {
        // Holds every column except _id. A missing chequebook, deposit or currency is written as
        // -1, and a null payId as an empty string.
        ContentValues cv = new ContentValues();
        cv.put("number", this._number);
        cv.put("amount", String.valueOf(this._amount.getValue()));
        cv.put("status", this._status);
        cv.put("maturesat", String.valueOf(this._maturesAt.getTime()));
        cv.put("changedat", String.valueOf(this._changedAt.getTime()));
        cv.put("type", this._type.toString());
        cv.put("chequebookid", this._chequeBook == null ? -1 : this._chequeBook.getId());
        cv.put("depositid", this._deposit == null ? -1 : this._deposit.getId());
        cv.put("updatedat", String.valueOf(this._updatedAt.getTime()));
        cv.put("registerdate", String.valueOf(this._registerDate.getTime()));
        cv.put("currencyid", this._amount.getCurrency() != null ? this._amount.getCurrency().getId() : -1);
        cv.put("payId", this._payId == null ? "" : this._payId);
        return cv;
    }

    @Override
    public String[] getColumnNames() {
        // The cursor constructor reads every column here except chequebookid; _id is listed for
        // the select.
        return new String[]{
                "_id",
                "number",
                "amount",
                "status",
                "maturesat",
                "changedat",
                "type",
                "chequebookid",
                "depositid",
                "updatedat",
                "registerdate",
                "currencyid",
                "payId"
        };
    }

    @Override
    public String toString() {
        // The number is followed directly by the payId, with no separator.
        return _number + "payId= '" + _payId + "'\n";
    }


}
