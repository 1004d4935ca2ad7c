/*
 * Keeps an in-memory list of deposit statements, loaded from the depositStatements table when the
 * shared instance is first created. Lookups scan that list by statement id or by the id of the
 * linked financial account, and removal for an account goes through the base repository's remove.
 * After cleanCurrent drops the instance, the next getInstance reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepositStatementRepository extends Repository<DepositStatement> {
    private static Logger logger = LoggerFactory.getLogger(DepositStatementRepository.class);
    /**
     * Shared instance, created lazily by getInstance and reset by cleanCurrent.
     */
    private static DepositStatementRepository _Current;

    public static DepositStatementRepository getInstance() {
        if (_Current == null) {
            _Current = new DepositStatementRepository();
        }
        return _Current;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }

    /**
     * Linear scan returning the first statement whose id equals the argument, or null; id must not
     * be null because equals is called on it.
     */
    public DepositStatement get(String id) {
        for (DepositStatement depositStatement : _List) {
            if (id.equals(depositStatement.getStatementId())) {
                return depositStatement;
            }
        }
        return null;
    }

    public String getTableName() {
        return "depositStatements";
    }

    private DepositStatementRepository() {
        _List = new ArrayList<>();
        Cursor cursor = DataContext.getCurrent().select(null, true, getTableName(), new DepositStatement().getColumnNames());
        if (cursor != null) {
            while (cursor.moveToNext())
                _List.add(new DepositStatement(cursor));

            cursor.close();
        }
    }

    public ArrayList<DepositStatement> getAllStatementForThisId(int depositId) {
        ArrayList<DepositStatement> temp = new ArrayList<>();
        for (DepositStatement depositStatement : _List) {
            // Statements without a financial account are skipped rather than failing on the null.
            if (depositStatement.getFinancialAccount()!=null && depositStatement.getFinancialAccount().getId() == depositId) {
                temp.add(depositStatement);
            }
        }
        return temp;
    }

    public void removeStatementForThisId(int depositId) {
        List<DepositStatement> temp = new ArrayList<>();
        for (DepositStatement depositStatement : _List) {
            if (depositStatement.getFinancialAccount()!=null && depositStatement.getFinancialAccount().getId() == depositId) {
                temp.add(depositStatement);
            }
        }
        // Matches are collected first so that remove, which works on _List, is not called while
        // _List is being iterated.
        for (DepositStatement depositStatement : temp) {
            remove(depositStatement);
        }
    }
}
