/*
 * Shows a status label with a count badge as one row of a FlexibleAdapter list, using a fixed
 * layout. bindViewHolder writes the status and count into the holder and hides the count view when
 * the count is zero. It also copies the item's id into the holder, so a tap on the row reports
 * that id to the ViewHolderClickHandler given to the constructor.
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
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

/**
 * Two items are equal when their id strings match, whatever their status or count.
 */
public class KartablCountItem extends AbstractFlexibleItem<KartablCountItem.ParentViewHolder> {


    private String id;
    private String status;
    /**
     * Shown through String.valueOf; a value of 0 hides the badge entirely.
     */
    private long count;
    private ViewHolderClickHandler mListener;


    @Override
    public int getLayoutRes() {
        // The layout is fixed, so no setter is needed before the adapter inflates the row.
        return R.layout.recycler_kartabl_status_item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public KartablCountItem(String id, ViewHolderClickHandler listener) {
        setId(id);
        mListener = listener;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }


    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof KartablCountItem) {
            KartablCountItem inItem = (KartablCountItem) inObject;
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
        holder.status.setText(getStatus());
        holder.count.setText(String.valueOf(getCount()));
        // Zero means no badge: count 0 sets GONE so the view takes no space, while 5 shows "5".
        // The else branch is needed because a recycled holder may have been hidden by an earlier
        // zero-count row.
        if (getCount() == 0) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
        }
        // Kept on the holder so onClick can report it without a reference back to the item.
        holder.id = getId();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        /**
         * Looked up once from the fixed layout; both views are rewritten on every bind.
         */
        private TextView status;
        private TextView count;
        private View frontView;
        private String id;

        private ViewHolderClickHandler iMyViewHolderClicks;


        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler myViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            status = (TextView) view.findViewById(R.id.kartabl_status);
            count = (TextView) view.findViewById(R.id.kartal_counter);
            frontView = view;
            iMyViewHolderClicks = myViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // Reports the id from the most recent bind. There is no long-click override here, so a
            // long press keeps the base holder's behavior.
            iMyViewHolderClicks.onClick(id);
            super.onClick(view);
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
