/*
 * Holds a lazily created singleton list of cheques, read once from the "cheques" table. Clearing
 * _Current through clean() or cleanCurrent() makes the next getCurrent() reload it.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public final class ChequeRepository extends Repository<Cheque> {
    private static ChequeRepository _Current;

    public static ChequeRepository getCurrent() {
        if (_Current == null)
            _Current = new ChequeRepository();
        return _Current;
    }

    private ChequeRepository() {
        _List = new ArrayList<>();

        // DepositRepository is fetched before any row is read, because each Cheque is built with
        // it. This may trigger the deposits to load first.
        DepositRepository deposits = DepositRepository.getCurrent();
        DataContext dc = DataContext.getCurrent();

        // The cursor yields no rows when it is null, which leaves the list empty.
        Cursor reader = dc.select(null, true, getTableName(), new Cheque().getColumnNames());

        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new Cheque(reader, deposits));
            reader.close();
        }
    }

    public ArrayList<Cheque> getList() {
        return _List;
    }

    @Override
    public String getTableName() {
        return "cheques";
    }

    @Override
    public void clean() {
        super.clean();
        _Current = null;
    }

    public synchronized static void cleanCurrent() {
        _Current = null;
    }
}
