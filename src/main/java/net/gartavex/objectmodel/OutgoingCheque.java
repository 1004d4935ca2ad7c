/*
 * Holds one cheque from a cheque book as a persisted entity. It can be built from a database row,
 * from a server DTO plus its cheque book, or as a copy of another cheque. getContentValues and
 * getColumnNames map the fields to table columns, and the Cursor constructor reverses that
 * mapping. saveChanges writes through DataContext into the table named by OutgoingChequeRepository
 * and can notify that repository. updateOutgoingCheque refreshes an existing cheque from a newer
 * DTO and saves it without notifications.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ChequeInChequeBookDto;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class OutgoingCheque extends Entity {

    private String number;
    private String depositNumber;
    private long chequeBookNumber;
    private ChequeStatusType status;
    /**
     * Starts as empty text, but the Cursor constructor and setDescription can store null;
     * getDescription turns null back into "".
     */
    private String description = "";
    private Amount amount;
    private Date changeStatusDate;
    private Date registeredDate;
    private ChequeBlockReason blockReason;
    private boolean isBlockable;
    /**
     * Removal flag. It is not written to any column by getContentValues.
     */
    private boolean _isRemoved;

    public OutgoingCheque() {
    }

    /**
     * The cheque book number is parsed from text, so a null or non-numeric value throws
     * NumberFormatException.
     */
    public OutgoingCheque(Cursor reader) {

        super(reader);

        this.number = reader.getString(reader.getColumnIndex("number_"));
        this.depositNumber = reader.getString(reader.getColumnIndex("depositnum"));
        this.chequeBookNumber = Long.parseLong(reader.getString(reader.getColumnIndex("chequebooknum")));
        this.status = ChequeStatusType.getChequeStatus(reader.getString(reader.getColumnIndex("status")));
        this.description = reader.getString(reader.getColumnIndex("description"));

        // The amount is rebuilt only when both the amount and currency columns are non-null;
        // otherwise it stays null. For example, "12.50" with currency 3 gives new Amount(12.50,
        // 3), and BigDecimal keeps the exact decimal.
        if (reader.getString(reader.getColumnIndex("amount")) != null
                && reader.getString(reader.getColumnIndex("currencyid")) != null)
            this.setAmount(new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("amount"))),
                    reader.getInt(reader.getColumnIndex("currencyid"))));

        // Dates are stored as millisecond counts in text, so "1000" becomes new Date(1000L); a
        // null column gives a null date.
        if (reader.getString(reader.getColumnIndex("updatedat")) != null)
            changeStatusDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
        else changeStatusDate = null;

        if (reader.getString(reader.getColumnIndex("registerdate")) != null)
            registeredDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("registerdate"))));
        else registeredDate = null;

        if(reader.getString(reader.getColumnIndex("blockreason")) != null)
            this.blockReason = ChequeBlockReason.getBlockReason(reader.getString(reader.getColumnIndex("blockreason")));
        else blockReason=null;

        // Stored as an integer flag; any nonzero value reads back as true.
        this.isBlockable = reader.getInt(reader.getColumnIndex("isblockable")) != 0;
    }

    public OutgoingCheque(ChequeInChequeBookDto dto, ChequeBook chequeBook) {
        this.setNumber(String.valueOf(dto.getNumber()));
        this.setDepositNumber(chequeBook.getDepositNumber());
        this.setChequeBookNumber(chequeBook.getNumber());
        this.setStatus(ChequeStatusType.getChequeStatus(dto.getStatus()));
        this.setDescription(dto.getDescription());
        // The amount is set only when both the currency and the balance are non-empty; otherwise
        // it stays null.
        if (!dto.getCurrency().isEmpty() && !dto.getBalance().isEmpty())
            this.setAmount(new Amount(new BigDecimal(dto.getBalance()), dto.getCurrency()));
        this.setChangeStatusDate(dto.getChangeStatusDate());
        this.setRegisteredDate(dto.getRegisteredCheckDate());
        this.setBlockReason(ChequeBlockReason.getBlockReason(dto.getBlockReason()));
        this.setBlockable(dto.isBlockable());
    }

    /**
     * Copies the ten data fields through the setters. The Amount and Date objects are shared with
     * the source, not cloned.
     */
    public OutgoingCheque(OutgoingCheque corn) {
        this.setStatus(corn.getStatus());
        this.setChangeStatusDate(corn.getChangeStatusDate());
        this.setAmount(corn.getAmount());
        this.setBlockable(corn.isBlockable());
        this.setBlockReason(corn.getBlockReason());
        this.setChequeBookNumber(corn.getChequeBookNumber());
        this.setDepositNumber(corn.getDepositNumber());
        this.setDescription(corn.getDescription());
        this.setRegisteredDate(corn.getRegisteredDate());
        this.setNumber(corn.getNumber());
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public long getChequeBookNumber() {
        return chequeBookNumber;
    }

    public void setChequeBookNumber(long chequeBookNumber) {
        this.chequeBookNumber = chequeBookNumber;
    }

    public ChequeStatusType getStatus() {
        return status;
    }

    public void setStatus(ChequeStatusType status) {
        this.status = status;
    }

    public String getDescription() {
        return (description != null) ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public Date getChangeStatusDate() {
        return changeStatusDate;
    }

    public void setChangeStatusDate(Date changeStatusDate) {
        this.changeStatusDate = changeStatusDate;
    }

    public Date getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(Date registeredDate) {
        this.registeredDate = registeredDate;
    }

    public ChequeBlockReason getBlockReason() {
        return blockReason;
    }

    public void setBlockReason(ChequeBlockReason blockReason) {
        this.blockReason = blockReason;
    }

    public boolean isBlockable() {
        return isBlockable;
    }

    public void setBlockable(boolean blockable) {
        isBlockable = blockable;
    }

    public boolean isRemoved() {
        return _isRemoved;
    }

    public void setRemoved(boolean value) {
        // Marks the entity changed only when the flag actually flips, so setting the same value
        // twice changes nothing.
        if (this._isRemoved != value) {
            this._isRemoved = value;
            this.setChanged();
        }
    }

    @Override
    public void saveChanges() {
        this.saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

        // Writes this row into the cheque table; result tells whether the update succeeded.
        boolean result = DataContext.getCurrent().update(null,
                OutgoingChequeRepository.getCurrent().getTableName(), this);

        // The changed mark is cleared only when the write succeeded and entity observers were not
        // asked for. When they were, the mark is kept so a later notification still reports the
        // change.
        if (this.hasChanged() && result && !notifyEntityObservers)
            this.clearChanged();

        if (notifyRepositoryObservers) {
            // On a failed write the repository is given null instead of this cheque.
            OutgoingChequeRepository.getCurrent().itemChanged(result ? this : null, true);
        }
    }

    @Override
    public String toString() {
        return "OutgoingCheque{" +
                "number='" + number + '\'' +
                ", depositNumber='" + depositNumber + '\'' +
                ", chequeBookNumber=" + chequeBookNumber +
                ", status='" + status + '\'' +
                ", description='" + description + '\'' +
                ", amount=" + amount +
                ", changeStatusDate=" + changeStatusDate +
                ", registeredDate=" + registeredDate +
                ", blockReason='" + blockReason + '\'' +
                ", isBlockable=" + isBlockable +
                '}';
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        values.put("number_", this.number);
        values.put("depositnum", this.depositNumber);
        values.put("status", this.status.getCode());
        // A null description is stored as empty text.
        values.put("description", this.getDescription());
        if (this.blockReason != null)
            values.put("blockreason", blockReason.getCode());
        else values.putNull("blockreason");
        values.put("isblockable", this.isBlockable);
        values.put("chequebooknum", this.chequeBookNumber);

        if (changeStatusDate != null)
            values.put("updatedat", String.valueOf(changeStatusDate.getTime()));
        else values.putNull("updatedat");
        if (registeredDate != null)
            values.put("registerdate", String.valueOf(registeredDate.getTime()));
        else values.putNull("registerdate");

        if (amount != null) {
            values.put("currencyid", amount.getCurrency().getId());
            values.put("amount", String.valueOf(amount.getValue()));
        } else {
            values.putNull("currencyid");
            values.putNull("amount");
        }

        return values;
    }

    @Override
    public String[] getColumnNames() {
        String[] columns = {"_id", "number_", "depositnum", "chequebooknum", "status", "description", "amount", "blockreason",
                "isblockable", "updatedat", "registerdate", "currencyid"};
        return columns;
    }

    /**
     * Unlike the DTO constructor, this clears the amount when the currency or balance is empty,
     * and it keeps the deposit and cheque book numbers. It also resets the removed flag and saves
     * without notifying anyone.
     */
    public void updateOutgoingCheque(ChequeInChequeBookDto dto) {
        this.setNumber(dto.getNumber());
        this.setStatus(ChequeStatusType.getChequeStatus(dto.getStatus()));
        this.setDescription(dto.getDescription());
        if (!dto.getCurrency().isEmpty() && !dto.getBalance().isEmpty())
            this.setAmount(new Amount(new BigDecimal(dto.getBalance()), dto.getCurrency()));
        else
            this.setAmount(null);

        this.setChangeStatusDate(dto.getChangeStatusDate());
        this.setRegisteredDate(dto.getRegisteredCheckDate());
        this.setBlockReason(ChequeBlockReason.getBlockReason(dto.getBlockReason()));
        this.setBlockable(dto.isBlockable());
        this.setRemoved(false);
        this.saveChanges(false, false);
    }
}
