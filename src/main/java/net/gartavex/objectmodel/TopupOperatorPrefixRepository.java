/*
 * Keeps one shared in-memory list of operator prefixes, loaded from the operatorsprefix table when
 * getCurrent first builds the instance. getPrefix searches that list without touching the
 * database, and clean or cleanCurrent drops the instance so the next getCurrent reloads from
 * storage.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class TopupOperatorPrefixRepository extends Repository<TopupOperatorPrefix> {

    private TopupOperatorPrefixRepository() {
        this._List = new ArrayList<>();

        // This throwaway instance only supplies column names for the select.
        TopupOperatorPrefix r = new TopupOperatorPrefix();

        Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(),
                r.getColumnNames());
        // A null cursor leaves the list empty.
        if (reader != null) {
            while (reader.moveToNext()) {
                r = new TopupOperatorPrefix(reader);
                this._List.add(r);
            }
            reader.close();
        }
    }

    private static TopupOperatorPrefixRepository current;

    public static TopupOperatorPrefixRepository getCurrent() {
        if (current == null)
            current = new TopupOperatorPrefixRepository();
        return current;
    }

    /**
     * Returns the prefixes of one operator in list order, or an empty list when none match. For
     * example, rows (a,3), (b,5) and (c,3) give [a, c] for operator 3.
     */
    public ArrayList<String> getPrefix(int operatorId) {
        ArrayList<String> result = new ArrayList<>();
        for (TopupOperatorPrefix tp : _List)
            if (tp.getOperatorId() == operatorId)
                result.add(tp.getPrefix());
        return result;
    }

    @Override
    public String getTableName() {
        return "operatorsprefix";
    }

    @Override
    public void clean() {
        super.clean();
        current = null;
    }

    public static synchronized void cleanCurrent() {
        current = null;
    }
}
