// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): base of the app's
// list items.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * Keeps the enabled and selectable flags (both on at first); subclasses give the layout, the view
 * holder and the binding. Items can neither be swiped nor dragged unless a subclass says so.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    private boolean mEnabled = true;
    private boolean mSelectable = true;

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isSelectable() {
        return mSelectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    /**
     * Fixed false here, unlike the library, whose setSwipeable and setDraggable can turn these
     * flags on.
     */
    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }
}
