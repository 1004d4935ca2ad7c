/*
 * Flattens statement groups into flexible-adapter items, with one header per group that carries
 * the group's name and its decorated total. convert() walks the groups and skips those whose
 * isNullOrEmpty() is true. For each other group it creates a StatementToFlex, which builds a
 * HeaderStatementItem and one StatementItem per statement, all pointing at that header. Items show
 * the absolute change amount, an icon chosen by the amount's sign and, for deposit statements, the
 * client note. The deposit and filter flag given to the constructor are read only when an item is
 * clicked, where they become extras for StatementInfo.
 */
package com.ixnolin.mobilebank.fragments.Lists.ItemToFlex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.StringHelper;
import com.ixnolin.mobilebank.ac.viewers.StatementInfo;
import com.ixnolin.mobilebank.fragments.Lists.Items.HeaderStatementItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.StatementItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositStatement;
import net.gartavex.objectmodel.Statement;
import net.gartavex.objectmodel.StatementGroup;

public class StatementGroupToFlex {
    private Context context;
    private List<StatementGroup> statementGroups;
    /**
     * Created once in the constructor and appended to by every convert() call, so the returned
     * list is always this same instance and grows with each call.
     */
    private ArrayList<AbstractFlexibleItem> convertedItems;
    private String toDayString;
    private boolean todayFound;
    private Deposit deposit;
    private boolean isFiltered;

    /**
     * Used when the statements belong to a deposit. The deposit and isFiltered are read only in
     * ClickHandler.onClick.
     */
    public StatementGroupToFlex(Deposit deposit,List<StatementGroup> statementGroups, Context context, boolean isFiltered) {
        this.isFiltered = isFiltered;
        this.deposit = deposit;
        this.statementGroups = statementGroups;
        this.convertedItems = new ArrayList<AbstractFlexibleItem>();
        this.context = context;
    }

    /**
     * With this constructor, clicks send IS_FILTERED_STATEMENT as false and never put
     * DEPOSIT_NUMBER.
     */
    public StatementGroupToFlex(List<StatementGroup> statementGroups, Context context) {
        this.isFiltered = false;
        this.deposit = null;
        this.statementGroups = statementGroups;
        this.convertedItems = new ArrayList<>();
        this.context = context;
    }

    /**
     * Converts {@link List<StatementGroup>} to {@link List<AbstractFlexibleItem>}
     */
    @NonNull
    public List<AbstractFlexibleItem> convert() {
        // Recomputed on every call, so it holds the date at which this conversion runs.
        toDayString = DataHelper.formatDate(new Date());
        for (StatementGroup statementGroup : statementGroups) {
            if (!statementGroup.isNullOrEmpty()) {
                List<AbstractFlexibleItem> result = convertStatementGroupToFlexGroup(statementGroup);
                if (result != null && !result.isEmpty()) {
                    convertedItems.addAll(result);
                }
            }
        }
        return convertedItems;
    }

    private String getHeaderName(String input) {
        String result = input;

        if ((!todayFound) && isToday(input)) {
            todayFound = true;
            result = context.getResources().getString(R.string.tab_statement_list_header_today_title);
        }
        return result;
    }

    private boolean isToday(String input) {
        return toDayString.equalsIgnoreCase(input);
    }

    private List<AbstractFlexibleItem> convertStatementGroupToFlexGroup(StatementGroup statementsGroup) {
        // An empty list is returned without building a converter when the group has no items.
        return !statementsGroup.getItems().isEmpty() ? new StatementToFlex(statementsGroup, this.context).convertToSpecificElementType() : new ArrayList<AbstractFlexibleItem>();
    }

    private class StatementToFlex {
        HeaderStatementItem headerItem;
        List<Statement> statementList;        // Input list
        List<AbstractFlexibleItem> outPut;
        Context context;
        String headerAmountValue;
        String headerName;

        StatementToFlex(StatementGroup statementsGroup, Context context) {
            this.outPut = new ArrayList<>();
            statementList = statementsGroup.getItems();
            // The group's total is decorated once, with decorateLTR, and kept as a string for the
            // header.
            headerAmountValue = generateAmount(statementsGroup.getTotalAmount());
            headerName = statementsGroup.getName();
            this.context = context;
        }

        private String generateAmount(Amount input) {
            String inputString = Decorator.decorateLTR(input);

            return inputString;
        }

