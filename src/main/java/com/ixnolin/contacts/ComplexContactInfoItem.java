/*
 * Represents one contact-info row (a value and its label) in a FlexibleAdapter list, placed under
 * a HeaderContactItem section and inflated from whichever layout resource its creator passes in.
 * The adapter calls createViewHolder to inflate that layout, then bindViewHolder puts the title
 * into the contactInfo view and the subtitle into the contactInfoTitle view, and stores the parsed
 * id on the holder. Taps and long presses on a row go to one static onItemInteraction listener
 * shared by every instance, so setCallback has to run before the user can touch a row. filter
 * keeps a row during a search when the typed text appears in its joined title and subtitle, in
 * either order.
 */
package com.ixnolin.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sarmaye.mb.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.io.Serializable;
import java.util.List;

public class ComplexContactInfoItem extends AbstractModelItem<ComplexContactInfoItem.ParentViewHolder>
        implements ISectionable<ComplexContactInfoItem.ParentViewHolder, HeaderContactItem>, IFilterable, Serializable {

    private HeaderContactItem header;
    private int itemLayout;
    /**
     * Static, so one listener serves every item and holder; each setCallback call replaces the
     * previous listener.
     */
    private static onItemInteraction mCallback;

    /**
     * itemLayout is what getLayoutRes returns, so items of this class can inflate different row
     * layouts; the id must be an integer string because bindViewHolder parses it.
     */
    public ComplexContactInfoItem(String id,HeaderContactItem header,int itemLayout) {
        super(id);
        this.header = header;
        this.itemLayout=itemLayout;
    }
    public static void setCallback(onItemInteraction callback)
    {
        mCallback=callback;
    }

    @Override
    public HeaderContactItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderContactItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return itemLayout;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List payloads) {
        adapter.setAnimationOnScrolling(true);
        setSelectable(false);
        holder.contactInfo.setText(getTitle());
        holder.contactInfoTitle.setText(getSubtitle());
        // A non-numeric id throws NumberFormatException here; items created with id "-1" give
        // holder.id the value -1.
        holder.id=Integer.parseInt(getId());
    }

    @Override
    public boolean filter(String constraint) {
        // Example: title "Ali " and subtitle "Reza" give "alireza" and "rezaali"; the constraint
        // "ali re" loses its space to become "alire" and matches the first. Item text is
        // lowercased but the constraint only loses whitespace, so its case is kept as given. An
        // item with neither title nor subtitle never matches, even for an empty constraint.
        String str = getSearchAbleItem();
        String reverse = getSearchAbleReverseItem();
        String constraint2 = removeAllSpaces(constraint);
        return (!str.isEmpty() && str.contains(constraint2)) || (!reverse.isEmpty() && reverse.contains(constraint2));
    }

    private String getSearchAbleItem() {
        String out = "";
        if (getTitle() != null)
            out = getTitle().toLowerCase().trim();
        if (getSubtitle() != null)
            out += getSubtitle().toLowerCase().trim();
        return out;
    }

    /**
     * Same as getSearchAbleItem with the two parts swapped, so a query typed in either order is
     * found.
     */
    private String getSearchAbleReverseItem() {
        String out = "";
        if (getSubtitle() != null)
            out = getSubtitle().toLowerCase().trim();
        if (getTitle() != null)
            out += getTitle().toLowerCase().trim();
        return out;
    }

    private String removeAllSpaces(String str) {
        return str.replaceAll("\\s+", "");
    }

    @Override
    public String toString() {
        return "ComplexContactItem[" + super.toString() + "]";
    }

    static final class ParentViewHolder extends ExpandableViewHolder {

        private View frontView;
        public TextView contactInfo;
        public TextView contactInfoTitle;
        public Context mContext;
        public int id;


        public ParentViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            contactInfo=(TextView)view.findViewById(R.id.contactInfo_item);
            contactInfoTitle=(TextView)view.findViewById(R.id.contactInfo_title);
            frontView = view.findViewById(R.id.front_view);
        }

        @Override
        public void onClick(View view)
        {
            super.onClick(view);
            // Sends the id stored by bindViewHolder; the interface calls this value position.
            mCallback.onItemClicked(id);
        }


        @Override
        public boolean onLongClick(View view)
        {
            // Reports the text shown in contactInfo before the adapter's own long-click handling
            // runs.
            mCallback.onItemLongClicked(contactInfo.getText().toString());
            return super.onLongClick(view);
        }

        @Override
        protected void toggleActivation() {
            super.toggleActivation();
        }

        @Override
        public float getActivationElevation() {
            // Zero keeps activated rows flat.
            return 0f;
        }

        /**
         * Together with shouldAddSelectionInActionMode, this stops swiping and action mode from
         * activating or selecting the row.
         */
        @Override
        protected boolean shouldActivateViewWhileSwiping() {
            return false;
        }

        @Override
        protected boolean shouldAddSelectionInActionMode() {
            return false;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }
    }
    /**
     * Implemented by the screen that shows the list and registered through setCallback.
     */
    public interface onItemInteraction
    {
        void onItemClicked(int position);
        void onItemLongClicked(String text);
    }

}
