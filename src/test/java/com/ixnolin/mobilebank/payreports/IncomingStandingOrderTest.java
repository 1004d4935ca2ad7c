/*
 * Covers the report of standing-order runs into the customer's deposits. The list screen's filter
 * is submitted and the list is polled until it holds the expected runs. The first run's detail
 * screen is built from the intent the list recorded, and its fields are read through
 * BankTestBase.value. The filter test sets both dates so that only one of the bank's runs falls
 * inside them. A PayBank is opened before each test and closed after it.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.BankTestBase.value;
import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.IncomingEventInfo;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderToMyselfTransactionList;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.ui.gadget.ListViewOverlay;

import java.util.Date;

import net.gartavex.objectmodel.IncomingEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Standing orders paying into the customer's deposits. She lists them and opens the newest
 * run; the filter's dates narrow the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class IncomingStandingOrderTest {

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
    public void theRunsIntoHerDepositAreListedAndOneOpens() {
        StandingOrderToMyselfTransactionList screen = Robolectric.buildActivity(StandingOrderToMyselfTransactionList.class, ReceiptListTest.fromReportsMenu(StandingOrderToMyselfTransactionList.class)).setup().visible().get();
        // The filter shows first; asking with it as it is lists the runs (DESTINATIONAUTOTRANSFERLIST).
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        // Sending the filter as it first shows lists both runs the bank holds.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Position 0 is the newer run, SO3301-2, whose fields are checked below.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(IncomingEventInfo.class.getName(), started.getComponent().getClassName());
        // Not made visible, because only field values are read.
        IncomingEventInfo info = Robolectric.buildActivity(IncomingEventInfo.class, started).setup().get();
        assertEquals(PayBank.SALARY, value(info, R.id.aaTarget));
        assertEquals("SO3301-2", value(info, R.id.aaEventSerial));
        assertEquals("D55190", value(info, R.id.aaDocumentNumber));
        // Separators are dropped, so the comparison is against the digits 4000000 alone.
        assertEquals("4000000", value(info, R.id.aaTransferredAmount).replaceAll("[^0-9]", ""));
        assertEquals("7710", value(info, R.id.aaPayId));
    }

    @Test
    public void theFilterNarrowsTheRunsToItsDays() {
        StandingOrderToMyselfTransactionList screen = Robolectric.buildActivity(StandingOrderToMyselfTransactionList.class).setup().visible().get();
        // Milliseconds in a day, 86,400,000; ten of them put the lower bound 864,000,000 ms before
        // now.
        long day = 86_400_000L;
        ((DateEditText) screen.findViewById(R.id.DateRangeFilter_MinDate)).initializeDate(new Date(System.currentTimeMillis() - 10 * day));
        ((DateEditText) screen.findViewById(R.id.DateRangeFilter_MaxDate)).initializeDate(new Date());
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        // Of the runs 35 and 5 days ago, only the later one.
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        // Requiring exactly one row with that serial means the unfiltered two-row answer never
        // passes.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "SO3301-2".equals(((IncomingEvent) list.getAdapter().getItem(0)).getEventSerial()));
    }
}
