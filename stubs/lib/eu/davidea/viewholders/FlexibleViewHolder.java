// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): base view holder of
// the app's rows.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Listens to clicks and long clicks on the whole row; subclasses override onClick / onLongClick
 * and call super. A long click is consumed, so no click follows it.
 */
@SuppressWarnings("rawtypes")
public class FlexibleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        mAdapter = adapter;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    /** The row's view. */
    public View getContentView() {
        return itemView;
    }

    /** The part of the row that callers tint; the whole row unless a subclass says otherwise. */
    public View getFrontView() {
        return itemView;
    }

    public float getActivationElevation() {
        return 0f;
    }

    /**
     * Here a click only updates the activated state; the library's holder also passes it to the
     * adapter's item-click listener.
     */
    @Override
    public void onClick(View view) {
        toggleActivation();
    }

    @Override
    public boolean onLongClick(View view) {
        toggleActivation();
        return true;
    }

    /** Marks the row activated when the adapter has its position selected. */
    protected void toggleActivation() {
        int position = getAdapterPosition();
        itemView.setActivated(mAdapter != null && position != RecyclerView.NO_POSITION
                && mAdapter.isSelected(position));
    }

    protected boolean shouldActivateViewWhileSwiping() {
        return false;
    }

    protected boolean shouldAddSelectionInActionMode() {
        return false;
    }
}
