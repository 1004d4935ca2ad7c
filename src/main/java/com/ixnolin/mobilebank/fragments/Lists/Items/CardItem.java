/*
 * Models a card row in a FlexibleAdapter list, showing the card text, an icon and a coloured
 * divider. While a check is pending, a progress spinner replaces the icon. The layout is not
 * fixed: setLayoutRes must be called before the adapter creates a holder, since createViewHolder
 * inflates whatever getLayoutRes returns. The id is the item's identity and is also what the
 * holder reports to the click handler as the card number. The item may sit under a HeaderLoanItem
 * section and can't be swiped, dragged or matched by filter.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class CardItem extends AbstractFlexibleItem<CardItem.ParentViewHolder> implements ISectionable<CardItem.ParentViewHolder, HeaderLoanItem>, IFilterable {

    private HeaderLoanItem header;
    private String id;
    private String text;
    private ViewHolderClickHandler mListener;
    private int dividerColor;
    /**
     * When true, bindViewHolder swaps the icon for the progress bar; the item has to be rebound
     * for a change to show.
     */
    private boolean isChecking;
    private int cardIcon;
    /**
     * Zero until setLayoutRes is called.
     */
    private int resLayout;

    public boolean isChecking() {
        return isChecking;
    }

    public void setChecking(boolean checking) {
        isChecking = checking;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getCardIcon() {
        return cardIcon;
    }

    public void setCardIcon(int cardIcon) {
        this.cardIcon = cardIcon;
    }

    /**
     * Sets only the id; header and listener stay null and the layout stays 0.
     */
    public CardItem(String id) {
        this.setId(id);

    }

    public CardItem(String id, HeaderLoanItem header, ViewHolderClickHandler mListener) {
        this.setId(id);
        this.header = header;
        this.mListener = mListener;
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

    public void setLayoutRes(int resId) {
        resLayout = resId;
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
        if (inObject instanceof CardItem) {
            CardItem inItem = (CardItem) inObject;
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
        // Repeated on every bind: enables scroll animation adapter-wide and makes this item
        // selectable.
        setSelectable(true);

        holder.cardNumber = getId();
        holder.itemText.setText(getText());
        holder.cardIcon.setImageResource(getCardIcon());
        // setBackgroundColor takes a colour value, not a resource id; the default of 0 gives a
        // fully transparent divider.
        holder.itemDivider.setBackgroundColor(getDividerColor());
        holder.position = position;
        // Both views are set in each branch because a recycled holder may still show the state of
        // a previous item.
        if (isChecking) {
            holder.cardIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.cardIcon.setVisibility(View.VISIBLE);
        }
        // Every bind paints the row white without consulting the adapter's selection, clearing any
        // colour left by an earlier long click.
        holder.resetBackgroudColor();
    }

    @Override
    public boolean filter(String s) {
        return false;
    }

    @Override
    public String toString() {
        // Wraps the superclass text, for example "CardItem[...]", and adds no fields of its own.
        return "CardItem[" + super.toString() + "]";
    }

    static final class ParentViewHolder extends ExpandableViewHolder {

        public Context mContext;
        public TextView itemText;
        public String cardNumber;
        private View itemDivider;
        private ImageView cardIcon;
        private CircularProgressBar progressBar;
        private ViewHolderClickHandler iMyViewHolderClicks;
        private View frontView;
        private int position;

        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            itemText = (TextView) view.findViewById(R.id.cardNumber);
            cardIcon = (ImageView) view.findViewById(R.id.cardIcon);
            itemDivider = view.findViewById(R.id.item_divider);
            frontView = view;
            progressBar = (CircularProgressBar) view.findViewById(R.id.progressbar_indeterminate);
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

        @Override
        public float getActivationElevation() {
            return 0f;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        @Override
        public void onClick(View view) {
            iMyViewHolderClicks.onClick(cardNumber);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Keeps at most this one row selected through this path, paints it right away, and
            // lets the handler's result decide whether the long click is consumed.
            super.onLongClick(view);

            mAdapter.clearSelection();

            mAdapter.addSelection(position);
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.material_color_blue_grey_200));
            return iMyViewHolderClicks.onLongClick(cardNumber);
        }

        /**
         * Also called from bindViewHolder, so the white reset applies on every bind, not only on
         * explicit calls.
         */
        public void resetBackgroudColor() {
            frontView.setBackgroundColor(frontView.getResources().getColor(android.R.color.white));
        }
    }
}
