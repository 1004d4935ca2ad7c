package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ReceiptItemActivity;
import com.ixnolin.mobilebank.ac.viewers.ReceiptList;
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
 * G1: the transaction receipts. The list shows the customer's payments and transfers, newest
 * first, and a tap opens one receipt with its details.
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
        ReceiptList list = Robolectric.buildActivity(ReceiptList.class).setup().visible().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.receipt_recycler_view);
        await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 10
                && recycler.findViewHolderForAdapterPosition(0) != null);

        // The newest debit of the salary deposit comes first.
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Mobile top-up", ((TextView) first.itemView.findViewById(R.id.receipt_header_text)).getText().toString());
        first.itemView.performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiptItemActivity.class.getName(), started.getComponent().getClassName());
        ReceiptItemActivity receipt = Robolectric.buildActivity(ReceiptItemActivity.class, started).setup().get();
        assertEquals("Mobile top-up", ((TextView) receipt.findViewById(R.id.receipt_title_text)).getText().toString());
        ViewGroup rows = (ViewGroup) receipt.findViewById(R.id.row_container);
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof ReceiptLabelValue) {
                ReceiptLabelValue row = (ReceiptLabelValue) rows.getChildAt(i);
                values.put(row.getLabel().toString(), DigitNormalizer.normalize(row.getValue().toString()));
            }
        assertEquals(PayBank.SALARY, values.get("Source deposit"));
        assertEquals("950000", values.get("Total amount").replaceAll("[^0-9]", ""));
    }
}
