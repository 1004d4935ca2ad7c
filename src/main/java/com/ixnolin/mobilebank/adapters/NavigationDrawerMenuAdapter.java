package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavex.ui.UiUtil;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ui.object.MenuItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NavigationDrawer adapter to show drawer items by use of injected menu
 */
public class NavigationDrawerMenuAdapter extends MenuAdapter<MenuItemObject> {

    /**
     * Logger
     */
    private static final Logger logger =
            LoggerFactory.getLogger(NavigationDrawerMenuAdapter.class);

    /**
     * NavigationDrawerMenuAdapter constructor to inject menu into adapter
     *
     * @param context Application context.
     * @param drawerMenu drawer menu to show in drawer
     */
    public NavigationDrawerMenuAdapter(Context context, Menu drawerMenu) {
        super(context);
        logger.debug("NavigationDrawerMenuAdapter constructor");
        // Each item's title, icon and id are copied into the list, so later changes to the Menu do
        // not reach the adapter.
        for (int i = 0; i < drawerMenu.size(); i++) {
            getMenusList().add(new MenuItemObject(drawerMenu.getItem(i).getTitle(),
                    drawerMenu.getItem(i).getIcon(),
                    drawerMenu.getItem(i).getItemId()));
        }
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
        // A null view is inflated here; a recycled view is reused, and its text and icon are
        // always set again.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.drawer_list_item, null);
        }
        ((TextView) view.findViewById(R.id.menu_item_text)).setText(getMenusList().get(position).getTitle());
        ImageView itemImageView = (ImageView) view.findViewById(R.id.menu_item_image);
        itemImageView.setImageDrawable(UiUtil.TintImage(getMenusList().get(position).getIcon(),
                getContext().getResources().getColorStateList(R.color.nav_drawer_color_selector)));
        return view;
    }

    /**
     * Get item ID for position of array list.
     *
     * @param i position of item in array list to get id.
     * @return ID of item in array list
     */
    @Override
    public long getItemId(int i) {
        // The menu item's own id is returned instead of the position, so click handlers can match
        // it against menu ids.
        return getMenusList().get(i).getId();
    }
}
