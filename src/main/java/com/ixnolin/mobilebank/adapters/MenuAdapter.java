/*
 * Holds the context and a mutable item list for subclasses, and answers BaseAdapter's count, item
 * and id queries straight from that list. A subclass only has to fill getMenusList() and build the
 * rows.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that show a menu (drawer items, service lists): holds the context and
 * the items; subclasses fill the list and build the rows.
 */
public abstract class MenuAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * Subclasses change this list in place, and BaseAdapter needs notifyDataSetChanged() after
     * such changes.
     */
    private final List<T> menusList = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected List<T> getMenusList() {
        return menusList;
    }

    @Override
    public int getCount() {
        return menusList.size();
    }

    @Override
    public T getItem(int position) {
        return menusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }
}
