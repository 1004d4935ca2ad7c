/*
 * Turns a flat list of cheques into day-based groups for display. The list is first sorted by
 * register date with the newest first. Each cheque is then placed under a header made from its
 * date without hour and minute, and the groups are returned in the order the days first appear.
 */
package net.gartavex.objectmodel;

import com.ixnolin.mobilebank.DataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.gartavex.ui.EntityGroup;

public final class ChequesGroup extends EntityGroup<Cheque> {

    private List<Cheque> _list;

    public ChequesGroup(String name, List<Cheque> list) {
        setName(name);
        _list = list;
    }

    @Override
    public List<Cheque> getItems() {
        return _list;
    }

    public boolean isNullOrEmpty() {
        return _list == null || _list.isEmpty();
    }

    /**
     * Example: cheques registered on day 5 at 10:00, day 5 at 08:00 and day 3 produce two groups,
     * day 5 with two items followed by day 3 with one item. An empty input gives an empty list.
     * The caller's list is reordered, because the sort happens in place.
     */
    public static List<ChequesGroup> groupItemsByDate(List<Cheque> depositChequesList) {
        // LinkedHashMap keeps the insertion order, so the groups keep the newest-first order of
        // the sort.
        Map<String, List<Cheque>> chequesGroupsMap = new LinkedHashMap<>();
        List<ChequesGroup> chequeGroups = new ArrayList<>();

        final List<Cheque> sortedList = getSortedItemsByDate(depositChequesList);

        for (final Cheque item : sortedList) {

            String groupHeaderName = DataHelper.formatDateIgnoreHourAndMinute(item.getRegisterDate());

            if (!chequesGroupsMap.containsKey(groupHeaderName)) {
                List<Cheque> chequesList = new ArrayList<>();
                chequesList.add(item);
                chequesGroupsMap.put(groupHeaderName, chequesList);
            } else {
                chequesGroupsMap.get(groupHeaderName).add(item);
            }
        }

        if (!chequesGroupsMap.isEmpty()) {
            chequeGroups = new ArrayList<>();
            for (String dateString : chequesGroupsMap.keySet()) {
                chequeGroups.add(new ChequesGroup(dateString, chequesGroupsMap.get(dateString)));
            }
        }
        return chequeGroups;
    }

    private static List<Cheque> getSortedItemsByDate(List<Cheque> chequeList) {
        Collections.sort(chequeList, new Comparator<Cheque>() {
            @Override
            public int compare(Cheque cheque, Cheque cheque2) {
                // The arguments are swapped to sort in descending order. A null register date
                // throws a NullPointerException.
                return cheque2.getRegisterDate().compareTo(cheque.getRegisterDate());
            }
        });
        return chequeList;
    }
}
