/*
 * Singleton cache of the receiptdestination table, built on the first getCurrent by turning each
 * row into a ReceiptDestination. Each of those in turn loads its parameters from the parameter
 * repository. getDestinations filters the cache by receipt id, and clean or cleanCurrent force a
 * reload on the next request.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public final class ReceiptDestinationRepository extends Repository<ReceiptDestination> {

    private static ReceiptDestinationRepository current;

    private ReceiptDestinationRepository() {
        super();

        this._List = new ArrayList<ReceiptDestination>();

        // No cursor means an empty cache.
        Cursor reader = DataContext.getCurrent().select(null, true
                , this.getTableName(), new ReceiptDestination().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                this._List.add(new ReceiptDestination(reader));
            }
            reader.close();
        }
    }

    public static ReceiptDestinationRepository getCurrent() {
        if (current == null) {
            current = new ReceiptDestinationRepository();
        }
        return current;
    }

    /**
     * Returns a fresh list of every destination whose receiptId matches, empty when none do.
     */
    public ArrayList<ReceiptDestination> getDestinations(int pReceiptId) {
        ArrayList<ReceiptDestination> destinations=new ArrayList<>();
        for (ReceiptDestination destination:this._List) {
            if (destination.getReceiptId()==pReceiptId)
                destinations.add(destination);
        }
        return destinations;
    }

    /**
     * Shallow copy in cache order; the destination objects themselves are shared with the cache.
     */
    public ArrayList<ReceiptDestination> toArray() {
        ArrayList<ReceiptDestination> ret
                = new ArrayList<ReceiptDestination>();
        for (ReceiptDestination item : this._List) {
            ret.add(item);
        }
        return ret;
    }

    public String getTableName() {
        return "receiptdestination";
    }

    /**
     * Drops the instance after the base cleanup, so the next getCurrent rereads the table.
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
