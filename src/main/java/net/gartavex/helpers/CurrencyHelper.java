/*
 * Returns the currencies the repository marks as preferred, in iteration order, or an empty list
 * when none are.
 */
package net.gartavex.helpers;

import java.util.ArrayList;

import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;

public final class CurrencyHelper {

	public static ArrayList<Currency> getPreferedCurrencys() {
		ArrayList<Currency> result = new ArrayList<Currency>();

		for (Currency c : CurrencyRepository.getCurrent()) {
			if (c.isPreferred()) {
				result.add(c);
			}
		}

		return result;
	}
}
