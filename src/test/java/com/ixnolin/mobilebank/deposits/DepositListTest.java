/*
 * Opens the navigation drawer, switches it to the deposit page and finds the salary deposit's row
 * by account id. Tapping that row must start DepositInfo carrying the deposit's id under
 * "KeyNameCornId". SignedInBank provides the fetched deposit list and is closed after the test.
 */
package com.ixnolin.mobilebank.deposits;

import static com.ixnolin.mobilebank.BankTestBase.openPage;
import static com.ixnolin.mobilebank.BankTestBase.rows;
import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.DepositInfo;
import com.ixnolin.mobilebank.fragments.Lists.DepositsFragment;
import com.ixnolin.mobilebank.fragments.Lists.Items.DepositItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;


import net.gartavex.objectmodel.Deposit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The deposit list of the drawer: the customer's deposits as the bank returns them, and a tap
 * that opens one (DepositInfo, with the deposit's id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DepositListTest {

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
    public void theDrawersDepositListOpensADeposit() {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        // The drawer's list-mode menu: tap the Deposits row.
        openPage(drawer, R.id.navigation_drawer_menu_id_deposit, DepositsFragment.class);
        // Two DepositItem rows are expected, one per deposit; they appear asynchronously after the
        // page opens.
        await(() -> rows(drawer, DepositItem.class).size() == 2);

        Deposit salary = bank.deposit(SignedInBank.SALARY);
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recycler_view);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        // The row is found by account id, not by position, so other row kinds or deposit order do
        // not matter. If several rows match, the last wins; -1 means none.
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i) instanceof DepositItem && ((DepositItem) adapter.getItem(i)).getAccount_id().contains(SignedInBank.SALARY))
                row = i;
        assertTrue(row >= 0);
        // The lambda given to await can capture only effectively final locals, and row is
        // reassigned in the loop, hence the copy.
        final int position = row;
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened = shadowOf(drawer).getNextStartedActivity();
        assertEquals(DepositInfo.class.getName(), opened.getComponent().getClassName());
        // -1 is the default getIntExtra returns when the extra is absent, so a missing id fails
        // the comparison.
        assertEquals(salary.getId(), opened.getIntExtra("KeyNameCornId", -1));
    }
}
