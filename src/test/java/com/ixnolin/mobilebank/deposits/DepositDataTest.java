package com.ixnolin.mobilebank.deposits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import bankserver.BankServer;

import com.google.gson.JsonArray;
import com.kishware.date.JalaliCalendar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.DataContext;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the deposit screens rest on, through the app's own Session, RequestFactory, Deposit and
 * DepositRepository against the bank stand-in: the list and balances, statement paging and filters,
 * and a deposit the bank no longer returns leaving the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DepositDataTest {

    private static final String SALARY = "110-810-4455667-1";
    private static final String SAVINGS = "110-850-2233445-1";

    private BankServer server;
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DataContext.init(context, context.getDatabasePath("x").getParent() + "/", true, 1, 1));
        server = BankServer.start(0);
        signIn();
    }

    @After
    public void tearDown() {
        Session.Shut();
        UiAppConfig.clearCurrent();
        DepositRepository.cleanCurrent();
        DataContext.getCurrent().shut();
        server.stop();
    }

    @Test
    public void depositListAndBalanceArrive() throws Exception {
        loadDeposits();
        Deposit salary = DepositRepository.getCurrent().getFromNumber(SALARY);
        assertNotNull(salary);
        assertNotNull(DepositRepository.getCurrent().getFromNumber(SAVINGS));
        assertEquals(2, DepositRepository.getCurrent().count());
        assertEquals("Salary", salary.getName());
        assertEquals(0, new BigDecimal("54200000").compareTo(salary.getNetDeposited().getValue()));
        assertEquals(0, new BigDecimal("52700000").compareTo(salary.getWithdrawable().getValue()));
        assertTrue(salary.isChequeAsWithdrawalMethod());

        salary.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_Balance, null);
        assertTrue(await(salary, Deposit.PropertyName_Balance) instanceof ChangeNotifyAvecSuccess);
        assertEquals(0, new BigDecimal("1500000").compareTo(salary.getBlockedBalance().getValue()));
        assertEquals("IRR", salary.getNetDeposited().getCurrency().getCode());
    }

    @Test
    public void statementComesInPagesNewestFirst() throws Exception {
        loadDeposits();
        Deposit salary = DepositRepository.getCurrent().getFromNumber(SALARY);

        salary.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_Statement, new Object[]{PageInfo.FIRST});
        assertTrue(await(salary, Deposit.PropertyName_Statement) instanceof ChangeNotifyAvecSuccess);
        List<DepositStatement> first = salary.getStatements();
        assertEquals(10, first.size());
        assertEquals("S1014", first.get(0).getStatementId());
        assertEquals(0, new BigDecimal("-950000").compareTo(first.get(0).getChangeAmount().getValue()));
        assertEquals(0, new BigDecimal("54200000").compareTo(first.get(0).getWithdrawable().getValue()));
        assertEquals(0, new BigDecimal("55150000").compareTo(first.get(1).getWithdrawable().getValue()));

        salary.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_Statement, new Object[]{PageInfo.SECOND});
        ChangeNotifyAvecSuccess<?> second = (ChangeNotifyAvecSuccess<?>) await(salary, Deposit.PropertyName_Statement);
        assertEquals(4, second.getChangedItems().size());
        List<DepositStatement> all = salary.getStatements();
        assertEquals(14, all.size());
        assertEquals("S1001", all.get(13).getStatementId());
        assertEquals(0, new BigDecimal("15000000").compareTo(all.get(13).getWithdrawable().getValue()));
    }

    @Test
    public void statementFiltersAreApplied() throws Exception {
        loadDeposits();
        Deposit salary = DepositRepository.getCurrent().getFromNumber(SALARY);

        assertEquals(ids("S1011", "S1008", "S1003", "S1001"),
                filter(salary, new BillSearchParameters.Builder().setActionType(ActionType.CREDIT)));
        assertEquals(ids("S1012", "S1005"), filter(salary, new BillSearchParameters.Builder().setPayId("4410")));
        assertEquals(ids("S1007", "S1002"), filter(salary, new BillSearchParameters.Builder()
                .setActionType(ActionType.DEBIT).setMinimumAmount(new BigDecimal("2200000")).setMaximumAmount(new BigDecimal("6000000"))
                .setFromDate(System.currentTimeMillis() - 39 * 86_400_000L).setToDate(System.currentTimeMillis())
                .setDescription("purchase")));
        assertEquals(ids("S1013", "S1007", "S1002"), filter(salary, new BillSearchParameters.Builder().setDescription("card purchase")));
        // The date pickers send Persian days as yyyyMMdd; both ends are whole days.
        assertEquals(ids("S1014", "S1013"), filter(salary, new BillSearchParameters.Builder()
                .setFromDate(persianDay(-5)).setToDate(persianDay(0))));

        // A span longer than the bank allows is refused, and its limit is kept in the app config.
        UiAppConfig.getCurrent().setMaxDepositStatementPeriodDays(400);
        salary.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_StatementFiltered, new BillSearchParameters.Builder()
                .setFromDate(System.currentTimeMillis() - 200 * 86_400_000L).setToDate(System.currentTimeMillis())
                .setPageInfo(PageInfo.FIRST).build());
        ChangeNotifyAvecFailure refused = (ChangeNotifyAvecFailure) await(salary, Deposit.PropertyName_StatementFiltered);
        assertEquals("DateRangeExceed", refused.getException().getMessage());
        assertEquals(90, UiAppConfig.getCurrent().getMaxDepositStatementPeriodDays());
    }

    @Test
    public void aDepositTheBankNoLongerReturnsLeavesTheList() throws Exception {
        loadDeposits();
        assertNotNull(DepositRepository.getCurrent().getFromNumber(SAVINGS));

        // The same bank, restarted from a seed in which the savings deposit is closed.
        Path dir = Files.createTempDirectory("bank");
        Path stock = Paths.get("stubs/bank-server");
        Files.copy(stock.resolve("bank.key"), dir.resolve("bank.key"));
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(stock.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray deposits = seed.getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("deposits");
        for (int i = deposits.size() - 1; i >= 0; i--)
            if (SAVINGS.equals(deposits.get(i).getAsJsonObject().get("number").getAsString()))
                deposits.remove(i);
        Files.write(dir.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        Session.Shut();
        server.stop();
        server = BankServer.start(0, dir);
        signIn();

        loadDeposits();
        assertNull(DepositRepository.getCurrent().getFromNumber(SAVINGS));
        assertNotNull(DepositRepository.getCurrent().getFromNumber(SALARY));
        assertEquals(1, DepositRepository.getCurrent().count());
    }

    private List<String> filter(Deposit deposit, BillSearchParameters.Builder parameters) throws Exception {
        deposit.update(CacheControl.FORCE_NETWORK, Deposit.PropertyName_StatementFiltered, parameters.setPageInfo(PageInfo.FIRST).build());
        assertTrue(await(deposit, Deposit.PropertyName_StatementFiltered) instanceof ChangeNotifyAvecSuccess);
        List<String> ids = new ArrayList<>();
        for (DepositStatement s : deposit.getFilteredStatement())
            ids.add(s.getStatementId());
        return ids;
    }

    /** The day so many days from today as the date pickers give it: Persian yyyyMMdd. */
    private static String persianDay(int days) {
        JalaliCalendar day = new JalaliCalendar(new java.util.Date(System.currentTimeMillis() + days * 86_400_000L));
        return String.format("%04d%02d%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids)
            list.add(id);
        return list;
    }

    private void loadDeposits() throws Exception {
        outcome.set(null);
        Observer observer = (o, arg) -> {
            if (!(arg instanceof UiNotifier))
                outcome.set(arg);
        };
        DepositRepository.getCurrent().addObserver(observer);
        DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        assertTrue(String.valueOf(outcome.get()), await() instanceof ChangeNotifyAvecSuccess);
        DepositRepository.getCurrent().deleteObserver(observer);
    }

    /** The next success or failure the deposit reports for the property. */
    private Object await(Deposit deposit, String property) throws Exception {
        outcome.set(null);
        Observer observer = (o, arg) -> {
            if ((arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                    && property.equals(((net.gartavex.data.ChangeNotifyEventArgs) arg).getPropertyName()))
                outcome.set(arg);
        };
        deposit.addObserver(observer);
        try {
            return await();
        } finally {
            deposit.deleteObserver(observer);
        }
    }

    private void signIn() throws Exception {
        Registry.getCurrent().setValue(Registry.RegKeyServerUrl, server.url());
        Hashtable<String, String> appInfo = new Hashtable<>();
        appInfo.put("Version", "4.19.1");
        appInfo.put("Bank", "test");
        outcome.set(null);
        Session.open(server.url(), "sara", "Sara1234", "UsernamePassword", new SessionEventHandler() {
            @Override
            public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
                outcome.set("ok");
            }

            @Override
            public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
                outcome.set(e.getError());
            }

            @Override
            public void onSessionExpired(SessionEventHandler.SessionRetryListener listener) {
                outcome.set("expired");
            }
        }, appInfo, null);
        assertEquals("ok", await());
        // As BaseSignInActivity does after sign-in: the GET client the deposit calls go through.
        HttpClient.getHttpClient(RuntimeEnvironment.getApplication(), appInfo);
    }

    /** Runs the main looper, where replies are posted, until something arrives. */
    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Entity posts each notice to the main looper after setChanged on the network thread; a
        // notice run while the next one is being raised can take its changed flag. Letting the
        // reply arrive before the looper runs keeps the two apart.
        Thread.sleep(150);
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no reply in time", outcome.get());
        return outcome.get();
    }
}
