/*
 * Starts the app from its launcher activity against a local bank server and follows the hand-over
 * to the sign-in screen. Each test starts and stops its own server. The first test checks that a
 * server URL already in the Registry is kept. The second checks that an empty one is replaced by
 * the packaged URL.
 */
package com.ixnolin.mobilebank.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import bankserver.BankServer;

import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.start.Host;

import net.gartavex.Registry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launched from its launcher activity against the bank stand-in, Splash waits
 * its delay and hands over to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the URL is read back with server.url().
        server = BankServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAppStartsAtSplashAndReachesTheSignInScreen() throws Exception {
        // Set before launch, so Splash finds an address and leaves it in place.
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
        Host host = new Host(null, null);

        Activity splash = host.launch();
        assertEquals("Splash", splash.getClass().getSimpleName());
        assertTrue("the database is ready", App.getCurrent().isReady());
        // Waits up to 10 seconds for the SignIn activity to appear.
        Activity signIn = host.await(10_000, "SignIn");

        assertEquals("SignIn", signIn.getClass().getSimpleName());
        assertTrue(host.find("bnSignIn").isShown());
        assertTrue("Splash is gone", splash.isFinishing());
        // The URL set before launch is unchanged after the hand-over.
        assertEquals(server.url(), Registry.getCurrent().getValue(Registry.RegKeyServerUrl));
    }

    @Test
    public void withoutAServerAddressSplashTakesThePackagedOne() throws Exception {
        // An empty value is what makes Splash fall back to the packaged address.
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, "");

        Host host = new Host(null, null);
        host.launch();

        // The packaged address is the usrConfig_server_url string resource.
        assertEquals(App.getCurrent().getString(R.string.usrConfig_server_url),
                Registry.getCurrent().getValue(Registry.RegKeyServerUrl));
        // Splash's hand-over is let run here, so it does not land in a later test.
        host.await(10_000, "SignIn");
    }
}
