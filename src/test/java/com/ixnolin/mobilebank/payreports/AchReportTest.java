package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ACHTransactionList;
import com.ixnolin.mobilebank.ac.viewers.AchReportListInfo;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * G4: the ACH transfers report. The customer lists her ACH transfers, opens the newest, which is
 * still waiting for settlement, and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AchReportTest {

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
    public void aWaitingTransferIsListedAndCancelled() {
        ACHTransactionList screen = Robolectric.buildActivity(ACHTransactionList.class).setup().visible().get();
        // The filter shows first; asking with it as it is lists the transfers (AchReport).
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AchReportListInfo.class.getName(), started.getComponent().getClassName());
        AchReportListInfo info = Robolectric.buildActivity(AchReportListInfo.class, started).setup().visible().get();
        assertEquals("AC7702", ((LableValue) info.findViewById(R.id.aaReferenceId)).getValue());
        assertEquals("1500000", DigitNormalizer.normalize(((LableValue) info.findViewById(R.id.aaAmount)).getValue()).replaceAll("[^0-9]", ""));
        View cancel = info.findViewById(R.id.btnCancelACH);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // Cancel, confirmed (CANCELACHTRANSFER): the bank cancels it and the button goes.
        cancel.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> cancel.getVisibility() == View.INVISIBLE);
    }
}
