/*
 * Models one row of a sectioned list under a HeaderInstallmentItem, holding an account id, an
 * amount and two colors, and draws it through FlexibleAdapter. The adapter calls createViewHolder
 * to inflate the layout given to setLayoutRes. It then calls bindViewHolder, which copies the
 * item's fields into the holder, records the row position and resets the background to white. The
 * holder forwards taps and long presses to the ViewHolderClickHandler passed to the constructor,
 * sending the numeric id as text. A long press also makes this row the adapter's only selection
 * and tints it.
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

/**
 * Identity rests on the id string alone, so two items with the same id but different amounts count
 * as the same row.
 */
public class InstallmentItem extends AbstractFlexibleItem<InstallmentItem.ParentViewHolder>
        implements ISectionable<InstallmentItem.ParentViewHolder, HeaderInstallmentItem>, IFilterable {


    private String id;
    private String account_id;
    private String amount;
    private HeaderInstallmentItem header;
    /**
     * Layout resource returned by getLayoutRes; it stays 0 until setLayoutRes is called, so
     * callers set it before the adapter creates a holder.
     */
    private int resLayout;
    /**
     * Passed straight to setBackgroundColor, so this must be a resolved color int, not a color
     * resource id.
     */
    private int barColor;
    private int dividerColor;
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

    /**
     * Layout, colors and texts are left unset here; the listener is handed to every holder this
     * item creates.
     */
    public InstallmentItem(String id, HeaderInstallmentItem header, ViewHolderClickHandler listener) {
        setId(id);
        this.header = header;
        mListener = listener;
    }


    @Override
    public HeaderInstallmentItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderInstallmentItem header) {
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
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Each holder receives this item's listener, so clicks go to whoever built the item.
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof InstallmentItem) {
            InstallmentItem inItem = (InstallmentItem) inObject;
            // Only the ids are compared; this item's id must be non-null because equals is called
            // on it.
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List payloads) {
        // Runs on every bind of a possibly recycled holder; payloads are ignored, so every view is
        // rewritten each time.
        adapter.setAnimationOnScrolling(true);
        setSelectable(true);
        // The id must be a decimal integer string, e.g. "42" becomes 42; a non-numeric id throws
        // NumberFormatException here.
        holder.id = Integer.parseInt(getId());
        holder.account_id.setText(getAccount_id());
        holder.amount.setText(getAmount());
        holder.bar.setBackgroundColor(getBarColor());
        holder.itemDivider.setBackgroundColor(getDividerColor());
        // Stored so that a later long press can select this row by its adapter position.
        holder.position = position;
        // A recycled holder may still carry another row's long-press tint, so the background is
        // forced back to white on each bind.
        holder.resetBackgroudColor();

    }

    @Override
    public boolean filter(String s) {
        return false;
    }

    @Override
    public String toString() {
        return "DepositItem[" + super.toString() + "]";
    }

    /**
     * Looks up the row's views once in the inflated layout; the enclosing item fills them on each
     * bind.
     */
    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        public TextView account_id;
        public TextView amount;
        private View bar;
        private View frontView;

        /**
         * Set by bindViewHolder; clicks report it as a string, e.g. 42 is sent as "42".
         */
        public int id;

        private ViewHolderClickHandler iMyViewHolderClicks;


        private int position;
        private View itemDivider;


        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler myViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            account_id = (TextView) view.findViewById(R.id.deposit_item_account_id);
            amount = (TextView) view.findViewById(R.id.deposit_item_amount);
            bar = view.findViewById(R.id.header_bar);
            itemDivider = view.findViewById(R.id.item_devider);
            frontView = view;
            iMyViewHolderClicks = myViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // The listener is told before the adapter's own click handling runs.
            iMyViewHolderClicks.onClick("" + id);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            super.onLongClick(view);
            // Clearing first leaves exactly this row selected after the long press.
            mAdapter.clearSelection();
            mAdapter.addSelection(position);
            // The tint lasts until the next bind calls resetBackgroudColor.
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.material_color_blue_grey_200));
            // The listener's return value becomes the long-click result, which decides whether the
            // event counts as consumed.
            return iMyViewHolderClicks.onLongClick("" + id);
        }

        @Override
        public float getActivationElevation() {
            return 0;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        /**
         * Called from every bind, so a row shows white unless it was just long-pressed.
         */
        public void resetBackgroudColor() {
            frontView.setBackgroundColor(frontView.getResources().
                    getColor(android.R.color.white));

        }
    }
}
