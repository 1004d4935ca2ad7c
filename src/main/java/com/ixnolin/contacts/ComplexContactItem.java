/*
 * Represents one contact row in a FlexibleAdapter list, showing a title in the name view and a
 * subtitle in the familyName view, under a HeaderContactItem section. The adapter inflates the
 * fixed recycler_contact_complex_item layout through createViewHolder, then bindViewHolder fills
 * the views, highlighting the adapter's current search text when there is one. filter decides
 * whether the row survives a search by checking its joined title and subtitle in both orders. A
 * tap sends the row's numeric id to the listener returned by ContactsUtil's getCallbak, while a
 * long press only runs the library's default handling.
 */
package com.ixnolin.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sarmaye.mb.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.Utils;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

import net.gartavex.objectmodel.Contact;

public class ComplexContactItem extends AbstractModelItem<ComplexContactItem.ParentViewHolder>
        implements ISectionable<ComplexContactItem.ParentViewHolder, HeaderContactItem>, IFilterable {

    /**
     * Package-private, and stays null after the one-argument constructor until setHeader is
     * called.
     */
    HeaderContactItem header;

    public ComplexContactItem(String id) {
        super(id);
    }
    public ComplexContactItem(String id,HeaderContactItem header) {
        super(id);
        this.header=header;
    }

    @Override
    public HeaderContactItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderContactItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_contact_complex_item;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List payloads) {
        adapter.setAnimationOnScrolling(true);
        setSelectable(false);
        // With search text, highlightText colours the matching part: blue for the title, the
        // accent colour for the subtitle. Without it plain text is set, which also replaces any
        // highlighted text a recycled holder still shows.
        if (adapter.hasSearchText()) {
            Utils.highlightText(holder.itemView.getContext(), holder.name, getTitle(),
                    adapter.getSearchText(), R.color.material_color_blue_A400);
            Utils.highlightText(holder.itemView.getContext(), holder.familyName, getSubtitle(),
                    adapter.getSearchText(), R.color.colorAccent);
        } else {
            holder.name.setText(getTitle());
            holder.familyName.setText(getSubtitle());
        }
        // Stored so a tap can report it; a non-numeric id throws NumberFormatException while
        // binding.
        holder.id=Integer.parseInt(getId());
    }

    @Override
    public boolean filter(String constraint) {
        String str = getSearchAbleItem();
        String reverse = getSearchAbleReverseItem();
        // Example: title "Sara" and subtitle "Ahmadi" give "saraahmadi" and "ahmadisara"; the
        // query "ahmadi sara" loses its space to "ahmadisara" and matches the reversed form. Item
        // text is lowercased, while the constraint keeps its case.
        String constraint2 = removeAllSpaces(constraint);
        return (!str.isEmpty() && str.contains(constraint2)) || (!reverse.isEmpty() && reverse.contains(constraint2));
    }

    /**
     * Title and subtitle are trimmed before joining, so stray leading or trailing spaces do not
     * sit between the two parts and break a match.
     */
    private String getSearchAbleItem() {
        String out = "";
        if (getTitle() != null)
            out = getTitle().toLowerCase().trim();
        if (getSubtitle() != null)
            out += getSubtitle().toLowerCase().trim();
        return out;
    }

    private String getSearchAbleReverseItem() {
        String out = "";
        if (getSubtitle() != null)
            out = getSubtitle().toLowerCase().trim();
        if (getTitle() != null)
            out += getTitle().toLowerCase().trim();
        return out;
    }

    private String removeAllSpaces(String str) {
        return str.replaceAll("\\s+", "");
    }

    @Override
    public String toString() {
        return "ComplexContactItem[" + super.toString() + "]";
    }

    static final class ParentViewHolder extends ExpandableViewHolder {

        private View frontView;
        public TextView name;
        public TextView familyName;
        public Contact contact;
        public Context mContext;
        public int id;

        public ParentViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            name=(TextView)view.findViewById(R.id.name);
            familyName=(TextView)view.findViewById(R.id.familyName);
            frontView = view.findViewById(R.id.front_view);
        }

        @Override
        public void onClick(View view)
        {
            super.onClick(view);
            // Goes through the ContactsUtil singleton rather than a static field here, so that
            // callback must be registered there before any tap.
            ContactsUtil.getInstance().getCallbak().onItemClicked(id);
        }


        @Override
        public boolean onLongClick(View view)
        {
            // No contact-specific action; only the library's long-click handling runs.
            return super.onLongClick(view);
        }

        @Override
        protected void toggleActivation() {
            super.toggleActivation();
        }

        @Override
        public float getActivationElevation() {
            // Zero keeps activated rows flat; the two overrides below stop swiping and action mode
            // from activating or selecting the row.
            return 0f;
        }

        @Override
        protected boolean shouldActivateViewWhileSwiping() {
            return false;
        }

        @Override
        protected boolean shouldAddSelectionInActionMode() {
            return false;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }
    }

}
