package com.ixnolin.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sarmaye.mb.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.io.Serializable;
import java.util.List;

/**
 * Section header of the contact lists: a letter, the personal entry's title or a contact-info
 * type. Rows of one section share it; headers are equal by id.
 */
public class HeaderContactItem extends AbstractFlexibleItem<HeaderContactItem.HeaderViewHolder>
        implements IHeader<HeaderContactItem.HeaderViewHolder>, Serializable {

    private String id;
    private String title;

    public HeaderContactItem(String id) {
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
        return R.layout.recycler_contact_header_item;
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
        return o instanceof HeaderContactItem && id.equals(((HeaderContactItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "HeaderContactItem[id=" + id + ", title=" + title + "]";
    }

    static final class HeaderViewHolder extends ExpandableViewHolder {
        final TextView title;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = (TextView) view.findViewById(R.id.contact_header_title);
        }
    }
}
