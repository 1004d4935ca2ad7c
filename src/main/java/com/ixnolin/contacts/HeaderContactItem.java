/*
 * Binds a contact section header to its own layout and creates a view holder that takes its title
 * from the header layout's title view; the id is handed to SectionHeaderItem unchanged.
 */
package com.ixnolin.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.fragments.Lists.Items.SectionHeaderItem;
import com.sarmaye.mb.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.Serializable;

/**
 * Section header of the contact lists: a letter, the personal entry's title or a contact-info
 * type. Rows of one section share it; headers are equal by id.
 */
public class HeaderContactItem extends SectionHeaderItem<HeaderContactItem.HeaderViewHolder> implements Serializable {

    public HeaderContactItem(String id) {
        super(id);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_contact_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Inflates with attachToRoot false, since the RecyclerView adds the view to the parent
        // itself.
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public String toString() {
        return "HeaderContactItem[id=" + getId() + ", title=" + getTitle() + "]";
    }

    static final class HeaderViewHolder extends TitleViewHolder {
        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // Passes the id of the title view in the header layout, so TitleViewHolder finds it
            // there.
            super(view, adapter, R.id.contact_header_title);
        }
    }
}
