/*
 * Adds a colour bar to the shared section header. The item stores a colour int and, after the base
 * class binds the title, paints the bar's background with it. All colour-bar headers share one
 * layout, finding the title by group_header_title and the bar by group_header_color_bar.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * A section header showing the group's title over a bar in the group's colour, as the deposit,
 * loan and installment lists have.
 */
public abstract class ColorBarHeaderItem extends SectionHeaderItem<ColorBarHeaderItem.HeaderViewHolder> {

    /**
     * Holds 0 until setColor is called, so set it before the item is bound.
     */
    private int color;

    protected ColorBarHeaderItem(String id) {
        super(id);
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
        // The base class runs first so the title is bound, then the bar is coloured.
        super.bindViewHolder(adapter, holder, position, payloads);
        holder.colorBar.setBackgroundColor(getColor());
    }

    static final class HeaderViewHolder extends TitleViewHolder {
        final View colorBar;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, R.id.group_header_title);
            colorBar = view.findViewById(R.id.group_header_color_bar);
        }
    }
}
