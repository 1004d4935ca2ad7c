/*
 * Maps one contact (names, foreign names, email and mobile) between a database cursor row, an API
 * DTO and ContentValues, and holds the contact's list of ContactInfo entries. A contact read from
 * a cursor pulls its entries from ContactInfoRepository by contact id, while addContactInfos
 * builds entries from DTOs and also registers each one in that repository. saveChanges writes the
 * row through DataContext into ContactRepository's table and can notify that repository's
 * observers. Every string getter returns a trimmed, non-null value.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ContactInfoDto;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class Contact extends Entity {

	private int _contactId;
	private String _name;
	private String _lastName;
	private String _foreignName;
	private String _foreignLastName;
	private String _email;
	private String _mobile;
	/**
	 * Stays null until a constructor, setter or addContactInfos fills it; getContactInfos and
	 * addContactInfo create an empty list on demand.
	 */
	private ArrayList<ContactInfo> contactInfos;

	public Contact() {
	}
	/**
	 * Reads each field by column name, so the cursor must have been selected with the columns from
	 * getColumnNames.
	 */
	public Contact(Cursor c) {
		super(c);
		_contactId = c.getInt(c.getColumnIndex("contactid"));
		_name = c.getString(c.getColumnIndex("name"));
		_lastName = c.getString(c.getColumnIndex("lastname"));
		_foreignName  = c.getString(c.getColumnIndex("foreignname"));
		_foreignLastName = c.getString(c.getColumnIndex("foreignlastname"));
		_email = c.getString(c.getColumnIndex("email"));
		_mobile = c.getString(c.getColumnIndex("mobile"));
		// The first call to getCurrent loads the whole contactinfo table, so building contacts
		// from a cursor also fills that cache.
		contactInfos = ContactInfoRepository.getCurrent().getContactInfoList(c.getInt(c.getColumnIndex("contactid")));
	}

	/**
	 * Leaves the info list null; call addContactInfos afterwards so the entries are attached.
	 */
	public Contact(ContactAndInfoDto addContact) {
		_contactId =(int) addContact.getContactId();
		_name = addContact.getName();
		_lastName =addContact.getLastName();
		_foreignName = addContact.getForeignName();
		_foreignLastName = addContact.getForeignLastName();
		_email = addContact.getEmail();
		_mobile = addContact.getMobile();
	}

	/**
	 * The phone argument is stored as the mobile number; foreign names stay null and read back as
	 * empty strings.
	 */
	public Contact(int id, String name, String lastName, String phone, String email, ArrayList<ContactInfo> contactInformation) {
		this._contactId = id;
		this._name = name;
		this._lastName = lastName;
		this._email = email;
		this._mobile = phone;
		contactInfos = contactInformation;
	}
	public Contact(String name, String lastName, String email, String phone) {
		_name = name;
		_lastName = lastName;
		_email = email;
		_mobile = phone;
	}
	/**
	 * The copy takes its id from the source contact and shares the same ContactInfo list object,
	 * so list changes made through either contact show in both.
	 */
	public static Contact copy(Contact contact, String name, String lastName, String email, String phone){
		Contact contactCopy = new Contact(name, lastName, email, phone);
		contactCopy._contactId=contact.getContactId();
		contactCopy.contactInfos=contact.getContactInfos();
		return contactCopy;
	}

	/**
	 * Replaces any existing list. Each entry takes this contact's id, so the id must be set before
	 * the call; an empty DTO list yields an empty list.
	 */
	void addContactInfos(ArrayList<ContactInfoDto> contactInfoDtos) {
		contactInfos = new ArrayList<>();
		for (ContactInfoDto contactInfoDto : contactInfoDtos) {
			ContactInfo contactInfo = new ContactInfo(contactInfoDto, this.getContactId());
			ContactInfoRepository.getCurrent().add(contactInfo);
			contactInfos.add(contactInfo);
		}
	}

	void addCustomerContactInfos(ArrayList<ContactInfo> contactInfos) {
		addUserContactInfos(contactInfos);

	}
	private void addUserContactInfos(ArrayList<ContactInfo> contactInfos) {
		this.contactInfos = contactInfos;
	}

	/**
	 * Returns the live list, not a copy, so callers who add to it change this contact.
	 */
	public ArrayList<ContactInfo> getContactInfos() {
		if(contactInfos==null)
			contactInfos=new ArrayList<>();
		return contactInfos;
	}

	/**
	 * The change flag is cleared only when there were changes, the update succeeded and the call
	 * is not synchronous; observers receive null instead of this contact when the update failed.
	 */
	@Override
	public void saveChanges(boolean doSynchronously, boolean notifyRepositoryObservers) {
		boolean saveResult = DataContext.getCurrent().update(null, ContactRepository.getCurrent().getTableName(), this);
		if (this.hasChanged() && saveResult && !doSynchronously)
			this.clearChanged();
		if (notifyRepositoryObservers)
			ContactRepository.getCurrent().itemChanged(saveResult ? this : null, true);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("contactId", _contactId);
		values.put("name", _name);
		values.put("lastName", _lastName);
		values.put("foreignName", _foreignName);
		values.put("foreignLastName", _foreignLastName);
		values.put("email", _email);
		values.put("mobile", _mobile);

		return values;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "_id", "contactid", "name", "lastname", "foreignname", "foreignlastname", "email", "mobile" };
	}

	public int getContactId() {
		return _contactId;
	}
	public void setContactId(int _id) {
		this._contactId = _id;
	}
	public String getName() {
		return makeSureNotNull(_name);
	}
	public void setName(String _name) {
		this._name = _name;
	}
	public String getLastName() {
		return makeSureNotNull(_lastName);
	}
	void setLastName(String _lastName) {
		this._lastName = _lastName;
	}
	public String getForeignName() {
		return makeSureNotNull(_foreignName);
	}
	void setForeignName(String _fBankName) {
		this._foreignName = _fBankName;
	}
	public String getForeignLastName() {
		return makeSureNotNull(_foreignLastName);
	}
	void set_foreignLastName(String _foreignLastName) {
		this._foreignLastName = _foreignLastName;
	}
	public String getEmail() {
		return makeSureNotNull(_email);
	}
	public void setEmail(String _email) {
		this._email = _email;
	}
	public String getMobile() {
		return makeSureNotNull(_mobile);
	}
	public void setMobile(String _phone) {
		this._mobile = _phone;
	}
	/**
	 * Turns null into "" and trims, so "  abc " comes back as "abc".
	 */
	private String makeSureNotNull(String inputString) {
		inputString = inputString == null ? "" : inputString;
		return inputString.trim();
	}
	/**
	 * Linear search that returns the first entry with a matching info id, or null when none
	 * matches.
	 */
	public ContactInfo getContactInfo(int id) {
		for (ContactInfo info : this.getContactInfos()) {
			if(info.getContactInfoId()==id){
				return info;
			}
		}
		return null;
	}

	/**
	 * Builds a new list, so the result can be changed without touching the contact's own entries.
	 */
	public ArrayList<ContactInfo> getContactInfos(ContactType type) {
		ArrayList<ContactInfo> contactInfos= new ArrayList<>();
		for (ContactInfo contactInfo : this.getContactInfos()) {
			if(contactInfo.getType()==type){
				contactInfos.add(contactInfo);
			}
		}
		return contactInfos;
	}
	/**
	 * Overwrites the entry's contact id with this contact's id; the entry is not added to
	 * ContactInfoRepository.
	 */
	public void addContactInfo(ContactInfo info) {
		if(contactInfos==null){
			contactInfos=new ArrayList<>();
		}
		info.setContactId(_contactId);
		contactInfos.add(info);


	}
}
