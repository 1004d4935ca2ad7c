/*
 * Records one run of a StandingOrder as a row: document number, status, success flag, try count,
 * requested and transferred amounts, their times and a pay id. Events are built from an
 * AutoTransferDetailDto or read back from a cursor. They are saved through DataContext, with an
 * optional report to StandingEventRepository. Amounts are stored as decimal text that shares one
 * currency column, and times as text holding epoch milliseconds.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.AutoTransferDetailDto;

import net.gartavex.data.Entity;

public final class StandingEvent extends Entity {

	public StandingEvent() {}

	/**
	 * The owning order is looked up in the repository passed in, so the caller chooses which
	 * StandingOrderRepository resolves the id.
	 */
	public StandingEvent(android.database.Cursor reader, StandingOrderRepository standingOrders) {
		super(reader);

		_standingOrder = standingOrders.get(reader.getInt(reader.getColumnIndex("standingorderid")));
		_documentNumber = reader.getString(reader.getColumnIndex("documentnumber"));
		_status = reader.getString(reader.getColumnIndex("status"));
		// The flag is read as an integer, and any non-zero value means success.
		_isSuccess = reader.getInt(reader.getColumnIndex("issuccess")) != 0;
		_tryCount = reader.getString(reader.getColumnIndex("trycount"));
		// Both amounts are rebuilt from their stored text and the single currencyid column, so
		// they always come back in the same currency.
		_transactionAmount = new Amount(new java.math.BigDecimal(reader.getString(reader.getColumnIndex("transactionamount"))), 
			reader.getInt(reader.getColumnIndex("currencyid")));
		_transferredAmount = new Amount(new java.math.BigDecimal(reader.getString(reader.getColumnIndex("transferredamount"))),
			reader.getInt(reader.getColumnIndex("currencyid")));
		// Times are stored as the text of epoch milliseconds; for example, the default Date(0) is
		// written as 0 and reads back as the epoch.
		_transactionAt = new java.util.Date(Long.parseLong(reader.getString(reader.getColumnIndex("transactionat"))));
		_transferredAt = new java.util.Date(Long.parseLong(reader.getString(reader.getColumnIndex("transferredat"))));
		_payId = reader.getString(reader.getColumnIndex("payId"));
	}

	private StandingOrder _standingOrder;

	public StandingOrder getStandingOrder() { return _standingOrder; }

	public void setStandingOrder(StandingOrder value) {
		_standingOrder = value;
	}

	public StandingEvent(AutoTransferDetailDto dto, StandingOrder standingOrder) {
		setStandingOrder(standingOrder);
		setDocumentNumber(dto.getDocumentNumber());
		setTryCount(dto.getTransactionCount());
		setStatus(dto.getStatus());
		setSuccess(dto.getSuccessful());
		// BigDecimal.valueOf takes the shortest decimal form of the double, so for example
		// 0.1 stays 0.1.
		setTransactionAmount(new Amount(java.math.BigDecimal.valueOf(dto.getRequestedAmount().doubleValue()), dto.getCurrency()));
		setTransferredAmount(new Amount(java.math.BigDecimal.valueOf(dto.getTransferredAmount().doubleValue()), dto.getCurrency()));
		setTransactionAt(dto.getTransactionDate());
		setTransferredAt(dto.getTransferredDate());
		setPayId(dto.getPayId());
	}

	private String _documentNumber = "";

	public String getDocumentNumber() { return _documentNumber; }

	/**
	 * Null is ignored, and an equal value leaves the changed flag alone; only a real change calls
	 * setChanged. The status and date setters follow the same rule.
	 */
	public void setDocumentNumber(String value) { 
		if (value != null && !_documentNumber.equals(value)) {
			_documentNumber = value;
			setChanged();
		}
	}

	private String _status = "";

	public String getStatus() { return _status; }

	public void setStatus(String value) { 
		if (value != null && !_status.equals(value)) { 
			_status = value; 
			setChanged(); 
		}
	}

	private boolean _isSuccess;

	public boolean isSuccess() { return _isSuccess; }

	/**
	 * Unlike the text, amount and date setters, this one and those for try count and pay id never
	 * mark the entity changed.
	 */
	public void setSuccess(boolean value) { _isSuccess = value; }

	private String _tryCount;

	public String getTryCount() { return _tryCount; }

	public void setTryCount(String value) { _tryCount = value; }

	private Amount _transactionAmount = new Amount();

	public Amount getTransactionAmount() { return _transactionAmount; }

	public void setTransactionAmount(Amount value) { 
		// A null argument keeps the current amount, and equality is decided by Amount.equals.
		if (value != null && (_transactionAmount == null || !_transactionAmount.equals(value))) { 
			_transactionAmount = value; 
			setChanged(); 
		}
	}
	private Amount _transferredAmount = new Amount();

	public Amount getTransferredAmount() { return _transferredAmount; }

	public void setTransferredAmount(Amount value) { 
		if (value != null && (_transferredAmount == null || !_transferredAmount.equals(value))) { 
			_transferredAmount = value; 
			setChanged(); 
		}
	}

	private java.util.Date _transactionAt = new java.util.Date(0);

	public java.util.Date getTransactionAt() { return _transactionAt; }

	/**
	 * A null date, such as a missing DTO date, leaves the previous value, which is the epoch by
	 * default.
	 */
	public void setTransactionAt(java.util.Date value) { 
		if (value != null && !_transactionAt.equals(value)) { 
			_transactionAt = value; 
			setChanged(); 
		}
	}

	private java.util.Date _transferredAt = new java.util.Date(0);

	public java.util.Date getTransferredAt() { return _transferredAt; }

	public void setTransferredAt(java.util.Date value) { 
		if (value != null && !_transferredAt.equals(value)) { 
			_transferredAt = value; 
			setChanged(); 
		}
	}

	private String _payId;

	public String getPayId() { return _payId; }

	public void setPayId(String payId) { _payId = payId; }

	@Override
	public void saveChanges() {
		this.saveChanges(false, true);
	}

	@Override
	public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
		boolean result = net.gartavex.data.DataContext.getCurrent().update(null, StandingEventRepository.getCurrent().getTableName(), this);
		if (hasChanged() && result && !notifyEntityObservers) clearChanged();
		// Unlike ShopingElement and ShopingProfile, this entity tells repository observers only
		// when asked to.
		if (notifyRepositoryObservers) 
			StandingEventRepository.getCurrent().itemChanged(!result ? null : this, true);
	}

       @Override
	public String toString() {
		return  "documentNumber= '" + _documentNumber + "'\n" +
				"payId= '" + _payId + "'\n";
	}

	@Override
	public android.content.ContentValues getContentValues() {
		android.content.ContentValues contentValues = new android.content.ContentValues();

		// A standing order must be set before saving, because its id is read without a null check.
		contentValues.put("standingorderid", _standingOrder.getId());
		contentValues.put("documentnumber", _documentNumber);
		contentValues.put("status", _status);
		contentValues.put("issuccess", _isSuccess);
		contentValues.put("trycount", _tryCount);
		contentValues.put("transactionamount", String.valueOf(_transactionAmount.getValue()));
		contentValues.put("transferredamount", String.valueOf(_transferredAmount.getValue()));
	        contentValues.put("transactionat", String.valueOf(_transactionAt.getTime()));
		contentValues.put("transferredat", String.valueOf(_transferredAt.getTime()));
		// Only the transaction amount's currency is written, and reading uses it for both amounts.
		contentValues.put("currencyid", _transactionAmount.getCurrency().getId());
		// A null pay id is saved as an empty string, so after a reload it reads back as empty, not
		// null.
		contentValues.put("payId", _payId == null ? "" : _payId);

		return contentValues;
	}

	@Override
	public String[] getColumnNames() {
		String[] columnNames = new String[] {
			"_id", "standingorderid", "documentnumber", "status", "issuccess", "trycount",
			"transactionamount", "transferredamount", "transactionat", "transferredat", "currencyid", "payId"
		};

		return columnNames;
	}

}
