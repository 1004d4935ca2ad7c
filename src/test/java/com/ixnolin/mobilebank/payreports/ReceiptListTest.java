/*
 * Opens the receipt list the way the drawer does, waits for the bank's receipts and checks that
 * the first row is the savings deposit's standing-order debit. Tapping that row must start
 * ReceiptItemActivity. Its labelled rows are collected into a label-to-value map and checked one
 * by one. fromReportsMenu is shared, because the RTGS and standing-order report tests reach their
 * screens through it too.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.ReceiptItemActivity;
import com.ixnolin.mobilebank.ac.viewers.ReceiptList;
import com.ixnolin.mobilebank.fragments.ReportsFragment;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;
import com.telvavex.ui.gadget.ReceiptLabelValue;

import java.util.HashMap;
import java.util.Map;

import net.gartavex.utility.DigitNormalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The transaction receipts. Opened from the drawer's Reports page, the list shows the
 * customer's payments and transfers, newest first, and a tap opens one receipt with its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReceiptListTest {

    private PayBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new PayBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void theNewestReceiptOpensWithItsDetails() {
        // The list is built from the intent the Reports menu started, not a bare one, so it gets
        // any extras the menu row adds.
        ReceiptList list = Robolectric.buildActivity(ReceiptList.class, fromReportsMenu(ReceiptList.class)).setup().visible().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.receipt_recycler_view);
        // Waits for eleven receipts and for position 0 to be bound;
        // findViewHolderForAdapterPosition gives null until the RecyclerView has laid that row
        // out.
        await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 11
                && recycler.findViewHolderForAdapterPosition(0) != null);

        // The newest debit comes first: the savings deposit's standing order, run as the bank started.
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Standing order SO4401 to 120-810-7788990-1", ((TextView) first.itemView.findViewById(R.id.receipt_header_text)).getText().toString());
        // Taps the row itself; the list must start the receipt screen with an intent that is read
        // back next.
        first.itemView.performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiptItemActivity.class.getName(), started.getComponent().getClassName());
        // Built without visible(); the checks only read view contents.
        ReceiptItemActivity receipt = Robolectric.buildActivity(ReceiptItemActivity.class, started).setup().get();
        assertEquals("Standing order SO4401 to 120-810-7788990-1", ((TextView) receipt.findViewById(R.id.receipt_title_text)).getText().toString());
        ViewGroup rows = (ViewGroup) receipt.findViewById(R.id.row_container);
        Map<String, String> values = new HashMap<>();
        // Only ReceiptLabelValue children are kept, so other views in the container are skipped; a
        // repeated label would keep the later value.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof ReceiptLabelValue) {
                ReceiptLabelValue row = (ReceiptLabelValue) rows.getChildAt(i);
                // Values pass through DigitNormalizer, so the comparisons below see the normalised
                // form.
                values.put(row.getLabel().toString(), DigitNormalizer.normalize(row.getValue().toString()));
            }
        assertEquals(PayBank.SAVINGS, values.get("Source deposit"));
        // Total amount is reduced to its digits, so separators or a currency word do not matter;
        // 5000000 is also the amount the standing-order test finds in the order's event.
        assertEquals("5000000", values.get("Total amount").replaceAll("[^0-9]", ""));
        // Labels that are not literal come from string resources, so these keys follow the app's
        // current language.
        assertEquals("120-810-7788990-1", values.get(receipt.getString(R.string.act_receipt_destination_number_deposit)));
        assertEquals("Reza Ahmadi", values.get(receipt.getString(R.string.act_receipt_destination_owner_name)));
        assertEquals("SO4401-1", values.get(receipt.getString(R.string.act_receipt_refer_id)));
    }

    /** Opens the drawer's Reports page, taps the row of the report screen and gives what it starts (the receipt list and the standing order, ACH and RTGS reports all start here). */
    static Intent fromReportsMenu(Class<?> screen) {
        // A fresh drawer is built on every call, so each screen opened through here gets its own
        // drawer.
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        PayBank.openPage(drawer, R.id.navigation_drawer_menu_id_reports, ReportsFragment.class);
        // Waits until the Reports page has put its dynamic menu list into the view tree.
        await(() -> drawer.findViewById(R.id.dynamic_list_menu) != null);
        ListView rows = (ListView) drawer.findViewById(R.id.dynamic_list_menu);
        // Every row whose target class is exactly screen gets clicked; if none matches, nothing is
        // started, getNextStartedActivity gives null and the test fails below.
        for (int i = 0; i < rows.getCount(); i++)
            if (((ServiceMenuItem) rows.getItemAtPosition(i)).getClazz() == screen)
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        // The started intent is returned without building the screen; callers build the activity
        // from it themselves.
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
