// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): an item that belongs
// to a section.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/** An item shown under a header; items of one section share the header (compared with equals). */
@SuppressWarnings("rawtypes")
public interface ISectionable<VH extends RecyclerView.ViewHolder, H extends IHeader>
        extends IFlexible<VH> {

    H getHeader();

    void setHeader(H header);
}
