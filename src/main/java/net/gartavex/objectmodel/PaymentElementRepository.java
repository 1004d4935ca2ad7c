/*
 * Keeps one process-wide cache of every PaymentElement row, loaded from the "paymentelements"
 * table the first time getCurrent() is called. If the select returns no cursor, the cache stays
 * empty. clean() and cleanCurrent() both drop the instance, so the next getCurrent() reloads from
 * the database; only clean() also runs the base class cleanup.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public final class PaymentElementRepository extends Repository<PaymentElement> {
    private static PaymentElementRepository _Current;

    private PaymentElementRepository() {
        super();
        _List = new ArrayList<PaymentElement>();

        final DataContext dc = DataContext.getCurrent();

        final Cursor reader = dc.select(null, true, getTableName(), new PaymentElement().getColumnNames());

        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new PaymentElement(reader));
            }

            reader.close();
        }
    }

    public String getTableName() {
        return "paymentelements";
    }

    public static PaymentElementRepository getCurrent() {
        if (_Current == null)
            _Current = new PaymentElementRepository();

        return _Current;
    }

    public void clean() {
        super.clean();

        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }
}
