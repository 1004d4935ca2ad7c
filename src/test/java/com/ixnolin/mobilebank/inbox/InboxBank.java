package com.ixnolin.mobilebank.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bankserver.BankServer;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.UiAppConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Where the inbox, info desk, contacts and settings screens start from: the bank stand-in on a
 * free port, sara signed in through Session as SignIn does, and APPCONFIG loaded.
 */
final class InboxBank {

    final BankServer server;

    InboxBank() throws Exception {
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
    }

    void close() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        DataContext.getCurrent().shut();
        server.stop();
    }

    /** Runs the main looper, where replies and screen updates are posted, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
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
