package com.ixnolin.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import bankserver.BankServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.components.FocusableTextEdit;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.choosers.DateChooser;

import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.fragments.SettingsFragment;
import com.ixnolin.mobilebank.ui.object.MenuItemObject;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the job tests' banks share: the bank stand-in on a free port, sara signed in through
 * Session as SignIn does and APPCONFIG loaded; close signs out and stops the bank. The helper of
 * each package adds what its screens need.
 */
public abstract class BankTestBase {

    public static final String SALARY = "110-810-4455667-1";
    public static final String SAVINGS = "110-850-2233445-1";

    public final BankServer server;

    protected BankTestBase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(DataContext.init(app, app.getDatabasePath("x").getParent() + "/", true, 1, 1));
        server = BankServer.start(0);
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
        Hashtable<String, String> appInfo = new Hashtable<>();
        appInfo.put("Version", "4.19.1");
        appInfo.put("Bank", "test");
        final AtomicReference<Object> opened = new AtomicReference<>();
        Session.open(server.url(), "sara", "Sara1234", "UsernamePassword", new SessionEventHandler() {
            @Override
            public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
                opened.set("ok");
            }

            @Override
            public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
                opened.set(e.getError());
            }

            @Override
            public void onSessionExpired(SessionEventHandler.SessionRetryListener listener) {
                opened.set("expired");
            }
        }, appInfo, null);
        waitFor(() -> opened.get() != null);
        assertEquals("ok", opened.get());
        HttpClient.getHttpClient(app, appInfo);

        final AtomicReference<Object> config = new AtomicReference<>();
        UiAppConfig.getCurrent().addObserver((o, arg) -> config.set(arg));
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        waitFor(() -> config.get() != null);
    }

    /** How the set-up waits: as the package's await does. */
    protected void waitFor(BooleanSupplier condition) {
        await(condition);
    }

    /** Reads the deposit list from the bank again, as a pull on the deposit list does. */
    public void refreshDeposits() throws Exception {
        final AtomicReference<Object> list = new AtomicReference<>();
        java.util.Observer observer = (o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess)
                list.set(arg);
        };
        DepositRepository.getCurrent().addObserver(observer);
        DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        waitFor(() -> list.get() != null);
        DepositRepository.getCurrent().deleteObserver(observer);
    }

    public Deposit deposit(String number) {
        Deposit deposit = DepositRepository.getCurrent().getFromNumber(number);
        assertNotNull(number, deposit);
        return deposit;
    }

    public void close() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        cleanRepositories();
        DataContext.getCurrent().shut();
        server.stop();
    }

    /** Drops, after sign-out, the repositories the package's screens filled that Session.Shut keeps. */
    protected void cleanRepositories() {
    }

    /** Runs the main looper, where replies and screen updates are posted, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        await(condition, 40_000, 0);
    }

    /**
     * As await, within limitMillis; settleMillis pass before the looper first runs, so a reply
     * under way arrives first.
     */
    public static void await(BooleanSupplier condition, long limitMillis, long settleMillis) {
        long end = System.currentTimeMillis() + limitMillis;
        if (settleMillis > 0)
            pause(settleMillis);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // A frame passes, so posted layout and scroll work runs too.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pause(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("not reached in time", condition.getAsBoolean());
    }

    /** Waits until no request to the bank is running or queued, and their replies have been handled. */
    public static void settle() {
        okhttp3.Dispatcher requests = HttpClient.getHttpClient().dispatcher();
        await(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
    }

    /** Taps the row of this item in the drawer's menu and waits until its page is shown. */
    public static <F extends Fragment> F openPage(NavigationDrawer drawer, int menuItemId, Class<F> page) {
        ListView menu = (ListView) drawer.findViewById(R.id.list_view_navigation_drawer_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i) instanceof MenuItemObject
                    && ((MenuItemObject) menu.getAdapter().getItem(i)).getId() == menuItemId)
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        await(() -> page.isInstance(drawer.getSupportFragmentManager().findFragmentById(R.id.flContent))
                && drawer.getSupportFragmentManager().findFragmentById(R.id.flContent).isResumed());
        return page.cast(drawer.getSupportFragmentManager().findFragmentById(R.id.flContent));
    }

    /**
     * Opens the settings page from the drawer's menu, taps the row of the given preference and
     * opens the screen it starts (none when screen is null).
     */
    public static <T extends Activity> T openSetting(NavigationDrawer drawer, int key, Class<T> screen) {
        SettingsFragment settings = openPage(drawer, R.id.navigation_drawer_menu_id_settings, SettingsFragment.class);
        Preference preference = settings.findPreference(drawer.getString(key));
        settings.scrollToPreference(preference);
        RecyclerView list = settings.getListView();
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(android.R.id.title);
                if (title != null && preference.getTitle().toString().equals(title.getText().toString()))
                    row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        while (shadowOf(drawer).getNextStartedActivity() != null) ;
        row[0].performClick();
        if (screen == null)
            return null;
        await(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    /** The card check dialog that is showing. */
    public static CardSecurityChecker checker() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof CardSecurityChecker
                && ShadowDialog.getLatestDialog().isShowing());
        return (CardSecurityChecker) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /** Fills the card check as the customer does (the expiry through its date chooser) and presses its OK button. */
    public static void passChecker(String pin, String cvv2, int expiryYear, int expiryMonth) {
        CardSecurityChecker checker = checker();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((FloatingLabelEditText) checker.findViewById(R.id.txtPin)).setText(pin);
        ((FocusableTextEdit) checker.findViewById(R.id.card_cvv)).setText(cvv2);
        View expiry = firstEditText(checker.findViewById(R.id.card_expire_date));
        expiry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        chooseMonth(expiryYear, expiryMonth);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks the year and month in the date chooser just opened. */
    public static void chooseMonth(int year, int month) {
        MaterialDialog chooserDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DateChooser chooser = (DateChooser) chooserDialog.getCustomView();
        chooser.setYear(year);
        chooser.setMonth(month);
        chooserDialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    public static View firstEditText(View view) {
        if (view instanceof EditText)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The rows of this type that the screen's list (R.id.recycler_view) shows, in order. */
    public static <T> List<T> rows(Activity screen, Class<T> type) {
        List<T> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        if (list == null || !(list.getAdapter() instanceof FlexibleAdapter))
            return rows;
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (type.isInstance(adapter.getItem(i)))
                rows.add(type.cast(adapter.getItem(i)));
        return rows;
    }

    /** The view under root that shows exactly this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the row of the open bottom sheet whose title is the text. */
    public static void tapSheetItem(Activity screen, String title) {
        View row = find(screen.getWindow().getDecorView(), title);
        assertNotNull("no sheet item " + title, row);
        ((View) row.getParent()).performClick();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
