/*
 * Lazily created single repository. On the first getCurrent it loads every row of the
 * "transactions" table into memory as Transaction objects, using the column names reported by a
 * blank Transaction.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TransactionRepository extends Repository<Transaction> {

    private TransactionRepository() {
        _List = new ArrayList<>();
        Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(), (new Transaction()).getColumnNames());
        // A null cursor leaves the list empty; otherwise the cursor is closed after the last row.
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new Transaction(reader));
            }
            reader.close();
        }
    }

    @Override
    public String getTableName() {
        return "transactions";
    }

    private static TransactionRepository _Current;

    public static TransactionRepository getCurrent() {
        if (_Current == null) {
            _Current = new TransactionRepository();
        }
        return _Current;
    }

    // Debug
    private static final Logger logger = LoggerFactory.getLogger(TransactionRepository.class);
}
