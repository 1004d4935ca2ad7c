/*
 * Reaches each deposit service from the salary deposit's balance tab through open. That helper
 * taps the floating button, then the sheet item with the given title, and builds the activity that
 * starts. Screens started for a result are built from the recorded intent, and their result is
 * returned to the parent with receiveResult; plain starts are followed by building the next
 * activity. Changes are checked against the bank's answer after a refresh, read back through
 * Deposit and the cheque repositories. item, leaf, positionOf and longPress find rows, model
 * objects and adapter positions by cheque number or by item kind.
 */
package com.ixnolin.mobilebank.deposits;

import static com.ixnolin.mobilebank.BankTestBase.branchRow;
import static com.ixnolin.mobilebank.BankTestBase.digits;
import static com.ixnolin.mobilebank.BankTestBase.positive;
import static com.ixnolin.mobilebank.BankTestBase.rows;
import static com.ixnolin.mobilebank.BankTestBase.tapSheetItem;
import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.BranchInfoList;
import com.ixnolin.mobilebank.ac.viewers.ChequeBookList;
import com.ixnolin.mobilebank.ac.viewers.ChequeInfo;
import com.ixnolin.mobilebank.ac.viewers.ChequeRegister;
import com.ixnolin.mobilebank.ac.viewers.DepositCheques;
import com.ixnolin.mobilebank.ac.viewers.DepositInfo;
import com.ixnolin.mobilebank.ac.viewers.DepositPeriodicService;
import com.ixnolin.mobilebank.ac.viewers.OutgoingChequeBlock;
import com.ixnolin.mobilebank.ac.viewers.OutgoingChequeInfo;
import com.ixnolin.mobilebank.ac.viewers.OutgoingChequeInfoDelete;
import com.ixnolin.mobilebank.ac.viewers.OutgoingCheques;
import com.ixnolin.mobilebank.ac.viewers.PeriodicAdd;
import com.ixnolin.mobilebank.ac.viewers.RegisterChequebookView;
import com.ixnolin.mobilebank.fragments.Lists.Items.ChequeBookItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.ChequeItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.OutgoingChequeItem;
import com.kishware.date.JalaliCalendar;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.ListViewOverlay;
import com.telvavex.ui.gadget.LableValue;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.Calendar;

