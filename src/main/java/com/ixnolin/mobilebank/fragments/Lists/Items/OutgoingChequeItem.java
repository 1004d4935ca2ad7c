/*
 * Shows one outgoing cheque as a row in a FlexibleAdapter list. The adapter calls createViewHolder
 * to inflate the row and wrap it in ParentViewHolder, then calls bindViewHolder to copy the cheque
 * number, amount, status and text color into that holder. The holder keeps the bound id and
 * adapter position so its click and long-click handlers can report the cheque id to the shared
 * ViewHolderClickHandler. The item is declared sectionable but keeps no header.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.content.res.Resources;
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

public class OutgoingChequeItem extends AbstractFlexibleItem<OutgoingChequeItem.ParentViewHolder>
        implements ISectionable<OutgoingChequeItem.ParentViewHolder, HeaderLoanItem> {
    private ViewHolderClickHandler mListener;
    private String id;
    private String chequeNumber;
    private String status;
    private String amount;
    /**
     * -1 means no custom color, so bindViewHolder falls back to the resource colors; because -1 is
     * also opaque white as an ARGB int, white set through setColor is treated the same way.
     */
    private int color = -1;

    public void setColor(int color) {
        this.color = color;
    }


    /**
     * The id is the only value equals compares, and the listener is handed to every holder this
     * item creates.
     */
    public OutgoingChequeItem(String id, ViewHolderClickHandler mListener) {
        this.setId(id);
        this.mListener = mListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_outgoing_cheque_item_new;
    }

    @Override
    public HeaderLoanItem getHeader() {
        // Always null, and setHeader keeps nothing, so this item never reports a section header.
        return null;
    }

    @Override
    public void setHeader(HeaderLoanItem header) {
    }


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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to the RecyclerView.
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof OutgoingChequeItem) {
            OutgoingChequeItem inItem = (OutgoingChequeItem) inObject;
            // Identity is the id alone, so two items with the same id but different amount or
            // status are equal; a null id here throws NullPointerException.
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
        this.setSelectable(true);
        Resources resources = holder.getContentView().getContext().getResources();
        // The cheque_number resource is used as a format pattern with the cheque number as its
        // argument.
        holder.chequeNumber.setText(String.format(resources.getString(R.string.cheque_number), getChequeNumber()));
        holder.amount.setText(getAmount());
        holder.status.setText(getStatus());
        // Holders are recycled, and onClick and onLongClick read chequeNum and position at click
        // time, so both must be refreshed on every bind.
        holder.chequeNum = getId();
        holder.position = position;
        // Both branches set all three colors, so a recycled holder never keeps the custom color of
        // a previous item.
        if (color != -1) {
            holder.chequeNumber.setTextColor(color);
            holder.amount.setTextColor(color);
            holder.status.setTextColor(color);
        }
        else {
            Resources res = holder.getContentView().getResources();
            holder.chequeNumber.setTextColor(res.getColor(R.color.cheque_status_textColor));
            holder.amount.setTextColor(res.getColor(R.color.cheque_amount_textColor));
            holder.status.setTextColor(res.getColor(R.color.cheque_status_textColor));
        }
        // Visibility is set both ways for the same reason: a recycled row hidden for a null amount
        // must be shown again.
        if (amount == null)
            holder.amount.setVisibility(View.GONE);
        else
            holder.amount.setVisibility(View.VISIBLE);

        // Clears the blue-grey highlight that onLongClick paints on the row, which a recycled
        // holder would otherwise carry over.
        holder.resetBackgroudColor();

    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        public TextView chequeNumber;
        private TextView amount;
        private TextView status;
        public String chequeNum;
        private View frontView;
        private int position;
        public Context mContext;
        private ViewHolderClickHandler iMyViewHolderClicks;

        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler viewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            chequeNumber = (TextView) view.findViewById(R.id.chequeNumber);
            amount = (TextView) view.findViewById(R.id.chequeAmount);
            status = (TextView) view.findViewById(R.id.chequeStatus);
            frontView = view;
            this.iMyViewHolderClicks = viewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // The listener hears the cheque id before FlexibleAdapter's own click handling runs.
            iMyViewHolderClicks.onClick(chequeNum);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // The selection is reduced to this row's bound position before tinting it, and the
            // listener's result decides whether the long click is consumed.
            super.onLongClick(view);
            mAdapter.clearSelection();
            mAdapter.addSelection(position);
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.material_color_blue_grey_200));
            return iMyViewHolderClicks.onLongClick(chequeNum);
        }

        @Override
        public float getActivationElevation() {
            return 0;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        public void resetBackgroudColor() {
            frontView.setBackgroundColor(frontView.getResources().getColor(android.R.color.white));
        }
    }
}
