/*
 * Splits statements into one group per calendar day for display, newest day first.
 * groupStatementsByDate sorts the list by commit time in descending order and keys each statement
 * by its date formatted without hour and minute. A LinkedHashMap keeps the keys in first-seen
 * order. Each key then becomes a StatementGroup whose header amount is the withdrawable balance of
 * that day's first, and therefore latest, statement.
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

public final class StatementGroup extends EntityGroup<Statement> {

    private Amount totalAmount;

    public StatementGroup(String name, List<Statement> list, Amount totalAmount) {
        setName(name);
        setTotalAmount(totalAmount);
        // The list is stored by reference, so later changes to it by the caller show through
        // getItems.
        this._list = list;
    }


    @Override
    public List<Statement> getItems() {
        return _list;
    }

    private List<Statement> _list;

    public Amount getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Amount totalAmount) {
        this.totalAmount = totalAmount;
    }



    public boolean isNullOrEmpty() {
        return _list == null || _list.isEmpty();
    }

    /**
     * The caller's list is sorted in place. Empty input returns an empty list. For example,
     * entries at day A 10:00, day A 09:00 and day B 08:00 give group A holding the 10:00 and 09:00
     * entries, followed by group B. A's header is the 10:00 entry's withdrawable balance.
     */
    public static List<StatementGroup> groupStatementsByDate(List<? extends Statement> depositStatementsList) {
        Map<String, List<Statement>> statementGroupsMap = new LinkedHashMap<>();
        List<StatementGroup> statementGroups = new ArrayList<>();
        List<? extends Statement> sortedItem = getSortedStatementByDate(depositStatementsList);

        for (Statement item : sortedItem) {
            String groupHeaderName = DataHelper.formatDateIgnoreHourAndMinute(item.getCommittedAt());
            // The first statement for a key creates its list. Later ones with the same day key are
            // appended, so they keep the descending time order within the day.
            if (!statementGroupsMap.containsKey(groupHeaderName)) {
                ArrayList<Statement> statementList = new ArrayList<>();
                statementList.add(item);
                statementGroupsMap.put(groupHeaderName, statementList);
            } else {
                statementGroupsMap.get(groupHeaderName).add(item);
            }
        }
        if (!statementGroupsMap.isEmpty()) {
            statementGroups = new ArrayList<>();
            for (String dateString : statementGroupsMap.keySet()) {
                List<Statement> statementList = statementGroupsMap.get(dateString);
                statementGroups.add(new StatementGroup(dateString,
                        statementGroupsMap.get(dateString),
                        getHeaderAmount(statementList)));
            }
        }
        return statementGroups;
    }

    /**
     * The arguments are swapped in compareTo, which gives newest first. The returned list is the
     * same object that was passed in.
     */
    private static List<? extends Statement> getSortedStatementByDate(List<? extends Statement> statementsList) {
        Collections.sort(statementsList, new Comparator<Statement>() {
            @Override
            public int compare(Statement statement, Statement statement2) {
                return statement2.getCommittedAt().compareTo(statement.getCommittedAt());
            }
        });
        return statementsList;
    }

    private static Amount getHeaderAmount(List<Statement> statements) {
        // Never called on an empty list, because every list in the map is created holding one
        // statement.
        return statements.get(0).getWithdrawable();
    }
}
