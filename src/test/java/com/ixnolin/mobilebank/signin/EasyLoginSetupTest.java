/*
 * Drives the easy-login settings screen, EasyLoginAccessList, through Robolectric against a local
 * BankServer, then checks what ends up in LoginSettingRepository and
 * EasyLoginSelectableServiceRepository. Each test starts a server, points the registry's
 * "serverurl" at it and wipes stored state with SignInTest.freshStart; afterwards
 * SignInTest.shutDown drains requests and stops the server. The keyguard shadow decides whether a
 * secure screen lock is reported, and the screen checks that before letting the switch stay on. A
 * change is saved through Back, a confirmation dialog and its positive button, after which the
 * screen finishes.
 */
package com.ixnolin.mobilebank.signin;

import static com.ixnolin.mobilebank.BankTestBase.openSetting;
import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static com.ixnolin.mobilebank.signin.SignInTest.awaitMessage;
import static com.ixnolin.mobilebank.signin.SignInTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;

import bankserver.BankServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.EasyLoginAccessList;

import net.gartavex.Registry;
import net.gartavex.objectmodel.EasyLoginSelectableServiceRepository;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Turning easy login on with a chosen service registers this
 * device with the bank and stores the choice; turning it off removes the device; without a screen
 * lock it cannot be turned on.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLoginSetupTest {

    /**
     * Started anew for each test; setUp writes its url into the registry so the app's requests
     * reach it.
     */
    private BankServer server;
    /**
     * The system KeyguardManager, kept so a test can set through its Robolectric shadow whether a
     * secure lock is reported before any screen reads it.
     */
    private KeyguardManager keyguard;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start(0);
        Registry.getCurrent().setValue("serverurl", server.url());
        SignInTest.freshStart();
        keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        SignInTest.shutDown(server);
    }

    @Test
    public void turningEasyLoginOnRegistersTheDevice() throws Exception {
        // Set before the activity is built, so the lock check that runs when the switch turns on
        // sees a secure keyguard.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        // signInAs returns the Intent the sign-in screen started, so NavigationDrawer is built as
        // the signed-in home it would have opened.
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, signInAs("sara", "Sara1234")).setup().visible().get();
        EasyLoginAccessList screen = openSetting(drawer, R.string.setting_key_easy_login, EasyLoginAccessList.class);
        ((SwitchCompat) screen.findViewById(R.id.setting_key_easy_login)).setChecked(true);
        // The deposit balance (the list's second service) is chosen to need no password.
        RecyclerView services = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The view holder for position 1 stays null until the RecyclerView has laid that row out;
        // returning null keeps awaitValue waiting instead of failing on a missing row.
        CheckBox balance = awaitValue(() -> services.findViewHolderForAdapterPosition(1) == null ? null
                : (CheckBox) services.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbxEasyLoginEnabled));
        assertEquals("Deposit balance", balance.getText().toString());
        // The click toggles the row's checkbox, which marks this service as chosen.
        balance.performClick();
        // Back does not simply leave: the screen first asks whether to save, and only the dialog's
        // positive button sends the change to the bank.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.act_easy_login_access_list_message_on_save), awaitMessage());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The screen finishes only after the bank's reply has been handled, so the stored setting
        // is read after this wait and not before.
        awaitValue(() -> screen.isFinishing() ? Boolean.TRUE : null);
        assertTrue(LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled());
        String deviceId = LoginSettingRepository.getCurrent().getLoginSetting().getRegisteredDeviceId();
        // The id is issued by the bank on registration; passing it as the message prints the
        // actual value if the check fails.
        assertTrue(deviceId, deviceId != null && deviceId.startsWith("DEV"));
        // The choice is stored on the device, read back from its database.
        EasyLoginSelectableServiceRepository.getCurrent().restore();
        // Only the clicked row's service is enabled; the row that was not clicked stays disabled
        // after the restore.
        assertTrue(EasyLoginSelectableServiceRepository.getCurrent().get("BO").isServiceEnabled());
        assertFalse(EasyLoginSelectableServiceRepository.getCurrent().get("DEPOSITSTATEMENT").isServiceEnabled());
    }

    @Test
    public void turningEasyLoginOffRemovesTheDevice() throws Exception {
        signInAs("sara", "Sara1234");
        // Seeds a registered, enabled state directly, so this test needs no registration round
        // trip before turning the feature off.
        LoginSettingRepository.getCurrent().getLoginSetting().setRegisteredDeviceId("DEV4F2A9C");
        LoginSettingRepository.getCurrent().getLoginSetting().setEasyLoginEnabled(true);
        // Built with no Intent: the screen reads the seeded setting and starts with the switch on.
        EasyLoginAccessList screen = Robolectric.buildActivity(EasyLoginAccessList.class).setup().get();
        ((SwitchCompat) screen.findViewById(R.id.setting_key_easy_login)).setChecked(false);
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.act_easy_login_access_list_message_on_save), awaitMessage());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        awaitValue(() -> screen.isFinishing() ? Boolean.TRUE : null);
        assertFalse(LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled());
        // Removal leaves an empty id rather than null.
        assertEquals("", LoginSettingRepository.getCurrent().getLoginSetting().getRegisteredDeviceId());
    }

    @Test
    public void withoutScreenLockItStaysOff() throws Exception {
        // No secure lock is reported, so turning the switch on must be refused.
        shadowOf(keyguard).setIsKeyguardSecure(false);
        signInAs("sara", "Sara1234");
        EasyLoginAccessList screen = Robolectric.buildActivity(EasyLoginAccessList.class).setup().get();
        SwitchCompat easyLogin = (SwitchCompat) screen.findViewById(R.id.setting_key_easy_login);
        easyLogin.setChecked(true);

        assertEquals(screen.getString(R.string.message_on_enable_lock), awaitMessage());
        // The switch itself is turned back off, not only the stored setting.
        assertFalse(easyLogin.isChecked());
        assertFalse(LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled());
    }
}
