/*
 * A single JUnit test that plays a user session. It starts a BankServer on port 0, points the
 * app's Registry at that server's URL, launches the app through Host and waits for the SignIn
 * activity. With start.user set, it then types the credentials and waits for NavigationDrawer. All
 * input comes from system properties set by Start, and the finally block shuts the session and
 * stops the server whether the run passes or fails.
 */
package com.ixnolin.mobilebank.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import bankserver.BankServer;

import java.io.File;

import com.ixnolin.mobilebank.App;

import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.exchange.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The run Start makes (not a test of its own, so surefire leaves it out): the bank stand-in on a
 * free localhost port, the app pointed at it and launched from its launcher activity, up to the
 * sign-in screen, or, given start.user and start.password, signed in up to the home screen.
 * Each screen reached is printed and drawn to start.pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    /**
     * Milliseconds given to Host.await for each screen to appear.
     */
    private static final long WAIT = 15_000;

    @Test
    public void run() throws Exception {
        String user = System.getProperty("start.user");
        String password = System.getProperty("start.password");
        // Without start.pictures, the PNGs go to a folder named screens, relative to the working
        // directory.
        Host host = new Host(System.out, new File(System.getProperty("start.pictures", "screens")));
        // Port 0 lets the operating system pick a free port; server.url() then carries the port
        // chosen.
        BankServer server = BankServer.start(0);
        try {
            // Set before launch, so the app's first requests already go to this server.
            Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
            String level = System.getProperty("start.log");
            if (level != null) {
                // The app's own log (logcat) on the console, at the level given.
                ShadowLog.stream = System.out;
                TosandroidSharedPref.getInstance(App.getCurrent()).setLogLevel(level);
                App.getCurrent().configLogger();
                // The bank's log settings, which the sign-in screen fetches, keep that level.
                server.setLogLevel(level);
            }
            System.out.println("bank stand-in at " + server.url());
            host.launch();
            Activity signIn = host.await(WAIT, "SignIn");
            // A mismatch throws the AssertionError that Start reports as a one-line stopped
            // message.
            assertEquals("the sign-in screen", "SignIn", signIn.getClass().getSimpleName());
            // Without start.user, the password property is not used either.
            if (user == null) {
                System.out.println("stopped at the sign-in screen");
                return;
            }
            // The ids are resource names, resolved by Host.find on the current screen at run time.
            host.type("txtUsername", user);
            host.type("txtPassword", password);
            host.click("bnSignIn");
            Activity home = host.await(WAIT, "NavigationDrawer");
            assertEquals("the home screen", "NavigationDrawer", home.getClass().getSimpleName());
            // The home screen fills in from the bank's replies; it is shown again once they are in.
            host.settle(3_000);
            // This screen is counted and drawn again under the next number, after the 3 000 ms
            // settle.
            host.showAgain();
            System.out.println("signed in as " + user + ", on the home screen");
        } finally {
            // The session is shut before the server stops, and both run even after a failed
            // assertion.
            Session.Shut();
            server.stop();
        }
    }
}