        private List<AbstractFlexibleItem> convertToSpecificElementType() {
            // The header must exist before any item is generated, because each StatementItem is
            // constructed with a reference to it. The header is never added to outPut itself.
            this.headerItem = new HeaderStatementItem(headerName);
            this.headerItem.setTitle(headerName);
            this.headerItem.setTotalAmountValue(headerAmountValue);

            if (!listIsEmpty()) {
                // A one-statement group goes straight to the last-row layout, which is the same
                // result the group path gives when lastIndex is 0.
                if (isSingleElementList()) {
                    AbstractFlexibleItem result = generateLastElementFromStatement(statementList.get(0));
                    if (result != null) {
                        outPut.add(result);
                    }
                } else {
                    List<AbstractFlexibleItem> resultList = generateGroupElementsFromStatements();
                    if (resultList != null && !resultList.isEmpty()) {
                        outPut.addAll(resultList);
                    }
                }
            }
            return outPut;
        }


        /**
         * Every statement except the final one gets the normal layout, and the final one gets the
         * last-row layout. For four statements, indices 0 to 2 are normal and index 3 is last.
         */
        private List<AbstractFlexibleItem> generateGroupElementsFromStatements() {
            List<AbstractFlexibleItem> result = new ArrayList<>(statementList.size());
            int lastIndex = statementList.size() - 1;
            for (int i = 0; i < lastIndex; i++) {
                result.add(generateNormalElementFromStatement(statementList.get(i)));
            }
            result.add(generateLastElementFromStatement(statementList.get(lastIndex)));
            return result;
        }

        private boolean listIsEmpty() {
            return statementList == null || statementList.isEmpty();
        }

        private boolean isSingleElementList() {
            return statementList.size() == 1;
        }

        private AbstractFlexibleItem generateLastElementFromStatement(Statement inputItem) {
            String id;
            // A DepositStatement supplies its id as a string through getStatementId. Other
            // statements use their int id as decimal text, so 42 becomes "42".
            if (inputItem instanceof DepositStatement) {
                id = ((DepositStatement) inputItem).getStatementId();
            } else {
                id = Integer.toString(inputItem.getId());
            }
            StatementItem newItem = new StatementItem(id, headerItem, generateHandler());
            newItem.setLayoutRes(R.layout.recycler_statement_item_last);
            extractFromStatementToStatementItem(inputItem, newItem);
            setItemIcon(inputItem, newItem);
            return newItem;
        }

        private AbstractFlexibleItem generateNormalElementFromStatement(Statement inputItem) {
            String id;
            if (inputItem instanceof DepositStatement) {
                id = ((DepositStatement) inputItem).getStatementId();
            } else {
                id = Integer.toString(inputItem.getId());
            }
            StatementItem newItem = new StatementItem(id, headerItem, generateHandler());
            newItem.setLayoutRes(R.layout.recycler_statement_item);
            extractFromStatementToStatementItem(inputItem, newItem);
            setItemIcon(inputItem, newItem);
            return newItem;
        }

        private ViewHolderClickHandler generateHandler() {
            return new ClickHandler();
        }

        private void extractFromStatementToStatementItem(Statement statement, StatementItem statementItem) {

            // Only deposit statements set a note, with its line breaks removed by StringHelper.
            // Items for other statements keep whatever note StatementItem holds by default.
            if (statement instanceof DepositStatement) {
                statementItem.setStatementNote(StringHelper.getLineBreakRemoved(((DepositStatement)statement).getClientNote()));
            }

            // Only the magnitude is shown: a change of -50.00 is displayed as 50.00 in its
            // currency. The sign is conveyed by the icon from setItemIcon.
            statementItem.setStatementAmount(
                    Decorator.decorate(statement.getChangeAmount().getValue().abs(), statement.getChangeAmount().getCurrency()));

        }

        private void setItemIcon(Statement statement, StatementItem item) {
            // Strictly positive values get icon_obligee, and zero or negative values get
            // icon_obligor. The conversion to double is used only for this sign test.
            Drawable icon = (statement.getChangeAmount().getValue().doubleValue() > 0D) ?
                    context.getResources().getDrawable(R.drawable.icon_obligee) :
                    context.getResources().getDrawable(R.drawable.icon_obligor);
            item.setStatementIcon(icon);
        }

        /**
         * Each item gets its own instance. It reads context from the enclosing StatementToFlex,
         * and isFiltered and deposit from the outer StatementGroupToFlex.
         */
        private class ClickHandler implements ViewHolderClickHandler {
            @Override
            public boolean onLongClick(String id) {
                return false;
            }

            @Override
            public void onClick(String id) {
                Intent intent = new Intent(context, StatementInfo.class);
                // Unlike the cheque list, the id is passed as a String extra without parsing, so
                // ids that are not numeric, such as those from getStatementId, are passed on as
                // they are.
                intent.putExtra("KeyNameCornId", id);
                intent.putExtra("IS_FILTERED_STATEMENT", isFiltered);
                // DEPOSIT_NUMBER is added only when the object was built with the deposit
                // constructor and a deposit that is not null.
                if (deposit != null)
                    intent.putExtra("DEPOSIT_NUMBER", deposit.getId());
                context.startActivity(intent);
            }
        }
    }
}
