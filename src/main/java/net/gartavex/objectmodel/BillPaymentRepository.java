/*
 * Singleton list of bill payments read from the billpayments table on first request. Each row is
 * built with the UtilityBillRepository instance, which is fetched before the cursor is opened.
 * clean and cleanCurrent drop the instance so the next getCurrent reads the table again.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BillPaymentRepository extends Repository<BillPayment> {
	
	public static BillPaymentRepository getCurrent() {
		if (_Current == null) {
			_Current = new BillPaymentRepository();
		}
		
		return _Current;
	}

	private BillPaymentRepository() {
		_List = new ArrayList<BillPayment>();

		UtilityBillRepository utilityBills = UtilityBillRepository.getCurrent();

		// A null cursor leaves the list empty; otherwise the cursor is closed once all rows are
		// read.
		Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new BillPayment().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext()) {
				_List.add(new BillPayment(reader, utilityBills));
			}
			reader.close();
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(BillPaymentRepository.class);
	private static BillPaymentRepository _Current;

	@Override
	public String getTableName() {
		return "billpayments";
	}

	@Override
	public void clean() {
		super.clean();
		_Current = null;
	}

	public static synchronized void cleanCurrent(){
		_Current = null;
	}
}
