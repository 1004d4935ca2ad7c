/*
 * Flexible-adapter base for a deposit list, built from a fragment. updateDataSet passes straight
 * to the library, while filterItems is overridden with an empty body, so the library's filter step
 * changes nothing here.
 */
package com.ixnolin.mobilebank.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class DepositsAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    protected LayoutInflater _Inflater;
    protected List<AbstractFlexibleItem> _ArrayList;

    public DepositsAdapter(List<AbstractFlexibleItem> formattedDepositList,  Fragment fragment) {
        super(formattedDepositList, fragment);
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
