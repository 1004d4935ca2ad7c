/*
 * Drives the ACH transfer report against a PayBank that is opened before each test and closed
 * after it. Each test builds the list screen and presses the filter dialog's positive button. It
 * then polls until the list adapter holds the expected transfers. A row click only records an
 * intent, so the detail screen is built from that intent, and the cancel checks run on it. The
 * filter test changes the filter's fields before asking.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ACHTransactionList;
import com.ixnolin.mobilebank.ac.viewers.AchReportListInfo;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;

import net.gartavex.objectmodel.AchReport;
import net.gartavex.utility.DigitNormalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ACH transfers report. The customer lists her ACH transfers, opens the newest, which is
 * still waiting for settlement, and cancels it; a settled one cannot be cancelled; the filter
 * narrows the report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AchReportTest {

    /**
     * Created anew in setUp and closed in tearDown.
     */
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
        // Started with the intent the reports menu gives; the other tests build the screen with no
        // intent.
        ACHTransactionList screen = Robolectric.buildActivity(ACHTransactionList.class, ReceiptListTest.fromReportsMenu(ACHTransactionList.class)).setup().visible().get();
        // The filter shows first; asking with it as it is lists the transfers (AchReport).
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        // The bank answers after the click returns, so the test polls until the adapter exists and
        // holds both transfers: the waiting AC7702 at position 0 and the settled AC7701 at
        // position 1.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AchReportListInfo.class.getName(), started.getComponent().getClassName());
        // Built from the recorded intent, so the detail screen gets the same extras the list put
        // in it.
        AchReportListInfo info = Robolectric.buildActivity(AchReportListInfo.class, started).setup().visible().get();
        assertEquals("AC7702", ((LableValue) info.findViewById(R.id.aaReferenceId)).getValue());
        // Digits are normalized through DigitNormalizer and every non-digit is dropped, so
        // separators or a currency word cannot affect the match against 1500000.
        assertEquals("1500000", DigitNormalizer.normalize(((LableValue) info.findViewById(R.id.aaAmount)).getValue()).replaceAll("[^0-9]", ""));
        View cancel = info.findViewById(R.id.btnCancelACH);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // Cancel, confirmed (CANCELACHTRANSFER): the bank cancels it and the button goes.
        cancel.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls the button reference taken before the click, because it is hidden only once the
        // bank's answer arrives.
        await(() -> cancel.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aSettledTransferOffersNoCancelAndTheBankRefusesOne() throws Exception {
        ACHTransactionList screen = Robolectric.buildActivity(ACHTransactionList.class).setup().visible().get();
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        AchReportListInfo info = Robolectric.buildActivity(AchReportListInfo.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        assertEquals("AC7701", ((LableValue) info.findViewById(R.id.aaReferenceId)).getValue());
        // Any state but VISIBLE passes, so both INVISIBLE and GONE are accepted.
        assertNotEquals(View.VISIBLE, info.findViewById(R.id.btnCancelACH).getVisibility());

        // A cancel sent all the same, as from a list read before the transfer settled: the bank
        // refuses it (CANCELACHTRANSFER) and the screen says so.
        ((AchReport) list.getAdapter().getItem(1)).cancel();
        // The refusal arrives after the call returns, so the test waits for a toast before reading
        // its text view.
        await(() -> ShadowToast.getLatestToast() != null);
        TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.telvavex_android_widget_toast_textView);
        // Only the start of the message is fixed, and the full text is used as the failure
        // message.
        assertTrue(shown.getText().toString(), shown.getText().toString().startsWith("The transfer could not be cancelled"));
        assertEquals("SETTLED", ((LableValue) info.findViewById(R.id.aaStatus)).getValue());
    }

    @Test
    public void theFilterNarrowsByReference() {
        ACHTransactionList screen = Robolectric.buildActivity(ACHTransactionList.class).setup().visible().get();
        ListView list = ((ListViewOverlay) screen.findViewById(R.id.loListViewOverlay)).getListView();
        FloatingLabelEditText reference = (FloatingLabelEditText) screen.findViewById(R.id.txtReferenceNum);
        reference.setText("AC7701");
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        // Requiring a single row whose serial is AC7701 means an unfiltered two-row answer never
        // passes.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "AC7701".equals(((AchReport) list.getAdapter().getItem(0)).getSerial()));

        // A register-from date after today is refused, in English too (the date's value is Persian-calendar).
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        ((DateEditText) screen.findViewById(R.id.ach_Register_DateRangeFilter_MinDate)).initializeDate(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        // No await follows, so the date check must run on the click itself, and the error dialog
        // is already the latest one when it is read.
        screen.findViewById(R.id.DialogPositiveButton).performClick();
        assertEquals(screen.getString(R.string.ACHTransactionFilter_FromDateAfterNowDate_InvalidDate),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
