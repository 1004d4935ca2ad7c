/*
 * Holds one service that can be offered for easy login, with flags for whether it is enabled and
 * whether it is shown for selection. Rows come from the persisted database, where the boolean
 * columns are stored as integers and read back as nonzero tests. Both save methods write through
 * DataContext and can report the result to EasyLoginSelectableServiceRepository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyLoginSelectableService extends Entity {

    private static final Logger logger = LoggerFactory.getLogger(EasyLoginSelectableService.class);
    private boolean serviceEnabled;
    private String serviceName;
    private boolean serviceSelectionVisible;

    public EasyLoginSelectableService() {
    }

    public EasyLoginSelectableService(Cursor cursor) {
        super(cursor);
        serviceSelectionVisible = (cursor.getInt(cursor.getColumnIndex("visible")) != 0);
        serviceEnabled = (cursor.getInt(cursor.getColumnIndex("enabled")) != 0);
        // Names are upper-cased on load, so the repository's case-sensitive get finds loaded
        // entries only by their upper-case name.
        serviceName = cursor.getString(cursor.getColumnIndex("serviceName")).toUpperCase();
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public boolean isServiceSelectionVisible() {
        return serviceSelectionVisible;
    }

    public void setServiceSelectionVisible(boolean serviceSelectionVisible) {
        this.serviceSelectionVisible = serviceSelectionVisible;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Always reports to the repository, passing null if the write failed, and clears the change
     * flag after a successful write of a changed object.
     */
    public void saveChanges() {
        boolean bResult = DataContext.getCurrent().update(DataContext.DBType.PERSISTED, EasyLoginSelectableServiceRepository.getCurrent().getTableName(), this);
        if (hasChanged() && bResult) clearChanged();
        EasyLoginSelectableServiceRepository.getCurrent().itemChanged(bResult ? this : null, true);
    }

    /**
     * Unlike the no-argument version, this keeps the change flag when bChangeRepository is true,
     * and tells the repository of the result only when bObserversNotified is true.
     */
    public void saveChanges(boolean bChangeRepository, boolean bObserversNotified) {
        boolean bResult = DataContext.getCurrent().update(DataContext.DBType.PERSISTED, EasyLoginSelectableServiceRepository.getCurrent().getTableName(), this);
        if (hasChanged() && bResult && !bChangeRepository) clearChanged();
        if (bObserversNotified)
            EasyLoginSelectableServiceRepository.getCurrent().itemChanged(bResult ? this : null, true);
    }

    /**
     * Keys must match the column names read by the cursor constructor; the two flags are put as
     * Boolean values.
     */
    public android.content.ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("visible", isServiceSelectionVisible());
        values.put("enabled", isServiceEnabled());
        values.put("serviceName", getServiceName());
        return values;
    }

    @Override
    public String toString() {
        return "EasyLoginSelectableService{" +
                "serviceEnabled=" + serviceEnabled +
                ", serviceName='" + serviceName + '\'' +
                ", serviceSelectionVisible=" + serviceSelectionVisible +
                '}';
    }

    public String[] getColumnNames() {
        return new String[]{
                "_id",
                "visible",
                "enabled",
                "serviceName"
        };
    }

}
