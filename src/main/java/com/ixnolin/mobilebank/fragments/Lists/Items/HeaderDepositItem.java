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
 * Section header of the deposit list (one per deposit type): the group's title over a bar in the group's colour. Items of one
 * group share it; headers are equal by id.
 */
public class HeaderDepositItem extends AbstractFlexibleItem<HeaderDepositItem.HeaderViewHolder>
        implements IHeader<HeaderDepositItem.HeaderViewHolder> {

    private String id;
    private String title;
    private int color;

    public HeaderDepositItem(String id) {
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_group_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.title.setText(getTitle());
        holder.colorBar.setBackgroundColor(getColor());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderDepositItem && id.equals(((HeaderDepositItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    static final class HeaderViewHolder extends ExpandableViewHolder {
        final TextView title;
        final View colorBar;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = (TextView) view.findViewById(R.id.group_header_title);
            colorBar = view.findViewById(R.id.group_header_color_bar);
        }
    }
}
