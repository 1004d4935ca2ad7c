/*
 * Shows one statement line in a FlexibleAdapter list, with a layout chosen by the caller through
 * setLayoutRes and a section header it belongs to. Callers fill the amount, note and icon through
 * setters; bindViewHolder copies them, together with the id and the listener, into
 * ParentViewHolder. The holder forwards click and long-click to the listener with that id. Items
 * are never selectable, swipeable or draggable, and filter never matches.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class StatementItem extends AbstractFlexibleItem<StatementItem.ParentViewHolder> implements ISectionable<StatementItem.ParentViewHolder, HeaderStatementItem>, IFilterable {
    private ViewHolderClickHandler mListener;
    private HeaderStatementItem header;
    private String id;
    /**
     * Stays 0 until setLayoutRes is called, and createViewHolder inflates whatever value it holds,
     * so it must be set before the adapter creates a holder for this item.
     */
    private int resLayout;
    private String statementAmount;
    private String statementNote;
    private Drawable statementIcon;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatementAmount() {
        return statementAmount;
    }

    public void setStatementAmount(String statementAmount) {
        this.statementAmount = statementAmount;
    }

    // Long notes are shortened with an ellipsis on API 17 and below
    public String getStatementNote() {
        // The SDK test comes first, so on newer APIs the note is returned as is, even null. On API
        // 17 or lower a 25-character note becomes its first 19 characters plus "…", while a
        // 20-character note is unchanged; a null note throws there.
        return Build.VERSION.SDK_INT <= 17 && statementNote.length() > 20 ? statementNote.substring(0, 19) + "…" : statementNote;
    }

    public void setStatementNote(String statementNote) {
        this.statementNote = statementNote;
    }

    public Drawable getStatementIcon() {
        return statementIcon;
    }

    public void setStatementIcon(Drawable statementIcon) {
        this.statementIcon = statementIcon;
    }

    /**
     * Leaves header and listener null; bindViewHolder later copies that null listener into the
     * holder.
     */
    public StatementItem(String id) {
        this.setId(id);
    }

    public StatementItem(String id, HeaderStatementItem header, ViewHolderClickHandler mListener) {
        this.setId(id);
        this.header = header;
        this.mListener = mListener;
    }

    @Override
    public HeaderStatementItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderStatementItem header) {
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
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof StatementItem) {
            StatementItem inItem = (StatementItem) inObject;
            // Identity is the id alone, so items with the same id but different note or amount are
            // equal; a null id here throws NullPointerException.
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
        // Reset on every bind, so this item stays unselectable whatever state it had before.
        this.setSelectable(false);
        holder.id = getId();
        holder.statementNote.setText(getStatementNote());
        holder.statementAmount.setText(getStatementAmount());
        holder.statementIcon.setImageDrawable(getStatementIcon());
        // The listener is reassigned on bind, so a holder recycled from another item reports to
        // this item's listener rather than the one given at creation.
        holder.iMyViewHolderClicks = mListener;
    }


    @Override
    public boolean filter(String s) {
        // Always false, so no search text ever matches a statement item.
        return false;
    }

    @Override
    public String toString() {
        return "StatementItem[" + super.toString() + "]";
    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        public TextView statementAmount;
        public TextView statementNote;
        private ImageView statementIcon;
        public String id;
        private View frontView;
        public Context mContext;
        private ViewHolderClickHandler iMyViewHolderClicks;

        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler viewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            statementAmount = (TextView) view.findViewById(R.id.statementAmount);
            statementNote = (TextView) view.findViewById(R.id.statementNote);
            statementIcon = (ImageView) view.findViewById(R.id.statementIcon);
            // Unlike the other rows, the front view is a child found by R.id.front_view, not the
            // whole inflated row.
            frontView = view.findViewById(R.id.front_view);
            this.iMyViewHolderClicks = viewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            iMyViewHolderClicks.onClick(id);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's result is ignored; whether the long click is consumed comes from the
            // superclass.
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
}
