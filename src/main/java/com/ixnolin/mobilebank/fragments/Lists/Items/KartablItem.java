/*
 * Draws one list entry with a description, an amount, a formatted date, an expiring badge and an
 * unread marker, through FlexibleAdapter with a fixed layout. bindViewHolder resolves the date
 * format and the colors from the row's resources and sets each view from the item's flags. Because
 * holders are recycled, each flag branch sets both its shown and its hidden state. The holder
 * reports taps and long presses with the item id to the ViewHolderClickHandler passed to the
 * constructor. A long press also makes the row the adapter's single selection and tints it until
 * the next bind.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

/**
 * Equality uses only the id string, so changing the texts or flags does not make a different item.
 */
public class KartablItem extends AbstractFlexibleItem<KartablItem.ParentViewHolder> {


    private String id;
    private String description;
    private String amount;
    private String date;
    /**
     * When true, the row uses the read text color and the unread marker is hidden; when false, it
     * uses the header text color and the marker is shown.
     */
    private boolean UserViewed;
    /**
     * When true, the expiring badge is recolored and shown; when false, the badge is hidden but
     * keeps its space.
     */
    private boolean expiring;
    private ViewHolderClickHandler mListener;


    @Override
    public int getLayoutRes() {
        return R.layout.recycler_kartabl_item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUserViewed() {
        return UserViewed;
    }

    public void setUserViewed(boolean userViewed) {
        UserViewed = userViewed;
    }

    public boolean isExpiring() {
        return expiring;
    }

    public void setExpiring(boolean expiring) {
        this.expiring = expiring;
    }

    /**
     * Texts and flags are set later through the setters; the listener is passed on to each holder
     * this item creates.
     */
    public KartablItem(String id, ViewHolderClickHandler listener) {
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
        if (inObject instanceof KartablItem) {
            KartablItem inItem = (KartablItem) inObject;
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
        holder.description.setText(getDescription());
        holder.amount.setText(getAmount());
        // Resources come from the bound row's own context, so colors and strings follow that
        // view's configuration.
        Resources resources = holder.getContentView().getContext().getResources();
        // getDate() is substituted into the kartabl_item_creation_date string with String.format,
        // so that string needs a placeholder for it.
        holder.date.setText(String.format(resources.getString(R.string.kartabl_item_creation_date), getDate()));
        holder.id = getId();
        if (isExpiring()) {
            // The badge background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            GradientDrawable bgShape = (GradientDrawable) holder.isExpiring.getBackground();
            bgShape.setColor(resources.getColor(R.color.expiring));
            holder.isExpiring.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without the
            // badge lay out alike.
            holder.isExpiring.setVisibility(View.INVISIBLE);
        }
        // Both branches set all three text colors, so a recycled holder never keeps the previous
        // row's read or unread look.
        if (isUserViewed()) {
            holder.unreadCircle.setVisibility(View.INVISIBLE);
            holder.description.setTextColor(resources.getColor(R.color.kartabl_read_item_textColor));
            holder.amount.setTextColor(resources.getColor(R.color.kartabl_read_item_textColor));
            holder.date.setTextColor(resources.getColor(R.color.kartabl_read_item_textColor));
        } else {
            holder.unreadCircle.setVisibility(View.VISIBLE);
            holder.description.setTextColor(resources.getColor(R.color.app_texts_header));
            holder.amount.setTextColor(resources.getColor(R.color.app_texts_header));
            holder.date.setTextColor(resources.getColor(R.color.app_texts_header));
        }
        // Stored so that a long press can select this row by its adapter position.
        holder.position = position;
        // Clears any long-press tint left on a recycled holder.
        holder.resetBackgroudColor();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        private TextView description;
        private TextView amount;
        private TextView date;
        private TextView isExpiring;
        private View unreadCircle;
        private View frontView;
        /**
         * Adapter position from the last bind, used only by onLongClick to select this row.
         */
        private int position;
        /**
         * Id from the last bind; both click callbacks report it.
         */
        private String id;

        private ViewHolderClickHandler iMyViewHolderClicks;


        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler myViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            description = (TextView) view.findViewById(R.id.kartabl_description);
            amount = (TextView) view.findViewById(R.id.kartabl_amount);
            date = (TextView) view.findViewById(R.id.kartabl_date);
            isExpiring = (TextView) view.findViewById(R.id.kartal_expiring);
            unreadCircle = view.findViewById(R.id.kartabl_item_unread_circle);
            frontView = view;
            iMyViewHolderClicks = myViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            iMyViewHolderClicks.onClick(id);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            super.onLongClick(view);
            // Clearing first leaves exactly one selected row after the long press.
            mAdapter.clearSelection();
            mAdapter.addSelection(position);
            view.setBackgroundColor(view.getContext().getResources().
                    getColor(R.color.material_color_blue_grey_200));
            // The handler's return value decides whether the long click counts as consumed.
            return iMyViewHolderClicks.onLongClick(id);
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
         * Called from every bind, which undoes the long-press tint.
         */
        public void resetBackgroudColor() {
            frontView.setBackgroundColor(frontView.getResources().
                    getColor(android.R.color.white));
        }
    }
}
