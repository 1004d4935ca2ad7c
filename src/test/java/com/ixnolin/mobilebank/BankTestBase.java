package com.ixnolin.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bankserver.BankServer;

import java.util.Hashtable;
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

import org.robolectric.RuntimeEnvironment;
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
        await(condition, 20_000, 0);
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

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
