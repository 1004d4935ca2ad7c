/*
 * Models one row under a HeaderLoanItem in a sectioned FlexibleAdapter list, holding an account
 * id, an amount and two colors. The layout must be set through setLayoutRes before the adapter
 * inflates the row. bindViewHolder then fills the holder, stores its position and resets its
 * background to white. Taps and long presses go to the ViewHolderClickHandler and pass the account
 * id text shown in the row, not the numeric id. A long press also selects only this row and tints
 * it.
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
 * Equality uses only the id string, not the account id or the amount.
 */
public class LoanItem extends AbstractFlexibleItem<LoanItem.ParentViewHolder>
        implements ISectionable<LoanItem.ParentViewHolder, HeaderLoanItem>, IFilterable {


    private String id;
    private String account_id;
    private String amount;
    private HeaderLoanItem header;
    private int resLayout;
    /**
     * Used with setBackgroundColor, so this must be a resolved color int, not a resource id.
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
     * Leaves the header and the click handler unset; holders created from this item receive a null
     * handler.
     */
    public LoanItem(String id) {
        setId(id);
    }


    /**
     * The listener is handed to each holder that createViewHolder makes.
     */
    public LoanItem(String id, HeaderLoanItem header, ViewHolderClickHandler listener) {
        setId(id);
        this.header = header;
        mListener = listener;
    }


    @Override
    public HeaderLoanItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderLoanItem header) {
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
        // Inflates whatever layout setLayoutRes chose; that layout must contain the ids the holder
        // looks up.
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof LoanItem) {
            LoanItem inItem = (LoanItem) inObject;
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
        adapter.setAnimationOnScrolling(true);
        setSelectable(true);
        // The id must be a decimal integer string; a non-numeric id throws NumberFormatException
        // here.
        holder.id = Integer.parseInt(getId());
        // The account id goes into the item_id view, and the click handlers later read it back
        // from that view.
        holder.item_id.setText(getAccount_id());
        holder.amount.setText(getAmount());
        holder.bar.setBackgroundColor(getBarColor());
        holder.itemDivider.setBackgroundColor(getDividerColor());
        // Kept so that a long press can select this row by its adapter position.
        holder.position = position;
        // Clears a long-press tint that a recycled holder may still carry.
        holder.resetBackgroudColor();
    }

    @Override
    public boolean filter(String s) {
        return false;
    }

    @Override
    public String toString() {
        return "LoanItem[" + super.toString() + "]";
    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        public TextView item_id;
        public TextView amount;
        private View bar;
        private View frontView;

        public int id;
        private int position;

        private ViewHolderClickHandler iMyViewHolderClicks;
        private View itemDivider;


        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler myViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            item_id = (TextView) view.findViewById(R.id.loan_item_account_id);
            amount = (TextView) view.findViewById(R.id.loan_item_amount);
            // The bar color from the item is painted onto this container view.
            bar = view.findViewById(R.id.statementIconContainer);
            itemDivider = view.findViewById(R.id.item_devider);
            frontView = view;
            iMyViewHolderClicks = myViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // Reports the text currently shown, i.e. the account id from the last bind, e.g. a row
            // bound with "1001" reports "1001".
            iMyViewHolderClicks.onClick(item_id.getText().toString());
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            super.onLongClick(view);
            // Clearing first leaves this row as the only selection.
            mAdapter.clearSelection();
            mAdapter.addSelection(position);
            view.setBackgroundColor(view.getContext().getResources().
                    getColor(R.color.material_color_blue_grey_200));
            // The handler's return value decides whether the long click counts as consumed.
            return iMyViewHolderClicks.onLongClick(item_id.getText().toString());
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
         * Called from every bind, so the tint lasts only until the row is bound again.
         */
        public void resetBackgroudColor() {
            frontView.setBackgroundColor(frontView.getResources().
                    getColor(android.R.color.white));
        }
    }
}
