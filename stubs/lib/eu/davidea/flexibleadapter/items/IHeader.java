// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): a section header.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * A header row. Headers are not put in the data set: the adapter shows one above the first shown
 * item whose {@link ISectionable#getHeader()} it is.
 */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
