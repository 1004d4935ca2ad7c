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
 * Section header of a statement list (one per day): the day's title and the total of its
 * movements. Rows of one day share it; headers are equal by id.
 */
public class HeaderStatementItem extends AbstractFlexibleItem<HeaderStatementItem.HeaderViewHolder>
        implements IHeader<HeaderStatementItem.HeaderViewHolder> {

    private String id;
    private String title;
    private String totalAmountValue;

    public HeaderStatementItem(String id) {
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

    public String getTotalAmountValue() {
        return totalAmountValue;
    }

    public void setTotalAmountValue(String totalAmountValue) {
        this.totalAmountValue = totalAmountValue;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_statement_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.title.setText(getTitle());
        holder.totalAmount.setText(getTotalAmountValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderStatementItem && id.equals(((HeaderStatementItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    static final class HeaderViewHolder extends ExpandableViewHolder {
        final TextView title;
        final TextView totalAmount;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = (TextView) view.findViewById(R.id.statement_header_title);
            totalAmount = (TextView) view.findViewById(R.id.statement_header_total);
        }
    }
}
