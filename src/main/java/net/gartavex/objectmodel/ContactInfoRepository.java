/*
 * Keeps a lazily created, process-wide cache of every row in the contactinfo table. The
 * constructor loads the rows once, lookups filter that in-memory list, and clean or cleanCurrent
 * drops the instance so the next getCurrent reloads from the database.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

public class ContactInfoRepository extends Repository<ContactInfo> {

	private static ContactInfoRepository _Current;
	public static ContactInfoRepository getCurrent() {
		if (_Current == null)
			_Current = new ContactInfoRepository();
		return _Current;
	}
	public static synchronized void cleanCurrent() {
		_Current = null;
	}

	private ContactInfoRepository() {
		_List = new ArrayList<ContactInfo>();
		Cursor cursor = DataContext.getCurrent().select(null, true, this.getTableName(), new ContactInfo().getColumnNames());
		if (cursor != null) {
			while (cursor.moveToNext())
				_List.add(new ContactInfo(cursor));
			cursor.close();
		}
	}
	@Override
	public String getTableName() {
		return "contactinfo";
	}
	/**
	 * Linear scan that returns a new list of the entries whose contact id matches; an unknown id
	 * gives an empty list.
	 */
	public ArrayList<ContactInfo> getContactInfoList(int contactId) {
		ArrayList<ContactInfo> contactInfos=new ArrayList<ContactInfo>();
		for (ContactInfo contactInfo : _List) {
			if(contactInfo.getContactId()==contactId){
				contactInfos.add(contactInfo);
			}
		}
		return contactInfos;
	}
	/**
	 * Returns the cached list itself, so callers who change it change the repository's contents.
	 */
	public ArrayList<ContactInfo> getContactInfoList() {
		return this._List;
	}
	/**
	 * Clears the base state and forgets the singleton, so the next getCurrent builds a new
	 * instance from the database.
	 */
	@Override
	public void clean() {
		super.clean();
		_Current = null;
	}
}
