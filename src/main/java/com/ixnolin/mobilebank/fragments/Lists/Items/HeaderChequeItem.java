/*
 * A cheque-date header that only supplies its own layout and points the shared title binding at
 * cheque_header_title. Binding and id equality come from SectionHeaderItem.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Section header of a cheque list (one per date): the group's title. Rows of one group share it;
 * headers are equal by id.
 */
public class HeaderChequeItem extends SectionHeaderItem<HeaderChequeItem.HeaderViewHolder> {

    public HeaderChequeItem(String id) {
        super(id);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_cheque_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    static final class HeaderViewHolder extends TitleViewHolder {
        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, R.id.cheque_header_title);
        }
    }
}
