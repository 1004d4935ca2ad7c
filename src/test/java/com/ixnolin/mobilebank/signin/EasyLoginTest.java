/*
 * Robolectric tests that drive the easy-login path from Splash against a local BankServer. setUp
 * starts the server, stores its url under serverurl, resets sign-in state through SignInTest and
 * marks the keyguard as secure. Each test then stores a LoginSetting through enableEasyLogin,
 * builds Splash and checks which activity it starts next. Two tests replace the server with one
 * built from edited bank data before signing in; tearDown shuts down whichever server the field
 * holds at the end.
 */
package com.ixnolin.mobilebank.signin;

import static com.ixnolin.mobilebank.signin.SignInTest.awaitNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import bankserver.BankServer;

import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseSignInActivity;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.SignIn;
import com.ixnolin.mobilebank.ac.Splash;
import com.telvavex.android.widget.TextView;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.EasyLoginSelectableService;
import net.gartavex.objectmodel.EasyLoginSelectableServiceRepository;
import net.gartavex.objectmodel.LoginSetting;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With easy login on and a screen lock set, Splash signs the registered device in without a
 * password and opens the home screen; a device the bank does not know falls back to SignIn with the
 * reason.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLoginTest {

    /**
     * Holds the bank data that two tests pass to BankTestBase.bankData; JUnit deletes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start(0);
        // The app reads serverurl, so it must point at this server before any activity is built.
        Registry.getCurrent().setValue("serverurl", server.url());
        SignInTest.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        // The shadowed KeyguardManager reports a screen lock, which the easy-login path needs.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down the server the field holds last, which in two tests is the replacement
        // server, not the one from setUp.
        SignInTest.shutDown(server);
    }

    @Test
    public void registeredDeviceSignsInWithoutPassword() throws Exception {
        enableEasyLogin("DEV4F2A9C");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        // The connection type records device sign-in, while the session type stays
        // UserPasswordLogin.
        assertEquals(AuthenticationType.DEVICE_SPECIFICATION.name(), AppConfig.getConnectionType());
        assertEquals(Session.SessionType.UserPasswordLogin, Session.getCurrent().getSessionType());
    }

    @Test
    public void unknownDeviceFallsBackToSignIn() throws Exception {
        enableEasyLogin("DEV000000");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // KEY_ERROR carries the reason that SignIn is expected to show in helper_text.
        assertTrue(next.hasExtra(BaseSignInActivity.KEY_ERROR));
        SignIn signIn = Robolectric.buildActivity(SignIn.class, next).setup().get();
        TextView reason = (TextView) signIn.findViewById(R.id.helper_text);
        assertEquals(View.VISIBLE, reason.getVisibility());
        // Only the prefix is checked, because the shown text may carry more after the session
        // error message; the failure message is the actual text.
        assertTrue(reason.getText(), reason.getText().startsWith(signIn.getString(R.string.tosan_mb_errorMessage_on_session)));
    }

    @Test
    public void expiredDeviceIsRegisteredAgainAfterSigningIn() throws Exception {
        server.stop();
        // The replacement server gets bank data built with the VALID and EXPIRED status strings;
        // serverurl is set again because the server from setUp is stopped.
        server = BankServer.start(0, BankTestBase.bankData(folder, "\"status\": \"VALID\"", "\"status\": \"EXPIRED\""));
        Registry.getCurrent().setValue("serverurl", server.url());
        enableEasyLogin("DEV4F2A9C");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent toSignIn = awaitNextActivity(splash);
        assertEquals(SignIn.class.getName(), toSignIn.getComponent().getClassName());

        SignIn signIn = Robolectric.buildActivity(SignIn.class, toSignIn).setup().get();
        SignInTest.type(signIn, R.id.txtPassword, "Sara1234");
        // A password sign-in follows the fallback, and its result is what re-registers the device.
        signIn.findViewById(R.id.bnSignIn).performClick();
        assertEquals(NavigationDrawer.class.getName(), awaitNextActivity(signIn).getComponent().getClassName());
        LoginSetting setting = LoginSettingRepository.getCurrent().getLoginSetting();
        assertTrue(setting.isEasyLoginEnabled());
        // Easy login stays on but the stored device id must differ from DEV4F2A9C, showing a new
        // registration; the failure message is the stored id.
        assertTrue(setting.getRegisteredDeviceId(), !"DEV4F2A9C".equals(setting.getRegisteredDeviceId()));
    }

    @Test
    public void aServiceTheBankNoLongerOffersAsksForThePasswordAgain() throws Exception {
        server.stop();
        // The bank data drops BO from the text after DEPOSITSTATEMENT, so this sign-in's list no
        // longer offers the balance.
        server = BankServer.start(0, BankTestBase.bankData(folder, "\"DEPOSITSTATEMENT\", \"BO\", ", "\"DEPOSITSTATEMENT\", "));
        Registry.getCurrent().setValue("serverurl", server.url());
        // An earlier sign-in offered the balance among the easy-login services, and it was chosen.
        EasyLoginSelectableService balance = EasyLoginSelectableServiceRepository.getCurrent().get("BO");
        balance.setServiceSelectionVisible(true);
        balance.setServiceEnabled(true);
        // Saved before Splash starts so the earlier choice is what the new sign-in must override.
        balance.saveChanges(false, false);
        enableEasyLogin("DEV4F2A9C");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(NavigationDrawer.class.getName(), awaitNextActivity(splash).getComponent().getClassName());

        // This sign-in's list no longer has it, so the balance asks for the password.
        assertFalse(EasyLoginSelectableServiceRepository.getCurrent().get("BO").isServiceSelectionVisible());
        // With BO no longer offered, the balance goes back to needing the password.
        assertTrue(UiAppConfig.getCurrent().balanceRequirePassword());
    }

    /**
     * Stores user sara with UsernamePassword as the parent type, the given device id and easy
     * login turned on; each test calls it before building Splash so the setting is in place when
     * Splash starts.
     */
    private static void enableEasyLogin(String deviceId) {
        LoginSetting setting = LoginSettingRepository.getCurrent().getLoginSetting();
        setting.setUsername("sara");
        setting.setParentAuthenticationType(AuthenticationType.UsernamePassword);
        setting.setRegisteredDeviceId(deviceId);
        setting.setEasyLoginEnabled(true);
        setting.saveChanges(false, false);
    }
}
