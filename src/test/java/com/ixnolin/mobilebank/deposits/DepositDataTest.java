/*
 * Checks deposit data through the app's own repositories, without any screen, against a bank
 * server held by SignedInBank. Statement queries go through Deposit.update with search parameters,
 * and their outcome arrives as an observer notice, which notice() waits for and returns as the
 * expected kind. The restart test swaps the server the same way the loan tests do: close the
 * session, change the registry URL, sign in again, and refresh.
 */
package com.ixnolin.mobilebank.deposits;

import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import bankserver.BankServer;

import com.ixnolin.mobilebank.BankTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.Session;
import net.gartavex.helpers.PageInfo;
import net.gartavex.objectmodel.ActionType;
import net.gartavex.objectmodel.BillSearchParameters;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.DepositStatement;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the deposit screens rest on, through the app's own Session, RequestFactory, Deposit and
 * DepositRepository against the bank stand-in: statement filters and the bank's limit on their span,
 * and a deposit the bank no longer returns leaving the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DepositDataTest {

    /**
     * Used for the rewritten seed; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new SignedInBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void statementFiltersAreApplied() throws Exception {
        Deposit salary = bank.deposit(SignedInBank.SALARY);
        // Asks for the first page of credits only; the result comes later as a notice on the
        // filtered-statement property, not as a return value.
        salary.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_StatementFiltered, new BillSearchParameters.Builder()
                .setActionType(ActionType.CREDIT).setPageInfo(PageInfo.FIRST).build());
        notice(salary, ChangeNotifyAvecSuccess.class);
        List<String> ids = new ArrayList<>();
        for (DepositStatement s : salary.getFilteredStatement())
            ids.add(s.getStatementId());
        // Compared as one string, so both the set of statements and their order must match.
        assertEquals("[S1011, S1008, S1003, S1001]", ids.toString());

        // A span longer than the bank allows is refused, and its limit is kept in the app config.
        UiAppConfig.getCurrent().setMaxDepositStatementPeriodDays(400);
        salary.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_StatementFiltered, new BillSearchParameters.Builder()
                .setFromDate(System.currentTimeMillis() - 200 * 86_400_000L).setToDate(System.currentTimeMillis())
                .setPageInfo(PageInfo.FIRST).build());
        assertEquals("DateRangeExceed", notice(salary, ChangeNotifyAvecFailure.class).getException().getMessage());
        assertEquals(90, UiAppConfig.getCurrent().getMaxDepositStatementPeriodDays());
    }

    @Test
    public void aDepositTheBankNoLongerReturnsLeavesTheList() throws Exception {
        assertNotNull(DepositRepository.getCurrent().getFromNumber(SignedInBank.SAVINGS));

        // The same bank, restarted from a seed in which the savings deposit is closed.
        BankServer closed = BankServer.start(0, BankTestBase.bankData(folder,
                ",\\s*\\{\\s*\"number\": \"110-850-2233445-1\"[^\\]]*\\]\\s*\\}", ""));
        try {
            Session.Shut();
            Registry.getCurrent().setValue(Registry.RegKeyServerUrl, closed.url());
            assertEquals("ok", BankTestBase.openSession(closed.url(), "sara", "Sara1234"));
            bank.refreshDeposits();
            assertNull(DepositRepository.getCurrent().getFromNumber(SignedInBank.SAVINGS));
            assertNotNull(DepositRepository.getCurrent().getFromNumber(SignedInBank.SALARY));
            // Exactly one deposit remains; the removed one is gone, not just hidden.
            assertEquals(1, DepositRepository.getCurrent().count());
        } finally {
            closed.stop();
        }
    }

    /** The next notice of this kind the deposit gives on its filtered statement. */
    private static <T extends ChangeNotifyEventArgs> T notice(Deposit deposit, Class<T> kind) {
        // Holds the notice between the observer and the await loop.
        AtomicReference<Object> notice = new AtomicReference<>();
        java.util.Observer observer = (o, arg) -> {
            // Both success and failure are captured for the filtered statement only, so the first
            // outcome ends the wait; kind.cast then fails the test if the other kind arrived.
            if ((arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                    && Deposit.PropertyName_StatementFiltered.equals(((ChangeNotifyEventArgs) arg).getPropertyName()))
                notice.set(arg);
        };
        deposit.addObserver(observer);
        await(() -> notice.get() != null);
        // Removed after use, so a later update in the same test does not set this reference again.
        deposit.deleteObserver(observer);
        return kind.cast(notice.get());
    }
}
