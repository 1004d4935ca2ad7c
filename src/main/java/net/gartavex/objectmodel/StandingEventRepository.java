/*
 * Loads every row of the standingevents table into an in-memory list once, on the first getCurrent
 * call, and removes the events of one standing order on request. Each event is built against the
 * StandingOrderRepository singleton, so that repository is loaded first.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public final class StandingEventRepository extends Repository<StandingEvent> {

    private StandingEventRepository() {
        _List = new ArrayList<>();

        StandingOrderRepository standingOrders = StandingOrderRepository.getCurrent();

        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new StandingEvent().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new net.gartavex.objectmodel.StandingEvent(reader, standingOrders));
            }

            reader.close();
        }
    }

    private static StandingEventRepository _Current;

    public static StandingEventRepository getCurrent() {
        if (_Current == null) {
            _Current = new StandingEventRepository();
        }

        return _Current;
    }

    public String getTableName() {
        return "standingevents";
    }

    public void removeBy(StandingOrder standingOrder) {
        ArrayList<Integer> temp = new ArrayList<>();

        // Ids are gathered first and removed in a second loop, so the list is not changed while
        // the for-each loop walks it.
        for (StandingEvent item : _List) {
            if (item.getStandingOrder().getId() == standingOrder.getId()) {
                temp.add(new Integer(item.getId()));
            }
        }

        for (Integer id : temp) {
            remove(get(id.intValue()), true, false);
        }
    }
}
