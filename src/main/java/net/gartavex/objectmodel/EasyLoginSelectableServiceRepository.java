/*
 * Keeps the easy-login services from the persisted database in a lazily created shared list.
 * update and clear change the visibility and enabled flags of each loaded entry and write each one
 * back without notifying observers, while restore rereads the table. cloneList hands out detached
 * copies of the visible entries only.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyLoginSelectableServiceRepository extends Repository<EasyLoginSelectableService> {
    private static Logger logger = LoggerFactory.getLogger(EasyLoginSelectableServiceRepository.class);
    private static EasyLoginSelectableServiceRepository _Current;

    public static EasyLoginSelectableServiceRepository getCurrent() {
        if (_Current == null) {
            _Current = new EasyLoginSelectableServiceRepository();
        }
        return _Current;
    }

    /**
     * Empties and refills the existing list object, so references obtained earlier from getList
     * see the reloaded entries.
     */
    public void restore() {
        _List.clear();
        Cursor cursor = DataContext.getCurrent().select(DataContext.DBType.PERSISTED, true, getTableName(), new EasyLoginSelectableService().getColumnNames());
        if (cursor != null) {
            while (cursor.moveToNext())
                _List.add(new EasyLoginSelectableService(cursor));

            cursor.close();
        }
    }

    /**
     * An entry becomes visible only if its name equals some given name ignoring case; all others
     * are hidden, and so is every entry when the array is null. For example, entries A and B with
     * names {"a"} leave A visible and B hidden. Each entry is saved with saveChanges(false,
     * false), which clears its change flag on success but sends no notification.
     */
    public void update(String[] serviceNames) {
        for (EasyLoginSelectableService selectableService : _List) {
            boolean isServiceVisible = false;
            if (serviceNames != null) {
                for (String serviceName : serviceNames) {
                    if (selectableService.getServiceName().equalsIgnoreCase(serviceName)) {
                        selectableService.setServiceSelectionVisible(true);
                        isServiceVisible = true;
                        break;
                    }
                }
            }
            if (!isServiceVisible) {
                selectableService.setServiceSelectionVisible(false);
            }
            selectableService.saveChanges(false, false);
        }
    }

    /**
     * Does not empty the list: every entry stays loaded but is hidden, disabled and saved.
     */
    @Override
    public void clear() {
        for (EasyLoginSelectableService selectableService : _List) {
            selectableService.setServiceSelectionVisible(false);
            selectableService.setServiceEnabled(false);
            selectableService.saveChanges(false, false);
        }
    }

    public String getTableName() {
        return "EasyLoginSelectableService";
    }

    /**
     * Case-sensitive exact match on the stored name; returns the first match or null.
     */
    public EasyLoginSelectableService get(String serviceName) {
        for (EasyLoginSelectableService selectableService : _List) {
            if (selectableService.getServiceName().equals(serviceName)) {
                return selectableService;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect the repository.
     */
    public List<EasyLoginSelectableService> getList() {
        return _List;
    }

    /**
     * Builds fresh objects carrying only the enabled flag and name of visible entries, so changing
     * them leaves the stored entries untouched.
     */
    public List<EasyLoginSelectableService> cloneList() {
        List<EasyLoginSelectableService> clone = new ArrayList<>();
        for (EasyLoginSelectableService selectableService : _List) {
            EasyLoginSelectableService loginSelectableService = new EasyLoginSelectableService();
            if (selectableService.isServiceSelectionVisible()) {
                loginSelectableService.setServiceEnabled(selectableService.isServiceEnabled());
                loginSelectableService.setServiceName(selectableService.getServiceName());
                loginSelectableService.setServiceSelectionVisible(true);
                clone.add(loginSelectableService);
            }
        }
        return clone;
    }

    private EasyLoginSelectableServiceRepository() {
        _List = new ArrayList<>();
        Cursor cursor = DataContext.getCurrent().select(DataContext.DBType.PERSISTED, true, getTableName(), new EasyLoginSelectableService().getColumnNames());
        if (cursor != null) {
            while (cursor.moveToNext())
                _List.add(new EasyLoginSelectableService(cursor));

            cursor.close();
        }
    }
}
