/*
 * Runs the signed-in main screen: a drawer whose entries swap fragments in the flContent
 * container, a header with the user name and last sign-in date, and a counter badge on the kartabl
 * entry. On creation it first asks the repositories for data. It then builds the toolbar toggle
 * and the drawer, filters the menu entries by UiAppConfig flags, places a HomeFragment, and may
 * show forced credential-change dialogs and the fingerprint or easy-login wizards. The drawer is
 * built in one of two ways: from the NavigationView's own menu, or, when the layout holds a list
 * view, from a separately inflated NavigationMenu shown through an adapter. Both paths end in
 * selectDrawerItem. The badge works as an observer loop: refresh asks KartablRepository for a new
 * count, the repository calls update, and update shows or hides the number; the observer is added
 * in onCreate and removed in onDestroy under the same condition.
 */
package com.ixnolin.mobilebank.ac;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kishware.date.JalaliCalendar;
import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;
import com.ixnolin.mobilebank.ac.viewers.EasyLoginAccessList;
import com.ixnolin.mobilebank.ac.viewers.FingerprintLoginActivation;
import com.ixnolin.mobilebank.adapters.NavigationDrawerMenuAdapter;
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
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.ui.object.MenuItemObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.KartablRepository;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.LoginSetting;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.PaymentServiceRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Refreshable so callers can request a new kartabl count, and Observer to receive
 * KartablRepository's change events for the badge.
 */
public class NavigationDrawer extends TemplateActivity implements Refreshable, Observer {

    private static final Logger logger = LoggerFactory.getLogger(NavigationDrawer.class);

    /**
     * Set in setupDrawerLayout; selectDrawerItem and onKeyDown use it to close the drawer.
     */
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The drawer panel; onKeyDown checks whether it is open, and setTitleAndHighlightMenu falls
     * back to its menu.
     */
    private NavigationView nvDrawer;
    /**
     * Non-null only when the layout provides the list-view drawer; it then holds the filtered menu
     * that the adapter renders.
     */
    private NavigationMenu nvMenu;
    /**
     * Assigned only when the kartabl item exists, which is the only case in which this activity is
     * registered for update calls.
     */
    private AppCompatTextView txtKartablCounter;
    private MenuItem kartablMenuItem;
    /**
     * Null when the layout has no list view; setTitleAndHighlightMenu branches on it.
     */
    private ListView navigationDrawerListViewMenu;
    private NavigationDrawerMenuAdapter navigationDrawerMenuAdapter;

