/*
 * Shows one easy-login service as a row with a checkbox whose checked state mirrors the item's
 * enabled flag. The adapter inflates the layout given by setLayoutRes and binds the service name
 * and flag. When the user toggles the box, the holder reports the bound service name and the new
 * state to an EasyLoginSelectableServiceItemHandler. Items are equal when their service names
 * match.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telvavex.android.widget.CheckBox;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.helpers.Translator;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class EasyLoginSelectableServiceItem extends AbstractFlexibleItem<EasyLoginSelectableServiceItem.ParentViewHolder> {
    private int resLayout;
    private String serviceName;
    private EasyLoginSelectableServiceItemHandler mListener;
    /**
     * The library's enabled flag is overridden to mean whether easy login is on for this service;
     * it starts as false.
     */
    private boolean enabled;

    public EasyLoginSelectableServiceItem(String serviceName, EasyLoginSelectableServiceItemHandler listener) {
        this.setServiceName(serviceName);
        this.mListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return resLayout;
    }

    public void setLayoutRes(int resLayout) {
        this.resLayout = resLayout;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                             ViewGroup parent) {
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EasyLoginSelectableServiceItem) {
            EasyLoginSelectableServiceItem inItem = (EasyLoginSelectableServiceItem) o;
            // serviceName plays the role of id here and must be non-null.
            return this.serviceName.equals(inItem.serviceName);
        }
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List payloads) {
        adapter.setAnimationOnScrolling(true);
        this.setSelectable(true);
        // id is set before setChecked, so any change callback fired during binding names this
        // service and not the one previously bound to the recycled holder.
        holder.id = this.getServiceName();
        holder.easyLoginEnabled.setChecked(this.isEnabled());
        // The visible label is the service name passed through Translator, while the handler still
        // receives the raw name.
        holder.easyLoginEnabled.setString(Translator.TranslateEasyLoginSelectableService(holder.getContentView().getContext(),
                this.getServiceName()));
    }

    static final class ParentViewHolder extends ExpandableViewHolder {
        public Context mContext;
        private View frontView;
        private String id;
        private CheckBox easyLoginEnabled;
        private EasyLoginSelectableServiceItemHandler iMyViewHolderClicks;

        public ParentViewHolder(View view, FlexibleAdapter adapter, EasyLoginSelectableServiceItemHandler
                iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            easyLoginEnabled = (CheckBox) view.findViewById(R.id.cbxEasyLoginEnabled);
            // The listener captures the constructor parameter rather than the field, so it works
            // even though the field is assigned only at the end of the constructor.
            easyLoginEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads id at the moment of the change, so it reports whichever service the
                    // holder was last bound to.
                    iMyViewHolderClicks.onChecked(id, isChecked);
                }
            });
            frontView = view;
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

        @Override
        public float getActivationElevation() {
            return 0;
        }
        @Override
        public View getFrontView() {
            return frontView;
        }
    }
    /**
     * Receives the service name and the box's new checked state on each toggle.
     */
    public interface EasyLoginSelectableServiceItemHandler {
        void onChecked(String id, boolean selected);
    }
}
