/*
 * Turns one Receipt into a list row. Construction works out, once, whether every destination of
 * the receipt names the same target and keeps that destination if so. bindViewHolder then fills
 * the holder with the service title, an amount label, date and time. The amount comes from the
 * first usable of the total, the successful total or that destination's amount; for a card,
 * deposit or IBAN target it is merged with the owner name through an HTML string resource. The
 * holder remembers the receipt id so a click reports it to the ViewHolderClickHandler.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Receipt;
import net.gartavex.objectmodel.ReceiptDestination;

import org.jetbrains.annotations.NotNull;

public class ReceiptItem extends AbstractFlexibleItem<ReceiptItem.ViewHolder> {
    private ViewHolderClickHandler clickHandler;
    private Receipt receipt;
    private ReceiptDestination destination;
    private Context context;

    public ReceiptItem(@NotNull Receipt receipt, @NotNull ViewHolderClickHandler clickHandler, Context context) {
        this.receipt = receipt;
        this.clickHandler = clickHandler;
        this.context = context;

        // init reads the receipt's destinations, so it must run after the receipt field is set.
        init();
    }

    // Keeps the destination only when all receipt destinations point to the same target
    private void init() {
        // A null or empty list leaves destination null, which later rules out both the destination
        // amount and the owner-name label.
        if (receipt.getDestinations() == null || receipt.getDestinations().size() <= 0) {
            return;
        }

        destination = (ReceiptDestination) receipt.getDestinations().get(0);
        boolean isOnlyOne = true;
        // Each later entry is compared with the first; for targets A, A, B the loop stops at index
        // 2 and destination is cleared, while A, A keeps the first entry.
        for (int i = 1; i < receipt.getDestinations().size(); i++) {
            if (!((ReceiptDestination) receipt.getDestinations().get(i)).getDestination().equals(destination.getDestination())) {
                isOnlyOne = false;
                break;
            }
        }

        if (!isOnlyOne) {
            destination = null;
        }
    }

    @Override
    public ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, clickHandler);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        // The receipt id is stored on the holder for onClick and rewritten on every bind because
        // holders are recycled.
        holder.receiptId = String.valueOf(receipt.getId());
        holder.receiptHeader.setText(receipt.getServiceTitle());
        holder.receiptAmount.setText(getAmountTitle());
        holder.receiptDate.setText(DataHelper.formatDateIgnoreHourAndMinute(receipt.getOperationDate()));
        holder.receiptTime.setText(DataHelper.formatTime(receipt.getOperationDate()));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.receipt_item;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the receipt id.
        return o instanceof ReceiptItem && ((ReceiptItem) o).receipt.getId() == receipt.getId();
    }

    private CharSequence getAmountTitle() {
        String amount = getAmount();
        CharSequence title = amount;

        // "-" marks that no amount was found, so the label is only built around a real amount.
        // Example: total empty, successful total set, one CARD destination gives the decorated
        // successful total inserted with the owner name into receipt_amount_label, then parsed as
        // HTML.
        if (!amount.equals("-") && destination != null &&
                (destination.getType().equals("CARD") ||
                        destination.getType().equals("DEPOSIT") ||
                        destination.getType().equals("IBAN"))) {
            title = Html.fromHtml(context.getString(R.string.receipt_amount_label, title, destination.getOwnerName()));
        }

        return title;
    }

    private String getAmount() {
        // Priority is total, then successful total, then the single destination's amount; "-"
        // remains when none passes both the null check and Validator.isNull.
        String amount = "-";

        if (receipt.getTotalAmount() != null && !Validator.isNull(receipt.getTotalAmount())) {
            amount = Decorator.decorate(receipt.getTotalAmount(), receipt.getCurrency());
        } else if (receipt.getTotalSuccessfulAmount() != null && !Validator.isNull(receipt.getTotalSuccessfulAmount())) {
            amount = Decorator.decorate(receipt.getTotalSuccessfulAmount(), receipt.getCurrency());
        } else if (destination != null && destination.getAmount() != null && !Validator.isNull(destination.getAmount())) {
            amount = Decorator.decorate(destination.getAmount(), receipt.getCurrency());
        }

        return amount;
    }

    public static class ViewHolder extends ExpandableViewHolder {
        private TextView receiptHeader;
        private TextView receiptAmount;
        private TextView receiptDate;
        private TextView receiptTime;
        private String receiptId;
        private ViewHolderClickHandler clickHandler;
        private View frontView;

        public ViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler clickHandler) {
            super(view, adapter);

            this.clickHandler = clickHandler;
            this.receiptHeader = view.findViewById(R.id.receipt_header_text);
            this.receiptAmount = view.findViewById(R.id.receipt_amount_text);
            this.receiptDate = view.findViewById(R.id.receipt_date_text);
            this.receiptTime = view.findViewById(R.id.receipt_time_text);
            this.frontView = view;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        @Override
        public void onClick(View view) {
            // The listener hears the receipt id before FlexibleAdapter's own click handling runs.
            clickHandler.onClick(receiptId);
            super.onClick(view);
        }
    }
}
