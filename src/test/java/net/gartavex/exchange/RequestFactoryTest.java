/*
 * Checks the exact wire text RequestFactory produces for plain, encrypted and JSON commands. Each
 * test runs inside a guest session that BankTestBase.openSession opens against an in-process
 * BankServer. A test sets the request language, predicts the sequence id the request will take,
 * builds the request and compares what serialize() returns. The guest session gives encrypted
 * commands their session id and a key that Cryptographer can decrypt with.
 */
package net.gartavex.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bankserver.BankServer;

import com.ixnolin.mobilebank.BankTestBase;
import com.telvavex.Language;

import java.nio.charset.StandardCharsets;

import net.gartavex.data.DataContext;
import net.gartavex.exchange.interop.cryptography.Cryptographer;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.RtgsReportRequestModel;
import net.gartavex.objectmodel.RtgsTransferStatus;
import net.gartavex.objectmodel.UiAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The command text RequestFactory builds (PROTOCOL.md 1.2-1.3), inside a guest session opened
 * against the bank-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    private Context context;
    private BankServer server;

    @Before
    public void openSession() throws Exception {
        context = RuntimeEnvironment.getApplication();
        assertTrue(DataContext.init(context, context.getDatabasePath("x").getParent() + "/", true, 1, 1));
        server = BankServer.start(0);
        // Null credentials open a guest session; the helper returns "ok" once it is open.
        assertEquals("ok", BankTestBase.openSession(server.url(), null, null));
    }

    @After
    public void closeSession() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        server.stop();
    }

    @Test
    public void plainCommandIsQuotedWithAsciiDigitsAndTheLanguageSymbol() {
        RequestFactory.setRequestLanguage(Language.Persian.getSymbol());
        int sequence = nextSequence();

        // The Persian digits ۱۲ come out as ASCII 12, the space as \1 and the colon as \3, giving
        // 12\13\34.
        String wire = RequestFactory.getBranchOnMapRequest("\u06F1\u06F2 3:4").serialize();

        // With a predicted sequence id of, say, 5 the whole line reads: 5 0 UPDATEBARANCHMAP
        // 12\13\34 L=P.
        assertEquals(sequence + " 0 UPDATEBARANCHMAP 12\\13\\34 L=P", wire);
    }

    @Test
    public void encryptedCommandIsTheSessionIdAndTheCommandUnderTheSessionKey() throws Exception {
        RequestFactory.setRequestLanguage(Language.English.getSymbol());
        int sequence = nextSequence();

        String wire = RequestFactory.getUiAppConfigRequest(AuthenticationType.OTPCOUNTER).serialize();

        String sessionId = Session.getCurrent().getSessionId();
        assertTrue(wire, wire.startsWith(sessionId + " "));
        // What follows the session id and its single space decrypts under the session key to the
        // plain command line, which ends in L=E for English.
        byte[] plain = Cryptographer.getInstance(context).decryptSymmetric(wire.substring(sessionId.length() + 1));
        assertNotNull(plain);
        assertEquals(sequence + " 0 APPCONFIG OTPCOUNTER L=E", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void jsonCommandCarriesQuotedGsonOfTheFiltersAndNoLanguage() throws Exception {
        RequestFactory.setRequestLanguage(Language.Persian.getSymbol());
        RtgsReportRequestModel filters = new RtgsReportRequestModel();
        filters.setDepositNumber("0201234567001");
        filters.setReferenceNumber("\u06F9\u06F8\u06F7");
        filters.setStatus(RtgsTransferStatus.TASFIYEH_SHODE);
        filters.setFromDate(1700000000000L);
        int sequence = nextSequence();

        // Gson names differ from the setters: the reference number goes out as serial, and
        // TASFIYEH_SHODE as statusCode "8". Colons become \3 and commas \4, as in plain commands.
        // The digits ۹۸۷ become 987, and L=LANGUAGE is written literally, not as a language
        // symbol.
        String wire = RequestFactory.filterRtgsList(filters).serialize();

        // No bank or end date: Gson leaves nulls out. The digits of the serial come out ASCII.
        assertEquals(sequence + " 0 RTGSREPORT {\"depositNumber\"\\3\"0201234567001\"\\4\"statusCode\"\\3\"8\""
                + "\\4\"serial\"\\3\"987\"\\4\"fromDate\"\\31700000000000} L=LANGUAGE", wire);
    }

    /**
     * The sequence id the next request will take.
     */
    private static int nextSequence() {
        // Adds one to the value nextSequenceID returns and wraps at 128, so ids run from 0 to 127;
        // for example, 127 gives 0.
        return (RequestFactory.nextSequenceID() + 1) % 128;
    }
}
