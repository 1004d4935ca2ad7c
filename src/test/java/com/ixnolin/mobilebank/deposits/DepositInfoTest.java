/*
 * Drives the deposit detail screen under Robolectric from the signed-in state SignedInBank builds.
 * Each test opens the salary deposit through open and then polls with await until the background
 * bank calls have filled the views. The tests cover the balance tab with its refresh and share
 * items, the statement list's paging and a tap into StatementInfo, and the search path through
 * DepositStatementFilterActivity and OtherFilterDialog. Their results are handed back by hand with
 * receiveResult. A note saved from a movement is also checked. A new SignedInBank is built before
 * each test and closed after it, so deposits are looked up fresh every time.
 */
package com.ixnolin.mobilebank.deposits;

import static com.ixnolin.mobilebank.BankTestBase.digits;
import static com.ixnolin.mobilebank.BankTestBase.rows;
import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnolin.mobilebank.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.ac.dialogs.OtherFilterDialog;
import com.ixnolin.mobilebank.ac.viewers.DepositInfo;
import com.ixnolin.mobilebank.ac.viewers.DepositStatementFilterActivity;
import com.ixnolin.mobilebank.ac.viewers.StatementInfo;
import com.ixnolin.mobilebank.fragments.Lists.Items.StatementItem;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.SimpleEditText;
import com.telvavex.ui.gadget.LableValue;


import java.util.List;

