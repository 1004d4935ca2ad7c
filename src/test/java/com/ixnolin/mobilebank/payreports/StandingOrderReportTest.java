package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderInfo;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderToOtherTransactionList;
import com.ixnolin.mobilebank.ac.viewers.TransferConfirm;
import com.ixnolin.mobilebank.ac.viewers.TransferDposSOT;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * G2: the customer's own standing orders. One she has just registered shows in the report and
 * opens with its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StandingOrderReportTest {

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
    public void aNewStandingOrderIsListedAndOpens() {
        // A standing order to another customer's deposit, registered as a user does it.
        Intent start = new Intent().putExtra("KeyNameCornId", bank.deposit(PayBank.SALARY).getId())
                .setClassName("com.sarmaye.mb", TransferDposSOT.class.getName());
        ActivityController<TransferDposSOT> form = Robolectric.buildActivity(TransferDposSOT.class, start).setup().visible();
        TransferDposSOT sot = form.get();
        ((EditTextWithSelectableIcon) sot.findViewById(R.id.contactComponentTarget)).setMainContentText("120-810-7788990-1");
        ((AmountEditText) sot.findViewById(R.id.txtAmount)).setText("1000000");
        ((FloatingLabelEditText) sot.findViewById(R.id.txtTermSize)).setText("1");
        ((FloatingLabelEditText) sot.findViewById(R.id.txtCount)).setText("3");
        ((DateEditText) sot.findViewById(R.id.btnStartsAt)).initializeDate(new java.util.Date(System.currentTimeMillis() + 3 * 86_400_000L));
        sot.findViewById(R.id.btnTransfer).performClick();
        await(() -> shadowOf(sot).peekNextStartedActivity() != null);
        TransferConfirm confirm = Robolectric.buildActivity(TransferConfirm.class, shadowOf(sot).getNextStartedActivity()).setup().visible().get();
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnOK).performClick();
        assertTrue(confirm.isFinishing());
        form.pause().resume();
        await(() -> shadowOf(sot).peekNextStartedActivity() != null);

        // The report (AUTOTRANSFERLIST) lists it; it opens with its serial and count.
        StandingOrderToOtherTransactionList report = Robolectric.buildActivity(StandingOrderToOtherTransactionList.class).setup().visible().get();
        report.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) report.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent toInfo = shadowOf(report).getNextStartedActivity();
        assertEquals(StandingOrderInfo.class.getName(), toInfo.getComponent().getClassName());
        StandingOrderInfo info = Robolectric.buildActivity(StandingOrderInfo.class, toInfo).setup().visible().get();
        await(() -> info.findViewById(R.id.aaSerial) != null);
        assertTrue(((LableValue) info.findViewById(R.id.aaSerial)).getValue().length() > 0);
        assertEquals("3", ((LableValue) info.findViewById(R.id.aaTotalCount)).getValue().replaceAll("[^0-9]", ""));
    }
}
