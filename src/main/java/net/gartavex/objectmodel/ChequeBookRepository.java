/*
 * Keeps one lazily created, process-wide list of cheque books, loaded entirely from the
 * "chequebook" table the first time getCurrent() is called. Lookups by deposit or by book number
 * scan that in-memory list. clean() and cleanCurrent() drop the instance, so the next getCurrent()
 * reads the table again.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChequeBookRepository extends Repository<ChequeBook> {

	private static final Logger logger = LoggerFactory.getLogger(ChequeBookRepository.class);
	private static ChequeBookRepository _Current;

	public static ChequeBookRepository getCurrent() {
		if (_Current == null)
			_Current = new ChequeBookRepository();
		return _Current;
	}

	private ChequeBookRepository() {
		_List = new ArrayList<>();

		DataContext dc = DataContext.getCurrent();
		// A null cursor leaves the list empty, and no error is raised.
		Cursor reader = dc.select(null, true, getTableName(), new ChequeBook().getColumnNames());

		if (reader != null) {
			while (reader.moveToNext())
				_List.add(new ChequeBook(reader));
			reader.close();
		}
	}

	@Override
	public String getTableName() {
		return "chequebook";
	}

	/**
	 * Builds a new list on every call, matching on the deposit number string. The result is empty
	 * when the deposit has no books.
	 */
	public ArrayList<ChequeBook> getAllChequeBooksForDeposit(Deposit deposit) {

		ArrayList<ChequeBook> allChequeBooks = new ArrayList<>();

		for (ChequeBook chequeBook : _List) {
			if (chequeBook.getDepositNumber().equals(deposit.getNumber()))
				allChequeBooks.add(chequeBook);
		}
		return allChequeBooks;
	}

	@Override
	public void clean() {
		super.clean();
		_Current = null;
	}

	public synchronized static void cleanCurrent() {
		_Current = null;
	}

	public List<ChequeBook> getList() {
		return _List;
	}

	/**
	 * Matches on book number alone and returns the first hit, or null when nothing matches.
	 */
	public ChequeBook get(long chequeBookNumber) {
		for (ChequeBook chequeBook : _List)
			if (chequeBook.getNumber() == chequeBookNumber)
				return chequeBook;
		return null;
	}
}
