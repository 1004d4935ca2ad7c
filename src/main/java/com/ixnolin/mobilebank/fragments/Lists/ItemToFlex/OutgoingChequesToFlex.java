/*
 * Turns a list of cheques into ChequeItem entries for a FlexibleAdapter list. Each entry uses the
 * outgoing-cheque row layout and has its own click handler. A click opens ChequeInfo with the
 * cheque id parsed back from the item's string id. convert returns an empty list for null or empty
 * input.
 */
package com.ixnolin.mobilebank.fragments.Lists.ItemToFlex;

import android.content.Context;
import android.content.Intent;

import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ChequeInfo;
import com.ixnolin.mobilebank.fragments.Lists.Items.ChequeItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.HeaderChequeItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Cheque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutgoingChequesToFlex {
    private final static Logger logger = LoggerFactory.getLogger(OutgoingChequesToFlex.class);
    private Context context;
    private List<Cheque> chequeList;

    public  OutgoingChequesToFlex(List<Cheque> cheques , Context context) {
        this.context = context;
        chequeList = cheques;
    }

    public List<AbstractFlexibleItem> convert() {
        List<AbstractFlexibleItem> outPut = new ArrayList<>();
        if (listIsEmpty()) {
            return outPut;
        }
        for (Cheque aChequeList : chequeList) {
            // No header is attached, so the items come out flat and in input order.
            outPut.add(generateFromCheque(aChequeList , null));
        }
        return outPut;
    }

    private boolean listIsEmpty() {
        return (chequeList == null || chequeList.isEmpty());
    }

    private AbstractFlexibleItem generateFromCheque(Cheque inputItem , HeaderChequeItem headerItem) {
        // The cheque id becomes the item's string key, and each item gets a new handler instance.
        ChequeItem newItem = new ChequeItem(Integer.toString(inputItem.getId()) ,headerItem, generateHandler());
        newItem.setLayoutRes(R.layout.recycler_outgoing_cheque_item);
        extractFromChequeToChequeItem(inputItem , newItem);
        return newItem;
    }

    private ViewHolderClickHandler generateHandler() {
        return new ChequeItemHandler();
    }

    private void extractFromChequeToChequeItem(Cheque cheque , ChequeItem chequeItem) {
            chequeItem.setId(String.valueOf(cheque.getId()));
            chequeItem.setChequeNumber(cheque.getNumber());
            // BigDecimal.equals also compares scale, so only a zero with scale 0 skips this
            // branch; a value of 0.00 still goes on to be decorated. Skipped amounts are logged
            // and chequeAmount is left unset.
            if (!cheque.getAmount().getValue().equals(BigDecimal.ZERO))
            {
                // A value that Validator treats as null is shown as "na" rather than formatted.
                chequeItem.setChequeAmount(Validator.isNull(cheque.getAmount().getValue())? "na" : Decorator.decorate(cheque.getAmount()));
            } else {
                logger.debug("*****Currency:"
                        + cheque.getAmount().getCurrency().getCode()
                        + "Amount is " + cheque.getAmount().getValue());
            }
    }

    /**
     * An inner class, so it uses the converter's context to start the activity.
     */
    private class ChequeItemHandler implements ViewHolderClickHandler {

        @Override
        public boolean onLongClick(String itemNumber) {
            // Returning false leaves long clicks unconsumed.
            return false;
        }

        @Override
        public void onClick(String itemNumber) {
            Intent intent = new Intent(context, ChequeInfo.class);
            // itemNumber must be a decimal integer, as the ids built in generateFromCheque are, or
            // parseInt throws.
            intent.putExtra("KeyNameCornId", Integer.parseInt(itemNumber));
            context.startActivity(intent);
        }

    }
}
