/*
 * Shared setup and helpers for the bank-backed screen tests. The constructor brings up a local
 * bank server, opens a signed-in session against it, and waits for the app configuration to load.
 * Every wait goes through await, which steps the main looper until a condition holds or a time
 * limit passes. Replies and screen updates only run while the looper is stepped. The view, dialog
 * and receipt helpers read and drive screens the way a customer would. close must run after each
 * test, so the session, repositories, database and server do not carry over to the next test.
 */
package com.ixnolin.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import bankserver.BankServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.components.FocusableTextEdit;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ReceiptLabelValue;
import com.telvavex.ui.gadget.choosers.DateChooser;

import com.ixnolin.mobilebank.ac.BaseReceiptActivity;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.fragments.SettingsFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.BaseReceiptItemModel;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.ReceiptLabelValueModel;
import net.gartavex.objectmodel.UiAppConfig;
import net.gartavex.utility.DigitNormalizer;

import okhttp3.CacheControl;

import org.junit.rules.TemporaryFolder;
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

    /**
     * Deposit numbers as the bank's seed data holds them, looked up with deposit().
     */
    public static final String SALARY = "110-810-4455667-1";
    public static final String SAVINGS = "110-850-2233445-1";
    /** sara's card on her salary deposit: PIN 1357, CVV2 482, expires 1408/06. */
    public static final String CARD = "6396071234561234";
    /** reza's card, which sara may add to her list. */
    public static final String REZA_CARD = "6396079988776655";

    /**
     * The server started on a free port for this fixture; close() stops it.
     */
    public final BankServer server;

    /**
     * Order matters here: the database must exist before the session stores anything, and the
     * server URL must be in the Registry before the session opens.
     */
    protected BankTestBase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The database folder is the parent of the app's database path, with a trailing slash; the
        // test fails at once if init returns false.
        assertTrue(DataContext.init(app, app.getDatabasePath("x").getParent() + "/", true, 1, 1));
        // Port 0 lets the system choose a free port, so parallel or repeated runs do not clash.
        server = BankServer.start(0);
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
        // Anything other than "ok", such as "expired" or an error object, fails the fixture with
        // that value in the message.
        assertEquals("ok", openSession(server.url(), "sara", "Sara1234"));

        final AtomicReference<Object> config = new AtomicReference<>();
        // The observer is added before update so a reply delivered during the looper steps in
        // await is not missed; await then waits for the first notified value.
        UiAppConfig.getCurrent().addObserver((o, arg) -> config.set(arg));
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        await(() -> config.get() != null);
    }

    /**
     * Opens a session at url through Session as SignIn does (without sign-in when username is null)
     * and makes the client of the [G] requests; what the handler heard: "ok", "expired" or the error.
     */
    public static Object openSession(String url, String username, String password) throws Exception {
        // App info sent with the session open and reused for the HTTP client below.
        Hashtable<String, String> appInfo = new Hashtable<>();
        appInfo.put("Version", "4.19.1");
        appInfo.put("Bank", "test");
        // Set by whichever handler callback fires first; await returns once it is non-null.
        final AtomicReference<Object> opened = new AtomicReference<>();
        SessionEventHandler handler = new SessionEventHandler() {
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
        };
        // A null username opens a session without sign-in credentials; otherwise the username and
        // password are passed with the "UsernamePassword" type.
        if (username == null)
            Session.open(url, handler, appInfo);
        else
            Session.open(url, username, password, "UsernamePassword", handler, appInfo, null);
        // Fails by assertion if no callback fires within the default 40 second limit.
        await(() -> opened.get() != null);
        HttpClient.getHttpClient(RuntimeEnvironment.getApplication(), appInfo);
        return opened.get();
    }

    /** Reads the deposit list from the bank again, as a pull on the deposit list does. */
    public void refreshDeposits() throws Exception {
        // FORCE_NETWORK makes the repository ask the bank instead of answering from the HTTP
        // cache.
        refresh(DepositRepository.getCurrent(), () -> DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
    }

    /**
     * The send step of refresh; it may throw, which fails the test before any wait.
     */
    public interface Request {
        void send() throws Exception;
    }

    /** Sends the request and waits for the repository's answer, which must be a success. */
    public static void refresh(Observable repository, Request request) throws Exception {
        // Only success or failure notifications are kept; other notifications from the repository
        // are ignored.
        final AtomicReference<Object> answer = new AtomicReference<>();
        Observer observer = (o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                answer.set(arg);
        };
        // The observer is added before send, so an answer posted during send is still caught, and
        // it is removed afterwards so later notifications don't reach it.
        repository.addObserver(observer);
        request.send();
        await(() -> answer.get() != null);
        repository.deleteObserver(observer);
        // On failure the assertion message is the failure's exception, so the cause shows in the
        // test report.
        assertTrue(String.valueOf(answer.get() instanceof ChangeNotifyAvecFailure
                ? ((ChangeNotifyAvecFailure) answer.get()).getException() : answer.get()), answer.get() instanceof ChangeNotifyAvecSuccess);
    }

    /**
     * Fails with the number as the message when the repository has no deposit with it.
     */
    public Deposit deposit(String number) {
        Deposit deposit = DepositRepository.getCurrent().getFromNumber(number);
        assertNotNull(number, deposit);
        return deposit;
    }

    /**
     * Sign-out comes first, then the app config and repositories are dropped, then the database is
     * shut, and the server stops last, once nothing can still call it.
     */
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
        // The default limit is 40 seconds, with no settle time.
        await(condition, 40_000, 0);
    }

    /**
     * As await, within limitMillis; settleMillis pass before the looper first runs, so a reply
     * under way arrives first.
     */
    public static void await(BooleanSupplier condition, long limitMillis, long settleMillis) {
        // The deadline is fixed before settling, so settleMillis counts toward limitMillis.
        long end = System.currentTimeMillis() + limitMillis;
        if (settleMillis > 0)
            pause(settleMillis);
        // Each round steps the main looper by 16 ms and then sleeps 10 ms, so replies from other
        // threads can arrive before the next check.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // A frame passes, so posted layout and scroll work runs too.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // The sleep gives threads outside the looper time to post their results.
            pause(10);
        }
        // One last full idle runs work posted just before the exit. The condition is checked once
        // more, so a late success still passes.
        ShadowLooper.idleMainLooper();
        assertTrue("not reached in time", condition.getAsBoolean());
    }

    /** As await, until the probe gives a value, which it returns. */
    public static <T> T awaitValue(Supplier<T> probe) {
        // The first non-null value the probe gives is kept, so the probe is not called again once
        // it has found something.
        AtomicReference<T> value = new AtomicReference<>();
        await(() -> {
            if (value.get() == null)
                value.set(probe.get());
            return value.get() != null;
        });
        return value.get();
    }

    /** Waits until no request to the bank is running or queued, and their replies have been handled. */
    public static void settle() {
        // Counts OkHttp's running and queued calls; await then also steps the looper, so the
        // posted replies are handled.
        okhttp3.Dispatcher requests = HttpClient.getHttpClient().dispatcher();
        await(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
    }

    /** Taps the row of this item in the drawer's menu, scrolling the menu until the row is shown. */
    public static void tapMenu(NavigationDrawer drawer, int menuItemId) {
        // The NavigationView's first child is taken as the RecyclerView holding the menu rows.
        RecyclerView rows = (RecyclerView) ((NavigationView) drawer.findViewById(R.id.nvView)).getChildAt(0);
        // Only rows that are laid out are children, so each probe looks at them. If the row is
        // missing it scrolls down by half the list height (320 px for a 640 px list) and retries.
        // At the bottom it jumps back to the top, which reaches rows above the visible part.
        View row = awaitValue(() -> {
            for (int i = 0; i < rows.getChildCount(); i++)
                if (rows.getChildAt(i) instanceof NavigationMenuItemView
                        && ((NavigationMenuItemView) rows.getChildAt(i)).getItemData().getItemId() == menuItemId)
                    return rows.getChildAt(i);
            if (rows.canScrollVertically(1))
                rows.scrollBy(0, rows.getHeight() / 2);
            else
                rows.scrollToPosition(0);
            return null;
        });
        row.performClick();
    }

    /** Taps the row of this item in the drawer's menu and waits until its page is shown. */
    public static <F extends Fragment> F openPage(NavigationDrawer drawer, int menuItemId, Class<F> page) {
        tapMenu(drawer, menuItemId);
        // The page counts as open only once the fragment in the content frame is of the wanted
        // class and resumed.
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
        // The preference is found by the string resource behind key, not by its title.
        Preference preference = settings.findPreference(drawer.getString(key));
        settings.scrollToPreference(preference);
        RecyclerView list = settings.getListView();
        View[] row = new View[1];
        // Scanning the bound rows by title; when several rows match, the last one wins, since the
        // loop does not stop early.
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
        // peek leaves the intent in place for getNextStartedActivity to take on the next line.
        await(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent next = shadowOf(drawer).getNextStartedActivity();
        // Fails when the click started a different activity than screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    /** The card check dialog that is showing. */
    public static CardSecurityChecker checker() {
        // Waits until the newest dialog is a showing MaterialDialog whose custom view is a
        // CardSecurityChecker.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof CardSecurityChecker
                && ShadowDialog.getLatestDialog().isShowing());
        return (CardSecurityChecker) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /** Fills the card check as the customer does (the expiry through its date chooser) and presses its OK button. */
    public static void passChecker(String pin, String cvv2, int expiryYear, int expiryMonth) {
        CardSecurityChecker checker = checker();
        // The dialog is taken before the expiry touch, because the date chooser that the touch
        // opens becomes the latest dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((FloatingLabelEditText) checker.findViewById(R.id.txtPin)).setText(pin);
        ((FocusableTextEdit) checker.findViewById(R.id.card_cvv)).setText(cvv2);
        View expiry = firstEditText(checker.findViewById(R.id.card_expire_date));
        // A single down event at (1,1) is what opens the date chooser; chooseMonth then reads it
        // as the latest dialog.
        expiry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        chooseMonth(expiryYear, expiryMonth);
        // OK is pressed on the card check dialog captured above, not on the chooser, which
        // chooseMonth has already closed.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks the year and month in the date chooser just opened. */
    public static void chooseMonth(int year, int month) {
        // Assumes the date chooser is the newest dialog, as it is right after the touch in
        // passChecker.
        MaterialDialog chooserDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DateChooser chooser = (DateChooser) chooserDialog.getCustomView();
        chooser.setYear(year);
        chooser.setMonth(month);
        chooserDialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Depth-first and in child order, so the first EditText in layout order is returned; null when
     * the tree has none.
     */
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
        // Empty when the screen has no recycler_view or its adapter is not a FlexibleAdapter.
        List<T> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        if (list == null || !(list.getAdapter() instanceof FlexibleAdapter))
            return rows;
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        // Reads the adapter's items, so rows scrolled out of view count too.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (type.isInstance(adapter.getItem(i)))
                rows.add(type.cast(adapter.getItem(i)));
        return rows;
    }

    /** The view under root that shows exactly this text, or null. */
    public static View find(View view, String text) {
        // Exact match on the whole text; the view itself is checked before its children,
        // depth-first.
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
        // Searches the whole window, so the sheet has to be on screen.
        View row = find(screen.getWindow().getDecorView(), title);
        assertNotNull("no sheet item " + title, row);
        ((View) row.getParent()).performClick();
    }

    /** Presses OK on the message box that is showing. */
    public static void positive() {
        // Waits for a showing MaterialDialog, then presses its positive button.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The shown value of the LableValue with this id, in ASCII digits. */
    public static String value(Activity screen, int id) {
        // Digits are turned to ASCII and surrounding spaces trimmed; separators are kept.
        return DigitNormalizer.normalize(((LableValue) screen.findViewById(id)).getValue()).trim();
    }

    /** The digits of a shown amount, in ASCII. */
    public static String digits(Activity screen, int id) {
        return digits(screen.findViewById(id));
    }

    public static String digits(View labelValue) {
        // Every non-digit is dropped, so "52,700,000" becomes "52700000". A value with no digits
        // gives "".
        return DigitNormalizer.normalize(((LableValue) labelValue).getValue()).replaceAll("[^0-9]", "");
    }

    /** The value of the receipt row with this label, or null. */
    public static String receiptRow(Activity receipt, String label) {
        // Reads the receipt's views; receiptRows reads its model instead.
        LinearLayout rows = (LinearLayout) receipt.findViewById(R.id.receipt_row_container);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof ReceiptLabelValue
                    && label.equals(((ReceiptLabelValue) rows.getChildAt(i)).getLabel().toString()))
                return ((ReceiptLabelValue) rows.getChildAt(i)).getValue().toString();
        return null;
    }

    /** The receipt's rows, title to value in ASCII digits. */
    public static Map<String, String> receiptRows(BaseReceiptActivity receipt) {
        Map<String, String> rows = new HashMap<>();
        // Only label-value rows are kept; with duplicate titles, the later row overwrites the
        // earlier one in the map.
        for (BaseReceiptItemModel row : receipt.getReceiptModel().getRows())
            if (row instanceof ReceiptLabelValueModel)
                rows.put(((ReceiptLabelValueModel) row).getTitle(), DigitNormalizer.normalize(((ReceiptLabelValueModel) row).getValue()));
        return rows;
    }

    /** The bound row of the branch with this code, or null. */
    public static View branchRow(RecyclerView list, String code) {
        // Only bound rows are searched, and a row matches when its code text contains the code, so
        // a shorter code can match a longer one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.txtCode);
            if (text != null && text.getText().toString().contains(code))
                return list.getChildAt(i);
        }
        return null;
    }

    /** The snackbar messages with text under view. */
    public static List<TextView> snackbars(View view) {
        List<TextView> found = new ArrayList<>();
        // Collects, depth-first, every snackbar text view with non-empty text, including nested
        // ones.
        if (view instanceof TextView && view.getId() == android.support.design.R.id.snackbar_text
                && ((TextView) view).getText().length() > 0)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** A copy of the bank stand-in's files whose seed has its first match of regex replaced. */
    public static Path bankData(TemporaryFolder folder, String regex, String replacement) throws Exception {
        // A relative path, resolved against the working directory of the test run.
        Path bank = Paths.get("stubs/bank-server");
        Path dir = folder.newFolder().toPath();
        // Only bank.key and seed.json are copied into the new folder.
        Files.copy(bank.resolve("bank.key"), dir.resolve("bank.key"));
        String seed = new String(Files.readAllBytes(bank.resolve("seed.json")), StandardCharsets.UTF_8);
        // replaceFirst treats regex as a regular expression and replacement as a replacement
        // pattern, so "$" or "\" in either has special meaning. When nothing matches, the seed is
        // copied unchanged.
        Files.write(dir.resolve("seed.json"), seed.replaceFirst(regex, replacement).getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /**
     * An interrupt becomes an AssertionError, so the waiting test fails instead of carrying on
     * early.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
