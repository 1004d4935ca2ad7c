package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavex.ui.UiUtil;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

/**
 * ServiceListMenuAdapter adapter to show service menu in panel service by use of injected menu
 */
public class ServiceListMenuAdapter extends MenuAdapter<ServiceMenuItem> {

    /**
     * ServiceListMenuAdapter constructor to inject menu into adapter
     *
     * @param context Application context.
     */
    public ServiceListMenuAdapter(Context context) {
        super(context);
    }


    /**
     * Produce view for every item in adapter array list
     *
     * @param position position of the item in the menu list
     * @param view view to reuse, or null
     * @param viewGroup parent view
     *
     * @return view for {@link android.widget.ListView} widget to show every item
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.adp_service_menu_item, null);
        }
        ((TextView) view.findViewById(R.id.service_menu_item_title)).setText(getMenusList().get(position).getTitle());
        ImageView itemImageView = (ImageView) view.findViewById(R.id.service_menu_item_icon);
        itemImageView.setImageDrawable(UiUtil.TintImage(getMenusList().get(position).getIcon(),
                getContext().getResources().getColorStateList(R.color.colorPrimary)));
        return view;
    }


    /**
     * Add a new service to service list menu
     *
     * @param title Title of menu
     * @param icon Icon of menu
     * @param activity Activity of menu
     */
    public void addService(CharSequence title, Drawable icon, Class activity) {
        // Items are only appended; a menu owner must call this once per service to avoid
        // duplicates.
        getMenusList().add(
                new ServiceMenuItem(title,
                        icon,
                        activity));
    }
}
