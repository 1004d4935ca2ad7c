/*
 * Drives the app's Session and UiAppConfig against an in-process BankServer. Each test opens or
 * signs in a session, then runs the main looper until the shared SessionEventHandler records an
 * outcome. setUp initialises DataContext, starts the server and points the Registry's server URL
 * at it, and Session.open then uses the address the registry hands back. tearDown shuts the
 * session, the current UiAppConfig, the data context and the server. The outcome reference is the
 * only state the handler and the tests share; await returns as soon as it is non-null, so each
 * call that expects a fresh answer clears it first.
 */
package net.gartavex.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bankserver.BankServer;

import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.BankTestBase;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.UiAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Session opening, sign-in and APPCONFIG through the app's own exchange code, against the
 * bank-server stand-in started in-process on a free localhost port.
 */
@RunWith(RobolectricTestRunner.class)
public class BankSessionTest {

    /**
     * Marker the handler stores on onSessionExpired; tests compare it with equals, and it can
     * never equal "ok" or a failure's exception.
     */
    private static final String EXPIRED = "expired";

    private BankServer server;
    private String url;
    /**
     * Sent with every open; JUnit 4 makes a new test instance per test method, so each test starts
     * with an empty table.
     */
    private final Hashtable<String, String> appInfo = new Hashtable<>();
    /** The last thing the session handler heard: "ok", EXPIRED, or the failure's exception. */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    /**
     * One handler serves every open. Success stores "ok", failure stores the object getError
     * returns (the tests cast it to ExchangeTaskFailedException or Exception), and expiry stores
     * EXPIRED. A later event overwrites an earlier one.
     */
    private final SessionEventHandler handler = new SessionEventHandler() {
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
            outcome.set(EXPIRED);
        }
    };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The data folder is the directory of Robolectric's database path for "x", plus the
        // trailing slash getParent drops; an init that returns false fails the test here.
        assertTrue(DataContext.init(context, context.getDatabasePath("x").getParent() + "/", true, 1, 1));
        // Port 0 lets the server take any free port; server.url() then carries the real one.
        server = BankServer.start(0);
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
        // Read back from the Registry rather than taken from server.url(), so the tests use the
        // URL in the form the registry stores it.
        url = Registry.getCurrent().getValue(Registry.RegKeyServerUrl);
        appInfo.put("Version", "4.19.1");
        appInfo.put("Bank", "test");
    }

    @After
    public void tearDown() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        DataContext.getCurrent().shut();
        server.stop();
    }

    @Test
    public void sessionWithoutSignInAndSignInGiveSessionIds() throws Exception {
        // Opening with no credentials gives a guest session of type NoLogin.
        Session.open(url, handler, appInfo);
        assertEquals("ok", await());
        String guestId = Session.getCurrent().getSessionId();
        assertTrue(guestId, guestId.matches("[A-Za-z0-9]+"));
        assertEquals(Session.SessionType.NoLogin, Session.getCurrent().getSessionType());

        // Shut before signing in, so the signed-in session must come with an id of its own, which
        // the test checks against the guest id.
        Session.Shut();
        // signIn clears outcome, so the await below waits for this sign-in and not for the guest
        // session's "ok".
        signIn("sara", "Sara1234", "UsernamePassword");
        assertEquals("ok", await());
        String userId = Session.getCurrent().getSessionId();
        assertTrue(userId, userId.matches("[A-Za-z0-9]+"));
        assertTrue(!userId.equals(guestId));
        assertEquals(Session.SessionType.UserPasswordLogin, Session.getCurrent().getSessionType());
        assertEquals("Sara Karimi", Session.getCurrent().getForeignNameOfUsername());
        assertEquals("false", Session.getForceChangePassword());
    }

    @Test
    public void refusedSignInsReachTheHandlerAsErrorCodes() throws Exception {
        // A wrong password reaches the handler as an ExchangeTaskFailedException whose message is
        // the general authenticate-check text.
        signIn("sara", "wrong-password", "UsernamePassword");
        ExchangeTaskFailedException wrong = (ExchangeTaskFailedException) await();
        assertEquals(ErrorHandler.getGeneralAuthenticateCheckFailed(), wrong.getMessage());

        // An unknown username carries its cause as the first error parameter: title CAUSE, value
        // USER_NAME.
        signIn("nobody", "Sara1234", "UsernamePassword");
        ErrorParametersDto cause = ((ExchangeTaskFailedException) await()).getErrorParam()[0];
        assertEquals("CAUSE=USER_NAME", cause.getTitleParam() + "=" + cause.getValueParam());

        // An OTP sign-in without its code is turned into otpException; a used code is spent.
        signIn("sara", "Sara1234", "OTPCOUNTER");
        assertEquals(ErrorHandler.OTP_EXCEPTION, ((Exception) await()).getMessage());
        // For OTPCOUNTER the code itself goes in the password slot. It is accepted once, and the
        // same code fails on the sign-in after the Shut.
        signIn("sara", "731950", "OTPCOUNTER");
        assertEquals("ok", await());
        Session.Shut();
        signIn("sara", "731950", "OTPCOUNTER");
        assertEquals(ErrorHandler.OTP_EXCEPTION, ((Exception) await()).getMessage());
    }

    @Test
    public void appConfigFillsUiAppConfig() throws Exception {
        signIn("sara", "Sara1234", "UsernamePassword");
        assertEquals("ok", await());
        final AtomicReference<Object> result = new AtomicReference<>();
        UiAppConfig.getCurrent().addObserver((o, arg) -> result.set(arg));
        // The observer receives Boolean.TRUE once the APPCONFIG answer has arrived; the assertions
        // below then read the filled config.
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        assertEquals(Boolean.TRUE, await(result));

        UiAppConfig config = UiAppConfig.getCurrent();
        assertTrue(config.isRtgsServiceIsAvailable() && config.isHarimAvailable() && config.isKartablCountAvailable());
        assertTrue(config.isDepositTransferPageAvailable() && config.isPaymentPageAvailable());
        // 300_000 ms is five minutes.
        assertEquals(300_000L, config.getTimeAtBackGroundInMiliSeconds());
        assertEquals(90, config.getMaxDepositStatementPeriodDays());
        assertTrue(!config.isLoginRequired("CP"));
    }

    @Test
    public void anIdleSessionExpires() throws Exception {
        signIn("sara", "Sara1234", "UsernamePassword");
        assertEquals("ok", await());
        // A timeout of 0 plus a 20 ms sleep leaves the signed-in session idle past its limit
        // before the next request.
        server.setSessionTimeoutSeconds(0);
        Thread.sleep(20);
        // The first request finds the session idle (general_expireSession), the next one finds it gone.
        outcome.set(null);
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        assertEquals(EXPIRED, await());
        outcome.set(null);
        UiAppConfig.clearCurrent();
        UiAppConfig.getCurrent().update(AuthenticationType.UsernamePassword);
        assertEquals(EXPIRED, await());
    }

    /**
     * Clears outcome first; otherwise await would at once return the previous call's result.
     */
    private void signIn(String username, String password, String type) throws Exception {
        outcome.set(null);
        Session.open(url, username, password, type, handler, appInfo, null);
    }

    private Object await() throws InterruptedException {
        return await(outcome);
    }

    /** Runs the main looper, where AsyncTask posts its results, until the reference is set. */
    private static Object await(AtomicReference<Object> ref) {
        // Loops until the predicate holds. The predicate gives only a boolean, so ref is read
        // again to return the value.
        BankTestBase.await(() -> ref.get() != null);
        return ref.get();
    }
}
