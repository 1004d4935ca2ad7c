/*
 * Tests that the bank decides which home tiles are shown and in what order, and that TileAdapter
 * draws them. setUp opens a real database through DataContext.init, starts a BankServer on a free
 * port and points the Registry's server URL at it. The test then signs in and asks UiAppConfig to
 * update. Its Boolean notice marks the point after which TileRepository lists the enabled tiles.
 * tearDown undoes the shared state in reverse order: session, UiAppConfig singleton, database and
 * then server.
 */
package com.ixnolin.mobilebank.drawer;

import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bankserver.BankServer;

import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.adapters.TileAdapter;
import com.telvavex.android.widget.TileWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.Tile;
import net.gartavex.objectmodel.TileRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home page's tiles: seeded disabled from sql/gartavex.sql, turned on and ordered by the
 * bank's APPCONFIG (userHomeTiles), drawn by TileAdapter from resource names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTilesTest {

    private BankServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // TileAdapter inflates its widgets with this AppCompat-themed context rather than the bare
        // Application.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Context app = RuntimeEnvironment.getApplication();
        // The database directory is taken from where the app would keep a database named x, with a
        // trailing slash added. init must return true before any repository is used.
        assertTrue(DataContext.init(app, app.getDatabasePath("x").getParent() + "/", true, 1, 1));
        // Dropping the current tile repository makes the tiles be read again from the fresh
        // database, where all of them start disabled.
        TileRepository.cleanCurrent();
        // Port 0 lets the server take any free port. Its url() is what the Registry is then set
        // to.
        server = BankServer.start(0);
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
    }

    @After
    public void tearDown() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        DataContext.getCurrent().shut();
        server.stop();
    }

    @Test
    public void theBanksTilesShowInItsOrderWithTheirTextColourAndIcon() throws Exception {
        // Before the bank's configuration arrives, no tile is enabled.
        assertEquals(0, TileRepository.getCurrent().getEnabledTiles().size());

        assertEquals("ok", BankTestBase.openSession(server.url(), "sara", "Sara1234"));
        AtomicReference<Object> config = new AtomicReference<>();
        UiAppConfig.getCurrent().addObserver((o, arg) -> config.set(arg));
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        // The first notice ends the wait, and Boolean.TRUE is the one that means the update
        // worked.
        await(() -> config.get() != null);
        assertEquals(Boolean.TRUE, config.get());

        List<Tile> tiles = TileRepository.getCurrent().getEnabledTiles();
        List<String> names = new ArrayList<>();
        for (Tile t : tiles)
            names.add(t.getName());
        // The order here is the bank's order, not the order of the seeded rows.
        assertEquals("[TRANSFER, PAYMENT, REPORT, COUNTER]", names.toString());
        // Position 1 is the second tile in the bank's order, and its screen class name comes from
        // its row.
        assertEquals("com.ixnolin.mobilebank.fragments.PaymentFragment", tiles.get(1).getScreenClassName());

        TileAdapter adapter = new TileAdapter(context, tiles, 2);
        TileWidget first = (TileWidget) adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Transfers", ((TextView) first.findViewById(com.telvavex.R.id.primary_text)).getText().toString());
        // The icon is resolved from a resource name, so a non-null drawable shows that the name
        // matched a resource.
        assertNotNull(((ImageView) first.findViewById(com.telvavex.R.id.icon)).getDrawable());
        // Colour code 2 (from the bank) is the second entry of tile_colors.
        TileWidget second = (TileWidget) adapter.getView(1, null, new FrameLayout(context));
        GradientDrawable bg = (GradientDrawable) second.findViewById(com.telvavex.R.id.tile_bg).getBackground();
        // Index 1 of tile_colors, read with 0 as the fallback, is the colour the second tile's
        // GradientDrawable background must carry.
        assertEquals(context.getResources().obtainTypedArray(R.array.tile_colors).getColor(1, 0), bg.getColor().getDefaultColor());
    }
}
