package com.ixnolin.mobilebank.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.design.internal.NavigationMenu;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.AppCompatTextView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.adapters.NavigationDrawerMenuAdapter;
import com.ixnolin.mobilebank.ui.object.MenuItemObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The list-mode drawer: NavigationDrawer inflates drawer_menu into a NavigationMenu, trims it,
 * shows it through NavigationDrawerMenuAdapter and maps a tapped row back to the menu item by the
 * adapter's item id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerMenuTest {

    private Context context;
    private NavigationMenu menu;

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        menu = new NavigationMenu(context);
        new SupportMenuInflater(context).inflate(R.menu.drawer_menu, menu);
    }

    @Test
    public void everyRowShowsItsItemAndLeadsBackToIt() {
        NavigationDrawerMenuAdapter adapter = new NavigationDrawerMenuAdapter(context, menu);
        assertEquals(12, adapter.getCount());
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < adapter.getCount(); i++) {
            int id = ((MenuItemObject) adapter.getItem(i)).getId();
            // The click handler looks the item up by this id, and setTitleAndHighlightMenu checks
            // the row whose getItemId matches a menu id.
            assertEquals(id, adapter.getItemId(i));
            assertEquals(menu.getItem(i).getTitle(), menu.findItem(id).getTitle());
            View row = adapter.getView(i, null, parent);
            assertEquals(menu.getItem(i).getTitle().toString(), ((TextView) row.findViewById(R.id.menu_item_text)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.menu_item_image)).getDrawable());
        }
        assertEquals("Home", adapter.getItem(0).getTitle().toString());
        assertEquals(R.id.navigation_drawer_menu_id_logout, adapter.getItemId(11));
    }

    @Test
    public void aTrimmedItemIsNotListedAndTheKartablItemHoldsTheCounter() {
        // NavigationDrawer reads the badge view from the kartabl item's action view.
        View counter = menu.findItem(R.id.navigation_drawer_menu_id_kartabl).getActionView().findViewById(R.id.txt_kartabl_counter);
        assertTrue(counter instanceof AppCompatTextView);
        assertEquals(View.GONE, counter.getVisibility());

        // dynamicDrawerContent removes kartabl for a guest and logout for device logins.
        menu.removeItem(R.id.navigation_drawer_menu_id_kartabl);
        NavigationDrawerMenuAdapter adapter = new NavigationDrawerMenuAdapter(context, menu);
        assertEquals(11, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++)
            assertTrue(adapter.getItemId(i) != R.id.navigation_drawer_menu_id_kartabl);
        assertNull(menu.findItem(R.id.navigation_drawer_menu_id_kartabl));
    }
}