import net.gartavex.objectmodel.Deposit;
import net.gartavex.utility.DigitNormalizer;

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
 * A deposit opened from the deposit list (DepositInfo, started the way DepositsFragment starts it):
 * its balance tab and sharing it, its statement tab, paged as the list scrolls, searched, and a
 * movement's detail with the customer's note on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DepositInfoTest {

    /**
     * Its constructor fetches the deposit list, so bank.deposit lookups work from the first line
     * of each test.
     */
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
    public void theBalanceTabShowsTheDepositsBalances() {
        Deposit salary = bank.deposit(SignedInBank.SALARY);
        DepositInfo screen = open(salary);
        // The balance views exist only once the tab has inflated them; reading earlier could give
        // null from findViewById.
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);

        // The expected figures agree with each other: withdrawable 52700000 plus blocked 1500000
        // equals net 54200000.
        assertEquals("52700000", digits(screen, R.id.aaWithdrawable));
        assertEquals("54200000", digits(screen, R.id.aaNetDeposited));
        assertEquals("1500000", digits(screen, R.id.aaBlockedBalance));
        assertEquals("IR460170000000110810445566701", ((LableValue) screen.findViewById(R.id.aaIBAN)).getValue());

        // Refresh from the menu asks the bank again (bo).
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // Refresh runs the balance request in the background; waiting until the Balance callback
        // stops running keeps the next assertion from reading the value shown before the click.
        await(() -> !salary.getCallback(Deposit.PropertyName_Balance).isRunning());
        assertEquals("52700000", digits(screen, R.id.aaWithdrawable));

        // Share: the number and IBAN go to the app the customer picks.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // The share item starts a chooser, so the SEND intent is nested in it as EXTRA_INTENT
        // rather than being the started intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is passed as the message, so a failure shows all of it.
        assertTrue(text, text.contains(SignedInBank.SALARY) && text.contains("IR460170000000110810445566701"));
    }

    @Test
    public void theStatementTabPagesAsItScrollsAndOpensAMovement() {
        Deposit salary = bank.deposit(SignedInBank.SALARY);
        DepositInfo screen = open(salary);
        // The first page must be on screen before rows are read; using >= rather than == lets the
        // check pass even if a later page has already arrived.
        await(() -> rows(screen, StatementItem.class).size() >= 10);
        List<StatementItem> rows = rows(screen, StatementItem.class);
        // DigitNormalizer.normalize followed by removing every character outside 0-9 leaves only
        // the digits. The first row then compares as 950000 whatever separators the item shows.
        assertEquals("950000", DigitNormalizer.normalize(rows.get(0).getStatementAmount()).replaceAll("[^0-9]", ""));

        // Scrolling to the end loads the next page (offset 10): the four oldest movements.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Scrolling to the last adapter position (itemCount - 1) triggers the next page. The ten
        // rows of the first page plus the four older movements make the 14 awaited.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> rows(screen, StatementItem.class).size() == 14);

        // A tap on a row opens the movement.
        list.scrollToPosition(0);
        // After scrolling back the holder is created only on the next layout, so the click waits
        // for it.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The movement opened from adapter position 1 is expected to carry 950000, the same amount
        // read from rows.get(0) above.
        View firstRow = list.findViewHolderForAdapterPosition(1).itemView;
        firstRow.performClick();
        // Under Robolectric the tap only records the intent; StatementInfo is built from it here
        // so its views can be read.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(StatementInfo.class.getName(), started.getComponent().getClassName());
        StatementInfo movement = Robolectric.buildActivity(StatementInfo.class, started).setup().get();
        assertEquals("950000", digits(movement, R.id.aaAmount));
        assertEquals("54200000", digits(movement, R.id.aaWithdrawable));
        assertEquals("Mobile top-up", ((LableValue) movement.findViewById(R.id.aaDescription)).getValue());
    }

    @Test
    public void theStatementSearchAsksTheBankForTheMatchingMovements() {
        Deposit salary = bank.deposit(SignedInBank.SALARY);
        DepositInfo screen = open(salary);
        await(() -> rows(screen, StatementItem.class).size() >= 10);

        // On the statement tab, search: the other filter, pay id 4410 (the rent transfers).
        screen.getViewPager().setCurrentItem(1);
        // Search is clicked only after the pager has moved to page 1, the statement tab.
        shadowOf(screen).clickMenuItem(R.id.action_search);
        // The filter screen is started for a result; this intent is the one handed back later with
        // receiveResult.
        Intent toSearch = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DepositStatementFilterActivity.class.getName(), toSearch.getComponent().getClassName());
        DepositStatementFilterActivity search = Robolectric.buildActivity(DepositStatementFilterActivity.class, toSearch).setup().get();
        search.findViewById(R.id.filter_component_other).performClick();
        ShadowActivity.IntentForResult toOther = shadowOf(search).getNextStartedActivityForResult();
        // The child activities are not run by Robolectric, so each is built from its recorded
        // intent.
        OtherFilterDialog other = Robolectric.buildActivity(OtherFilterDialog.class, toOther.intent).setup().get();
        ((FloatingLabelEditText) other.findViewById(R.id.filter_deposit_id)).setText("4410");
        other.findViewById(R.id.date_ok_button).performClick();
        // Pressing OK must finish the dialog activity; only then are its result code and data
        // read.
        assertTrue(other.isFinishing());
        // Copying the dialog's result back to the filter screen is what carries pay id 4410 into
        // the search.
        shadowOf(search).receiveResult(toOther.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        search.findViewById(R.id.filter_search_button).performClick();
        // The filter screen must answer RESULT_OK before its result intent is passed to
        // DepositInfo.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(screen).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        // The list drops from at least ten rows to exactly two once the filtered answer has
        // replaced the statement.
        await(() -> rows(screen, StatementItem.class).size() == 2);
        assertEquals("6000000", DigitNormalizer.normalize(rows(screen, StatementItem.class).get(0).getStatementAmount()).replaceAll("[^0-9]", ""));
        // The filtered movements are kept on the Deposit in getFilteredStatement, separately from
        // the full statement, so the model is checked as well as the screen.
        assertEquals(2, salary.getFilteredStatement().size());
        assertEquals("4410", salary.getFilteredStatement().get(1).getPayId());
    }

    @Test
    public void aNoteWrittenOnAMovementIsKeptByTheBank() {
        Deposit salary = bank.deposit(SignedInBank.SALARY);
        DepositInfo screen = open(salary);
        await(() -> rows(screen, StatementItem.class).size() >= 10);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Ten rows existing does not mean the holder at position 1 is laid out yet, hence a
        // separate wait.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        StatementInfo movement = Robolectric.buildActivity(StatementInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();

        movement.findViewById(R.id.btnNote).performClick();
        // The note editor is a dialog, not an activity, so it is reached through
        // ShadowDialog.getLatestDialog rather than a started intent.
        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SimpleEditText) editor.findViewById(R.id.txtClientNote)).setText("Top-up for Ali");
        editor.getActionButton(DialogAction.POSITIVE).performClick();

        // The note row is read only after it turns VISIBLE, which follows the save.
        await(() -> movement.findViewById(R.id.aaClientNote).getVisibility() == View.VISIBLE);
        assertEquals("Top-up for Ali", ((LableValue) movement.findViewById(R.id.aaClientNote)).getValue());
        // The statement read again from the bank carries the note.
        await(() -> "Top-up for Ali".equals(salary.getStatement("S1014").getClientNote()));
    }

    /**
     * Starts DepositInfo with the deposit's id under the extra "KeyNameCornId", the extra
     * DepositListTest sees the list send. setup and visible bring it through create, start and
     * resume and attach its window, so views lay out and clicks land.
     */
    private static DepositInfo open(Deposit deposit) {
        Intent intent = new Intent().putExtra("KeyNameCornId", deposit.getId());
        return Robolectric.buildActivity(DepositInfo.class, intent).setup().visible().get();
    }
}
