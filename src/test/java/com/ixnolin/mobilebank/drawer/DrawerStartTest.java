/*
 * Checks the drawer's kartabl badge and the language tag by running the app's own request code
 * against the local bank that BankTestBase opens. Each test builds a fresh BankTestBase and closes
 * it afterwards. The badge test looks at two things: the repository's counter and the string copy
 * of it in the Registry. It runs a first update on the session BankTestBase provides. It then
 * shuts that session, reopens one with no user or password, and checks that the refusal leaves the
 * counter as it was.
 */
package com.ixnolin.mobilebank.drawer;

import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.BankTestBase;
import com.telvavex.Language;

import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.KartablRepository;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the drawer asks the bank when it opens, through the app's own exchange code against the
 * bank stand-in: the approval (kartabl) badge, and the language every request carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerStartTest {

    private BankTestBase bank;

    @Before
    public void setUp() throws Exception {
        // The empty anonymous body overrides nothing of BankTestBase.
        bank = new BankTestBase() {
        };
    }

    @After
    public void tearDown() {
        // JUnit always runs @After, so the bank is closed even when an assertion above has failed.
        bank.close();
    }

    @Test
    public void theKartablBadgeCountsTheWaitingItemsAndAGuestGetsNone() throws Exception {
        // The observer fills this reference and await polls it, so an AtomicReference is used to
        // make the stored notice visible to the polling side.
        AtomicReference<Object> change = new AtomicReference<>();
        // NavigationDrawer.update acts on the success notice only; UI notices come in between.
        KartablRepository.getCurrent().addObserver((o, arg) -> {
            // Both outcomes end the wait, so a refused request fails the assertion below instead
            // of leaving await polling for a success that never comes.
            if (arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                change.set(arg);
        });
        // NavigationDrawer.refresh, once the kartabl item is there.
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        await(() -> change.get() != null);
        Object reply = change.get();
        // When the notice is a failure, the assertion message carries its exception. Otherwise it
        // carries the notice itself, so a failing run shows why the update did not succeed.
        assertTrue(String.valueOf(reply instanceof ChangeNotifyAvecFailure ? ((ChangeNotifyAvecFailure) reply).getException() : reply),
                reply instanceof ChangeNotifyAvecSuccess);
        // The bank reports two waiting items. The Registry below keeps the same count as the
        // string "2".
        assertEquals(2, KartablRepository.getCurrent().getCounter());
        assertEquals("2", Registry.getCurrent().getValue("KartablUnreadCount"));

        // A session without sign-in is refused, and the badge keeps its value.
        Session.Shut();
        // With null user and password, openSession still answers "ok": the session opens, but no
        // one is signed in on it.
        assertEquals("ok", BankTestBase.openSession(bank.server.url(), null, null));
        // Without clearing, await would return at once on the earlier success notice.
        change.set(null);
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        await(() -> change.get() != null);
        assertTrue(change.get() instanceof ChangeNotifyAvecFailure);
        // A failed update leaves the counter at the 2 it held before.
        assertEquals(2, KartablRepository.getCurrent().getCounter());
    }

    @Test
    public void theChosenLanguageGoesWithEveryRequest() throws Exception {
        AppConfig.setLanguage(Language.Persian);
        assertEquals(Language.Persian, AppConfig.getLanguage());
        // The serialized request ends with the command name and the language field, and Persian
        // gives L=P.
        assertTrue(RequestFactory.getKartablCounterRequest().serialize().endsWith(" KARTABLECOUNT L=P"));

        AppConfig.setLanguage(Language.English);
        // setLanguage also stores the language's name in the Registry under applicationlanguage.
        assertEquals("English", Registry.getCurrent().getValue("applicationlanguage"));
        assertTrue(RequestFactory.getKartablCounterRequest().serialize().endsWith(" KARTABLECOUNT L=E"));
    }
}
