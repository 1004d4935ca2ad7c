/*
 * Holds one contact detail (title, value, note and ContactType) linked to a contact by its contact
 * id, and converts it between a cursor row, an API DTO and ContentValues for the contactinfo
 * table. ContactInfoRepository builds these from cursors, while Contact builds them from DTOs.
 * String getters return trimmed, non-null values, and toString masks the value before it reaches
 * logs.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ContactInfoDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import net.gartavex.data.Entity;

public class ContactInfo extends Entity {

	private int _contactId;
	private int _contactInfoId;

	private String _title;
	private String _value;
	private String _note;
	private ContactType _Type;
	/**
	 * In-memory flag only; it is not written by getContentValues and not read from the cursor.
	 */
	private boolean _isRemoved = false;


	public ContactInfo() {
	}
	public ContactInfo(int contactId, int contactInfoId, String value, ContactType contactType, String title) {
		setValue(value);
		setType(contactType);
		setTitle(title);
		setContactId(contactId);
		setContactInfoId(contactInfoId);
	}

	public ContactInfo(Cursor c) {
		super(c);
		_contactId =c.getInt(c.getColumnIndex("contactid"));
		_contactInfoId = c.getInt(c.getColumnIndex("contactinfoid"));
		_title = c.getString(c.getColumnIndex("title"));
		_value = c.getString(c.getColumnIndex("value"));
		_note = c.getString(c.getColumnIndex("note"));
		// Enum valueOf throws IllegalArgumentException when the stored text matches no ContactType
		// name, and NullPointerException when the column is null.
		_Type= ContactType.valueOf(c.getString(c.getColumnIndex("type")));

	}

	/**
	 * The DTO id is cast to int, and the DTO's type code is converted through
	 * ContactType.getContactType.
	 */
	public ContactInfo(ContactInfoDto contactInfoDto, int contactId) {
		_contactId =contactId;
		_contactInfoId =(int)contactInfoDto.getContactInfoId();
		_title = contactInfoDto.getTitle();
		_value = contactInfoDto.getValue();
		_note = contactInfoDto.getNote();
		_Type= ContactType.getContactType(contactInfoDto.getContactInfoType());
	}

	/**
	 * Copies the value, type, title and both ids through the setters.
	 */
	public ContactInfo(ContactInfo contactInfo) {
		setValue(contactInfo.getValue());
		setType(contactInfo.getType());
		setTitle(contactInfo.getTitle());
		setContactId(contactInfo.getContactId());
		setContactInfoId(contactInfo.getContactInfoId());
	}
	public ContactInfo(int contactId, Card card) {
		this(-1, contactId, card.getNumber(), ContactType.CARD, card.getName());
	}
	public ContactInfo(int contactId, Deposit deposit) {
		this(-1, contactId, deposit.getNumber(), ContactType.DEPOSIT, deposit.getName());
	}

	public ContactInfo(int contactId, Loan loan) {
		this(-1, contactId, loan.getNumber(), ContactType.LOAN, loan.getName());
	}

	@Override
	public void saveChanges(boolean doSynchronously, boolean notifyRepositoryObservers) {

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("contactid", _contactId);
		values.put("contactinfoid", _contactInfoId);
		values.put("title", _title);
		values.put("note", _note);
		// Calls toString on the type, so an entry whose type was never set throws
		// NullPointerException here.
		values.put("type", _Type.toString());
		values.put("value", _value);
		return values;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "_id","contactid", "contactinfoid", "title", "value", "note", "type" };
	}

	public int getContactId() {
		return _contactId;
	}
	public void setContactId(int _id) {
		this._contactId = _id;
	}

	public int getContactInfoId() {
		return _contactInfoId;
	}

	private void setContactInfoId(int _contactInfoId) {
		this._contactInfoId = _contactInfoId;
	}

	public String getTitle() {
		return makeSureNotNull(_title);
	}
	public void setTitle(String _title) {
		this._title = _title;
	}
	public String getValue() {
		return makeSureNotNull(_value);
	}
	public void setValue(String _value) {
		this._value = _value;
	}
	public String getNote() {
		return makeSureNotNull(_note);
	}
	public void setNote(String _note) {
		this._note = _note;
	}
	public ContactType getType() {
		return _Type;
	}
	public void setType(ContactType _Type) {
		this._Type = _Type;
	}
	/**
	 * Turns null into "" and trims, so " note " comes back as "note".
	 */
	private String makeSureNotNull(String inputString) {
		inputString = inputString == null ? "" : inputString;
		return inputString.trim();
	}

	public boolean isRemoved(){
		return _isRemoved;
	}
	public void setRemoved(boolean value){
		_isRemoved=value;
	}

	/**
	 * The value passes through LogProvider.fullMask, while the other fields are printed as they
	 * are.
	 */
	@Override
	public String toString() {
		return "ContactInfo{" + "\n" +
				"\t\tcontactId='" + _contactId + "',\n" +
				"\t\tcontactInfoId='" + _contactInfoId + "',\n" +
				"\t\ttitle='" + _title + "',\n" +
				"\t\tvalue='" + LogProvider.fullMask(_value) + "',\n" +
				"\t\tnote='" + _note + "',\n" +
				"\t\ttype='" + _Type + "'" +
				'}';
	}
}
