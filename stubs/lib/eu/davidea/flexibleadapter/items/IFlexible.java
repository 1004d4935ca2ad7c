// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): the item contract,
// with only the members this app's items override or its adapter calls.
package eu.davidea.flexibleadapter.items;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * One row of a {@link FlexibleAdapter}: it names its layout, makes its view holder and binds
 * itself to one.
 */
@SuppressWarnings("rawtypes")
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    boolean isSwipeable();

    boolean isDraggable();

    /** The layout of the row; the adapter also counts rows by it (getItemCountOfTypes). */
    @LayoutRes
    int getLayoutRes();

    VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
