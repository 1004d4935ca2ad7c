/*
 * Checks the info desk screens by building each activity with Robolectric and reading what its
 * list adapter holds once the bank's answer has arrived. Every test gets a fresh InboxBank in
 * setUp and closes it in tearDown, so no server or session outlives a test. Loads happen off the
 * test thread, so each check first polls with await until the adapter exists and has the expected
 * row count. Only then are rows inflated through getView and read.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.BankTestBase.branchRow;
import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.BranchInfoItem;
import com.ixnolin.mobilebank.ac.viewers.BranchInfoList;
import com.ixnolin.mobilebank.ac.viewers.CurrencyList;
import com.ixnolin.mobilebank.ac.viewers.CurrencyRateList;
import com.ixnolin.mobilebank.ac.viewers.InterestPlanList;
import com.ixnolin.mobilebank.ac.viewers.LoanPlanList;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The info desk: currency rates for the chosen currencies, deposit interest and loan plans,
 * and the branch list, searched, with one branch opened, as the bank serves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InfoDeskTest {

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new InboxBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void currencyRatesShowTheBanksBuyingAndSellingPrices() {
        CurrencyRateList screen = Robolectric.buildActivity(CurrencyRateList.class).setup().visible().get();
        final ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        // Four rows are expected, one per currency the bank quotes; row 0 is USD and row 3 is AED,
        // as the checks below rely on.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // getView with no recycled view inflates a fresh row from the adapter, so the check does
        // not depend on which rows the ListView has laid out.
        View usd = list.getAdapter().getView(0, null, list);
        assertEquals("USD", ((TextView) usd.findViewById(R.id.txtCode)).getText().toString());
        // The selling text begins with its title string, and the price follows it.
        assertTrue(((TextView) usd.findViewById(R.id.txtSellingPrice)).getText().toString().startsWith(
                screen.getString(R.string.tosan_mb_currency_rate_selling_title)));
        // The bank quotes no selling price for the dirham.
        View aed = list.getAdapter().getView(3, null, list);
        // Where the bank gives no price, the row holds the tosan_mb_adapter_currencyRate_d string
        // in place of a figure.
        assertEquals(screen.getString(R.string.tosan_mb_adapter_currencyRate_d),
                ((TextView) aed.findViewById(R.id.txtSellingPrice)).getText().toString());
    }

    @Test
    public void onlyCurrenciesTheBankQuotesCanBeChosen() {
        CurrencyRateList screen = Robolectric.buildActivity(CurrencyRateList.class).setup().visible().get();
        final ListView rates = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> rates.getAdapter() != null && rates.getAdapter().getCount() == 4);
        // The filter item starts CurrencyList for a result; the chooser is then built from that
        // very intent, so it gets the extras the rate screen sent.
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult toChoose = shadowOf(screen).getNextStartedActivityForResult();
        CurrencyList choose = Robolectric.buildActivity(CurrencyList.class, toChoose.intent).setup().visible().get();

        // The app knows the yen and the franc too, but the bank quotes neither: only its four are offered.
        ListView currencies = (ListView) choose.findViewById(R.id.lstListView);
        StringBuilder offered = new StringBuilder();
        // getChildAt reads only laid-out rows; the expected string needs all four laid out at the
        // 360x640dp size set on the class.
        for (int i = 0; i < currencies.getChildCount(); i++)
            offered.append(((TextView) currencies.getChildAt(i).findViewById(R.id.txtCode)).getText()).append(' ');
        assertEquals("USD EUR GBP AED ", offered.toString());

        // Keep the euro alone; the last chosen currency cannot be dropped.
        for (int i : new int[] {0, 2, 3, 1})
            currencies.getChildAt(i).findViewById(R.id.cbxIsPrefered).performClick();
        // Rows 0, 2 and 3 are clicked first, leaving row 1 (EUR) the only one chosen; its own
        // click comes last and is refused, so it is still checked.
        assertTrue(((CheckBox) currencies.getChildAt(1).findViewById(R.id.cbxIsPrefered)).isChecked());
        // Hands the chooser's result code and data back to the rate screen as if it had just
        // returned from CurrencyList.
        shadowOf(screen).receiveResult(toChoose.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Asserted without await, so the rate list must apply the new choice at once, leaving the
        // euro as its only row.
        assertEquals(1, rates.getAdapter().getCount());
        assertEquals("EUR", ((TextView) rates.getAdapter().getView(0, null, rates).findViewById(R.id.txtCode)).getText().toString());
    }

    @Test
    public void interestAndLoanPlansAreListed() {
        InterestPlanList interest = Robolectric.buildActivity(InterestPlanList.class).setup().visible().get();
        final ListView plans = ((ListViewOverlay) interest.findViewById(R.id.loListViewOverlay)).getListView();
        // Three interest plans are expected here and two loan plans below.
        await(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 3);

        LoanPlanList loans = Robolectric.buildActivity(LoanPlanList.class).setup().visible().get();
        final ListView loanPlans = ((ListViewOverlay) loans.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> loanPlans.getAdapter() != null && loanPlans.getAdapter().getCount() == 2);
        // Row 0 of the loan plans is the housing loan.
        View housing = loanPlans.getAdapter().getView(0, null, loanPlans);
        assertEquals("Housing loan", ((TextView) housing.findViewById(R.id.txtText)).getText().toString());
    }

    @Test
    public void aBranchIsSearchedForAndOpened() {
        BranchInfoList screen = Robolectric.buildActivity(BranchInfoList.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // At least three branches are loaded before searching, so the search below visibly narrows
        // the list.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        // Searched, the Vanak branch is left alone.
        ((SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("vanak", true);
        // Submitting the query filters the adapter; the wait ends when one row is left and
        // branchRow finds the one keyed "214".
        await(() -> list.getAdapter().getItemCount() == 1 && branchRow(list, "214") != null);
        branchRow(list, "214").performClick();

        // The click started BranchInfoItem, and the intent it started is read back from the
        // shadow.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BranchInfoItem.class.getName(), opened.getComponent().getClassName());
        // Building BranchInfoItem with that same intent makes it show the branch the list passed,
        // whose address is then checked.
        BranchInfoItem branch = Robolectric.buildActivity(BranchInfoItem.class, opened).setup().visible().get();
        assertEquals("5 Vanak Square, Tehran", ((LableValue) branch.findViewById(R.id.aaAddress)).getValue());
    }
}
