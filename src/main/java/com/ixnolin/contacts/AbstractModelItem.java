/*
 * Holds an id, a title and a subtitle for a RecyclerView list item, and bases equality and hashing
 * on the id alone.
 */
package com.ixnolin.contacts;

import android.support.v7.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Base of the contact list rows: an id (a numeric string for rows) with a title and a subtitle.
 * Rows are equal by id.
 */
public abstract class AbstractModelItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    private String id;
    private String title;
    private String subtitle;

    public AbstractModelItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public boolean equals(Object o) {
        // Any two AbstractModelItem subclasses compare by id, so a header and a row that both have
        // id "7" are equal; id must be non-null here, since it is dereferenced.
        return o instanceof AbstractModelItem && id.equals(((AbstractModelItem) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals; changing the id through setId while the item is in a hash-based
        // collection loses it there.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "id=" + id + ", title=" + title;
    }
}
