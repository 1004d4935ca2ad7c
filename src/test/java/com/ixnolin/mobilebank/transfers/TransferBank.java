package com.ixnolin.mobilebank.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bankserver.BankServer;

import java.math.BigDecimal;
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
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.FilteredContacts;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Where the transfer screens start from: the bank stand-in on a free port, sara signed in as
 * SignIn does it, APPCONFIG loaded and her deposits fetched, as the drawer does before the fund
 * transfer menu opens a screen.
 */
final class TransferBank {

    static final String SALARY = "110-810-4455667-1";
    static final String SAVINGS = "110-850-2233445-1";
    /** Reza's deposit, in the same bank. */
    static final String REZA = "120-810-7788990-1";

    final BankServer server;

    TransferBank() throws Exception {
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
        await(() -> opened.get() != null);
        assertEquals("ok", opened.get());
        HttpClient.getHttpClient(app, appInfo);

        final AtomicReference<Object> config = new AtomicReference<>();
        UiAppConfig.getCurrent().addObserver((o, arg) -> config.set(arg));
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        await(() -> config.get() != null);
        refreshDeposits();
    }

    /** Reads the deposit list from the bank again, as a pull on the deposit list does. */
    void refreshDeposits() throws Exception {
        final AtomicReference<Object> list = new AtomicReference<>();
        java.util.Observer observer = (o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess)
                list.set(arg);
        };
        DepositRepository.getCurrent().addObserver(observer);
        DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> list.get() != null);
        DepositRepository.getCurrent().deleteObserver(observer);
    }

    /** Reads sara's contacts from the bank, as the drawer does when it opens. */
    void loadContacts() {
        final AtomicReference<Object> list = new AtomicReference<>();
        java.util.Observer observer = (o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess)
                list.set(arg);
        };
        ContactRepository.getCurrent().addObserver(observer);
        ContactRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> list.get() != null);
        ContactRepository.getCurrent().deleteObserver(observer);
    }

    Deposit deposit(String number) {
        Deposit deposit = DepositRepository.getCurrent().getFromNumber(number);
        assertNotNull(number, deposit);
        return deposit;
    }

    BigDecimal balance(String number) {
        return deposit(number).getNetDeposited().getValue();
    }

    void close() throws Exception {
        // The transactions and cardless requests kept in memory would outlive the database of
        // this test: the next one starts afresh.
        for (Class<?> repository : new Class<?>[] {net.gartavex.objectmodel.TransactionRepository.class,
                net.gartavex.objectmodel.CardlessCashRepository.class}) {
            java.lang.reflect.Field current = repository.getDeclaredField("_Current");
            current.setAccessible(true);
            current.set(null, null);
        }
        Session.Shut();
        UiAppConfig.clearCurrent();
        DepositRepository.cleanCurrent();
        FilteredContacts.clearCurrent();
        ContactRepository.cleanCurrent();
        DataContext.getCurrent().shut();
        server.stop();
    }

    /** Runs the main looper, where replies and screen updates are posted, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("not reached in time", condition.getAsBoolean());
    }
}