import net.gartavex.objectmodel.ChequeBlockReason;
import net.gartavex.objectmodel.ChequeBook;
import net.gartavex.objectmodel.ChequeBookRepository;
import net.gartavex.objectmodel.ChequeStatusType;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DurationType;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.OutgoingChequeRepository;
import net.gartavex.objectmodel.Periodic;
import net.gartavex.objectmodel.PeriodicType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The services the + of a deposit's balance tab opens: periodic messages, received cheques,
 * cheque books and a new one, and the leaves of a book: view one, register, block, and
 * delete a registration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DepositServicesTest {

    private SignedInBank bank;
    /**
     * Looked up once per test; open and the assertions read its periodics, statements, sheets and
     * callbacks.
     */
    private Deposit salary;

    @Before
    public void setUp() throws Exception {
        bank = new SignedInBank();
        // SignedInBank's constructor has already fetched the deposit list, so this lookup finds
        // the deposit.
        salary = bank.deposit(SignedInBank.SALARY);
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void periodicMessagesAreAddedAndCancelled() {
        DepositPeriodicService screen = open(DepositPeriodicService.class, R.string.act_deposit_page_e_infoView_title);
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        // The adapter may still be null while the list loads, so it is checked before its count;
        // one periodic message exists at the start.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Add: a monthly statement message.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        ShadowActivity.IntentForResult toAdd = shadowOf(screen).getNextStartedActivityForResult();
        PeriodicAdd add = Robolectric.buildActivity(PeriodicAdd.class, toAdd.intent).setup().get();
        ((RadioButton) add.findViewById(R.id.radio_statement)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.radio_monthly)).setChecked(true);
        add.findViewById(R.id.btnAdd).performClick();
        // PeriodicAdd's result code and data are passed back to the service screen as they would
        // be when it finishes.
        shadowOf(screen).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The new periodic sits at index 1 and must have stopped checking (isChecking false)
        // before the list is used again.
        await(() -> salary.getPeriodics().size() == 2 && !salary.getPeriodics().get(1).isChecking());

        // Cancel the weekly balance message: tap it, Remove, Yes.
        int weekly = salary.getPeriodics().get(0).getType() == PeriodicType.PeriodicalBalance ? 0 : 1;
        await(() -> list.getAdapter().getCount() == 2);
        // performItemClick needs a row view; getView with a null convertView builds one for that
        // position.
        list.performItemClick(list.getAdapter().getView(weekly, null, list), weekly, list.getAdapter().getItemId(weekly));
        tapSheetItem(screen, screen.getString(R.string.menu_remove));
        positive();
        await(() -> salary.getPeriodics().size() == 1);

        // What the bank keeps: the list read again.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // Also waiting on the PeriodicsSelect callback ensures the single remaining periodic comes
        // from the refreshed read and not from the list before it.
        await(() -> salary.getPeriodics().size() == 1 && !salary.getCallback(Deposit.PropertyName_PeriodicsSelect).isRunning());
        Periodic left = salary.getPeriodics().get(0);
        assertEquals(PeriodicType.PeriodicalStatement, left.getType());
        assertEquals(DurationType.Monthly, left.getDurationType());
    }

    @Test
    public void receivedChequesAreListedAndOpened() {
        DepositCheques screen = open(DepositCheques.class, R.string.act_deposit_page_d_infoView_title);
        await(() -> rows(screen, ChequeItem.class).size() == 2);

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The first ChequeItem in the adapter is opened. Which cheque that is isn't fixed, so the
        // assertions accept either number.
        int row = positionOf(list, ChequeItem.class, 0);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ChequeInfo cheque = Robolectric.buildActivity(ChequeInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        String number = ((LableValue) cheque.findViewById(R.id.aaNumber)).getValue();
        assertTrue(number, number.equals("5523001") || number.equals("5523019"));
        // Each number has its own expected values: 5523001 is 7500000 and Cashed, 5523019 is
        // 1800000 and Rejected.
        assertEquals(number.equals("5523001") ? "7500000" : "1800000", digits(cheque, R.id.aaAmount));
        assertEquals(number.equals("5523001") ? "Cashed" : "Rejected", ((LableValue) cheque.findViewById(R.id.aaStatus)).getValue());
    }

    @Test
    public void aNewChequeBookIsRequestedAndListed() {
        ChequeBookList screen = open(ChequeBookList.class, R.string.act_cheque_list);
        await(() -> rows(screen, ChequeBookItem.class).size() == 1);
        // The repository holds the books the list loaded; the single book has number 100001.
        ChequeBook book = ChequeBookRepository.getCurrent().getList().get(0);
        assertEquals(100001L, book.getNumber());

        // Menu: new cheque book, 25 leaves, from the Vanak branch (picked in the branch list).
        await(() -> salary.getSheets() != null);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Intent toRegister = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the branches and leaf counts are loaded first", toRegister);
        RegisterChequebookView request = Robolectric.buildActivity(RegisterChequebookView.class, toRegister).setup().visible().get();
        FloatingLabelSpinner leaves = (FloatingLabelSpinner) request.findViewById(R.id.register_chequebook_leaves_count);
        // Spinner position 2 is expected to hold 25 leaves, checked through getValue.
        leaves.setSelection(2);
        assertEquals("25", leaves.getValue());
        // The click goes to the icon inside the branch field, which starts BranchInfoList for a
        // result.
        request.findViewById(R.id.register_chequebook_branch_code).findViewById(R.id.ui_widget_contact_state_icon_pos).performClick();
        ShadowActivity.IntentForResult toBranches = shadowOf(request).getNextStartedActivityForResult();
        BranchInfoList branches = Robolectric.buildActivity(BranchInfoList.class, toBranches.intent).setup().visible().get();
        RecyclerView branchList = (RecyclerView) branches.findViewById(R.id.recycler_view);
        // branchRow returns null until the branch with code 214 is listed, so the wait covers the
        // branch list's load.
        await(() -> branchRow(branchList, "214") != null);
        branchRow(branchList, "214").performClick();
        // Picking a branch finishes the list; its result, returned below, fills the branch field
        // with 214.
        assertTrue(branches.isFinishing());
        shadowOf(request).receiveResult(toBranches.intent, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        assertEquals("214", ((EditTextWithSelectableIcon) request.findViewById(R.id.register_chequebook_branch_code)).getValue());
        request.findViewById(R.id.btnOK).performClick();
        // The request ends either by finishing or by showing a MaterialDialog; the wait accepts
        // both and does not tell them apart.
        await(() -> request.isFinishing() || ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // After the refresh the list holds two books: the earlier one and the one requested.
        await(() -> rows(screen, ChequeBookItem.class).size() == 2);
    }

    @Test
    public void leavesOfABookAreRegisteredBlockedAndUnregistered() {
        ChequeBookList books = open(ChequeBookList.class, R.string.act_cheque_list);
        await(() -> rows(books, ChequeBookItem.class).size() == 1);
        RecyclerView bookList = (RecyclerView) books.findViewById(R.id.recycler_view);
        // With a single book, index 0 is its row; tapping it starts OutgoingCheques for that book.
        int bookRow = positionOf(bookList, ChequeBookItem.class, 0);
        await(() -> bookList.findViewHolderForAdapterPosition(bookRow) != null);
        bookList.findViewHolderForAdapterPosition(bookRow).itemView.performClick();
        OutgoingCheques screen = Robolectric.buildActivity(OutgoingCheques.class, shadowOf(books).getNextStartedActivity()).setup().visible().get();
        await(() -> rows(screen, OutgoingChequeItem.class).size() == 10);

        // A cashed leaf, opened.
        RecyclerView leaves = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // First find leaf 1000001's index among the OutgoingChequeItem rows, then turn it into an
        // adapter position with positionOf. The two differ when rows of other kinds come first.
        int cashed = positionOf(leaves, OutgoingChequeItem.class, rows(screen, OutgoingChequeItem.class).indexOf(item(screen, "1000001")));
        // findViewHolderForAdapterPosition gives null for rows off screen, so the list is scrolled
        // first.
        leaves.scrollToPosition(cashed);
        await(() -> leaves.findViewHolderForAdapterPosition(cashed) != null);
        leaves.findViewHolderForAdapterPosition(cashed).itemView.performClick();
        OutgoingChequeInfo opened = Robolectric.buildActivity(OutgoingChequeInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("1000001", ((LableValue) opened.findViewById(R.id.aaNumber)).getValue());
        assertEquals("2500000", digits(opened, R.id.aaAmount));

        // Register what was written on leaf 1000005: 4,500,000, due in a month.
        longPress(screen, "1000005");
        tapSheetItem(screen, screen.getString(R.string.cheque_menu_register));
        ChequeRegister register = Robolectric.buildActivity(ChequeRegister.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ((AmountEditText) register.findViewById(R.id.txtAmount)).setText("4500000");
        DateEditText dueDate = (DateEditText) register.findViewById(R.id.txtDueDate);
        // 30 days ahead is 30 × 86,400,000 = 2,592,000,000 ms, above the int maximum of
        // 2,147,483,647; the L suffix keeps the product in long.
        dueDate.initializeDate(new java.util.Date(System.currentTimeMillis() + 30 * 86_400_000L));
        // The field's own date string is kept as the expected due date for the checks after the
        // refresh and in the edit screen.
        String due = dueDate.getDateString();
        register.findViewById(R.id.btnRegister).performClick();
        await(register::isFinishing);
        // The repository shows the leaf as REGISTER right after the screen finishes, before any
        // refresh.
        OutgoingCheque registered = leaf("1000005");
        assertEquals(ChequeStatusType.REGISTER, registered.getStatus());

        // Block leaf 1000006, stolen.
        longPress(screen, "1000006");
        tapSheetItem(screen, screen.getString(R.string.cheque_menu_block));
        OutgoingChequeBlock block = Robolectric.buildActivity(OutgoingChequeBlock.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ((FloatingLabelSpinner) block.findViewById(R.id.block_reason)).setSelection(1);
        block.findViewById(R.id.btnConfirm).performClick();
        await(block::isFinishing);

        // Delete what was registered for leaf 1000004.
        longPress(screen, "1000004");
        tapSheetItem(screen, screen.getString(R.string.cheque_menu_delete));
        OutgoingChequeInfoDelete delete = Robolectric.buildActivity(OutgoingChequeInfoDelete.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        delete.findViewById(R.id.btnOK).performClick();
        await(delete::isFinishing);

        // The book as the bank has it now.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // Both later changes are awaited from the repository after the refresh: 1000006 as
        // INTERBANK_BLOCK and 1000004 back to USED.
        await(() -> leaf("1000006").getStatus() == ChequeStatusType.INTERBANK_BLOCK && leaf("1000004").getStatus() == ChequeStatusType.USED);
        OutgoingCheque again = leaf("1000005");
        assertEquals(ChequeStatusType.REGISTER, again.getStatus());
        // BigDecimal.compareTo ignores scale, so 4500000 and 4500000.00 compare equal where equals
        // would not.
        assertEquals(0, new java.math.BigDecimal("4500000").compareTo(again.getAmount().getValue()));
        JalaliCalendar dueDay = new JalaliCalendar(again.getRegisteredDate());
        // The registered date is turned into a JalaliCalendar and formatted as zero-padded year,
        // month and day. MONTH is zero-based, hence the + 1, so the string matches the field's
        // date string kept earlier.
        assertEquals(due, String.format("%04d%02d%02d", dueDay.get(Calendar.YEAR), dueDay.get(Calendar.MONTH) + 1, dueDay.get(Calendar.DAY_OF_MONTH)));
        // Deleting the registration leaves leaf 1000004 with no amount.
        assertEquals(null, leaf("1000004").getAmount());
        assertEquals(ChequeBlockReason.LIFT, leaf("1000006").getBlockReason());

        // Edit of the registered leaf opens with what was registered.
        longPress(screen, "1000005");
        tapSheetItem(screen, screen.getString(R.string.cheque_menu_edit));
        ChequeRegister edit = Robolectric.buildActivity(ChequeRegister.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        // The edit screen opens filled from the registered leaf: the same amount and the same due
        // date string.
        assertEquals(0, new java.math.BigDecimal("4500000").compareTo(((AmountEditText) edit.findViewById(R.id.txtAmount)).getNumber()));
        assertEquals(due, ((DateEditText) edit.findViewById(R.id.txtDueDate)).getDateString());
    }

    /**
     * Returns the first row with that cheque number and fails the test with an AssertionError if
     * none has it, so callers never get null.
     */
    private static OutgoingChequeItem item(OutgoingCheques screen, String number) {
        for (OutgoingChequeItem row : rows(screen, OutgoingChequeItem.class))
            if (number.equals(row.getChequeNumber()))
                return row;
        throw new AssertionError("no row " + number);
    }

    /**
     * Reads OutgoingChequeRepository's current list, i.e. the model as last loaded, not the rows
     * on screen.
     */
    private static OutgoingCheque leaf(String number) {
        for (OutgoingCheque cheque : OutgoingChequeRepository.getCurrent().getList())
            if (number.equals(cheque.getNumber()))
                return cheque;
        throw new AssertionError("no leaf " + number);
    }

    /** Opens the salary deposit, taps its balance tab's + and the service of this title. */
    private <T extends Activity> T open(Class<T> screen, int title) {
        // DepositInfo is started with the deposit's id under "KeyNameCornId", as the deposit list
        // starts it.
        DepositInfo deposit = Robolectric.buildActivity(DepositInfo.class, new Intent().putExtra("KeyNameCornId", salary.getId())).setup().visible().get();
        // The button is tapped only after the fab exists, at least ten statements are loaded and
        // both the Statement and Balance callbacks have stopped, so nothing is still loading when
        // the service is reached.
        await(() -> deposit.findViewById(R.id.fab) != null && salary.getStatements().size() >= 10
                && !salary.getCallback(Deposit.PropertyName_Statement).isRunning() && !salary.getCallback(Deposit.PropertyName_Balance).isRunning());
        deposit.findViewById(R.id.fab).performClick();
        tapSheetItem(deposit, deposit.getString(title));
        // The sheet item starts the service screen; it is built from that intent and returned as
        // the requested class.
        return Robolectric.buildActivity(screen, shadowOf(deposit).getNextStartedActivity()).setup().visible().get();
    }

    /** The adapter position of the index-th row of the type. */
    private static int positionOf(RecyclerView list, Class<?> type, int index) {
        // Counts only items of the type. index-- == 0 compares before decrementing, so the
        // index-th match (from 0) returns its position. For example, with another kind at 0 and
        // matches at 1 and 2, index 1 skips position 1 and returns 2. Because of &&, index drops
        // only on matches, so the error shows what was left.
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (type.isInstance(adapter.getItem(i)) && index-- == 0)
                return i;
        throw new AssertionError("no row " + index);
    }

    /**
     * Finds the row by cheque number (the last match wins) and scrolls to it so its holder exists.
     * It then long-presses the row; the callers pick their action with tapSheetItem afterwards.
     */
    private static void longPress(OutgoingCheques screen, String chequeNumber) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i) instanceof OutgoingChequeItem
                    && chequeNumber.equals(((OutgoingChequeItem) adapter.getItem(i)).getChequeNumber()))
                position = i;
        assertTrue(chequeNumber, position >= 0);
        final int row = position;
        list.scrollToPosition(row);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
    }
}
