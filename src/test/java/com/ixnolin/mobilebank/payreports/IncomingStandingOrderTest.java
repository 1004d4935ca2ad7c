package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.IncomingEventInfo;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderToMyselfTransactionList;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;

import net.gartavex.utility.DigitNormalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * G3: standing orders paying into the customer's deposits. She lists them and opens the newest
 * run.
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
        StandingOrderToMyselfTransactionList screen = Robolectric.buildActivity(StandingOrderToMyselfTransactionList.class).setup().visible().get();
        // The filter shows first; asking with it as it is lists the runs (DESTINATIONAUTOTRANSFERLIST).
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(IncomingEventInfo.class.getName(), started.getComponent().getClassName());
        IncomingEventInfo info = Robolectric.buildActivity(IncomingEventInfo.class, started).setup().get();
        assertEquals(PayBank.SALARY, value(info, R.id.aaTarget));
        assertEquals("SO3301-2", value(info, R.id.aaEventSerial));
        assertEquals("D55190", value(info, R.id.aaDocumentNumber));
        assertEquals("4000000", value(info, R.id.aaTransferredAmount).replaceAll("[^0-9]", ""));
        assertEquals("7710", value(info, R.id.aaPayId));
    }

    private static String value(Activity screen, int id) {
        return DigitNormalizer.normalize(((LableValue) screen.findViewById(id)).getValue()).trim();
    }
}
