/*
 * Keeps every row of the shopingelements table in memory in a lazily created singleton, read once
 * when first requested. clean clears the base state and drops the instance, while cleanCurrent
 * only drops it; either way the next getCurrent reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import net.gartavex.data.DataContext;

public final class ShopingElementRepository extends net.gartavex.data.Repository<ShopingElement> {

	private static ShopingElementRepository _Current;

	private ShopingElementRepository() {
		_List = new java.util.ArrayList<ShopingElement>();

		// The cursor is closed once all rows are read, and a null cursor leaves the list empty.
		Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(), new ShopingElement().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext())
				_List.add(new ShopingElement(reader));
			reader.close();
		}
	}

	public static ShopingElementRepository getCurrent() {
		if (_Current == null) _Current = new ShopingElementRepository();
		return _Current;
	}
	
	@Override
	public String getTableName() {
		return "shopingelements";
	}

	@Override
	public void clean() {
		super.clean();
		_Current = null;
	}

	public static synchronized void cleanCurrent() { 
		_Current = null; 
	}

}