    /**
     * The setup steps run in a fixed order: setupDrawerContent assigns nvDrawer and nvMenu before
     * the kartabl lookup below reads them, and the repositories are asked for data before any
     * fragment is placed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_drawer);

        //Get all resources a head
        callServices();

        // The locale is forced again in onResume, so both creation and each return to the screen
        // apply it.
        App.getCurrent().forceLocale();

        setupActionBar();

        setupDrawerLayout();

        setupDrawerContent();

        // Runs after the drawer exists and adds HomeFragment only when the fragment manager holds
        // none.
        setupDynamicTiles();

        checkForceChange();

        //region for kartabl counter
        kartablMenuItem = nvDrawer.getMenu().findItem(R.id.navigation_drawer_menu_id_kartabl);

        // In list-view mode the item is taken from nvMenu, the menu passed to the adapter, so the
        // badge is wired to that copy rather than to the NavigationView menu item.
        if (nvMenu != null) {
            kartablMenuItem = nvMenu.findItem(R.id.navigation_drawer_menu_id_kartabl);
        }

        if (kartablMenuItem != null) {
            // Expects the kartabl item to declare an action view holding txt_kartabl_counter;
            // update later writes the count into this view.
            txtKartablCounter = (AppCompatTextView) kartablMenuItem.getActionView().findViewById(R.id.txt_kartabl_counter);
            // The observer is registered before refresh so the notification from this first forced
            // network request reaches update.
            KartablRepository.getCurrent().addObserver(this);
            refresh(CacheControl.FORCE_NETWORK);
        }
        //endregion

        final LoginSetting loginSetting = LoginSettingRepository.getCurrent().getLoginSetting();
        // Wizards are offered only after a username/password login. The fingerprint wizard also
        // needs the UsernamePassword connection type, the setting asking for it, fingerprint login
        // not yet enabled, API 23 or higher and detected fingerprint hardware.
        if (Session.SessionType.UserPasswordLogin.equals(Session.getCurrent().getSessionType())) {
            // Records whether the fingerprint dialog appeared in this pass, so the easy-login
            // dialog below is not shown on top of it.
            boolean fingerprintWizardShown = false;
            if (AuthenticationType.UsernamePassword.name().equals(AppConfig.getConnectionType()) && loginSetting.showFingerprintLoginWizard() && !loginSetting.isFingerprintLoginEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                        fingerprintWizardShown = true;
                        MessageBox messageBox = MessageBox.show(this, getResources().getString(R.string.message_on_enable_fingerprint_login_wizard),
                                getResources().getString(R.string.messageBox_enable_fingerprint_login_wizard_title),
                                getResources().getString(R.string.messageBox_enable_fingerprint_login_wizard_setting),
                                getResources().getString(R.string.messageBox_enable_fingerprint_login_wizard_cancel),
                                null, false);
                        messageBox.setPositiveClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logger.debug("Sending user to choose screen lock");
                                Intent intent = new Intent(NavigationDrawer.this, FingerprintLoginActivation.class);
                                startActivity(intent);
                            }
                        });
                        // Declining affects only the fingerprint reminder; the easy-login setting
                        // is handled separately below.
                        messageBox.setNegativeClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginSetting.dontRemindMeAboutFingerprint();
                            }
                        });
                    }
                }
            }

            if (loginSetting.showEasyLoginWizard() && !loginSetting.isEasyLoginEnabled()) {
                // When the fingerprint dialog was just shown, the easy-login prompt is postponed
                // through remindMeLater instead of opening a second dialog at once.
                if (fingerprintWizardShown) {
                    loginSetting.remindMeLater();
                } else {
                    // This dialog offers three choices: open EasyLoginAccessList, stop the
                    // reminder with dontRemindMe, or postpone it with remindMeLater.
                    MessageBox messageBox = MessageBox.show(this, getResources().getString(R.string.message_on_enable_easy_login_wizard),
                            getResources().getString(R.string.messageBox_enable_easy_login_wizard_title),
                            getResources().getString(R.string.messageBox_enable_easy_login_wizard_setting),
                            getResources().getString(R.string.messageBox_enable_easy_login_wizard_cancel),
                            getResources().getString(R.string.messageBox_enable_easy_login_wizard_remind_me_later), false);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logger.debug("Sending user to choose screen lock");
                            Intent intent = new Intent(NavigationDrawer.this, EasyLoginAccessList.class);
                            startActivity(intent);
                        }
                    });
                    messageBox.setNegativeClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginSetting.dontRemindMe();
                        }
                    });
                    messageBox.setNeutralClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginSetting.remindMeLater();
                        }
                    });
                }
            }
        }
    }

    /**
     * Get all resources in this method
     */
    private void callServices() {


        // Session.getCurrent() is null-checked here, so a missing session skips the per-user
        // requests. Contacts are refreshed from the network when the contact list is enabled and
        // cleared otherwise.
        if (Session.SessionType.UserPasswordLogin.equals(Session.getCurrent() != null ? Session.getCurrent().getSessionType() : null)) {

            if (UiAppConfig.getCurrent().isContactsLisIsAvailable()) {
                ContactRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
            } else {
                ContactRepository.getCurrent().clear();
            }

            // Deposits, cards and loans are fetched only while AppConfig.getFirstTime() is false,
            // and each only when its repository is empty (count 0), so data already loaded is not
            // requested again. Cards also need the list to be refreshable.
            if (!AppConfig.getFirstTime()) {
                if (UiAppConfig.getCurrent().isDepositListIsAvailable()) {
                    if (DepositRepository.getCurrent().count() == 0) {
                        // A LoginRequiredException ends only this fetch; the card and loan fetches
                        // that follow still run.
                        try {
                            DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
                        } catch (LoginRequiredException e) {
                        }
                    }
                }
                if (UiAppConfig.getCurrent().isCardLisAvailable() && UiAppConfig.getCurrent().isCardListRefreshable()) {
                    if (CardRepository.getCurrent().count() == 0) {
                        try {
                            CardRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
                        } catch (LoginRequiredException e) {
                        }
                    }
                }
                if (UiAppConfig.getCurrent().isLoanListIsAvailable()) {
                    if (LoanRepository.getCurrent().count() == 0) {
                        try {
                            LoanRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
                        } catch (LoginRequiredException e) {
                        }
                    }
                }
            }
        }

        // After a username/password session the flag is set to true, so later creations skip the
        // deposit, card and loan block above while the flag stays true.
        if (Session.getCurrent().getSessionType() == Session.SessionType.UserPasswordLogin) {
            AppConfig.setFirstTime(true);
        }

        // Payment services are requested with a null CacheControl on every creation when the
        // feature is available, unlike the forced network requests above.
        if (UiAppConfig.getCurrent().isPaymentServiceIsAvailable()) {
            try {
                PaymentServiceRepository.getCurrent().update(null);
            } catch (LoginRequiredException e) {
            }
        }

        // Branch info does not depend on the session type and is fetched only while its repository
        // is empty.
        if (UiAppConfig.getCurrent().isBranchInfoIsAvailable()) {
            if (BranchInfoRepository.getCurrent().count() == 0) {
                BranchInfoRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
            }
        }
    }

