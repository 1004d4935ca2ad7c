/*
 * Base of the list headers. It stores an id fixed at construction and a settable title, and binds
 * the title into the TextView each subclass's holder finds by its own view id. Two headers are
 * equal only if they have the same concrete class and the same id. Subclasses that show more call
 * super.bindViewHolder first and then fill their own views.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * What the section headers of the lists share: a title shown in the header's layout, and equality
 * by id among headers of one class. Serializable, as the contact lists' header is.
 */
public abstract class SectionHeaderItem<VH extends SectionHeaderItem.TitleViewHolder> extends AbstractFlexibleItem<VH>
        implements IHeader<VH>, Serializable {

    /**
     * Must not be null, because both equals and hashCode call methods on it.
     */
    private String id;
    private String title;

    protected SectionHeaderItem(String id) {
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
    public void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads) {
        holder.title.setText(getTitle());
    }

    @Override
    public boolean equals(Object o) {
        // Comparing classes rather than using instanceof keeps, for example, a deposit header and
        // a loan header with the same id unequal.
        return o != null && o.getClass() == getClass() && id.equals(((SectionHeaderItem<?>) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public static class TitleViewHolder extends ExpandableViewHolder {
        final TextView title;

        /**
         * titleId lets each subclass point to the title view in its own layout.
         */
        protected TitleViewHolder(View view, FlexibleAdapter adapter, int titleId) {
            super(view, adapter);
            title = (TextView) view.findViewById(titleId);
        }
    }
}
