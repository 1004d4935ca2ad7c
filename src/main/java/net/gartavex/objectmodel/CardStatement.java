/*
 * Card transaction row that adds a statement number, stored in the "statementnumber" column, to
 * the base Statement fields. It is loaded from a cursor, built from a server DTO with a given
 * currency, and saved through DataContext into CardStatementRepository's table, which also hears
 * of each save.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CardStatementDto;

import java.math.BigDecimal;
import java.util.Arrays;

import net.gartavex.data.DataContext;

public class CardStatement extends Statement {
    /**
     * Starts empty; the cursor constructor may set it to null when the column is null.
     */
    private String statementNumber = "";

    public CardStatement() {
    }

    public CardStatement(Cursor reader) {
        super(reader);
        // Resolves the owning card through CardRepository, so loading statements also creates the
        // card repository if it does not exist yet.
        setFinancialAccount(CardRepository.getCurrent().get(getFinancialAccountId()));
        statementNumber = reader.getString(reader.getColumnIndex("statementnumber"));
    }

    public CardStatement(Card financialAccount, CardStatementDto dto, String forcedCurrency) {
        // Amounts go through doubleValue and BigDecimal.valueOf, so the BigDecimal holds the
        // double's shortest decimal form. For example, 0.1 stays 0.1.
        super(financialAccount, new Amount(BigDecimal.valueOf(dto.getAmount().doubleValue()), forcedCurrency)
                , new Amount(BigDecimal.valueOf(dto.getBalance().doubleValue()), forcedCurrency)
                , dto.getTransactionDate());
        setStatementNumber(dto.getStatementNumber());
    }

    public String getStatementNumber() {
        return statementNumber;
    }

    public void setStatementNumber(String value) {
        // Marks the entity changed only when the value differs. A null value is compared safely.
        if (statementNumber == null ? value != null : !statementNumber.equals(value)) {
            statementNumber = value;
            setChanged();
        }
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("statementnumber", statementNumber);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // Copies the base columns into an array one longer and puts "statementnumber" in the last
        // slot.
        final String[] columns = Arrays.copyOf(super.getColumnNames(), super.getColumnNames().length + 1);
        columns[columns.length - 1] = "statementnumber";
        return columns;
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        boolean result = DataContext.getCurrent().update(null, CardStatementRepository.getInstance().getTableName(), this);
        // The change flag is cleared only when the update succeeded and entity observers are not
        // to be told; on failure the repository is given null instead of this statement.
        if (hasChanged() && result && !notifyEntityObservers) clearChanged();
        if (notifyRepositoryObservers)
            CardStatementRepository.getInstance().itemChanged(!result ? null : this, true);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CardStatement{\n");
        sb.append(super.toString()).append('}');
        return sb.toString();
    }

}
