/*
 * Represents a single cheque as a list row that belongs to a HeaderChequeItem section. The caller
 * creates it with an id, header and handler. Before the adapter inflates and binds it, the caller
 * must also give it a layout id through setLayoutRes and set the number and amount through their
 * setters. Its holder remembers the bound id and passes it to the handler on both tap and long
 * press.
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
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class ChequeItem extends AbstractFlexibleItem<ChequeItem.ParentViewHolder> implements ISectionable<ChequeItem.ParentViewHolder, HeaderChequeItem> {
    private HeaderChequeItem header;
    private ViewHolderClickHandler mListener;
    /**
     * Holds 0 until setLayoutRes is called; createViewHolder inflates whatever value is here, so
     * it has to be set first.
     */
    private int resLayout;
    private String id;
    private String chequeNumber;
    private String chequeAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChequeNumber() {
        return chequeNumber;
    }

    public void setChequeNumber(String chequeNumber) {
        this.chequeNumber = chequeNumber;
    }

    public String getChequeAmount() {
        return chequeAmount;
    }

    public void setChequeAmount(String chequeAmount) {
        this.chequeAmount = chequeAmount;
    }

    /**
     * This constructor leaves header and listener null, so a holder built from such an item has no
     * handler to call when clicked.
     */
    public ChequeItem(String id) {
        this.setId(id);
    }

    public ChequeItem(String id, HeaderChequeItem header, ViewHolderClickHandler listener) {
        this.setId(id);
        this.header = header;
        this.mListener = listener;
    }

    @Override
    public HeaderChequeItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderChequeItem header) {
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
    public ChequeItem.ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                                   ViewGroup parent) {
        return new ChequeItem.ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChequeItem) {
            ChequeItem inItem = (ChequeItem) o;
            // Matches on id alone, so items re-created for the same cheque are treated as the same
            // entry; id must be non-null.
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ChequeItem.ParentViewHolder holder, int position, List payloads) {
        adapter.setAnimationOnScrolling(true);
        // Unlike the cheque book row, these rows are made non-selectable on every bind.
        this.setSelectable(false);
        // The id is copied into the holder so that taps on a recycled row report the cheque now
        // shown; the two text fields are set verbatim with no formatting.
        holder.id = this.getId();
        holder.chequeNumber.setText(this.getChequeNumber());
        holder.chequeAmount.setText(this.getChequeAmount());
    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        public TextView chequeNumber;
        private View frontView;
        public TextView chequeAmount;
        private ViewHolderClickHandler iMyViewHolderClicks;
        public String id;
        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            chequeNumber = (TextView) view.findViewById(R.id.chequeNumberValue);
            chequeAmount = (TextView) view.findViewById(R.id.chequeAmount);
            // The front view is the front_view child rather than the whole row, unlike
            // ChequeBookItem and DepositItem, which use their root view.
            frontView = view.findViewById(R.id.front_view);
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            iMyViewHolderClicks.onClick(id);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // The handler is told first, but the return value comes from the library's own
            // long-click handling.
            iMyViewHolderClicks.onLongClick(id);
            return super.onLongClick(view);
        }

        @Override
        public float getActivationElevation() {
            return 0;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }
    }
    @Override
    public String toString() {
        return "ChequeItem["+super.toString()+"]";
    }
}
