/*
 * Static helpers that turn maps or lists of string resource ids into MenuSheetView sheets. Each
 * entry becomes a menu item whose id and title are both that resource id, in iteration order.
 * updateMenu() then refreshes the sheet before it is returned. The grid overload delegates to the
 * general one with MenuType.GRID.
 */
package com.ixnolin.mobilebank.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.ui.UiUtil;

import java.util.List;
import java.util.Map;

/**
 * Builds the bottom sheets of the lists' long-press menus. Each entry's id is the R.string id of
 * its title, which the click listeners compare against.
 */
public final class BottomSheetUtil {

    /**
     * Cannot be instantiated; every method is static.
     */
    private BottomSheetUtil() {
    }

    /**
     * A grid sheet: one cell per entry, in the map's order, its icon tinted with iconColor.
     */
    public static MenuSheetView createBottomSheet(Context context, String title, Map<Integer, Drawable> menuItems,
                                                  int iconColor, MenuSheetView.OnMenuItemClickListener listener) {
        return createBottomSheet(context, title, menuItems, iconColor, MenuSheetView.MenuType.GRID, listener);
    }

    public static MenuSheetView createBottomSheet(Context context, String title, Map<Integer, Drawable> menuItems,
                                                  int iconColor, MenuSheetView.MenuType menuType,
                                                  MenuSheetView.OnMenuItemClickListener listener) {
        MenuSheetView menuSheetView = new MenuSheetView(context, menuType, title, listener);
        // order counts up from 0, so the items keep the map's iteration order. That order is
        // insertion order for a LinkedHashMap and the map's own order for a HashMap.
        int order = 0;
        for (Map.Entry<Integer, Drawable> entry : menuItems.entrySet()) {
            // The key is passed twice: once as the item id that listeners compare against, and
            // once as the title resource id that Menu.add resolves to text.
            menuSheetView.getMenu().add(Menu.NONE, entry.getKey(), order++, entry.getKey())
                    .setIcon(UiUtil.TintImage(entry.getValue(), iconColor));
        }
        // Called after every item has been added, so the sheet shows the full menu.
        menuSheetView.updateMenu();
        return menuSheetView;
    }

    /**
     * A list sheet without title or icons: one row per string id, in order.
     */
    public static MenuSheetView createListBottomSheet_withoutIcon(Context context, List<Integer> menuItems,
                                                                  MenuSheetView.OnMenuItemClickListener listener) {
        MenuSheetView menuSheetView = new MenuSheetView(context, MenuSheetView.MenuType.LIST, null, listener);
        int order = 0;
        for (Integer item : menuItems) {
            // Uses the same id-as-title scheme with no icon, and rows follow the list order.
            menuSheetView.getMenu().add(Menu.NONE, item, order++, item);
        }
        menuSheetView.updateMenu();
        return menuSheetView;
    }
}
