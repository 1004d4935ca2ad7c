/*
 * Represents a deposit account as a list row under a HeaderDepositItem section, showing its
 * account id and amount with a coloured bar and divider. Data reaches the row through
 * bindViewHolder, which also resets the row to white. A long press on the holder clears the
 * adapter selection, selects the pressed position and paints the row blue-grey. Because binding
 * always restores white, that highlight lasts only until the holder is bound again. Both a tap and
 * a long press hand the displayed account id, not the numeric item id, to the shared handler.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class DepositItem extends AbstractFlexibleItem<DepositItem.ParentViewHolder> implements ISectionable<DepositItem.ParentViewHolder, HeaderDepositItem>, IFilterable {
    private String id;
    private String account_id;
    private String amount;
    /**
     * Colour values are passed straight to setBackgroundColor, so they must be resolved colour
     * ints, not resource ids.
     */
    private int barColor;
    private int dividerColor;
    private HeaderDepositItem header;
    private int resLayout;
    private ViewHolderClickHandler mListener;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public DepositItem(String id) {
        this.setId(id);
    }

    public DepositItem(String id, HeaderDepositItem header, ViewHolderClickHandler listener) {
        this.setId(id);
        this.header = header;
        this.mListener = listener;
    }

    @Override
    public HeaderDepositItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderDepositItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return resLayout;
    }

    public void setLayoutRes(int resLayout) {
        this.resLayout = resLayout;
    }

    @Override
    public DepositItem.ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                                   ViewGroup parent) {
        return new DepositItem.ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DepositItem) {
            DepositItem inItem = (DepositItem) o;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, DepositItem.ParentViewHolder holder, int position, List payloads) {
        adapter.setAnimationOnScrolling(true);
        this.setSelectable(true);
        // The id must be a decimal integer string: "42" becomes 42, while a non-numeric id makes
        // parseInt throw NumberFormatException during binding.
        holder.id = Integer.parseInt(this.getId());
        holder.account_id.setText(this.getAccount_id());
        holder.amount.setText(this.getAmount());
        holder.bar.setBackgroundColor(this.getBarColor());
        holder.itemDivider.setBackgroundColor(this.getDividerColor());
        // Keeping the adapter position lets onLongClick select this exact row.
        holder.position = position;
        // Clears any long-press highlight left on a recycled holder by an earlier row.
        holder.resetBackgroudColor();
    }

    @Override
    public boolean filter(String s) {
        // Reports no match for any constraint.
        return false;
    }

    /**
     * The whole row is the front view, so both the highlight and its reset colour the root view.
     */
    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        public TextView account_id;
        public TextView amount;
        private View bar;
        private View frontView;
        private View itemDivider;
        private ViewHolderClickHandler iMyViewHolderClicks;
        public int id;
        private int position;

        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            account_id = (TextView) view.findViewById(R.id.deposit_item_account_id);
            amount = (TextView) view.findViewById(R.id.deposit_item_amount);
            bar = view.findViewById(R.id.header_bar);
            itemDivider = view.findViewById(R.id.item_devider);
            frontView = view;
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // Reports the text shown in the account id view, which is the account_id set by the
            // last bind.
            iMyViewHolderClicks.onClick(account_id.getText().toString());
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Order matters: the library handles the long press first, then the selection is
            // narrowed to this row's stored position, the row is tinted, and only then is the
            // handler asked for the return value.
            super.onLongClick(view);
            mAdapter.clearSelection();
            mAdapter.addSelection(position);
            // The tint stays until resetBackgroudColor runs on the next bind of this holder.
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.material_color_blue_grey_200));
            return iMyViewHolderClicks.onLongClick(account_id.getText().toString());
        }

        @Override
        public float getActivationElevation() {
            return 0;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        public void resetBackgroudColor(){
            frontView.setBackgroundColor(frontView.getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public String toString() {
        return "DepositItem["+super.toString()+"]";
    }
}
