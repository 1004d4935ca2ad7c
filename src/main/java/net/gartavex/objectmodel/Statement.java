/*
 * Holds one balance change on a financial account: the amount of the change, the withdrawable
 * balance after it, when it was committed and a note from the server. An instance is either filled
 * from a database cursor row or built from objects in memory. The setters flag the entity as
 * changed only when the new value differs from the current one. getContentValues and
 * getColumnNames write the same column names the cursor constructor reads. Both amounts are stored
 * as decimal text and share a single currencyid column, and the commit time is stored as epoch
 * milliseconds in text form.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.data.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Statement extends Entity {

    private static final Logger logger = LoggerFactory.getLogger(Statement.class);

    /**
     * Columns are looked up by name, so the order of the query's columns does not matter. Both
     * amounts take their currency from the same currencyid column. Only the numeric account id is
     * read here, so getFinancialAccount stays null until setFinancialAccount is called.
     */
    public Statement(Cursor reader) {
        super(reader);
        this.financialAccountId = reader.getInt(reader.getColumnIndex("financialaccountid"));
        this.changeAmount = new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("changeamount"))),
                reader.getInt(reader.getColumnIndex("currencyid")));
        this.withdrawable = new Amount(new BigDecimal(
                reader.getString(reader.getColumnIndex("withdrawable"))),
                reader.getInt(reader.getColumnIndex("currencyid")));
        // committedat must hold whole milliseconds as text, for example "86400000", which is one
        // day after the epoch, because Long.parseLong rejects a decimal point.
        this.committedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("committedat"))));
        this.serverNote = reader.getString(reader.getColumnIndex("servernote"));
    }

    /**
     * Does not call setChanged, leaves serverNote at "" and leaves financialAccountId at 0.
     */
    public Statement(FinancialAccount financialAccount, Amount changeAmount, Amount withdrawable, Date committedAt) {
        this.financialAccount = financialAccount;
        this.changeAmount = changeAmount;
        this.withdrawable = withdrawable;
        this.committedAt = committedAt;
    }

    public Statement() {

    }

    /**
     * Filled only by the cursor constructor; it is kept apart from the financialAccount object and
     * is not written back by getContentValues.
     */
    private int financialAccountId;

    public FinancialAccount getFinancialAccount() {
        return financialAccount;
    }

    public Amount getChangeAmount() {
        return changeAmount;
    }

    public Amount getWithdrawable() {
        return withdrawable;
    }

    public Date getCommittedAt() {
        return committedAt;

    }

    public String getServerNote() {
        return serverNote;
    }

    public int getFinancialAccountId() {
        return financialAccountId;
    }

    private FinancialAccount financialAccount;
    /**
     * Default instances let the no-argument constructor start with non-null amounts, which the
     * equality checks in the setters rely on.
     */
    private Amount changeAmount = new Amount();
    private Amount withdrawable = new Amount();
    private Date committedAt;
    private String serverNote = "";

    /**
     * Unlike the other setters, this one does not call setChanged.
     */
    public void setFinancialAccount(FinancialAccount value) {
        financialAccount = value;
    }

    public void setChangeAmount(Amount value) {
        // Passing an amount equal to the current one leaves the change flag as it is, so saving
        // has nothing new to report.
        if (changeAmount == null || !changeAmount.equals(value)) {
            changeAmount = value;
            setChanged();
        }
    }

    public void setWithdrawable(Amount value) {
        if (withdrawable == null || !withdrawable.equals(value)) {
            withdrawable = value;
            setChanged();
        }
    }

    public void setCommittedAt(Date value) {
        if (committedAt == null) {
            committedAt = value;
            setChanged();
        } else if (committedAt.getTime() != value.getTime()) {
            committedAt = value;
            setChanged();
        }
    }

    public void setServerNote(String value) {
        if (!serverNote.equals(value)) {
            serverNote = value;
            setChanged();
        }
    }

    /**
     * Passes false for entity-observer notification and true for repository-observer notification
     * to the two-argument overload.
     */
    @Override
    public void saveChanges() {
        saveChanges(false, true);
    }


    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("type= '" + this.getClass().getSimpleName() + "'\n");
        builder.append("financial account id= '" + (financialAccount == null ? "null" : financialAccount.getNumber()) + "'\n");
        // The amount's value is never printed; only whether it is present shows, as the text
        // ENCODED.
        builder.append("amount= '" + (changeAmount == null ? "null" : "ENCODED") + "'\n");
        builder.append("committed at= '" + String.valueOf(committedAt.getTime()) + "'\n");

        return builder.toString();
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("financialaccountid", financialAccount.getId());
        contentValues.put("changeamount", String.valueOf(changeAmount.getValue()));
        contentValues.put("withdrawable", String.valueOf(withdrawable.getValue()));
        contentValues.put("committedat", String.valueOf(committedAt.getTime()));
        contentValues.put("servernote", serverNote);
        // A missing currency is written as -1; the cursor constructor hands that value straight to
        // Amount.
        contentValues.put("currencyid", changeAmount.getCurrency() == null ? -1 : changeAmount.getCurrency().getId());
        return contentValues;
    }

    @Override
    public String[] getColumnNames() {
        // _id is listed for reading but is not in getContentValues, so the key is left to the
        // database.
        return new String[]{"_id", "financialaccountid", "changeamount", "withdrawable",
                "committedat", "servernote", "currencyid"};
    }
}
