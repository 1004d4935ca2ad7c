/*
 * Filters the rate repository down to one currency's rates, sorted ascending by update time. It
 * also builds a list holding the first such rate for each preferred currency; a preferred currency
 * with no rate adds nothing.
 */
package net.gartavex.objectmodel;

import java.util.ArrayList;
import java.util.Collections;

import net.gartavex.data.SortByDateComparator;
import net.gartavex.data.SortOrder;
import net.gartavex.helpers.CurrencyHelper;

public final class CurrencyRateHelper {


    public static ArrayList<CurrencyRate> getCurrencyRates(Currency c)
    {
        ArrayList<CurrencyRate> cs = new ArrayList<CurrencyRate>();
        CurrencyRateRepository csList = CurrencyRateRepository.getCurrent();
        //Force lazy load
        for (CurrencyRate cc : csList)
        {
            // Matching relies on Currency equality against the given currency.
            if (cc.getCurrency().equals(c))
            {
                cs.add(cc);
            }
        }
        Collections.sort(cs, new SortByDateComparator(SortOrder.Ascending));
        return cs;
    }



    public static ArrayList<CurrencyRate> getPreferedCurrencyRates()
    {
        ArrayList<CurrencyRate> cs = new ArrayList<CurrencyRate>();
        ArrayList<Currency> preferedcs = CurrencyHelper.getPreferedCurrencys();
        for (Currency c : preferedcs)
        {
            ArrayList<CurrencyRate> csrates = getCurrencyRates(c);
            if (csrates.size() != 0)
            {
                // With ascending order, index 0 is the oldest rate of that currency.
                cs.add(csrates.get(0));
            }
        }

        return cs;
    }
}
