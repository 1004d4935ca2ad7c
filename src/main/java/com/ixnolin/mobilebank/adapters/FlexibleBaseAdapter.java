/*
 * Flexible-adapter base built from a Context. updateDataSet passes straight to the library, while
 * filterItems is overridden with an empty body, so the library's filter step changes nothing in
 * subclasses that do not override it again.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class FlexibleBaseAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    protected LayoutInflater _Inflater;
    protected List<AbstractFlexibleItem> _ArrayList;

    public FlexibleBaseAdapter(List<AbstractFlexibleItem> formattedItemsList, Context mContext) {
        super(formattedItemsList, mContext);
        setNotifyChangeOfUnfilteredItems(true);
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    /**
     * Empty body: any filter request leaves the displayed items exactly as they are.
     */
    @Override
    public synchronized void filterItems(@NonNull List<AbstractFlexibleItem> unfilteredItems) {

    }
}
