package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * Section header of a cheque list (one per date): the group's title. Rows of one group share it;
 * headers are equal by id.
 */
public class HeaderChequeItem extends AbstractFlexibleItem<HeaderChequeItem.HeaderViewHolder>
        implements IHeader<HeaderChequeItem.HeaderViewHolder> {

    private String id;
    private String title;

    public HeaderChequeItem(String id) {
        this.id = id;
        setSelectable(false);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_cheque_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.title.setText(getTitle());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderChequeItem && id.equals(((HeaderChequeItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    static final class HeaderViewHolder extends ExpandableViewHolder {
        final TextView title;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = (TextView) view.findViewById(R.id.cheque_header_title);
        }
    }
}
