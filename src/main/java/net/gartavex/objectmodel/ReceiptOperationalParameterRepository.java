/*
 * Singleton cache of the receiptoperationalparameters table, filled from the database on the first
 * getInstance and queried by receipt id. Unlike the destination repositories it is reached through
 * getInstance. clean and cleanCurrent both clear INSTANCE, so a later call rebuilds it from the
 * table.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class ReceiptOperationalParameterRepository extends Repository<ReceiptOperationalParameter> {

    private static ReceiptOperationalParameterRepository INSTANCE;

    private ReceiptOperationalParameterRepository() {
        super();

        this._List = new ArrayList<ReceiptOperationalParameter>();

        // A null cursor leaves the list empty.
        Cursor reader = DataContext.getCurrent().select(null, true
                , this.getTableName(), new ReceiptOperationalParameter().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                this._List.add(new ReceiptOperationalParameter(reader));
            }
            reader.close();
        }
    }

    public static ReceiptOperationalParameterRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReceiptOperationalParameterRepository();
        }
        return INSTANCE;
    }

    /**
     * Collects every cached parameter whose receipt id equals receiptId into a new list, in cache
     * order, empty when nothing matches.
     */
    public ArrayList<ReceiptOperationalParameter> getReceiptOperationalParameter(int receiptId) {
        ArrayList<ReceiptOperationalParameter> operationalParameters = new ArrayList<>();
        for (ReceiptOperationalParameter operationalParameter : _List) {
            if (operationalParameter.getReceiptId() == receiptId)
                operationalParameters.add(operationalParameter);
        }

        return operationalParameters;
    }

    @Override
    public String getTableName() {
        return "receiptoperationalparameters";
    }

    public static synchronized void cleanCurrent() {
        INSTANCE = null;
    }

    /**
     * Runs the base cleanup before discarding the instance, unlike cleanCurrent.
     */
    @Override
    public void clean() {
        super.clean();
        INSTANCE = null;
    }

}
