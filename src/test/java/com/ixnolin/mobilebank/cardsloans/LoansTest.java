/*
 * Drives the app's loan screens under Robolectric against a bank server that CardsLoansBank brings
 * up for each test and closes after it. Each test opens a screen from an Intent carrying a loan
 * id, clicks through it, and follows the Intent each step starts into the next activity, such as
 * form, confirmation and receipt. It then checks the bank's side by forcing a network refresh of
 * the loan or deposit repositories. Tests that restart the bank first shut the session and point
 * the registry's server URL at the new server, because later repository updates go to that URL.
 */
package com.ixnolin.mobilebank.cardsloans;

import static com.ixnolin.mobilebank.BankTestBase.rows;
import static com.ixnolin.mobilebank.BankTestBase.value;
import static com.ixnolin.mobilebank.cardsloans.CardsLoansBank.await;
import static com.ixnolin.mobilebank.cardsloans.CardsLoansBank.digits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bankserver.BankServer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.InstallmentInfo;
import com.ixnolin.mobilebank.ac.viewers.LoanInfo;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentConfirm;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentToOthersConfirm;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentToOthersView;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentView;
import com.ixnolin.mobilebank.ac.viewers.TransactionReceipt;
import com.ixnolin.mobilebank.fragments.Lists.Items.InstallmentItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.LoanItem;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.LoanRepository;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The loan screens: the drawer's loan list, a loan with its installments,
 * paying it from a deposit with the second password, paying someone else's loan by ACH to its
 * IBAN, and sharing a loan, each against the bank stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoansTest {

    /**
     * Fresh per test, so a payment booked in one test never changes the balances or overdue counts
     * another test starts from.
     */
    private CardsLoansBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new CardsLoansBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void theDrawersLoanListShowsTheLoansAndOpensOne() {
        // The drawer opens on the loan menu entry, and rows load asynchronously, so the await
        // waits for both seeded loans before any row is looked up.
        NavigationDrawer drawer = CardsLoansBank.drawerPage(R.id.navigation_drawer_menu_id_loan);
        await(() -> rows(drawer, LoanItem.class).size() == 2);

        Loan loan = loan();
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recycler_view);
        // position() also scrolls the list, which is why the following await can expect a view
        // holder to be bound at that position.
        int position = position(list, LoanItem.class, loan.getNumber());
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The loan id travels in the "KeyNameCornId" extra; the -1 default makes a missing extra
        // fail the comparison instead of passing silently.
        Intent opened = shadowOf(drawer).getNextStartedActivity();
        assertEquals(LoanInfo.class.getName(), opened.getComponent().getClassName());
        assertEquals(loan.getId(), opened.getIntExtra("KeyNameCornId", -1));
    }

    @Test
    public void aLoanTheBankNoLongerReturnsLeavesTheList() throws Exception {
        // The same bank, restarted from a seed in which the first loan has a new number.
        TemporaryFolder folder = new TemporaryFolder();
        // Created by hand rather than as a rule, since only this test needs a second seed.
        folder.create();
        // The seed is rebuilt with the loan's number swapped for a new one, so the bank now
        // returns the same loan under a different number.
        BankServer renumbered = BankServer.start(0, BankTestBase.bankData(folder, CardsLoansBank.LOAN, "0351-7788-09"));
        try {
            // The old session is closed before the registry URL changes, so the login and the
            // refresh that follow go to the restarted bank.
            Session.Shut();
            Registry.getCurrent().setValue(Registry.RegKeyServerUrl, renumbered.url());
            assertEquals("ok", BankTestBase.openSession(renumbered.url(), "sara", "Sara1234"));
            // Forces a network read, so the repository reflects the new bank rather than what it
            // cached from the first one.
            BankTestBase.refresh(LoanRepository.getCurrent(), () -> LoanRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
            List<String> numbers = new ArrayList<>();
            for (Loan loan : LoanRepository.getCurrent().toArray())
                numbers.add(loan.getNumber());
            // Sorting makes the check independent of the order the repository returns loans; the
            // old number must be gone and exactly two loans remain.
            Collections.sort(numbers);
            assertEquals("[0351-7788-09, 0351-9921-02]", numbers.toString());
        } finally {
            // Stops the second server even when an assertion fails.
            renumbered.stop();
        }
    }

    @Test
    public void aLoanShowsItsTotalsAndInstallments() {
        LoanInfo screen = open();
        // T: six paid, two overdue (16,000,000 unpaid), four to come.
        await(() -> "6".equals(value(screen, R.id.aaPayedOffCount)));
        // The counts add up, 6 + 2 + 4 = 12, which is the number of installment rows awaited
        // below.
        assertEquals("2", value(screen, R.id.aaOverduedCount));
        assertEquals("4", value(screen, R.id.aaImmatureCount));
        assertEquals("16000000", digits(screen, R.id.aaOverduedAmount));
        assertEquals("120000000", digits(screen, R.id.aaTotalAmount));

        // The installments tab, read again from the bank as its refresh does.
        screen.getViewPager().setCurrentItem(1);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        await(() -> rows(screen, InstallmentItem.class).size() == 12);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The loop keeps only the first row with a non-null amount; the null check on overdue
        // stops later rows from replacing it.
        InstallmentItem overdue = null;
        for (InstallmentItem row : rows(screen, InstallmentItem.class))
            if (row.getAmount() != null && overdue == null)
                overdue = row;
        assertNotNull(overdue);
        int position = position(list, InstallmentItem.class, overdue.getId());
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(InstallmentInfo.class.getName(), opened.getComponent().getClassName());
        // The started Intent is built into the real InstallmentInfo activity, so its fields are
        // read from what the click actually passed.
        InstallmentInfo installment = Robolectric.buildActivity(InstallmentInfo.class, opened).setup().visible().get();
        // Only 6,000,000 of the two overdue installments' 16,000,000 shows as unpaid on this one,
        // so the amounts are per installment, not shared out equally.
        assertEquals("6000000", digits(installment, R.id.aaUnpaidAmount));
        assertTrue(installment.findViewById(R.id.aaPayStatus).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLoanIsPaidFromADepositWithTheSecondPassword() throws Exception {
        Deposit salary = DepositRepository.getCurrent().getFromNumber(CardsLoansBank.SALARY);
        // Read before paying, so the final check can show the deposit fell by exactly the amount
        // paid.
        BigDecimal before = salary.getWithdrawable().getValue();
        Intent start = new Intent().putExtra("KeyNameCornId", loan().getId());
        ActivityController<LoanPaymentView> form = Robolectric.buildActivity(LoanPaymentView.class, start).setup().visible();
        LoanPaymentView screen = form.get();
        // The loan's own deposit is offered as the source.
        await(() -> CardsLoansBank.SALARY.equals(((EditTextWithSelectableIcon) screen.findViewById(R.id.txtSource)).getValue()));
        assertEquals(CardsLoansBank.LOAN, ((EditTextWithSelectableIcon) screen.findViewById(R.id.txtLoan)).getValue());
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("16000000");
        screen.findViewById(R.id.btnPayment).performClick();

        // LP: the bank checks the payment and the confirmation asks for the second password.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoanPaymentConfirm.class.getName(), toConfirm.getComponent().getClassName());
        LoanPaymentConfirm confirm = Robolectric.buildActivity(LoanPaymentConfirm.class, toConfirm).setup().visible().get();
        assertEquals(CardsLoansBank.LOAN, ((LableValue) confirm.findViewById(R.id.aaNumberLoan)).getValue());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txtSecurityKeyA).getVisibility());
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        // Accepting with the second password must close the confirmation; the payment is then
        // carried on by the form.
        assertTrue(confirm.isFinishing());

        // TAR: the bank books the payment and the receipt opens.
        form.pause().resume();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionReceipt.class.getName(), toReceipt.getComponent().getClassName());
        Robolectric.buildActivity(TransactionReceipt.class, toReceipt).setup().visible().get();

        // Both overdue installments are settled, and the salary deposit paid for them.
        CardsLoansBank.refresh(loan(), () -> loan().update(CacheControl.FORCE_NETWORK, true));
        assertEquals(0, loan().getOverduedCount());
        CardsLoansBank.refresh(DepositRepository.getCurrent(), () -> DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
        BigDecimal after = DepositRepository.getCurrent().getFromNumber(CardsLoansBank.SALARY).getWithdrawable().getValue();
        // compareTo is used because BigDecimal.equals also compares scale, so an equal amount with
        // a different scale would otherwise fail.
        assertEquals(0, before.subtract(new BigDecimal("16000000")).compareTo(after));
    }

    @Test
    public void aPaymentOverWhatIsOwedIsRefusedByTheBank() throws Exception {
        BigDecimal before = DepositRepository.getCurrent().getFromNumber(CardsLoansBank.SALARY).getWithdrawable().getValue();
        LoanPaymentView screen = Robolectric.buildActivity(LoanPaymentView.class,
                new Intent().putExtra("KeyNameCornId", loan().getId())).setup().visible().get();
        await(() -> CardsLoansBank.SALARY.equals(((EditTextWithSelectableIcon) screen.findViewById(R.id.txtSource)).getValue()));
        // 56,000,000 is still owed on the loan. LP: the bank refuses; no second password is asked for.
        refusal(screen, "120000000");
        // No confirmation Intent was started, so the refusal comes before any second password.
        assertNull(shadowOf(screen).getNextStartedActivity());
        CardsLoansBank.refresh(DepositRepository.getCurrent(), () -> DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
        BigDecimal after = DepositRepository.getCurrent().getFromNumber(CardsLoansBank.SALARY).getWithdrawable().getValue();
        // The refusal must leave the balance unchanged and both installments still overdue.
        assertEquals(0, before.compareTo(after));
        assertEquals(2, loan().getOverduedCount());
    }

    /** Pays this amount and checks the payment-failed message shows, closing it. */
    private static void refusal(LoanPaymentView screen, String amount) {
        // Remembering the last dialog lets the await below tell a new refusal dialog apart from
        // one left over from earlier.
        android.app.Dialog previous = ShadowDialog.getLatestDialog();
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText(amount);
        screen.findViewById(R.id.btnPayment).performClick();
        // Waits until the new dialog is a showing MaterialDialog with its content view set, since
        // the message is read from that view next.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String message = dialog.getContentView().getText().toString();
        // startsWith lets any detail the bank adds follow the standard failure text.
        assertTrue(message, message.startsWith(screen.getString(R.string.message_on_payment_failure)));
        // Pressing the positive button closes the dialog, so it does not stay on screen after this
        // helper returns.
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
    }

    @Test
    public void someoneElsesLoanIsPaidByAnAchTransferToItsIban() throws Exception {
        BigDecimal before = DepositRepository.getCurrent().getFromNumber(CardsLoansBank.SALARY).getWithdrawable().getValue();
        // Started without extras, so no loan or source is preselected and the test fills both
        // fields itself.
        ActivityController<LoanPaymentToOthersView> form = Robolectric.buildActivity(LoanPaymentToOthersView.class).setup().visible();
        LoanPaymentToOthersView screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.txtSource)).setMainContentText(CardsLoansBank.SALARY);
        // Nima's loan at Bank Sepah, by its IBAN (the field adds the IR prefix).
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.txtLoan)).setMainContentText("330150000000009988776655");
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("2500000");
        screen.findViewById(R.id.btnPayment).performClick();

        // ACHTRANSFER: the bank names the loan's owner; the confirmation asks for the second password.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoanPaymentToOthersConfirm.class.getName(), toConfirm.getComponent().getClassName());
        LoanPaymentToOthersConfirm confirm = Robolectric.buildActivity(LoanPaymentToOthersConfirm.class, toConfirm).setup().visible().get();
        // The confirmation shows the 24 digits typed above with the IR prefix added.
        assertEquals("IR330150000000009988776655", ((LableValue) confirm.findViewById(R.id.aaTargetNumber)).getValue());
        // The owner's name comes from the bank's answer, not from anything the test typed.
        assertTrue(((LableValue) confirm.findViewById(R.id.aaTargetName)).getValue().contains("Farahani"));
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnOK).performClick();
        assertTrue(confirm.isFinishing());

        // ACHTAR: the transfer is registered and the receipt opens; the salary deposit paid it.
        form.pause().resume();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionReceipt.class.getName(), toReceipt.getComponent().getClassName());
        Robolectric.buildActivity(TransactionReceipt.class, toReceipt).setup().visible().get();
        CardsLoansBank.refresh(DepositRepository.getCurrent(), () -> DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
        BigDecimal after = DepositRepository.getCurrent().getFromNumber(CardsLoansBank.SALARY).getWithdrawable().getValue();
        assertEquals(0, before.subtract(new BigDecimal("2500000")).compareTo(after));
    }

    @Test
    public void aLoanIsSharedFromItsMenu() {
        LoanInfo screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started Intent is a chooser, and the ACTION_SEND Intent it offers is carried in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(CardsLoansBank.LOAN));
    }

    /**
     * Looks the loan up by number and fails the test at once if the repository lacks it, rather
     * than with a NullPointerException later.
     */
    private static Loan loan() {
        Loan loan = LoanRepository.getCurrent().get(CardsLoansBank.LOAN);
        assertNotNull(loan);
        return loan;
    }

    /**
     * Opens the loan's details screen the same way the list click does, by its id in the
     * "KeyNameCornId" extra.
     */
    private static LoanInfo open() {
        Intent intent = new Intent().putExtra("KeyNameCornId", loan().getId());
        return Robolectric.buildActivity(LoanInfo.class, intent).setup().visible().get();
    }

    /**
     * Finds a row by type and id in the FlexibleAdapter and scrolls the list to it, so its view
     * holder can be bound.
     */
    private static int position(RecyclerView list, Class<?> type, String id) {
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // LoanItem rows are matched on getAccount_id, which the drawer test compares with the
            // loan number, and InstallmentItem rows on getId; other rows get null and never match.
            String itemId = item instanceof LoanItem ? ((LoanItem) item).getAccount_id()
                    : item instanceof InstallmentItem ? ((InstallmentItem) item).getId() : null;
            if (type.isInstance(item) && id.equals(itemId)) {
                list.scrollToPosition(i);
                return i;
            }
        }
        // Reaching the end without a match fails the test and names the id that was looked for.
        throw new AssertionError("no row " + id);
    }
}
