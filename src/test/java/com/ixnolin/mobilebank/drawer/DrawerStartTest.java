package com.ixnolin.mobilebank.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import bankserver.BankServer;

import com.ixnolin.mobilebank.AppConfig;
import com.telvavex.Language;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.KartablRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the drawer asks the bank when it opens, through the app's own exchange code against the
 * bank stand-in: the approval (kartabl) badge, and the language every request carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerStartTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(DataContext.init(app, app.getDatabasePath("x").getParent() + "/", true, 1, 1));
        server = BankServer.start(0);
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
    }

    @After
    public void tearDown() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        DataContext.getCurrent().shut();
        server.stop();
    }

    @Test
    public void theKartablBadgeCountsTheWaitingItemsAndAGuestGetsNone() throws Exception {
        open("sara", "Sara1234");
        AtomicReference<Object> change = new AtomicReference<>();
        // NavigationDrawer.update acts on the success notice only; UI notices come in between.
        KartablRepository.getCurrent().addObserver((o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                change.set(arg);
        });
        // NavigationDrawer.refresh, once the kartabl item is there.
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        Object reply = HomeTilesTest.await(change);
        assertTrue(String.valueOf(reply instanceof ChangeNotifyAvecFailure ? ((ChangeNotifyAvecFailure) reply).getException() : reply),
                reply instanceof ChangeNotifyAvecSuccess);
        assertEquals(2, KartablRepository.getCurrent().getCounter());
        assertEquals("2", Registry.getCurrent().getValue("KartablUnreadCount"));

        // A session without sign-in is refused, and the badge keeps its value.
        Session.Shut();
        open(null, null);
        change.set(null);
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        assertTrue(HomeTilesTest.await(change) instanceof ChangeNotifyAvecFailure);
        assertEquals(2, KartablRepository.getCurrent().getCounter());
    }

    @Test
    public void theChosenLanguageGoesWithEveryRequest() throws Exception {
        open("sara", "Sara1234");
        AppConfig.setLanguage(Language.Persian);
        assertEquals(Language.Persian, AppConfig.getLanguage());
        assertTrue(RequestFactory.getKartablCounterRequest().serialize().endsWith(" KARTABLECOUNT L=P"));

        AppConfig.setLanguage(Language.English);
        assertEquals("English", Registry.getCurrent().getValue("applicationlanguage"));
        assertTrue(RequestFactory.getKartablCounterRequest().serialize().endsWith(" KARTABLECOUNT L=E"));
    }

    /** Signs in, or opens a session without sign-in when username is null. */
    private void open(String username, String password) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        SessionEventHandler handler = new SessionEventHandler() {
            @Override
            public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
                outcome.set("ok");
            }

            @Override
            public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
                outcome.set(e.getError());
            }

            @Override
            public void onSessionExpired(SessionRetryListener listener) {
            }
        };
        Hashtable<String, String> appInfo = new Hashtable<>();
        appInfo.put("Version", "4.19.1");
        appInfo.put("Bank", "test");
        String url = Registry.getCurrent().getValue(Registry.RegKeyServerUrl);
        if (username == null)
            Session.open(url, handler, appInfo);
        else
            Session.open(url, username, password, "UsernamePassword", handler, appInfo, null);
        assertEquals("ok", HomeTilesTest.await(outcome));
        // As the sign-in screens do once the session is open: the client of the [G] requests.
        HttpClient.getHttpClient(RuntimeEnvironment.getApplication(), appInfo);
    }
}
