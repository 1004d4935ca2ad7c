/*
 * Fills the bill report request form with a bill's two ids, sends it, and reads the report screen
 * the form starts. For a paid bill the reference and amount are checked too. The report helper
 * turns the rows shown into a title-to-value map, which the tests look up by English titles. A
 * PayBank is opened before each test and closed after it.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.BillReportageRequestView;
import com.ixnolin.mobilebank.ac.viewers.BillReportageView;
import com.telvavex.android.widget.FloatingLabelEditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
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
 * The bill payment report. The customer types a bill's ids, asks, and reads whether the bank
 * has the bill as paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BillReportTest {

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
    public void aPaidBillIsReportedPaidWithItsReference() {
        // The same ids that BillPaymentTest sees refused as already paid.
        Map<String, String> rows = report("9876543210981", "1250084");
        assertEquals("Paid", rows.get("Payment status"));
        assertEquals("558201", rows.get("Reference number"));
        // Non-digits are dropped, so only the digits 1250000 are compared.
        assertEquals("1250000", rows.get("Amount").replaceAll("[^0-9]", ""));
    }

    @Test
    public void anUnpaidBillIsReportedNotPaid() {
        // The same ids that BillPaymentTest pays successfully, so the bank has this bill unpaid.
        Map<String, String> rows = report("1234567890125", "45600191");
        assertEquals("Not paid", rows.get("Payment status"));
    }

    /** Fills the request form, sends it and returns the report's rows, title to value. */
    private static Map<String, String> report(String billId, String payId) {
        BillReportageRequestView form = Robolectric.buildActivity(BillReportageRequestView.class).setup().visible().get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText(billId);
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText(payId);
        form.findViewById(R.id.btnOK).performClick();

        // Peeked first so the wait does not consume the intent read next.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(BillReportageView.class.getName(), started.getComponent().getClassName());
        // Not made visible, because only its row views are read.
        Activity report = Robolectric.buildActivity(BillReportageView.class, started).setup().get();

        ViewGroup holder = (ViewGroup) report.findViewById(R.id.billReportageElementHolder);
        // A LinkedHashMap keeps the rows in display order, which shows when the map is printed.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            TextView title = (TextView) holder.getChildAt(i).findViewById(R.id.elementTitle);
            TextView value = (TextView) holder.getChildAt(i).findViewById(R.id.elementValue);
            // Children lacking either view are skipped, and both sides are normalized and trimmed
            // so lookups by plain titles match.
            if (title != null && value != null)
                rows.put(DigitNormalizer.normalize(title.getText().toString()).trim(),
                        DigitNormalizer.normalize(value.getText().toString()).trim());
        }
        return rows;
    }
}
