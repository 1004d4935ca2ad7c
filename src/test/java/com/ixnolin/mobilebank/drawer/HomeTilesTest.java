package com.ixnolin.mobilebank.drawer;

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

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.adapters.TileAdapter;
import com.telvavex.android.widget.TileWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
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
import org.robolectric.shadows.ShadowLooper;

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
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(DataContext.init(app, app.getDatabasePath("x").getParent() + "/", true, 1, 1));
        TileRepository.cleanCurrent();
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
        assertEquals(0, TileRepository.getCurrent().getEnabledTiles().size());

        signIn();
        AtomicReference<Object> config = new AtomicReference<>();
        UiAppConfig.getCurrent().addObserver((o, arg) -> config.set(arg));
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        assertEquals(Boolean.TRUE, await(config));

        List<Tile> tiles = TileRepository.getCurrent().getEnabledTiles();
        List<String> names = new ArrayList<>();
        for (Tile t : tiles)
            names.add(t.getName());
        assertEquals("[TRANSFER, PAYMENT, REPORT, COUNTER]", names.toString());
        assertEquals("com.ixnolin.mobilebank.fragments.PaymentFragment", tiles.get(1).getScreenClassName());

        TileAdapter adapter = new TileAdapter(context, tiles, 2);
        TileWidget first = (TileWidget) adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Transfers", ((TextView) first.findViewById(com.telvavex.R.id.primary_text)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(com.telvavex.R.id.icon)).getDrawable());
        // Colour code 2 (from the bank) is the second entry of tile_colors.
        TileWidget second = (TileWidget) adapter.getView(1, null, new FrameLayout(context));
        GradientDrawable bg = (GradientDrawable) second.findViewById(com.telvavex.R.id.tile_bg).getBackground();
        assertEquals(context.getResources().obtainTypedArray(R.array.tile_colors).getColor(1, 0), bg.getColor().getDefaultColor());
    }

    @Test
    public void aGuestWithoutSignInGetsTheHomeTilesToo() throws Exception {
        // A3: the sign-in screen's "enter without signing in" opens a session alone, then APPCONFIG.
        open(null);
        assertEquals(Session.SessionType.NoLogin, Session.getCurrent().getSessionType());
        AtomicReference<Object> config = new AtomicReference<>();
        UiAppConfig.getCurrent().addObserver((o, arg) -> config.set(arg));
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        assertEquals(Boolean.TRUE, await(config));
        assertEquals(4, TileRepository.getCurrent().getEnabledTiles().size());
    }

    @Test
    public void everySeededTileNamesRealResourcesAndAScreenOfTheApp() throws Exception {
        List<Tile> all = TileRepository.getCurrent().toArray();
        assertTrue(all.size() >= 4);
        for (Tile t : all) {
            R.string.class.getField(t.getPrimaryTextResId());
            R.drawable.class.getField(t.getIconResId());
            assertTrue(t.getBackgroundColorCode() >= 1
                    && t.getBackgroundColorCode() <= context.getResources().obtainTypedArray(R.array.tile_colors).length());
            String path = "src/main/java/" + t.getScreenClassName().replace('.', '/') + ".java";
            assertTrue(path, new File(path).isFile());
        }
    }

    private void signIn() throws Exception {
        open("sara");
    }

    /** Signs sara in, or opens a session without sign-in when username is null. */
    private void open(String username) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Hashtable<String, String> appInfo = new Hashtable<>();
        appInfo.put("Version", "4.19.1");
        appInfo.put("Bank", "test");
        SessionEventHandler handler = new SessionEventHandler() {
            @Override
            public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
                outcome.set("ok");
            }

            @Override
            public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
                outcome.set(e.getError());
            }

            @Override
            public void onSessionExpired(SessionRetryListener listener) {
            }
        };
        String url = Registry.getCurrent().getValue(Registry.RegKeyServerUrl);
        if (username == null)
            Session.open(url, handler, appInfo);
        else
            Session.open(url, username, "Sara1234", "UsernamePassword", handler, appInfo, null);
        assertEquals("ok", await(outcome));
    }

    /** Runs the main looper, where the replies are posted, until the reference is set. */
    static Object await(AtomicReference<Object> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no reply in time", ref.get());
        return ref.get();
    }
}
