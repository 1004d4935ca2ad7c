/*
 * Holds flexible list items for a fragment through FlexibleAdapter, passing data set updates
 * straight to the library and replacing filterItems with a body that does nothing.
 */
package com.ixnolin.mobilebank.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class InstallmentsAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    protected List<AbstractFlexibleItem> _ArrayList;
    protected LayoutInflater _Inflater;

    public InstallmentsAdapter(List<AbstractFlexibleItem> formattedDepositList, Fragment fragment) {
        super(formattedDepositList, fragment);
        this.setNotifyChangeOfUnfilteredItems(true);
    }

    @Override
    public void updateDataSet( List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    /**
     * With an empty body, a call to filterItems leaves the shown items unchanged.
     */
    @Override
    public synchronized void filterItems(@NonNull List<AbstractFlexibleItem> unfilteredItems) {
    }

}
