/*
 * Shows each Receipt in the list as a card: a header with the service title, a column of
 * title/value rows and a border whose colour follows the type of the first destination. getView
 * reuses a recycled view only when its ViewHolder was built for the same position, and otherwise
 * inflates a new one. The rows are built once per holder by init, which calls addReceiptElement in
 * display order. addReceiptElement uses the holder's labelCounter as the insert index and then
 * advances it, so the counter and the row container must start from zero together.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvavex.android.widget.AutoResizeTextView;
import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Receipt;
import net.gartavex.objectmodel.ReceiptDestination;
import net.gartavex.ui.EntityAdapter;

public class ReceiptAdapter extends EntityAdapter<Receipt> {
    /**
     * Needed for the string resources in init and the colour resources in getBorderColor.
     */
    private Context context;

    /**
     * _Inflater and _ArrayList are inherited from EntityAdapter; the given list is assigned
     * directly, so getView reads whatever it holds at bind time.
     */
    public ReceiptAdapter(Context context, ArrayList<Receipt> list) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewGroup;
        // Nothing to recycle, so a card is inflated and given a holder tied to this position.
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_receipt, null);
            viewGroup = new ViewHolder();
            setHolder(viewGroup, convertView, position);
            convertView.setTag(viewGroup);
        } else {
            viewGroup = (ViewHolder) convertView.getTag();
            // A recycled card built for another position already holds that receipt's rows, and
            // init never clears them. A fresh card is inflated instead, so a view made for
            // position 3 and offered for position 7 is discarded.
            if (viewGroup.itemPosition != position) {
                convertView = _Inflater.inflate(R.layout.adp_receipt, null);
                viewGroup = new ViewHolder();
                setHolder(viewGroup, convertView, position);
                convertView.setTag(viewGroup);
            }
        }


        // With no destinations, destinationType stays empty, and getBorderColor maps that to the
        // default colour.
        Receipt model = _ArrayList.get(position);
        String destinationType = "";
        if (model.getDestinations() != null && model.getDestinations().size() > 0) {
            destinationType = model.getDestinations().get(0).getType();
        }
        // The header is refreshed on every bind, unlike the rows below it.
        viewGroup.txtHeader.setText(model.getServiceTitle());

        // hasElement guards init, so binding the same position again does not append a second set
        // of rows.
        if (!viewGroup.hasElement) {
            init(viewGroup, model);
            viewGroup.hasElement = true;
        }
        // The background is fetched from resources on each bind, mutated so its colour belongs to
        // this card alone, and set on the view.
        LayerDrawable bkg = (LayerDrawable) convertView.getResources().getDrawable(R.drawable.app_receipt_border).mutate();
        // The drawable must be a LayerDrawable whose receiptBorderColor layer is a
        // GradientDrawable; otherwise these casts throw.
        GradientDrawable myGrad = (GradientDrawable) bkg.findDrawableByLayerId(R.id.receiptBorderColor);
        myGrad.setColor(getBorderColor(destinationType));
        convertView.setBackgroundDrawable(bkg);
        return convertView;
    }

    /**
     * Starts the holder with no rows and a zero counter, so the first addReceiptElement inserts at
     * index 0.
     */
    private void setHolder(ViewHolder viewHolder, View convertView, int position) {
        viewHolder.txtHeader = (com.telvavex.android.widget.TextView) convertView.findViewById(R.id.txtHeader);
        viewHolder.elementsHolder = (LinearLayout) convertView.findViewById(R.id.receiptElementsHolder);
        viewHolder.hasElement = false;
        viewHolder.labelCounter = 0;
        viewHolder.itemPosition = position;
    }

    /**
     * Adds four rows in order: amount, date, source and destination. dist is the first destination
     * only when every destination has an equal destination string; destinations "A","A" keep it,
     * while "A","B" set it to null and the group label is shown.
     */
    private void init(ViewHolder viewHolder, Receipt model) {
        ReceiptDestination dist = null;
        if (model.getDestinations() != null && model.getDestinations().size() > 0) {
            dist = model.getDestinations().get(0);
            boolean allDestinationAreEqual = true;
            for (int i = 1; i < model.getDestinations().size(); i++) {
                if (!model.getDestinations().get(i).getDestination().equals(dist.getDestination())) {
                    allDestinationAreEqual = false;
                    break;
                }
            }
            if (!allDestinationAreEqual) {
                dist = null;
            }
        }
        // The amount shown is the first one present: total amount, then total successful amount,
        // then the single destination's amount. If none is present, "-" is shown.
        if (model.getTotalAmount() != null && !Validator.isNull(model.getTotalAmount())) {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_amount), Decorator.decorate(model.getTotalAmount(), model.getCurrency()));
        } else if (model.getTotalSuccessfulAmount() != null && !Validator.isNull(model.getTotalSuccessfulAmount())) {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_total_amount), Decorator.decorate(model.getTotalSuccessfulAmount(), model.getCurrency()));
        } else if (dist != null && dist.getAmount() != null && !Validator.isNull(dist.getAmount())) {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_amount), Decorator.decorate(dist.getAmount(), model.getCurrency()));
        } else {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_amount), "-");
        }

        addReceiptElement(viewHolder, context.getString(R.string.act_receipt_transaction_date), DataHelper.formatDate(model.getOperationDate()));
        // Only "CARD" and "DEPOSIT" get a labelled source number; any other type gets a generic
        // label with an empty value.
        if (model.getSourceType().equals("CARD")) {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_source_number_card), model.getSource());
        } else if (model.getSourceType().equals("DEPOSIT")) {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_source_number_deposit), model.getSource());
        } else {
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_source_number), "");
        }

        // Known destination types show the destination number under a type-specific label; any
        // other type shows the owner name instead.
        if (dist != null) {
            if (dist.getType().equals("CARD")) {
                addReceiptElement(viewHolder, context.getString(R.string.act_receipt_destination_number_card), dist.getDestination());
            } else if (dist.getType().equals("DEPOSIT")) {
                addReceiptElement(viewHolder, context.getString(R.string.act_receipt_destination_number_deposit), dist.getDestination());
            } else if (dist.getType().equals("IBAN")) {
                addReceiptElement(viewHolder, context.getString(R.string.act_receipt_destination_number_iban), dist.getDestination());
            } else if (dist.getType().equals("LOAN")) {
                addReceiptElement(viewHolder, context.getString(R.string.act_receipt_destination_number_loan), dist.getDestination());
            } else {
                addReceiptElement(viewHolder, context.getString(R.string.act_receipt_destination_type), dist.getOwnerName());
            }
        } else {
            // Reached when there are no destinations or they differ, so one group label stands for
            // them all.
            addReceiptElement(viewHolder, context.getString(R.string.act_receipt_destination_number), context.getString(R.string.act_receipt_destination_group));
        }
    }

    /**
     * Inserts at index labelCounter, so rows appear in the order they are added. Counters 0 to 5
     * are placed; at 6 or more the row is inflated but not added, though the counter still
     * advances.
     */
    private void addReceiptElement(ViewHolder viewHolder, String title, String text) {
        View receiptElement = _Inflater.inflate(R.layout.element_receipt, null);

        switch (viewHolder.labelCounter) {
            case 0:
                viewHolder.elementsHolder.addView(setElementTitleValue(receiptElement, title, text), 0);
                break;
            case 1:
                viewHolder.elementsHolder.addView(setElementTitleValue(receiptElement, title, text), 1);
                break;
            case 2:
                viewHolder.elementsHolder.addView(setElementTitleValue(receiptElement, title, text), 2);
                break;
            case 3:
                viewHolder.elementsHolder.addView(setElementTitleValue(receiptElement, title, text), 3);
                break;
            case 4:
                viewHolder.elementsHolder.addView(setElementTitleValue(receiptElement, title, text), 4);
                break;
            case 5:
                viewHolder.elementsHolder.addView(setElementTitleValue(receiptElement, title, text), 5);
                break;
        }
        viewHolder.labelCounter++;
    }

    /**
     * Requires the element layout to contain elementTitle as this TextView and elementValue as an
     * AutoResizeTextView.
     */
    private View setElementTitleValue(View receiptElement, String part1, String part2) {
        TextView textViewElementTitle = (TextView) receiptElement.findViewById(R.id.elementTitle);
        textViewElementTitle.setText(part1);
        AutoResizeTextView textViewElementValue = (AutoResizeTextView) receiptElement.findViewById(R.id.elementValue);
        textViewElementValue.setText(part2);
        return receiptElement;
    }

    /**
     * hasElement marks that init has run, labelCounter is the next insert index, and itemPosition
     * is the only position this holder's rows belong to.
     */
    static class ViewHolder {
        com.telvavex.android.widget.TextView txtHeader;
        LinearLayout elementsHolder;
        boolean hasElement;
        int labelCounter;
        int itemPosition;
    }

    /**
     * Maps a destination type to a border colour. "DEPOSIT", "CARD" and "IBAN" give the transfer
     * colour, "THIRDPARTY", "PAYMENT_SERVICE" and "MERCHANT" the payment colour, and "LOAN" the
     * loan colour. Anything else, including the empty string, gets the default colour.
     */
    private int getBorderColor(String resId) {
        int color;
        if (resId.equals("DEPOSIT") || resId.equals("CARD") || resId.equals("IBAN"))
        {
            color = context.getResources().getColor(R.color.receipt_border_color_transfer);
        } else if (resId.equals("THIRDPARTY") || resId.equals("PAYMENT_SERVICE") || resId.equals("MERCHANT"))
        {
            color = context.getResources().getColor(R.color.receipt_border_color_payment);
        } else if (resId.equals("LOAN")) {
            color = context.getResources().getColor(R.color.receipt_border_color_loan);
        } else {
            color = context.getResources().getColor(R.color.receipt_border_color_default);
        }
        return color;
    }
}
