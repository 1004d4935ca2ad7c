/*
 * Holds an in-memory singleton list of statements, filled from the "statements" table the first
 * time getCurrent is called. All lookups scan that list linearly and return the first match or
 * null. Removal and change notification go through the Repository base class. cleanCurrent drops
 * the instance, so the next getCurrent reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StatementRepository extends Repository<Statement> {
    private static StatementRepository _Current;
    private static final Logger logger = LoggerFactory.getLogger(StatementRepository.class);

    /**
     * Each cursor row becomes a Row, and the cursor is closed once every row is read. A null
     * cursor leaves the list empty.
     */
    private StatementRepository() {
        _List = new ArrayList<Statement>();
        DataContext dataContext = DataContext.getCurrent();
        Cursor statementCursor = dataContext.select(null, true, this.getTableName(), new Row().getColumnNames());
        if (statementCursor != null) {
            while (statementCursor.moveToNext()) _List.add(new Row(statementCursor));
            statementCursor.close();
        }
    }

    public static StatementRepository getCurrent() {
        if (_Current == null) _Current = new StatementRepository();
        return _Current;
    }

    public String getTableName() {
        return "statements";
    }

    /**
     * Only entries whose runtime class is DepositStatement or CardStatement can match here:
     * deposits by statement id and cards by statement number. number must not be null.
     */
    public Statement get(String number)
    {
        for (Statement entity: _List)
        {
            if (entity instanceof DepositStatement) {
                if (number.equals(((DepositStatement) entity).getStatementId())) return entity;
            } else if (entity instanceof CardStatement) {
                if (number.equals(((CardStatement) entity).getStatementNumber())) return entity;
            }
        }
        return null;
    }

    /**
     * Matches on the account id and an equal committedAt; the card overload below follows the same
     * rule for CardStatement entries.
     */
    public Statement get(Deposit financialAccount, Date committedAt) {
        for (Statement entity: _List) {
            if (entity instanceof DepositStatement) {
                if (entity.getFinancialAccount().getId()==financialAccount.getId()) {
                    if (entity.getCommittedAt().equals(committedAt)) return entity;
                }
            }

        }
        return null;
    }

    /**
     * Collects the matches first, so remove is not called while _List is being iterated.
     */
    public void removeAllStatementForThisId(int foreighnId){
        ArrayList<Statement> list =getAllStatementForThisId(foreighnId);
        for(Statement statement : list) {
            logger.debug("removing {}",statement);
            remove(statement);
        }

    }
    /**
     * Statements without a financial account are skipped rather than dereferenced.
     */
    public ArrayList<Statement> getAllStatementForThisId(int foreignId) {
        ArrayList<Statement> newList=new ArrayList<Statement>();
        for (Statement financialAccount:_List){
            if(financialAccount.getFinancialAccount()!=null)
                if (financialAccount.getFinancialAccount().getId()==foreignId){
                    newList.add(financialAccount);
                }
        }
        return newList;
    }

    /**
     * Amounts are compared as exact doubles, so a stored 10.50 matches 10.5, but a value with no
     * exact double form matches only its nearest double.
     */
    public Statement get(Deposit financialAccount, Date committedAt, double changeAmount, double withdrawable) {
        for (Statement entity: _List) {
            if (entity instanceof DepositStatement) {
                if (entity.getFinancialAccount().getId()==financialAccount.getId()) {
                    if (entity.getCommittedAt().equals(committedAt) && entity.getChangeAmount().getValue().doubleValue() == changeAmount && entity.getWithdrawable().getValue().doubleValue() == withdrawable)
                        return entity;
                }
            }

        }
        return null;
    }

    public Statement get(Card financialAccount, Date committedAt) {
        for (Statement entity: _List) {
            if (entity instanceof CardStatement) {
                if (entity.getFinancialAccount().getId()==financialAccount.getId()) {
                    if (entity.getCommittedAt().equals(committedAt)) return entity;
                }
            }

        }
        return null;
    }

    public Statement get(Card financialAccount, Date committedAt, double changeAmount, double withdrawable) {
        for (Statement entity: _List) {
            if (entity instanceof CardStatement) {
                if (entity.getFinancialAccount().getId()==financialAccount.getId()) {
                    if (entity.getCommittedAt().equals(committedAt) && entity.getChangeAmount().getValue().doubleValue() == changeAmount && entity.getWithdrawable().getValue().doubleValue() == withdrawable)
                        return entity;
                }
            }

        }
        return null;
    }

    /**
     * After this call, the next getCurrent builds a new instance and rereads the table.
     */
    public static synchronized void cleanCurrent() {
        StatementRepository._Current = null;
    }

    /**
     * A row of the "statements" table, which records no statement kind; Statement itself is
     * abstract.
     */
    private static final class Row extends Statement {
        /**
         * Used only to read the column names for the constructor's select.
         */
        Row() {
        }

        Row(Cursor reader) {
            super(reader);
        }

        /**
         * The changed flag is cleared only when there were changes, the update succeeded and the
         * call was not silent. The notification passes this row on success and null on failure.
         */
        @Override
        public void saveChanges(boolean silent, boolean notifyRepository) {
            boolean result = DataContext.getCurrent().update(null, getCurrent().getTableName(), this);
            if (hasChanged() && result && !silent) clearChanged();
            if (notifyRepository) getCurrent().itemChanged(result ? this : null, true);
        }
    }

}
