/*
 * Signs in through the SignIn screen against a local BankServer with a password, with an OTP code,
 * with a wrong password and with none. Besides its own tests, it supplies the life cycle the other
 * sign-in tests follow: reset stored state and singletons before a test, let pending requests
 * finish and stop the server after it, and wait on the main looper for the next screen or dialog.
 * The static helpers share one rule: a screen's result is read only after awaitValue has seen it,
 * because bank replies arrive through the main looper.
 */
package com.ixnolin.mobilebank.signin;

import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import bankserver.BankServer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.SignIn;
import com.telvavex.android.widget.TextEdit;


import net.gartavex.Registry;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.UiAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Signing in on the SignIn screen against the bank stand-in, with the static password and with
 * an OTP code; a refused sign-in shows its message and stays on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start(0);
        Registry.getCurrent().setValue("serverurl", server.url());
        freshStart();
    }

    @After
    public void tearDown() throws Exception {
        shutDown(server);
    }

    @Test
    public void signInWithPasswordOpensHome() throws Exception {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.txtUsername, "sara");
        type(signIn, R.id.txtPassword, "Sara1234");
        signIn.findViewById(R.id.bnSignIn).performClick();

        Intent next = awaitNextActivity(signIn);
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        assertEquals(Session.SessionType.UserPasswordLogin, Session.getCurrent().getSessionType());
        assertEquals("sara", storedUsername());
        // SignIn finishes itself once home starts, so Back cannot return to it.
        assertTrue(signIn.isFinishing());
        // The bank's log settings, asked for by the sign-in screen (logConfig), are stored.
        awaitValue(() -> "logs/mobilebank".equals(TosandroidSharedPref.getInstance(signIn).getLogFolder()) ? Boolean.TRUE : null);
        assertEquals("WARN", TosandroidSharedPref.getInstance(signIn).getLogLevel());
    }

    @Test
    public void signInWithOtpCodeOpensHome() throws Exception {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.txtUsername, "sara");
        ((Spinner) signIn.findViewById(R.id.spinnerLoginType)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(signIn, R.id.txtPassword, "604182");
        signIn.findViewById(R.id.bnSignIn).performClick();

        Intent next = awaitNextActivity(signIn);
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        // AppConfig records the sign-in type used, OTPCOUNTER here instead of the UsernamePassword
        // that freshStart sets.
        assertEquals("OTPCOUNTER", com.ixnolin.mobilebank.AppConfig.getConnectionType());
    }

    @Test
    public void wrongPasswordShowsItsMessageAndStays() throws Exception {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.txtUsername, "sara");
        type(signIn, R.id.txtPassword, "wrong");
        signIn.findViewById(R.id.bnSignIn).performClick();

        String message = awaitMessage();
        // The message holds both the app's session error text and the bank's reason; the message
        // argument prints it on failure.
        assertTrue(message, message.contains(signIn.getString(R.string.tosan_mb_errorMessage_on_session)));
        assertTrue(message, message.contains("username or password is wrong"));
        // Nothing was started and the screen did not finish, so the user stays on SignIn.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.txtUsername, "sara");
        signIn.findViewById(R.id.bnSignIn).performClick();
        // The empty-password dialog appears through the main looper, so it is idled before being
        // read.
        ShadowLooper.idleMainLooper();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(signIn.getString(R.string.signin_password_empty), dialog.getContentView().getText().toString());
        // No session was opened, showing the sign-in was never sent.
        assertFalse(Session.isOpen());
    }

    /**
     * The app's stored state (login setting, registry) and its singletons outlive a test in the
     * same sandbox: every test starts from a device where no one has signed in.
     */
    static void freshStart() throws Exception {
        net.gartavex.objectmodel.LoginSettingRepository.getCurrent().clear();
        com.ixnolin.mobilebank.AppConfig.setConnectionType("UsernamePassword");
        Registry.getCurrent().setValue("forcechangepassword", "false");
        Registry.getCurrent().setValue("forcechangeusername", "false");
        // Each class keeps its instance in a static INSTANCE field; setting it to null makes the
        // next use build a fresh one, and a renamed field or class makes every setUp throw here.
        for (String singleton : new String[]{"com.ixnolin.fingerprint.FingerPrintHandler", "com.ixnolin.fingerprint.KeyStoreHelper",
                "com.ixnolin.mobilebank.ac.dialogs.LoginDialog"}) {
            java.lang.reflect.Field instance = Class.forName(singleton).getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Signs out and stops the bank. Screens install a handler that ends the process on an uncaught exception; work left running
     * by one test must not end the next one, so that handler is replaced.
     */
    public static void shutDown(BankServer server) throws InterruptedException {
        // Signing out first lets requests still running get their replies from a server that is
        // still up.
        signOut();
        UiAppConfig.clearCurrent();
        server.stop();
        // The replacement only prints the stack trace.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Lets the app's requests still on their way finish, then closes the session. */
    public static void signOut() throws InterruptedException {
        // The wait is capped at 5 seconds, so a request that never ends cannot hang tearDown.
        long end = System.currentTimeMillis() + 5_000;
        try {
            okhttp3.Dispatcher requests = net.gartavex.exchange.HttpClient.getHttpClient().dispatcher();
            // Idling the main looper runs reply callbacks, which can queue follow-up requests that
            // this count then includes; with one running and one queued the sum is 2 and the loop
            // goes on until it reaches 0 or the deadline passes.
            while (requests.runningCallsCount() + requests.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // A request still waiting would reach HttpClient with no session.
            requests.cancelAll();
        } catch (NullPointerException noClientYet) {
        }
        // Runs whether or not any requests were drained.
        Session.Shut();
    }

    /** Signs in on the SignIn screen as a user would; the Intent of the home screen it starts. */
    public static Intent signInAs(String username, String password) throws InterruptedException {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.txtUsername, username);
        type(signIn, R.id.txtPassword, password);
        signIn.findViewById(R.id.bnSignIn).performClick();
        Intent home = awaitNextActivity(signIn);
        // A refused sign-in fails here, in the caller's setup, rather than later in the test.
        assertEquals(NavigationDrawer.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The message of the dialog on top, once one shows. */
    static String awaitMessage() throws InterruptedException {
        MaterialDialog dialog = awaitValue(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing MaterialDialog that has a content view counts; one with only a custom
            // view never matches, and returning null keeps the wait going.
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null ? (MaterialDialog) d : null;
        });
        return dialog.getContentView().getText().toString();
    }

    private static String storedUsername() {
        return net.gartavex.objectmodel.LoginSettingRepository.getCurrent().getLoginSetting().getUsername();
    }

    /**
     * The view is cast to TextEdit, so the id must name that widget.
     */
    static void type(Activity activity, int id, String text) {
        ((TextEdit) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper, where the replies of the bank stand-in arrive, until the screen starts another. */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // getNextStartedActivity takes the Intent off the queue, so a second call returns the next
        // started screen or null.
        return awaitValue(() -> shadowOf(activity).getNextStartedActivity());
    }
}
