/*
 * Singleton in-memory cache of every row of the receiptdestparam table, loaded the first time it
 * is requested and then searched by destination id. Both the ReceiptDestination row constructor
 * and addReceiptDestinationPrams go through it. clean and cleanCurrent drop the instance, so the
 * next getCurrent reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class ReceiptDestinationParameterRepository extends Repository<ReceiptDestinationParameter> {

    private static ReceiptDestinationParameterRepository current;

    private ReceiptDestinationParameterRepository() {
        super();

        this._List = new ArrayList<ReceiptDestinationParameter>();

        // A null cursor leaves the cache empty instead of failing.
        Cursor reader = DataContext.getCurrent().select(null, true
                , this.getTableName(), new ReceiptDestinationParameter().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                this._List.add(new ReceiptDestinationParameter(reader));
            }
            reader.close();
        }
    }

    /**
     * Lazily creates the instance, so the constructor's full table read happens on the first call.
     */
    public static ReceiptDestinationParameterRepository getCurrent() {
        if (current == null) {
            current = new ReceiptDestinationParameterRepository();
        }
        return current;
    }

    /**
     * Linear scan that returns a new list. With parameters whose receiptdestid are 7, 7 and 3,
     * asking for 7 returns two of them. An unknown id returns an empty list.
     */
    public ArrayList<ReceiptDestinationParameter> getDestinationParams(int pReceiptDestinationId) {
        ArrayList<ReceiptDestinationParameter> destinationParameters=new ArrayList<>();
        for (ReceiptDestinationParameter destinationParameter:this._List) {
            if (destinationParameter.getReceiptDestinationId()==pReceiptDestinationId)
                destinationParameters.add(destinationParameter);
        }
        return destinationParameters;
    }

    /**
     * Returns a copy, so callers can change the list without touching the cache.
     */
    public ArrayList<ReceiptDestinationParameter> toArray() {
        ArrayList<ReceiptDestinationParameter> ret
                = new ArrayList<ReceiptDestinationParameter>();
        for (ReceiptDestinationParameter item : this._List) {
            ret.add(item);
        }
        return ret;
    }

    public String getTableName() {
        return "receiptdestparam";
    }

    /**
     * Runs the base cleanup and then drops the singleton reference, whereas cleanCurrent only
     * drops the reference.
     */
    @Override
    public void clean() {
        super.clean();
        current = null;
    }

    public static synchronized void cleanCurrent() {
        current = null;
    }
}
