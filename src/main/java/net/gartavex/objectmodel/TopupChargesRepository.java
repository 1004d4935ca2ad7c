/*
 * Keeps an in-memory list of every TopupCharges row, loaded once from the table topupchargers when
 * the singleton is first requested. clean and cleanCurrent drop the instance, so the next
 * getCurrent reloads the list from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class TopupChargesRepository extends Repository<TopupCharges> {

	private static TopupChargesRepository current;

	private TopupChargesRepository() {
		_List = new ArrayList<TopupCharges>();
		Cursor reader = DataContext.getCurrent().select(null, true,
				getTableName(), new TopupCharges().getColumnNames());
		// A null cursor leaves the list empty.
		if (reader != null) {
			while (reader.moveToNext()) {
				_List.add(new TopupCharges(reader));
			}
			reader.close();
		}
	}

	public static TopupChargesRepository getCurrent() {
		if (current == null) {
			current = new TopupChargesRepository();
		}
		return current;
	}

	/**
	 * Scans the whole list and returns a new list of the charges whose operatorId equals id. The
	 * result is empty when none match.
	 */
	public ArrayList<TopupCharges> getCharges(int id) {
		ArrayList<TopupCharges> list = new ArrayList<TopupCharges>();
		for (TopupCharges item : _List) {
			if (item.getOperatorId() == id) {
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public ArrayList<TopupCharges> toArray() {
		ArrayList<TopupCharges> list = new ArrayList<TopupCharges>();
		for (TopupCharges item : _List) {
			list.add(item);
		}
		return list;
	}

	@Override
	public String getTableName() {
		return "topupchargers";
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
