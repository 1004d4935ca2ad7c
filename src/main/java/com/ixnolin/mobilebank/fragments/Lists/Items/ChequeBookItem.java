/*
 * Represents one cheque book as a row in a FlexibleAdapter list. Callers build it with an id and a
 * click handler and fill the text fields through the setters. The adapter then calls
 * createViewHolder to inflate the fixed cheque book layout and bindViewHolder to copy the fields
 * into that row. The nested holder keeps the bound id, so a tap on the row hands that id to the
 * shared ViewHolderClickHandler. Items compare equal by id alone, which lets the adapter match old
 * and new instances of the same book.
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

/**
 * Declared sectionable, but the header methods keep no header, so the item never belongs to a
 * section.
 */
public class ChequeBookItem extends AbstractFlexibleItem<ChequeBookItem.ParentViewHolder> implements  ISectionable<ChequeBookItem.ParentViewHolder, HeaderLoanItem> {
    private String id;
    private String chequeNumber;
    /**
     * The date and all counts are kept as display strings; nothing here parses them.
     */
    private String chequeDate;
    private String PageCount;
    private String numberOfPassCheque;
    private String numberOfRejectCheque;
    private String numberOfUnusedCheque;
    private ViewHolderClickHandler mListener;

    /**
     * The listener is stored so that createViewHolder can pass it into each holder it creates; the
     * data fields stay null until their setters run.
     */
    public ChequeBookItem(String id, ViewHolderClickHandler listener) {
        this.setId(id);
        this.mListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_cheque_book_item;
    }

    @Override
    public HeaderLoanItem getHeader() {
        // Always null, because setHeader ignores its argument and no header is ever held.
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

    public String getChequeDate() {
        return chequeDate;
    }

    public void setChequeDate(String chequeDate) {
        this.chequeDate = chequeDate;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public String getNumberOfPassCheque() {
        return numberOfPassCheque;
    }

    public void setNumberOfPassCheque(String numberOfPassCheque) {
        this.numberOfPassCheque = numberOfPassCheque;
    }

    public String getNumberOfRejectCheque() {
        return numberOfRejectCheque;
    }

    public void setNumberOfRejectCheque(String numberOfRejectCheque) {
        this.numberOfRejectCheque = numberOfRejectCheque;
    }

    public String getNumberOfUnusedCheque() {
        return numberOfUnusedCheque;
    }

    public void setNumberOfUnusedCheque(String numberOfUnusedCheque) {
        this.numberOfUnusedCheque = numberOfUnusedCheque;
    }

    @Override
    public ChequeBookItem.ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                             ViewGroup parent) {
        // Inflates without attaching to the parent, as RecyclerView requires, and gives the holder
        // this item's listener.
        return new ChequeBookItem.ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChequeBookItem) {
            ChequeBookItem inItem = (ChequeBookItem) o;
            // Equality rests only on id, so two items with the same id but different counts
            // compare equal; id must be non-null on this side or the call throws
            // NullPointerException.
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ChequeBookItem.ParentViewHolder holder, int position, List payloads) {
        // Runs on every bind, so the adapter's scroll animation and this item's selectable flag
        // are both set again each time the row appears.
        adapter.setAnimationOnScrolling(true);
        this.setSelectable(true);
        Resources res = holder.getContentView().getContext().getResources();
        // Each resource string is used as a format pattern with the field as its one argument; a
        // field that was never set is formatted as the text null.
        holder.chequeNumber.setText(String.format(res.getString(R.string.cheque_book_number), this.getChequeNumber()));
        holder.chequeDate.setText(String.format(res.getString(R.string.cheque_book_date), this.getChequeDate()));
        holder.PageCount.setText(String.format(res.getString(R.string.cheque_page_count), this.getPageCount()));
        holder.numberOfPassCheque.setText(String.format(res.getString(R.string.cheque_pass_num), this.getNumberOfPassCheque()));
        holder.numberOfRejectCheque.setText(String.format(res.getString(R.string.cheque_reject_num), this.getNumberOfRejectCheque()));
        holder.numberOfUnusedCheque.setText(String.format(res.getString(R.string.cheque_unused_num), this.getNumberOfUnusedCheque()));
        // Recorded so that the holder's onClick reports the id of the item currently shown, even
        // in a recycled row.
        holder.chequeNum = this.getId();
    }

    /**
     * Looks up the six text views once per inflated row and forwards taps; the whole root view
     * serves as the front view.
     */
    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        private View frontView;
        public TextView chequeNumber;
        private TextView chequeDate;
        private TextView PageCount;
        private TextView numberOfPassCheque;
        private TextView numberOfRejectCheque;
        private TextView numberOfUnusedCheque;
        private ViewHolderClickHandler iMyViewHolderClicks;
        public String chequeNum;
        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler
                iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            chequeNumber = (TextView) view.findViewById(R.id.chequeNumber);
            chequeDate = (TextView) view.findViewById(R.id.chequeDate);
            PageCount = (TextView) view.findViewById(R.id.PageCount);
            numberOfPassCheque = (TextView) view.findViewById(R.id.numberOfPassCheque);
            numberOfRejectCheque = (TextView) view.findViewById(R.id.numberOfRejectCheque);
            numberOfUnusedCheque = (TextView) view.findViewById(R.id.numberOfUnusedCheque);
            frontView = view;
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // The handler hears the id before the library's own click handling runs.
            iMyViewHolderClicks.onClick(chequeNum);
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
