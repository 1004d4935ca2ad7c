/*
 * A FlexibleAdapter for the contacts list whose items are built by ContactsUtil's
 * getContactsAsFlexibleItem with the chosen sort order. Searching replaces the whole data set with
 * items built from ContactsUtil's filtered list, and showAll restores the full list.
 */
package com.ixnolin.contacts;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class ContactItemAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    protected LayoutInflater _Inflater;
    private boolean isSortByFamilyName;
    private Context mContext;

    public ContactItemAdapter(Activity activity, boolean isSortByFamilyName, Fragment contactsListFragment) {
        // The sort flag given here is kept and reused by filterItems and showAll, so search
        // results keep the same order.
        super(ContactsUtil.getInstance().getContactsAsFlexibleItem(ContactsUtil.getInstance().getContactList(),isSortByFamilyName), contactsListFragment);

        this.isSortByFamilyName = isSortByFamilyName;
        mContext = activity;
        setNotifyChangeOfUnfilteredItems(true);
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    @Override
    public synchronized void filterItems(@NonNull List<AbstractFlexibleItem> unfilteredItems) {
        // unfilteredItems is ignored: ContactsUtil filters its contact list by the current search
        // text, and the result replaces the data set through updateDataSet instead of the per-item
        // filter calls.
        updateDataSet(ContactsUtil.getInstance().getContactsAsFlexibleItem(ContactsUtil.getInstance().getFilteredContactList(getSearchText()),isSortByFamilyName));
    }

    @Override
    public String onCreateBubbleText(int position) {
        Integer.toString(position);
        return super.onCreateBubbleText(position);
    }

    public void showAll()
    {
        updateDataSet(ContactsUtil.getInstance().getContactsAsFlexibleItem(ContactsUtil.getInstance().getContactList(),isSortByFamilyName));
    }

}
