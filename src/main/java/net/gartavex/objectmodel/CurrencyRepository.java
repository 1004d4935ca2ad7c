/*
 * Keeps every row of the currency table in memory as a lazily created singleton, and answers
 * lookups and flag-filtered views from that list. The first getCurrent call runs the constructor,
 * which reads all rows once. After that, changes are persisted one by one through each currency's
 * saveChanges rather than by reloading. The filter methods build a new list on each call.
 * resetFromServerFlag and clear rewrite flags and save only the currencies they modify, and
 * cleanCurrent drops the instance so the next getCurrent reads the table again.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import java.util.ArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CurrencyRepository extends Repository<Currency> {

	private static CurrencyRepository _Current;

	private static final Logger logger = LoggerFactory.getLogger(CurrencyRepository.class);

	private CurrencyRepository() {
		_List = new ArrayList<Currency>();
		// A throwaway Currency supplies the column list; a null cursor leaves the repository empty
		// rather than failing.
		Cursor reader = DataContext.getCurrent().select(null, true, getTableName(),
				new Currency().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext()) {
				_List.add(new Currency(reader));
			}
			reader.close();
		}
	}

	@Override
	public String getTableName() {
		return "currencys";
	}

	public static CurrencyRepository getCurrent() {
		if (_Current == null) {
			_Current = new CurrencyRepository();
		}
		return _Current;
	}

	//Return the currency with this name or code
	@Override
	public Currency get(final String sign) {
		// Linear scan returning the first match, testing name before code; a null sign equals no
		// name or code, so it yields null.
		for (Currency item : _List) {
			if (item.getName().equals(sign) || item.getCode().equals(sign)) {
				return item;
			}
		}
		return null;
	}

	/** reset all FromServer property to false **/
	public void resetFromServerFlag() {
		// Iterates through getCurrent, so after cleanCurrent the singleton is rebuilt from the
		// table before the flags are reset.
		for(Currency currency:getCurrent()) {
			if(currency.isFromServer()) {
				currency.setFromServer(false);
				currency.saveChanges();
			}
		}
	}

	/** get currencies that are fromServer **/
	public static ArrayList<Currency> getFromServerCurrencies() {
		final ArrayList<Currency> result = new ArrayList<Currency>();
		for(Currency currency:getCurrent()) {
			if(currency.isFromServer()){
				result.add(currency);
			}
		}
		return result;
	}

	public static ArrayList<Currency> getPreferedCurrencys() {
		final ArrayList<Currency> result = new ArrayList<Currency>();
		for(Currency currency:getCurrent()) {
			if(currency.isPreferred()){
				result.add(currency);
			}
		}
		return result;
	}

	public static ArrayList<Currency> getPreferredAndFromServerCurrencies() {
		final ArrayList<Currency> result = new ArrayList<Currency>();
		for(Currency currency:getCurrent()) {
			if(currency.isFromServer() && currency.isPreferred()){
				result.add(currency);
			}
		}
		return result;
	}

	@Override
	public void clear() {
		for(Currency currency:getCurrent()) {
			// Only preferred currencies are touched, and both their flags are cleared and saved,
			// so a server currency that is not preferred keeps its server flag.
			if(currency.isPreferred()) {
				currency.setFromServer(false);
				currency.setPreferred(false);
				currency.saveChanges();
			}
		}
	}

	public static synchronized void cleanCurrent() {
		_Current = null;
	}
}
