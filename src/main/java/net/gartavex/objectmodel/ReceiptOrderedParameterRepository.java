/*
 * Singleton cache of the receiptorderedparameters table, read in full the first time getInstance
 * is called and then searched by receipt id. ReceiptOrderedParameter uses this same instance for
 * its table name and change reports. clean and cleanCurrent reset it, so the next call reloads.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class ReceiptOrderedParameterRepository extends Repository<ReceiptOrderedParameter> {

    private static ReceiptOrderedParameterRepository INSTANCE;

    private ReceiptOrderedParameterRepository() {
        super();

        this._List = new ArrayList<>();

        // A null cursor simply leaves the cache empty.
        Cursor reader = DataContext.getCurrent().select(null, true
                , this.getTableName(), new ReceiptOrderedParameter().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                this._List.add(new ReceiptOrderedParameter(reader));
            }
            reader.close();
        }
    }

    public static ReceiptOrderedParameterRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReceiptOrderedParameterRepository();
        }
        return INSTANCE;
    }

    /**
     * Builds a new list of the cached parameters for receiptId, in cache order, empty when none
     * match.
     */
    public ArrayList<ReceiptOrderedParameter> getOrderedParameters(int receiptId) {
        ArrayList<ReceiptOrderedParameter> orderedParameters = new ArrayList<>();
        for (ReceiptOrderedParameter operationalParameter : _List) {
            if (operationalParameter.getReceiptId() == receiptId)
                orderedParameters.add(operationalParameter);
        }
        return orderedParameters;
    }

    @Override
    public String getTableName() {
        return "receiptorderedparameters";
    }

    /**
     * Base cleanup first, then the instance is discarded.
     */
    @Override
    public void clean() {
        super.clean();
        INSTANCE = null;
    }

    public static synchronized void cleanCurrent() {
        INSTANCE = null;
    }

}
