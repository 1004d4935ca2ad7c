/*
 * Persists a row in shopingprofiles that ties one PaymentProfile to one Transaction, and finds its
 * ShopingElement children by scanning that repository. Rows are read back through the cursor
 * constructor, written through getContentValues, and saved with saveChanges, which reports to
 * ShopingProfileRepository.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.PaymentParametersDto;

import net.gartavex.data.Entity;

public final class ShopingProfile extends Entity {

	public ShopingProfile() {}

	public ShopingProfile(android.database.Cursor reader) {
		super(reader);

		// Loading a profile also loads PaymentProfileRepository and TransactionRepository if they
		// are not yet loaded.
		_paymentProfile = PaymentProfileRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("paymentprofileid")));
		_transaction = TransactionRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("transactionid")));

	}

	private PaymentProfile _paymentProfile;

	public PaymentProfile getPaymentProfile() { return _paymentProfile; }

	public void setPaymentProfile(PaymentProfile value) {
		_paymentProfile = value;
	}

	private Transaction _transaction;

	public Transaction getTransaction() { return _transaction; }

	public void setTransaction(Transaction value) {
		_transaction = value;
	}

	@Override
	public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
		boolean result = net.gartavex.data.DataContext.getCurrent().update(null, ShopingProfileRepository.getCurrent().getTableName(), this);
		// The changed flag is cleared only on success and when entity observers are not to be
		// notified; the repository is told regardless, with null after a failed update.
		if (hasChanged() && result && !notifyEntityObservers) clearChanged();
		ShopingProfileRepository.getCurrent().itemChanged(!result ? null : this, true);
	}

	@Override
	public android.content.ContentValues getContentValues() {
		android.content.ContentValues contentValues = new android.content.ContentValues();

		contentValues.put("paymentprofileid", _paymentProfile == null ? net.gartavex.Validator.getNullOrUninitiatedEntityId() : _paymentProfile.getId());
		contentValues.put("transactionid", _transaction == null ? net.gartavex.Validator.getNullOrUninitiatedEntityId() : _transaction.getId());

		return contentValues;
	}

	@Override
	public String[] getColumnNames() {
		String[] columnNames = new String[] {
			"_id", "paymentprofileid", "transactionid"
		};

		return columnNames;
	}

	/**
	 * The transaction must not be null, because its referral number is overwritten here with the
	 * DTO's reference number.
	 */
	public ShopingProfile(PaymentParametersDto dto, PaymentProfile paymentProfile, Transaction transaction) {
		setPaymentProfile(paymentProfile);
		setTransaction(transaction);
		transaction.setReferralNumber(dto.getReferenceNum());
	}

	/**
	 * Matching is by id, so any profile object with the same id sees the same elements; each call
	 * builds a new list.
	 */
	public java.util.ArrayList<ShopingElement> getShopingElements() {
		java.util.ArrayList<ShopingElement> result = new java.util.ArrayList<>();
		
        // Linear scan of all elements; an element whose profile is null is skipped.
        for (ShopingElement item : ShopingElementRepository.getCurrent())
        	if (item.getShopingProfile() != null && item.getShopingProfile().getId() == getId()) result.add(item);

        return result;        
	}

}
