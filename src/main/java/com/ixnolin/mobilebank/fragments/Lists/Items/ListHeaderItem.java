/*
 * Draws a summary row with a total-amount title, a value and an optional hint, as a sectionable
 * item under a HeaderDepositItem in a FlexibleAdapter list. The caller sets the layout resource,
 * the two texts and the hint visibility, and bindViewHolder copies them into the holder on every
 * bind. Unlike the other rows, it cannot be selected, its holder takes no click handler, and the
 * holder keeps its base click behavior.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

/**
 * Equality uses only the id string, so the totals can change while the item still counts as the
 * same row.
 */
public class ListHeaderItem extends AbstractFlexibleItem<ListHeaderItem.ParentViewHolder>
        implements ISectionable<ListHeaderItem.ParentViewHolder, HeaderDepositItem>, IFilterable {


    private String id;
    private String totalAmountTitle;
    private String totalAmountValue;
    private HeaderDepositItem header;
    /**
     * Stays 0 until setLayoutRes is called, so callers set it before the adapter creates a holder.
     */
    private int resLayout;


    /**
     * Defaults to false, so the hint stays hidden unless setUserHintVisibility(true) is called
     * before binding.
     */
    private boolean isUserHintVisible;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTotalAmountTitle() {
        return totalAmountTitle;
    }

    public void setTotalAmountTitle(String totalAmountTitle) {
        this.totalAmountTitle = totalAmountTitle;
    }

    public String getTotalAmountValue() {
        return totalAmountValue;
    }

    public void setTotalAmountValue(String totalAmountValue) {
        this.totalAmountValue = totalAmountValue;
    }

    /**
     * Leaves the header null; getHeader returns null until setHeader is called.
     */
    public ListHeaderItem(String id) {
        setId(id);
    }


    public ListHeaderItem(String id, HeaderDepositItem header) {
        setId(id);
        this.header = header;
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
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // No click handler is passed, unlike the other row types.
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ListHeaderItem) {
            ListHeaderItem inItem = (ListHeaderItem) inObject;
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
        // Set on every bind, so this row never joins the adapter's selection.
        setSelectable(false);
        // The id must be a decimal integer string, e.g. "7" becomes 7; anything else throws
        // NumberFormatException.
        holder.id = Integer.parseInt(getId());
        holder.totalAmountTitle.setText(getTotalAmountTitle());
        holder.totalAmountValue.setText(getTotalAmountValue());
        // GONE removes the hint's space entirely; both branches are set because holders are
        // recycled.
        if (isUserHintVisible) {
            holder.userAssetHint.setVisibility(View.VISIBLE);
        } else {
            holder.userAssetHint.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean filter(String s) {
        return false;
    }

    /**
     * Takes effect only at the next bind; views already on screen keep their current hint state.
     */
    public void setUserHintVisibility(boolean isUserHintVisible) {
        this.isUserHintVisible = isUserHintVisible;
    }

    @Override
    public String toString() {
        return "ListHeaderItem[" + super.toString() + "]";
    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        public TextView totalAmountTitle;
        public TextView totalAmountValue;
        public TextView userAssetHint;
        public Context mContext;
        public int id;
        private View frontView;

        public ParentViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            totalAmountTitle = (TextView) view.findViewById(R.id.totalAmountTitle);
            totalAmountValue = (TextView) view.findViewById(R.id.totalAmountValue);
            userAssetHint = (TextView) view.findViewById(R.id.userAssetHint);
            // The front view is the child with id front_view rather than the whole row, so each
            // layout given to setLayoutRes needs that id or getFrontView returns null.
            frontView = view.findViewById(R.id.front_view);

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
}