    private void setupDynamicTiles() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragments back from the fragment manager, so HomeFragment
        // is added only when none exist; otherwise a second home screen would be stacked in
        // flContent.
        if (fragmentManager.getFragments() == null || fragmentManager.getFragments().size() == 0) {
            try {
                Fragment toFragment = HomeFragment.class.newInstance();
                // Uses add with no back-stack entry, so home is the bottom screen; onKeyDown
                // treats an empty back stack as the point at which to call exitApplication.
                fragmentManager.beginTransaction().add(R.id.flContent, toFragment).commit();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");

        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");

        App.getCurrent().forceLocale();
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("Activity is stopping.");

        super.onStop();
    }

    @Override
    protected void onRestart() {
        logger.debug("Activity is restarting.");

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");

        super.onDestroy();

        // Removal uses the same condition as registration in onCreate; without it the repository
        // would keep a reference to the destroyed activity and keep notifying it.
        if (kartablMenuItem != null) {

            KartablRepository.getCurrent().deleteObserver(this);
        }
    }

    /**
     * Called when a launched activity returns a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.debug("onActivityResult called!");

    }

    private void setupDrawerLayout() {

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle binds the drawer to the toolbar returned by getToolbar(); onCreate calls this
        // method after setupActionBar.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, getToolbar(), R.string.drawer_open, R.string.drawer_close);
        // As the drawer listener, the toggle animates the toolbar icon while the drawer opens and
        // closes.
        mDrawer.setDrawerListener(drawerToggle);
    }

    private void setupDrawerContent() {

        nvDrawer = (NavigationView) findViewById(R.id.nvView);

        // The NavigationView menu is filtered before the listener is set, so removed entries can
        // never be selected.
        dynamicDrawerContent(nvDrawer.getMenu());

        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });

        // Header 0 is the header declared for the NavigationView; it is filled even when the
        // list-view path below adds its own header.
        View headerView = nvDrawer.getHeaderView(0);
        setupNavigationDrawerHeaderContent(headerView);

        navigationDrawerListViewMenu = (ListView) nvDrawer.findViewById(R.id.list_view_navigation_drawer_menu);
        // When the NavigationView contains this ListView, the menu is rebuilt as a separate
        // NavigationMenu inflated from drawer_menu, filtered the same way and shown through
        // NavigationDrawerMenuAdapter with a newly inflated header. Otherwise nvMenu stays null,
        // and other methods use that null to tell the two modes apart.
        if (navigationDrawerListViewMenu != null) {
            nvMenu = new NavigationMenu(this);
            getMenuInflater().inflate(R.menu.drawer_menu, nvMenu);

            dynamicDrawerContent(nvMenu);

            navigationDrawerMenuAdapter = new NavigationDrawerMenuAdapter(this, nvMenu);

            headerView = View.inflate(this, R.layout.navigation_drawer_header, null);
            setupNavigationDrawerHeaderContent(headerView);

            // The header is added before setAdapter and is not selectable, so taps on it never
            // reach the item listener; positions passed to that listener count the header row as
            // 0.
            navigationDrawerListViewMenu.addHeaderView(headerView, null, false);
            navigationDrawerListViewMenu.setAdapter(navigationDrawerMenuAdapter);
            navigationDrawerListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent.getAdapter() is the header-wrapping adapter, so position indexes the
                    // same rows as the list. The row's MenuItemObject id is looked up in nvMenu to
                    // get the MenuItem that selectDrawerItem expects.
                    selectDrawerItem(nvMenu.findItem(((MenuItemObject) parent.getAdapter().getItem(position)).getId()));
                }
            });

        }

    }

    private void setupNavigationDrawerHeaderContent(View headerView) {
        logger.debug("set navigation drawer header");
        if (headerView != null) {
            setupNavigationDrawerHeaderUsername(headerView);
            setupNavigationDrawerHeaderLastSignIn(headerView);
        }
    }

    private void setupNavigationDrawerHeaderUsername(View headerView) {

        TextView username = (TextView) headerView.findViewById(R.id.navigation_drawer_header_username);

        if (username != null) {

            // Card logins show a fixed guest string instead of the stored name.
            if (isCardLogin()) {
                logger.debug("card login.");

                username.setText(getResources().getString(R.string.navigation_drawer_header_username_guest));
            } else {
                logger.debug("user login. his name is '{}'", AppConfig.getNameOfUsername());

                username.setText(AppConfig.getNameOfUsername());
            }
        }
    }

    private void setupNavigationDrawerHeaderLastSignIn(final View headerView) {
        TextView date = (TextView) headerView.findViewById(R.id.navigation_drawer_header_date);
        // With no last sign-in time the date view is hidden rather than left showing its layout
        // text.
        if (Session.getCurrent().getLastSignInAt() == null) {
            logger.debug("lastSignInAt is null");
            if (date != null) {
                date.setVisibility(View.GONE);
            }
        } else if (date != null) {

            // The Locale chosen from App's language (fa for Persian, en otherwise) formats the
            // last_sign_in_at pattern, while the date text inside it is built from AppConfig's
            // language by getLastLoginDateAsString.
            date.setText(String.format((Locale) (Language.Persian == App.getCurrent().getLanguage() ? new Locale("fa") : new Locale("en")), getResources().getString(R.string.last_sign_in_at), getLastLoginDateAsString(Session.getCurrent().getLastSignInAt())));
        }
    }

    /**
     * Removes entries whose feature is switched off in UiAppConfig. It runs on each menu the
     * drawer uses, so both display modes show the same set, and removeItem on an id that is not
     * present changes nothing.
     */
    private void dynamicDrawerContent(Menu drawerMenu) {
        if (!UiAppConfig.getCurrent().isFundTransferFragmentAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_fund_transfer);
        if (!UiAppConfig.getCurrent().isDepositListIsAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_deposit);
        if (!UiAppConfig.getCurrent().isCardLisAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_card);
        if (!UiAppConfig.getCurrent().isLoanListIsAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_loan);
        if (!UiAppConfig.getCurrent().isPaymentPageAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_payment);
        if (!UiAppConfig.getCurrent().isInfoDeskPageAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_counter);
        if (!UiAppConfig.getCurrent().isReportsFragmentAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_reports);
        if (!UiAppConfig.getCurrent().isContactsLisIsAvailable())
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_contacts_list);
        // Kartabl is also dropped for card logins, which leaves kartablMenuItem null in onCreate
        // and keeps the badge observer unregistered.
        if (isCardLogin() || !UiAppConfig.getCurrent().isKartablCountAvailable()) {
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_kartabl);
        }

