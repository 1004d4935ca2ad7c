/*
 * Runs the sign-in screen and the navigation drawer under Robolectric against a BankServer started
 * on port 0 for each test, with the server URL written to the Registry and the login settings
 * cleared. The tests enter as a guest while a forced username change is left pending, open every
 * drawer row and the first service of each service page, and sign out with the process exit
 * trapped. signedInDrawer signs in through SignInTest and builds the drawer from the intent that
 * returns. tearDown hands the server to SignInTest.shutDown.
 */
package com.ixnolin.mobilebank.drawer;

import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static com.ixnolin.mobilebank.BankTestBase.openPage;
import static com.ixnolin.mobilebank.BankTestBase.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.ListView;

import bankserver.BankServer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.SignIn;
import com.ixnolin.mobilebank.fragments.CardsFragment;
import com.ixnolin.mobilebank.fragments.ContactsListFragment;
import com.ixnolin.mobilebank.fragments.FundTransferFragment;
import com.ixnolin.mobilebank.fragments.HomeFragment;
import com.ixnolin.mobilebank.fragments.InfoDeskFragment;
import com.ixnolin.mobilebank.fragments.KartablFragment;
import com.ixnolin.mobilebank.fragments.Lists.DepositsFragment;
import com.ixnolin.mobilebank.fragments.Lists.LoansFragment;
import com.ixnolin.mobilebank.fragments.PaymentFragment;
import com.ixnolin.mobilebank.fragments.ReportsFragment;
import com.ixnolin.mobilebank.fragments.SettingsFragment;
import com.ixnolin.mobilebank.signin.SignInTest;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer's jobs on the real screens against the bank stand-in: entering as a guest from the
 * sign-in screen, not held on a forced change left from the last sign-in, every menu row
 * opening its page (and a service page's row its screen), and sign-out from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DrawerJobsTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; server.url() gives the address stored under
        // "serverurl" for the app to use.
        server = BankServer.start(0);
        Registry.getCurrent().setValue("serverurl", server.url());
        // Cleared so login settings saved by an earlier test are not carried over.
        LoginSettingRepository.getCurrent().clear();
        com.ixnolin.mobilebank.AppConfig.setConnectionType("UsernamePassword");
    }

    @After
    public void tearDown() throws Exception {
        SignInTest.shutDown(server);
    }

    @Test
    public void enteringWithoutSigningInOpensTheDrawerWithoutApprovals() throws Exception {
        // The bank asked reza, last signed in, for a new username, which he did not give.
        SignInTest.signInAs("reza", "Reza5678");
        SignInTest.signOut();
        assertEquals("true", Registry.getCurrent().getValue("forcechangeusername"));

        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.card_login_layout).performClick();
        // awaitValue polls until SignIn has started an activity and returns that intent.
        Intent next = awaitValue(() -> shadowOf(signIn).getNextStartedActivity());
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        assertEquals(Session.SessionType.NoLogin, Session.getCurrent().getSessionType());

        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, next).setup().visible().get();
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        Menu menu = ((NavigationView) drawer.findViewById(R.id.nvView)).getMenu();
        // A guest has no kartabl row but still has the sign-out row.
        assertNull(menu.findItem(R.id.navigation_drawer_menu_id_kartabl));
        assertNotNull(menu.findItem(R.id.navigation_drawer_menu_id_logout));
        // The guest is not held on that change.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void eachDrawerRowOpensItsPage() throws Exception {
        NavigationDrawer drawer = signedInDrawer();
        Menu menu = ((NavigationView) drawer.findViewById(R.id.nvView)).getMenu();
        // LinkedHashMap keeps insertion order, so the rows are opened in this order with home
        // last.
        Map<Integer, Class<? extends Fragment>> pages = new LinkedHashMap<>();
        pages.put(R.id.navigation_drawer_menu_id_fund_transfer, FundTransferFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_deposit, DepositsFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_card, CardsFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_loan, LoansFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_payment, PaymentFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_counter, InfoDeskFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_reports, ReportsFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_kartabl, KartablFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_settings, SettingsFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_contacts_list, ContactsListFragment.class);
        pages.put(R.id.navigation_drawer_menu_id_home, HomeFragment.class);
        // Every row but sign-out is one of these.
        assertEquals(pages.size() + 1, menu.size());

        for (Map.Entry<Integer, Class<? extends Fragment>> page : pages.entrySet()) {
            // openPage is given the expected fragment class and returns the page it shows.
            Fragment shown = openPage(drawer, page.getKey(), page.getValue());
            assertNotNull(shown.getView());
            // The drawer's title must follow the title of the row just opened.
            assertEquals(menu.findItem(page.getKey()).getTitle().toString(), drawer.getTitle().toString());
            // A service page lists its services; a tap on one starts its screen.
            ListView services = shown.getView().findViewById(R.id.dynamic_list_menu);
            // Only pages with a dynamic_list_menu list services; other pages skip this check.
            if (services != null) {
                assertTrue(page.getValue().getSimpleName(), services.getAdapter().getCount() > 0);
                ServiceMenuItem first = (ServiceMenuItem) services.getAdapter().getItem(0);
                services.performItemClick(null, 0, services.getAdapter().getItemId(0));
                Intent started = awaitValue(() -> shadowOf(drawer).getNextStartedActivity());
                // The started screen must be the class the first ServiceMenuItem names; its title
                // is the failure message.
                assertEquals(first.getTitle().toString(), first.getClazz().getName(), started.getComponent().getClassName());
            }
        }
    }

    /**
     * Sign-out asks first; on Yes TemplateActivity starts SignIn, shuts the session and calls
     * Runtime.exit(0). The exit is trapped with a SecurityManager (still allowed on JDK 17); on a
     * JDK without one the test stops after the question and is reported as skipped.
     */
    @Test
    @SuppressWarnings("removal")
    public void signingOutAsksThenShutsTheSessionAndReturnsToSignIn() throws Exception {
        NavigationDrawer drawer = signedInDrawer();
        tapMenu(drawer, R.id.navigation_drawer_menu_id_logout);

        // A dialog is returned only once it is a showing MaterialDialog with a content view, so
        // the text is never read from a dialog still being built.
        MaterialDialog dialog = awaitValue(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null ? (MaterialDialog) d : null;
        });
        assertEquals(drawer.getString(R.string.app_confirmation_on_exit), dialog.getContentView().getText().toString());
        // Before Yes, the session must still be open and nothing started.
        assertTrue(Session.isOpen());
        assertNull(shadowOf(drawer).getNextStartedActivity());

        SecurityManager before = System.getSecurityManager();
        boolean trapped;
        try {
            // Both checkPermission overrides allow everything so the runner keeps working. Only
            // checkExit throws, turning Runtime.exit into an ExitTrapped that carries the status.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkPermission(java.security.Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitTrapped(status);
                }
            });
            trapped = true;
        } catch (UnsupportedOperationException noSecurityManager) {
            trapped = false;
        }
        // assumeTrue reports the test as skipped rather than failed, and stops it before Yes,
        // whose untrapped exit would end the test JVM.
        org.junit.Assume.assumeTrue("Runtime.exit cannot be trapped on this JDK", trapped);
        ExitTrapped exit = null;
        try {
            dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            // Idling the main looper runs work posted by the click, so an exit reached through
            // posted work still happens inside the try.
            ShadowLooper.idleMainLooper();
        } catch (ExitTrapped e) {
            exit = e;
        } finally {
            // The earlier security manager is restored in finally whether or not the exit was
            // trapped, so later tests run without the trap.
            System.setSecurityManager(before);
        }
        assertNotNull("the app did not exit", exit);
        assertEquals(0, exit.status);
        assertFalse(Session.isOpen());
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // getFlags combines several flags, so CLEAR_TASK is tested with a bitwise AND.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Extends SecurityException, the unchecked type checkExit may throw, so it leaves Runtime.exit
     * and passes up through performClick to the catch.
     */
    private static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    /** Signs sara in on the SignIn screen and opens the drawer it starts. */
    private NavigationDrawer signedInDrawer() throws Exception {
        // signInAs returns the intent SignIn started after signing in, and the drawer is built
        // from it.
        return Robolectric.buildActivity(NavigationDrawer.class, SignInTest.signInAs("sara", "Sara1234")).setup().visible().get();
    }
}
