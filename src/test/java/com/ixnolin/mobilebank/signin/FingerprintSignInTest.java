/*
 * Exercises fingerprint sign-in end to end, with Robolectric's ShadowFingerprintManager acting as
 * the sensor and AndroidKeyStoreStandIn registered as a security provider whose static KEYS map
 * holds the key for the stored password. setUp empties that map, adds the provider, starts a
 * BankServer and wipes app state; tearDown shuts everything down and removes the provider named
 * AndroidKeyStore. Tests move between screens by taking the Intent each screen starts and building
 * the next activity from it. The reminder test destroys its home screen at the end so its
 * background refresh stops.
 */
package com.ixnolin.mobilebank.signin;

import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static com.ixnolin.mobilebank.signin.SignInTest.awaitMessage;
import static com.ixnolin.mobilebank.signin.SignInTest.awaitNextActivity;
import static com.ixnolin.mobilebank.signin.SignInTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import bankserver.BankServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseSignInActivity;
import com.ixnolin.mobilebank.ac.FingerPrintSignInActivity;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.SignIn;
import com.ixnolin.mobilebank.ac.Splash;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.FingerprintLoginActivation;
import com.telvavex.android.widget.TextEdit;

import java.security.Security;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.LoginSettingRepository;

import androidkeystore.AndroidKeyStoreStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Fingerprint sign-in is turned on with the password once, then a
 * recognised finger on FingerPrintSignInActivity signs in with the stored password; "sign in with
 * username" goes to SignIn.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {

    private BankServer server;
    /**
     * The fingerprint service's shadow; a test calls authenticationSucceeds on it to act as a
     * recognised finger.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        // KEYS is static, so without this a key made in one test would still be present in the
        // next.
        AndroidKeyStoreStandIn.KEYS.clear();
        // tearDown removes the provider again by name, so each test adds it afresh.
        Security.addProvider(new AndroidKeyStoreStandIn());
        server = BankServer.start(0);
        Registry.getCurrent().setValue("serverurl", server.url());
        SignInTest.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        // Reports sensor hardware and one enrolled fingerprint to the app.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void tearDown() throws Exception {
        SignInTest.shutDown(server);
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void fingerSignsInWithTheStoredPassword() throws Exception {
        signInAs("sara", "Sara1234");
        FingerprintLoginActivation settings = Robolectric.buildActivity(FingerprintLoginActivation.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.setting_key_fingerprint_login)).setChecked(true);
        // Turning the switch on does not enable the feature at once: the screen first asks for the
        // password by starting LoginDialog.
        Intent login = awaitNextActivity(settings);
        assertEquals(LoginDialog.class.getName(), login.getComponent().getClassName());
        LoginDialog dialog = Robolectric.buildActivity(LoginDialog.class, login).setup().get();
        ((TextEdit) dialog.findViewById(R.id.txtPassword)).setText("Sara1234");
        dialog.findViewById(R.id.bnSignIn).performClick();
        // The dialog stores the password on a thread of its own and finishes when that thread is done.
        awaitValue(() -> dialog.isFinishing() ? Boolean.TRUE : null);
        assertTrue(LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled());
        // Only an encrypted form of the password is stored, and a finger later unlocks it.
        assertNotNull(LoginSettingRepository.getCurrent().getLoginSetting().getEncryptedPassword());
        // Signing out keeps the login setting, so Splash still sees fingerprint login on.
        SignInTest.signOut();

        // Splash reads that setting and opens the fingerprint screen instead of SignIn.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent start = awaitNextActivity(splash);
        assertEquals(FingerPrintSignInActivity.class.getName(), start.getComponent().getClassName());
        FingerPrintSignInActivity screen = Robolectric.buildActivity(FingerPrintSignInActivity.class, start).setup().get();
        // Fires the success callback on the screen's pending fingerprint request; the stored
        // password then signs in for the username in the login setting.
        sensor.authenticationSucceeds();
        Intent next = awaitNextActivity(screen);
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        assertEquals(Session.SessionType.UserPasswordLogin, Session.getCurrent().getSessionType());
        // The username comes from the stored setting, since nothing was typed on this path.
        assertEquals("sara", LoginSettingRepository.getCurrent().getLoginSetting().getUsername());
    }

    @Test
    public void homeSuggestsFingerprintSignIn() throws Exception {
        // The bank asks for the suggestion at the third sign-in with a password.
        LoginSettingRepository.getCurrent().getLoginSetting().setFingerprintLoginReminderCounter(2);
        // The counter was set before signing in, so this password sign-in is the one that reaches
        // the bank's reminder point.
        signInAs("sara", "Sara1234");
        ActivityController<NavigationDrawer> homeScreen = Robolectric.buildActivity(NavigationDrawer.class).setup();
        NavigationDrawer home = homeScreen.get();
        assertEquals(home.getString(R.string.message_on_enable_fingerprint_login_wizard), awaitMessage());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // getNextStartedActivity takes each Intent off the queue: an Intent for another screen is
        // dropped by returning null and the wait moves to the next one, while a null queue keeps
        // waiting.
        Intent next = awaitValue(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            return started == null || FingerprintLoginActivation.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        assertEquals(FingerprintLoginActivation.class.getName(), next.getComponent().getClassName());
        // The home screen keeps refreshing in the background while it lives.
        homeScreen.pause().stop().destroy();
    }

    @Test
    public void usernameLinkOpensSignIn() throws Exception {
        // Fingerprint login is enabled straight through the handler, without the settings screen,
        // for the stored username.
        LoginSettingRepository.getCurrent().getLoginSetting().setUsername("sara");
        FingerPrintHelper.getFingerprintHandler().enableFingerprintLogin("Sara1234");
        FingerPrintSignInActivity screen = Robolectric.buildActivity(FingerPrintSignInActivity.class).setup().get();
        // The screen starts nothing by itself; it waits for either a finger or the link.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.sign_in_with_username).performClick();
        Intent next = awaitNextActivity(screen);
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // Choosing the link is not a failure, so no fingerprint error flag is passed.
        assertFalse(next.hasExtra(BaseSignInActivity.KEY_FINGERPRINT_ERROR));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unusableKeyFallsBackToSignIn() throws Exception {
        // Fingerprint sign-in was on, but this device's key store holds no key for it any more.
        LoginSettingRepository.getCurrent().getLoginSetting().setUsername("sara");
        FingerPrintHelper.getFingerprintHandler().enableFingerprintLogin("Sara1234");
        // Dropping every key leaves fingerprint login on with nothing able to unlock the stored
        // password.
        AndroidKeyStoreStandIn.KEYS.clear();
        // freshStart also clears the login setting and the handler singletons, so the enabled flag
        // is set again on the next line.
        SignInTest.freshStart();
        LoginSettingRepository.getCurrent().getLoginSetting().setFingerprintLoginEnabled(true);

        FingerPrintSignInActivity screen = Robolectric.buildActivity(FingerPrintSignInActivity.class).setup().get();
        Intent next = awaitNextActivity(screen);
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // The default of false makes a missing extra fail this check, so SignIn is known to have
        // been told why the fingerprint path failed.
        assertTrue(next.getBooleanExtra(BaseSignInActivity.KEY_FINGERPRINT_ERROR, false));
    }
}