        // Device-specification connections get no logout entry.
        if (AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType())) {
            drawerMenu.removeItem(R.id.navigation_drawer_menu_id_logout);
        }
    }

    /**
     * Both forced-change checks can be true at once, and then two dialogs are shown; both are
     * skipped for NoLogin sessions.
     */
    private void checkForceChange() {
        // The Registry value must equal the lowercase string "true" exactly; a null value or any
        // other text shows no dialog.
        if (("true").equals(Registry.getCurrent().getValue("forcechangepassword")) && Session.getCurrent().getSessionType() != Session.SessionType.NoLogin) {

            MessageBox msg = MessageBox.show(this, getResources().getString(R.string.message_on_force_change_password), MessageBox.DialogType.Default, MessageBox.DialogKind.Warning, false);
            msg.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NavigationDrawer.this, ChangeCredential.class);
                    // The two handlers differ only in the Credential extra, 5 here and 4 for the
                    // username change below.
                    intent.putExtra("Credential", 5);
                    startActivity(intent);
                }
            });
        }

        if (("true").equals(Registry.getCurrent().getValue("forcechangeusername")) && Session.getCurrent().getSessionType() != Session.SessionType.NoLogin) {

            MessageBox msg = MessageBox.show(this, getResources().getString(R.string.message_on_force_change_username), MessageBox.DialogType.Default, MessageBox.DialogKind.Warning, false);
            msg.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NavigationDrawer.this, ChangeCredential.class);
                    intent.putExtra("Credential", 4);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Each id check sets fragmentClass. Picking the entry whose fragment already fills flContent
     * only closes the drawer and returns, so no duplicate transaction or back-stack entry is made.
     * Resource ids are distinct, so at most one check matches.
     */
    private void selectDrawerItem(MenuItem menuItem) {
        // Create a new fragment and specify the fragment to show based on nav item clicked
        Fragment fragment = null;
        Class fragmentClass = null;

        FragmentManager manager = getSupportFragmentManager();
        Fragment frag = manager.findFragmentById(R.id.flContent);


        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_home) {
            logger.info("Home clicked");
            if (frag instanceof HomeFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = HomeFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_fund_transfer) {
            logger.info("Fund transfer clicked");
            if (frag instanceof FundTransferFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = FundTransferFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_deposit) {
            logger.info("Deposits clicked");
            if (frag instanceof DepositsFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = DepositsFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_card) {
            logger.info("Cards clicked");
            if (frag instanceof CardsFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = CardsFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_loan) {
            logger.info("Loans clicked");
            if (frag instanceof LoansFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = LoansFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_payment) {
            logger.info("Payments clicked");
            if (frag instanceof PaymentFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = PaymentFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_counter) {
            logger.info("InfoDesk clicked");
            if (frag instanceof InfoDeskFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = InfoDeskFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_reports) {
            logger.info("Reports clicked");
            if (frag instanceof ReportsFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = ReportsFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_kartabl) {
            logger.info("Kartabl clicked");
            if (frag instanceof KartablFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = KartablFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_settings) {
            logger.info("Settings clicked");
            if (frag instanceof SettingsFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = SettingsFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_contacts_list) {
            logger.info("ContactsList clicked");
            if (frag instanceof ContactsListFragment) {
                mDrawer.closeDrawers();
                return;
            }
            fragmentClass = ContactsListFragment.class;
        }
        if (menuItem.getItemId() == R.id.navigation_drawer_menu_id_logout) {
            logger.info("Log out clicked");
            mDrawer.closeDrawers();

            // Closes the drawer and calls exitApplication with the same two flags the back key
            // uses: the first is false for a device-specification connection, and the second is
            // false when easy login is enabled.
            exitApplication(!AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType()), !LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled());
        } else {


            // An id that matches no branch leaves fragmentClass null, so nothing is replaced and
            // the drawer stays open.
            if (fragmentClass != null) {
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Insert the fragment by replacing any existing fragment
                if (frag instanceof HomeFragment) {
                    logger.debug("Current fragment is instance of home fragment");
                    // Only a move away from HomeFragment goes on the back stack, under the name
                    // home; moves between other screens replace without an entry. Example: Home,
                    // then Deposits (entry pushed), then Cards (no entry) leaves one entry, so
                    // back undoes the Home-to-Deposits step instead of returning to Deposits.
                    getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack("home").commit();
                } else {
                    logger.debug("other fragments");
                    getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
                }
                // Highlight the selected item
                menuItem.setChecked(true);
                // Set action bar title
                setTitle(menuItem.getTitle());
                // Close the navigation drawer
                mDrawer.closeDrawers();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.debug("item:{}", item);
        // The toggle consumes the drawer button press; other items fall through to the base class.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged {}", newConfig.toString());
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can reload its configuration-dependent resources.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first closes an open drawer. With the drawer closed and an empty back stack, as on
        // the home screen placed by setupDynamicTiles, it calls exitApplication with the logout
        // flags; otherwise it pops the back stack and removes the fragment in flContent. Other
        // keys go to the base class, and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawer.isDrawerOpen(nvDrawer)) {

                mDrawer.closeDrawers();
                handled = true;
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                exitApplication(!AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType()), !LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled());
            } else {
                getSupportFragmentManager().popBackStack();
                // popBackStack is asynchronous, so findFragmentById in removeCurrentFragment still
                // sees the fragment shown before the pop and removes it in its own transaction.
                removeCurrentFragment();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    private void removeCurrentFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.flContent);
        // With nothing in flContent, an empty transaction is still committed.
        if (currentFrag != null)
            ft.remove(currentFrag);
        ft.commit();
    }


    private String getLastLoginDateAsString(@NonNull final Date lastSignInAt) {
        String dateTime;
        Calendar calendar;
        // English uses the default Gregorian Calendar and every other language uses
        // JalaliCalendar; the language is read again below to pick the matching format.
        if (Language.English.equals(AppConfig.getLanguage())) {
            calendar = Calendar.getInstance();
        } else
            calendar = new JalaliCalendar();

        calendar.setTimeInMillis(lastSignInAt.getTime());

        if (Language.English.equals(AppConfig.getLanguage())) {
            // The pattern gives the full month name, a comma, a two-digit day, then the year; this
            // SimpleDateFormat constructor uses the device's default locale, so month names follow
            // it.
            SimpleDateFormat df = new SimpleDateFormat("MMMM,dd yyyy");
            dateTime = df.format(calendar.getTime());
        } else {
            String[] names = getResources().getStringArray(R.array.monthName);
            // Other languages join day, month name and year with spaces. Calendar.MONTH is
            // 0-based, so monthName must list the months in order from index 0. The day is not
            // zero-padded, so day 5 prints as 5.
            dateTime = (calendar.get(Calendar.DAY_OF_MONTH) + " " + names[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
        }

        return dateTime;
    }

    public void setTitleAndHighlightMenu(final int menuItemId) {

        // In list mode each row is matched by adapter item id, and ListView.getAdapter() includes
        // the header row, so index i is the position setItemChecked expects. Otherwise the
        // NavigationView item is checked and titled only when it exists.
        if (navigationDrawerListViewMenu != null) {
            for (int i = 0; i < navigationDrawerListViewMenu.getAdapter().getCount(); i++)
                if (navigationDrawerListViewMenu.getAdapter().getItemId(i) == menuItemId)
                    navigationDrawerListViewMenu.setItemChecked(i, true);

            setTitle(nvMenu.findItem(menuItemId).getTitle());
        } else if (nvDrawer != null && nvDrawer.getMenu() != null && nvDrawer.getMenu().findItem(menuItemId) != null) {
            nvDrawer.getMenu().findItem(menuItemId).setChecked(true);
            setTitle(nvDrawer.getMenu().findItem(menuItemId).getTitle());
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        logger.debug("update method called.");

        // Only ChangeNotifyAvecSuccess events change the badge, and the count is read back from
        // the repository rather than taken from the event.
        if (o instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) o;

            if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                long counter = KartablRepository.getCurrent().getCounter();
                // Example: a count of 3 shows "3"; 0 or less hides the badge.
                if (counter > 0) {
                    txtKartablCounter.setVisibility(View.VISIBLE);
                    txtKartablCounter.setText(String.valueOf(counter));
                } else {
                    txtKartablCounter.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void refresh(@Nullable CacheControl cacheControl) {
        logger.debug("refresh method called.");

        // The new count is not returned here; it arrives through update once KartablRepository
        // notifies its observers. onCreate calls this with FORCE_NETWORK.
        KartablRepository.getCurrent().updateCounter(cacheControl);
    }
}
