/*
 * A loader row with an empty bind, because its layout has nothing to fill. Equality is by
 * identity, so two ProgressItem instances never count as the same item. This way the adapter tells
 * each loader row apart.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The row an endless list shows at its end while the next page loads.
 */
public class ProgressItem extends AbstractFlexibleItem<ProgressItem.ProgressViewHolder> {

    public ProgressItem() {
        // Marked non-selectable so it takes no part in the adapter's selection.
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_progress_item;
    }

    @Override
    public ProgressViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ProgressViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProgressViewHolder holder, int position, List payloads) {
    }

    @Override
    public boolean equals(Object o) {
        // Uses identity equality, and hashCode uses identityHashCode to match, so equal objects
        // always have equal hashes.
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    static final class ProgressViewHolder extends FlexibleViewHolder {
        ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
