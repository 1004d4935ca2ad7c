/*
 * Finds the most recent transaction of a given type among those loaded by TransactionRepository.
 */
package net.gartavex.objectmodel;

import java.util.ArrayList;
import java.util.Collections;

import net.gartavex.data.SortByDateComparator;
import net.gartavex.data.SortOrder;

public final class TransactionHelper {

    public static Transaction lastTransaction(TransactionType filter) {
        ArrayList<Transaction> filteredList = filterByType(filter);
        // Sorts a new filtered copy newest first, so the repository's own order is untouched. When
        // no transaction matches, the result is null.
        Collections.sort(filteredList, new SortByDateComparator(SortOrder.Descending));
        return filteredList.size() != 0 ? filteredList.get(0) : null;
    }

    private static ArrayList<Transaction> filterByType(TransactionType filter) {
        ArrayList<Transaction> filteredList = new ArrayList<>();
        for (Transaction item : TransactionRepository.getCurrent()) {
            if (item.getType() == filter) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }
}
