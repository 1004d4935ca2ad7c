/*
 * Flattens a list of cheque groups into one list of flexible-adapter items. convert() walks the
 * groups and skips those whose isNullOrEmpty() is true. Each remaining group goes to a fresh
 * ChequesToFlex, which builds a HeaderChequeItem from the group's name and one ChequeItem per
 * cheque, all pointing at that header. The final cheque of a group gets its own layout. Each item
 * gets a click handler that starts ChequeInfo.
 */
package com.ixnolin.mobilebank.fragments.Lists.ItemToFlex;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ChequeInfo;
import com.ixnolin.mobilebank.fragments.Lists.Items.ChequeItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.HeaderChequeItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Cheque;
import net.gartavex.objectmodel.ChequesGroup;

public class ChequesGroupToFlex {
    private Context context;
    private List<ChequesGroup> chequeGroups;
    /**
     * Created once in the constructor and appended to by every convert() call, so the returned
     * list is always this same instance and grows with each call.
     */
    private ArrayList convertedItems;

    public ChequesGroupToFlex(List<ChequesGroup> inputList, Context context) {
        this.chequeGroups = inputList;
        this.convertedItems = new ArrayList();
        this.context = context;
    }

    /**
     * Converts {@link List<ChequesGroup>} to {@link List<AbstractFlexibleItem>}
     */
    @NonNull
    public List<AbstractFlexibleItem> convert() {
        // A group whose isNullOrEmpty() is true is skipped entirely, so it adds neither a header
        // nor any items.
        for (ChequesGroup chequesGroup : chequeGroups) {
            if (!chequesGroup.isNullOrEmpty()) {
                List<AbstractFlexibleItem> result = convertChequesGroupToFlexGroup(chequesGroup);
                if (result != null && !result.isEmpty()) {
                    convertedItems.addAll(result);
                }
            }
        }
        return convertedItems;
    }


    /**
     * An empty list is returned without building a converter when the group has no items.
     */
    private List<AbstractFlexibleItem> convertChequesGroupToFlexGroup(ChequesGroup chequesGroup) {
        return !chequesGroup.getItems().isEmpty() ? new ChequesToFlex(chequesGroup, this.context).convertToSpecificElementType() : new ArrayList<AbstractFlexibleItem>();
    }


    /**
     * Converts a single group. The constructor resolves the header title, then
     * convertToSpecificElementType builds the header and the items in one pass, filling outPut.
     */
    private class ChequesToFlex {
        HeaderChequeItem headerItem;
        List<Cheque> chequeList;        // Input list
        List<AbstractFlexibleItem> outPut;
        Context context;
        String headerName;
        int counter;

        ChequesToFlex(ChequesGroup chequesGroup, Context context) {
            this.outPut = new ArrayList<>();
            this.context = context;
            chequeList = chequesGroup.getItems();
            headerName = getHeaderName(chequesGroup.getName());
        }
	
        private List<AbstractFlexibleItem> convertToSpecificElementType() {
            // The header must exist before any item is generated, because each ChequeItem is
            // constructed with a reference to it. The header itself is never added to outPut.
            this.headerItem = new HeaderChequeItem(headerName);
            this.headerItem.setTitle(headerName);

            if (!listIsEmpty()) {
                // A one-cheque group goes straight to the last-row layout. The group path would
                // give the same result, since its loop runs zero times when lastIndex is 0.
                if (isSingleElementList()) {
                    AbstractFlexibleItem result = generateLastElementFromCheque(chequeList.get(0));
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
         * Every cheque except the final one gets the normal layout, and the final one gets the
         * last-row layout. For three cheques, indices 0 and 1 are normal and index 2 is last.
         */
        private List<AbstractFlexibleItem> generateGroupElementsFromStatements() {
            List<AbstractFlexibleItem> result = new ArrayList<>(chequeList.size());
            int lastIndex = chequeList.size() - 1;
            for (int i = 0; i < lastIndex; i++) {
                result.add(generateNormalElementFromCheque(chequeList.get(i)));
            }
            result.add(generateLastElementFromCheque(chequeList.get(lastIndex)));
            return result;
        }

        private boolean listIsEmpty() {
            return chequeList == null || chequeList.isEmpty();
        }

        private boolean isSingleElementList() {
            return chequeList.size() == 1;
        }

        private AbstractFlexibleItem generateLastElementFromCheque(Cheque inputItem) {
            ChequeItem newItem = new ChequeItem(Integer.toString(counter), headerItem, generateHandler());
            newItem.setLayoutRes(R.layout.recycler_cheque_item_last);
            extractFromChequeToChequeItem(inputItem, newItem);
            return newItem;
        }

        private AbstractFlexibleItem generateNormalElementFromCheque(Cheque inputItem) {
            ChequeItem newItem = new ChequeItem(Integer.toString(counter), headerItem, generateHandler());
            newItem.setLayoutRes(R.layout.recycler_cheque_item);
            extractFromChequeToChequeItem(inputItem, newItem);
            return newItem;
        }

        private ViewHolderClickHandler generateHandler() {
            return new ClickHandler();
        }

        private void extractFromChequeToChequeItem(Cheque cheque, ChequeItem chequeItem) {
            chequeItem.setId(String.valueOf(cheque.getId()));
            chequeItem.setChequeNumber(cheque.getNumber());
            // When Validator reports the amount's value as null, the literal "na" is shown and
            // Decorator is not called.
            chequeItem.setChequeAmount(Validator.isNull(cheque.getAmount().getValue()) ? "na" :
                    Decorator.decorate(cheque.getAmount()));
        }

        /**
         * The today check runs before the empty-string check. Any other name, including a date
         * that is not today, is shown unchanged.
         */
        private String getHeaderName(String input) {
            String result = input;
            if (DataHelper.checkIfIsToday(input)) {
                result = this.context.getResources().getString(R.string.tab_statement_list_header_today_title);
            } else if (checkIfNoDate(result)) {
                result = this.context.getResources().getString(R.string.tab_cheques_list_header_no_date_title);
            }

            return result;
        }

        private boolean checkIfNoDate(String input) {
            return input.equals("");
        }

        private class ClickHandler implements ViewHolderClickHandler {

            @Override
            public boolean onLongClick(String id) {
                // Long presses are not handled and false is returned.
                return false;
            }

            @Override
            public void onClick(String id) {
                // The id is parsed with Integer.parseInt and put as an int extra, so an id that is
                // not decimal text throws NumberFormatException here.
                Intent intent = new Intent(context, ChequeInfo.class);
                intent.putExtra("KeyNameCornId", Integer.parseInt(id));
                context.startActivity(intent);
            }
        }
    }
}
