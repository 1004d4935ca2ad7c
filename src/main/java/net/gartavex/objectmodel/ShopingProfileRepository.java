/*
 * Caches all rows of the shopingprofiles table in a lazily created singleton, read once on the
 * first getCurrent. Each row resolves its payment profile and transaction, so building this also
 * builds those repositories. clean and cleanCurrent drop the instance so that the next call
 * reloads.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import net.gartavex.data.DataContext;

public final class ShopingProfileRepository extends net.gartavex.data.Repository<ShopingProfile> {

	private static ShopingProfileRepository _Current;

	private ShopingProfileRepository() {
		_List = new java.util.ArrayList<ShopingProfile>();

		Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(), new ShopingProfile().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext())
				_List.add(new ShopingProfile(reader));
			reader.close();
		}
	}

	public static ShopingProfileRepository getCurrent() {
		if (_Current == null) _Current = new ShopingProfileRepository();
		return _Current;
	}
	
	@Override
	public String getTableName() {
		return "shopingprofiles";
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
