/*
 * Exercises the RTGS report screen: a filter with a date range and a bank choice, a results list,
 * and a detail screen for one transfer. The first test reaches the screen through the Reports
 * menu, lists the last thirty days, opens the newest transfer and checks each detail row. The
 * second opens the screen directly and, through onlyRowFound, filters by one bank. It then goes
 * Back to the filter and filters again, so the filter's state must survive the return. Every step
 * that depends on the bank's answer is awaited, not asserted at once.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.BankTestBase.value;
import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.RtgsReportActivity;
import com.ixnolin.mobilebank.ac.viewers.RtgsTransferDetailActivity;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.DateEditText;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The RTGS transfers report. The customer picks a date range, sees her RTGS transfers of that
 * time, newest first, and opens one; the bank narrows the report, again after Back from the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RtgsReportTest {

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
    public void theTransfersOfTheLastMonthAreListedAndOneOpens() {
        RtgsReportActivity screen = Robolectric.buildActivity(RtgsReportActivity.class, ReceiptListTest.fromReportsMenu(RtgsReportActivity.class)).setup().visible().get();
        // The other banks arrive (RTGSBANKLIST) and fill the bank choice.
        await(() -> screen.findViewById(R.id.bank_list_spinner) != null
                && screen.findViewById(R.id.bank_list_spinner).getVisibility() == View.VISIBLE);

        // One day in milliseconds, 24 × 60 × 60 × 1000; the L makes day a long, so 30 * day is
        // 2,592,000,000 without passing int's limit of 2,147,483,647.
        long day = 86_400_000L;
        ((DateEditText) screen.findViewById(R.id.start_date_component)).initializeDate(new Date(System.currentTimeMillis() - 30 * day));
        ((DateEditText) screen.findViewById(R.id.end_date_component)).initializeDate(new Date());
        // Done runs the report over the dates set above, with the bank choice left as it is.
        screen.findViewById(R.id.rtgs_filter_done_button).performClick();

        // The report (RTGSREPORT) replaces the filter with the transfers found.
        await(() -> {
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.rtgs_results_recycler_view);
            // Exactly two transfers must fall in the range, and row 0, the newest, must be bound
            // before it can be clicked.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                    && list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rtgs_results_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The click must start the detail screen, checked by class name before the screen is built
        // from the same intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RtgsTransferDetailActivity.class.getName(), started.getComponent().getClassName());
        RtgsTransferDetailActivity detail = Robolectric.buildActivity(RtgsTransferDetailActivity.class, started).setup().get();
        assertEquals("RT5502", value(detail, R.id.aaReferenceId));
        assertEquals("Nasrin Jafari", value(detail, R.id.aaDestinationOwnerName));
        assertEquals("Saman Bank", value(detail, R.id.aaBank));
        assertEquals("Sent", value(detail, R.id.aaStatus));
        assertEquals("SAT88310", value(detail, R.id.aaTransferConfirmNumber));
        // Only the amount's digits are compared, so 180,000,000 with any separator or unit passes.
        assertEquals("180000000", value(detail, R.id.aaAmount).replaceAll("[^0-9]", ""));
    }

    @Test
    public void theFilterNarrowsByBankAlsoAfterBack() {
        // Built without an intent from the menu; the screen must work when started bare.
        RtgsReportActivity screen = Robolectric.buildActivity(RtgsReportActivity.class).setup().visible().get();
        // Unlike the first test, this wait has no null check, so it expects the spinner to be in
        // the layout already; only its visibility waits on the bank list.
        await(() -> screen.findViewById(R.id.bank_list_spinner).getVisibility() == View.VISIBLE);
        ((DateEditText) screen.findViewById(R.id.start_date_component)).initializeDate(new Date(System.currentTimeMillis() - 30 * 86_400_000L));
        ((DateEditText) screen.findViewById(R.id.end_date_component)).initializeDate(new Date());
        // The dates above give the same thirty days as the first test (the L again keeps the
        // product a long), and bank 056 must leave exactly one transfer.
        assertEquals("Bank: Saman Bank", onlyRowFound(screen, "056"));
        // Back on the filter, its bank list and dates are as they were.
        screen.onBackPressed();
        // Back from the results must return to the filter, not close the screen; the second search
        // reuses the dates and bank list kept from before.
        await(() -> screen.findViewById(R.id.bank_list_spinner).isShown());
        assertEquals("Bank: Saman Bank", onlyRowFound(screen, "056"));
    }

    /** Picks the bank by its value, over the filter's dates, and asks. */
    private String onlyRowFound(RtgsReportActivity screen, String bank) {
        // The bank is chosen by the spinner's value, not its position, so the order of the bank
        // list does not matter.
        choose((FloatingLabelSpinner) screen.findViewById(R.id.bank_list_spinner), bank);
        screen.findViewById(R.id.rtgs_filter_done_button).performClick();
        await(() -> {
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.rtgs_results_recycler_view);
            // Exactly one row must come back for the chosen bank.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                    && list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rtgs_results_recycler_view);
        // Returns the bank name as the row shows it, for example Bank: Saman Bank.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bank_name_text_view)).getText().toString();
    }

    /**
     * Tries each position in turn and stops at the first whose value equals the wanted one,
     * leaving it selected; with no match it throws an AssertionError naming the value, and an
     * empty spinner throws at once.
     */
    private static void choose(FloatingLabelSpinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            spinner.setSelection(i);
            // Calling equals on the argument means a null spinner value simply fails to match.
            if (value.equals(spinner.getValue()))
                return;
        }
        throw new AssertionError("no " + value);
    }
}
