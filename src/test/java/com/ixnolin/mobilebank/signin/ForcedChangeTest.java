/*
 * Checks forced credential changes after sign-in, using the registry values "forcechangepassword"
 * and "forcechangeusername" as the flags. The server starts from bank data with the password
 * validity edited to zero days, so the password user is flagged at every sign-in until a change
 * succeeds; the username user is flagged by the bank's data as given. Home shows the forced
 * message and its positive button starts ChangeCredential, while change builds that screen
 * directly from a credential code, fills its three fields and presses change. After a change, a
 * test signs out and signs in with the new value to show the flag is gone.
 */
package com.ixnolin.mobilebank.signin;

import static com.ixnolin.mobilebank.signin.SessionExpiryTest.field;
import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static com.ixnolin.mobilebank.signin.SignInTest.awaitMessage;
import static com.ixnolin.mobilebank.signin.SignInTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import bankserver.BankServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;

import net.gartavex.Registry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A password that has run out forces a change after sign-in; the forced ChangeCredential
 * screen cannot be left with Back, and a successful change lifts the flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedChangeTest {

    /**
     * Holds the edited copy of the bank's data written by BankTestBase.bankData; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        // The bank's own data, with sara's password expiring today.
        server = BankServer.start(0, BankTestBase.bankData(folder, "\"passwordValidDays\": \\d+", "\"passwordValidDays\": 0"));
        Registry.getCurrent().setValue("serverurl", server.url());
        // freshStart sets both flags to "false", so any "true" seen afterwards came from the
        // sign-in reply.
        SignInTest.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        SignInTest.shutDown(server);
    }

    @Test
    public void expiredPasswordMustBeChangedAfterSignIn() throws Exception {
        signInAs("sara", "Sara1234");
        // The flag is set by the sign-in itself, before any screen has opened.
        assertEquals("true", Registry.getCurrent().getValue("forcechangepassword"));

        ActivityController<NavigationDrawer> homeScreen = Robolectric.buildActivity(NavigationDrawer.class).setup();
        NavigationDrawer home = homeScreen.get();
        assertEquals(home.getString(R.string.message_on_force_change_password), awaitMessage());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // getNextStartedActivity takes each Intent off the queue: one for another screen is
        // dropped by returning null, so the wait continues until ChangeCredential's Intent comes.
        Intent change = awaitValue(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            return started == null || ChangeCredential.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        assertEquals(ChangeCredential.PasswordForce, change.getIntExtra("Credential", 0));
        ChangeCredential screen = Robolectric.buildActivity(ChangeCredential.class, change).setup().get();
        // The home screen keeps refreshing in the background while it lives.
        homeScreen.pause().stop().destroy();
        // Back arrives as a key event rather than onBackPressed, so the screen's own key handling
        // decides; idling the looper lets the message it posts appear.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.message_on_force_change_password), awaitMessage());
        // Dismissed so the later awaitMessage waits for the result dialog instead of returning
        // this one, which it would while this one still shows.
        ShadowDialog.getLatestDialog().dismiss();

        // The old password, then the new one and its repetition.
        field(screen, R.id.txtOldSetting, "Sara1234");
        field(screen, R.id.txtNewSetting, "Sara2025");
        field(screen, R.id.txtNeoSetting, "Sara2025");
        screen.findViewById(R.id.btnChange).performClick();
        // The flag turns "false" only after the bank accepts the change; the success message is
        // checked after that.
        awaitValue(() -> "false".equals(Registry.getCurrent().getValue("forcechangepassword")) ? Boolean.TRUE : null);
        assertEquals(screen.getString(R.string.message_on_settings_change_success), awaitMessage());

        // The new password signs in and is no longer forced.
        SignInTest.signOut();
        signInAs("sara", "Sara2025");
        assertEquals("false", Registry.getCurrent().getValue("forcechangepassword"));
    }

    @Test
    public void aUsernameFlaggedByTheBankMustBeChangedAfterSignIn() throws Exception {
        signInAs("reza", "Reza5678");
        ActivityController<NavigationDrawer> homeScreen = Robolectric.buildActivity(NavigationDrawer.class).setup();
        // The message is read while home is still alive; its controller is destroyed right after
        // so its background refresh stops.
        assertEquals(homeScreen.get().getString(R.string.message_on_force_change_username), awaitMessage());
        homeScreen.pause().stop().destroy();
        // The old username, then the new name typed twice.
        change(ChangeCredential.UsernameForce, "reza", "rezaahmadi", "rezaahmadi");
        awaitValue(() -> "false".equals(Registry.getCurrent().getValue("forcechangeusername")) ? Boolean.TRUE : null);

        // CHANGEUSERNAME lifted the bank's flag: the new name signs in without it.
        SignInTest.signOut();
        signInAs("rezaahmadi", "Reza5678");
        assertEquals("false", Registry.getCurrent().getValue("forcechangeusername"));
    }

    @Test
    public void differentNewPasswordsAreNotSent() throws Exception {
        signInAs("sara", "Sara1234");
        // The two new passwords differ, so the screen refuses before anything is sent.
        ChangeCredential screen = change(ChangeCredential.PasswordForce, "Sara1234", "Sara2025", "Sara2026");

        assertEquals(screen.getString(R.string.frm_changeCredential_Password_equality_tag), awaitMessage());
        // The flag stays "true" because no change reached the bank.
        assertTrue("true".equals(Registry.getCurrent().getValue("forcechangepassword")));
    }

    /** The forced change screen of this credential, filled in and sent. */
    private static ChangeCredential change(int credential, String old, String value, String again) {
        // Built straight from an Intent carrying the credential code, without going through home.
        ChangeCredential screen = Robolectric.buildActivity(ChangeCredential.class, new Intent().putExtra("Credential", credential)).setup().get();
        field(screen, R.id.txtOldSetting, old);
        field(screen, R.id.txtNewSetting, value);
        field(screen, R.id.txtNeoSetting, again);
        screen.findViewById(R.id.btnChange).performClick();
        return screen;
    }
}
