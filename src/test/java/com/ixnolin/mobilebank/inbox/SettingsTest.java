/*
 * Checks the drawer's settings against a BankServer of its own, signing in through the SignIn
 * screen rather than with a prepared session. setUp gives the app a key store provider, a
 * fingerprint sensor with one enrolled finger, a server on a free port and an empty login setting.
 * tearDown undoes these in reverse, signing out first while the server still answers. signIn
 * stores the drawer's controller in home, which signOut destroys, so a test may sign out and in
 * again. Dialogs are found by polling ShadowDialog through awaitMessage, which is passed the
 * previous dialog so that a new one is waited for.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static com.ixnolin.mobilebank.BankTestBase.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import bankserver.BankServer;

import com.ixnolin.mobilebank.signin.SignInTest;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.SignIn;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;
import com.ixnolin.mobilebank.ac.viewers.FingerprintLoginActivation;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.TextEdit;

import java.security.Security;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.LoginSetting;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.UiAppConfig;

import androidkeystore.AndroidKeyStoreStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The settings page of the drawer against the bank stand-in: changing the password, the
 * username and the second password, turning fingerprint sign-in off, the location
 * dialogs and resetting the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {

    private BankServer server;
    /**
     * Set by signIn and cleared by signOut; null while no drawer is open, so signOut can run twice
     * in one test.
     */
    private ActivityController<NavigationDrawer> home;

    @Before
    public void setUp() throws Exception {
        // Empties the provider's key map so no key made by an earlier test is found.
        AndroidKeyStoreStandIn.KEYS.clear();
        Security.addProvider(new AndroidKeyStoreStandIn());
        // The sensor reports hardware and one enrolled fingerprint, so the fingerprint setting has
        // a sensor and a finger to work with.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Port 0 takes any free port; url() gives the address actually bound, which the app reads
        // from the "serverurl" registry value.
        server = BankServer.start(0);
        Registry.getCurrent().setValue("serverurl", server.url());
        // No username or saved password carries over, so every sign-in starts from an empty login
        // setting.
        LoginSettingRepository.getCurrent().clear();
        // Sign-in is by username and password, which typeCredentials supplies through the SignIn
        // fields.
        com.ixnolin.mobilebank.AppConfig.setConnectionType("UsernamePassword");
    }

    @After
    public void tearDown() throws Exception {
        // Signing out comes before the server stops, so requests already on their way still get
        // answers.
        signOut();
        UiAppConfig.clearCurrent();
        server.stop();
        // Removes the provider added in setUp, by name.
        Security.removeProvider("AndroidKeyStore");
        // From here on, an uncaught exception on a leftover thread is only printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Test
    public void theNewPasswordIsTheOneTheNextSignInNeeds() throws Exception {
        ChangeCredential change = openSetting(signIn("sara", "Sara1234"), R.string.setting_key_change_password, ChangeCredential.class);
        // fill types the old password, then the new one twice.
        fill(change, "Sara1234", "Sara9876");
        confirm(change, R.string.message_on_settings_change_success);

        signOut();
        // The old password is now refused with the bank's message, while the new one signs in.
        assertTrue(refusedSignIn("sara", "Sara1234").contains("username or password is wrong"));
        assertNotNull(signIn("sara", "Sara9876"));
    }

    @Test
    public void aPasswordAgainstTheRulesIsNotSentAndAWrongOldOneIsRefused() throws Exception {
        ChangeCredential change = openSetting(signIn("sara", "Sara1234"), R.string.setting_key_change_password, ChangeCredential.class);
        // Sar1 has 4 characters, fewer than the 6 required, so the app shows its rule message and
        // the change is not sent.
        fill(change, "Sara1234", "Sar1");
        assertEquals("The password must be 6 to 20 characters long.", awaitMessage(null).getContentView().getText().toString());

        // Kept so the next awaitMessage waits for a dialog other than this one.
        MaterialDialog rules = (MaterialDialog) ShadowDialog.getLatestDialog();
        rules.getActionButton(DialogAction.POSITIVE).performClick();
        fill(change, "Wrong123", "Sara9876");
        String refused = awaitMessage(rules).getContentView().getText().toString();
        // The failure message is the app's own text, a line break, then the bank's reason.
        assertEquals(change.getString(R.string.message_on_settings_change_failure) + "\nThe username or password is wrong.", refused);
        // A refused change leaves the screen open for another try.
        assertFalse(change.isFinishing());
    }

    @Test
    public void theNextSignInTakesTheNewUsername() throws Exception {
        ChangeCredential change = openSetting(signIn("sara", "Sara1234"), R.string.setting_key_change_username, ChangeCredential.class);
        fill(change, "sara", "sara.k");
        confirm(change, R.string.message_on_settings_change_success);
        // The new username is also stored locally, and the next sign-in uses it.
        assertEquals("sara.k", LoginSettingRepository.getCurrent().getLoginSetting().getUsername());

        signOut();
        assertNotNull(signIn("sara.k", "Sara1234"));
    }

    @Test
    public void theSecondPasswordIsChangedAndTheOldOneNoLongerWorks() throws Exception {
        NavigationDrawer drawer = signIn("sara", "Sara1234");
        ChangeCredential change = openSetting(drawer, R.string.setting_key_change_second_password, ChangeCredential.class);
        // 2468 becomes 1122; the second change below still gives 2468 as the old value and is
        // refused.
        fill(change, "2468", "1122");
        confirm(change, R.string.message_on_settings_change_success);

        change = openSetting(drawer, R.string.setting_key_change_second_password, ChangeCredential.class);
        fill(change, "2468", "3344");
        assertTrue(awaitMessage(null).getContentView().getText().toString().startsWith(
                change.getString(R.string.message_on_settings_change_failure)));
    }

    @Test
    public void fingerprintSignInIsTurnedOff() throws Exception {
        NavigationDrawer drawer = signIn("sara", "Sara1234");
        // Turning fingerprint sign-in on first, with the password, makes the switch start checked,
        // so one click turns it off.
        FingerPrintHelper.getFingerprintHandler().enableFingerprintLogin("Sara1234");
        FingerprintLoginActivation screen = openSetting(drawer, R.string.setting_key_fingerprint_login, FingerprintLoginActivation.class);
        View onOff = screen.findViewById(R.id.setting_key_fingerprint_login);
        onOff.performClick();
        // The click asks for confirmation, and the positive button agrees.
        awaitMessage(null).getActionButton(DialogAction.POSITIVE).performClick();

        LoginSetting stored = LoginSettingRepository.getCurrent().getLoginSetting();
        assertFalse(stored.isFingerprintLoginEnabled());
        // Turning it off also drops the encrypted password kept for fingerprint sign-in.
        assertNull(stored.getEncryptedPassword());
        assertFalse(((android.widget.Checkable) onOff).isChecked());
    }

    @Test
    public void resetBringsTheAppBackToItsFirstStateAndToSignIn() throws Exception {
        NavigationDrawer drawer = signIn("sara", "Sara1234");
        // Easy login is on with the device the bank has registered for sara.
        LoginSetting stored = LoginSettingRepository.getCurrent().getLoginSetting();
        stored.setRegisteredDeviceId("DEV4F2A9C");
        stored.setEasyLoginEnabled(true);
        // Saved so the reset has a device id and easy login to clear.
        stored.saveChanges(false, false);
        // No screen class is expected; the reset entry shows a confirmation message instead.
        openSetting(drawer, R.string.setting_key_reset_factory, null);
        awaitMessage(null).getActionButton(DialogAction.POSITIVE).performClick();

        // awaitValue polls until the lambda returns non-null, here the next started activity,
        // which must be SignIn.
        Intent next = awaitValue(() -> shadowOf(drawer).getNextStartedActivity());
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        assertFalse(Session.isOpen());
        assertFalse(stored.isEasyLoginEnabled());
        assertEquals("", stored.getRegisteredDeviceId());
        assertNull(stored.getUsername());
        // The server address survives the reset, so the app still talks to this server.
        assertEquals(server.url(), Registry.getCurrent().getValue("serverurl"));
    }

    @Test
    public void theLocationEntryOffersTheSystemSettingsAndKeepsDontShowAgain() throws Exception {
        NavigationDrawer drawer = signIn("sara", "Sara1234");
        ShadowLocationManager location = shadowOf((LocationManager) drawer.getSystemService(Context.LOCATION_SERVICE));
        // GPS off with network on gives the dialog with a custom view, which holds the
        // don't-show-again checkbox.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openSetting(drawer, R.string.setting_key_show_dialog_checkbox, null);
        // Waits for a MaterialDialog that has a custom view, which tells this dialog apart from
        // plain message boxes.
        MaterialDialog gps = awaitValue(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        gps.getCustomView().findViewById(R.id.id_provider_dialog_dont_show_again_checkbox).performClick();
        gps.getActionButton(DialogAction.NEGATIVE).performClick();
        // Ticking the box and pressing the negative button stores "true" under
        // "dontShowAgainDialogs".
        assertEquals("true", Registry.getCurrent().getValue("dontShowAgainDialogs"));

        // With no location at all, the message leads to the system's location settings.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, opening the entry shows a plain message instead; gps is passed
        // below so a new dialog is awaited.
        openSetting(drawer, R.string.setting_key_show_dialog_checkbox, null);
        MaterialDialog none = awaitMessage(gps);
        assertEquals(drawer.getString(R.string.location_content_dialog), none.getContentView().getText().toString());
        // Once the entry has been opened again, the stored flag reads "false".
        assertEquals("false", Registry.getCurrent().getValue("dontShowAgainDialogs"));
        none.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(drawer).getNextStartedActivity().getAction());
    }

    /** Types the old value and the new one twice and presses the change button. */
    private static void fill(ChangeCredential change, String old, String value) {
        ((FloatingLabelEditText) change.findViewById(R.id.txtOldSetting)).setText(old);
        ((FloatingLabelEditText) change.findViewById(R.id.txtNewSetting)).setText(value);
        ((FloatingLabelEditText) change.findViewById(R.id.txtNeoSetting)).setText(value);
        // Both new fields get the same value, so a mismatch between them is never what a test
        // checks.
        change.findViewById(R.id.btnChange).performClick();
    }

    /** The bank's answer is the given message; its button closes the screen. */
    private static void confirm(ChangeCredential change, int message) throws InterruptedException {
        // Takes any new message box, since none is expected to be showing before the change.
        MaterialDialog done = awaitMessage(null);
        assertEquals(change.getString(message), done.getContentView().getText().toString());
        done.getActionButton(DialogAction.POSITIVE).performClick();
        // awaitValue needs a non-null value, so the finishing check is turned into TRUE or null.
        awaitValue(() -> change.isFinishing() ? Boolean.TRUE : null);
    }

    /** Signs in on the SignIn screen and opens the drawer it starts. */
    private NavigationDrawer signIn(String username, String password) throws InterruptedException {
        SignIn signIn = typeCredentials(username, password);
        // SignIn starts the drawer only after the bank answers, so its intent is awaited.
        Intent next = awaitValue(() -> shadowOf(signIn).getNextStartedActivity());
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        // Kept in home so signOut can pause, stop and destroy this drawer.
        home = Robolectric.buildActivity(NavigationDrawer.class, next).setup().visible();
        return home.get();
    }

    /**
     * Signs in with credentials the bank should refuse and returns the message shown; no next
     * screen may have been started.
     */
    private static String refusedSignIn(String username, String password) throws InterruptedException {
        SignIn signIn = typeCredentials(username, password);
        String message = awaitMessage(null).getContentView().getText().toString();
        assertNull(shadowOf(signIn).getNextStartedActivity());
        return message;
    }

    private static SignIn typeCredentials(String username, String password) {
        // Set up but not made visible; the fields and the button only need to exist.
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((TextEdit) signIn.findViewById(R.id.txtUsername)).setText(username);
        ((TextEdit) signIn.findViewById(R.id.txtPassword)).setText(password);
        // The answer comes back later; callers wait for the next screen or for a message.
        signIn.findViewById(R.id.bnSignIn).performClick();
        return signIn;
    }

    /** The next message box after the given one. */
    private static MaterialDialog awaitMessage(Dialog previous) throws InterruptedException {
        return awaitValue(() -> {
            // A dialog counts only if it differs from previous, is a MaterialDialog, is showing
            // and has a content view; otherwise null keeps awaitValue polling.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != previous && d instanceof MaterialDialog && d.isShowing()
                    && ((MaterialDialog) d).getContentView() != null ? (MaterialDialog) d : null;
        });
    }

    /** Closes the home screen, lets the requests on their way finish and closes the session. */
    private void signOut() throws InterruptedException {
        // home is null when the test has already signed out or never signed in.
        if (home != null)
            home.pause().stop().destroy();
        // Cleared so that tearDown's signOut, following a test's own, does not destroy the drawer
        // again.
        home = null;
        SignInTest.signOut();
    }
}
