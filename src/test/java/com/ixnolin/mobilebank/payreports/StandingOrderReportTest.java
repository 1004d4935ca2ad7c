/*
 * Checks the standing-order report, its detail screen and the event detail screen against the two
 * orders the bank starts with. The report runs when the filter's positive button is pressed, and
 * its list sits inside a ListViewOverlay, where position 1 is the older order, SO4401. The first
 * test opens that order, rebuilds the detail screen as a rotation would and cancels the order. The
 * second opens the events tab and its single run. The third narrows the report by source deposit
 * and checks that a future register-from date is refused with a dialog.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.StandingEventInfo;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderInfo;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderToOtherTransactionList;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;

import net.gartavex.objectmodel.StandingOrder;
import net.gartavex.utility.DigitNormalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The customer's own standing orders. One shows in the report, opens with its details and is
 * cancelled; one whose first run has come shows the transfer it made among its events; the filter
 * narrows the report.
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
    public void aStandingOrderIsListedOpensAndIsCancelled() {
        // The report (AUTOTRANSFERLIST) lists the seed's two orders, newest first; the older one,
        // still active, opens with its serial and count.
        StandingOrderToOtherTransactionList report = Robolectric.buildActivity(StandingOrderToOtherTransactionList.class, ReceiptListTest.fromReportsMenu(StandingOrderToOtherTransactionList.class)).setup().visible().get();
        // Pressing the positive button with the filter untouched asks for all of the customer's
        // orders.
        report.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) report.findViewById(R.id.loListViewOverlay)).getListView();
        // Two orders means positions 0 and 1 exist; the click below uses 1, the older.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A null view is enough for performItemClick here; the position and the adapter's item id
        // reach the listener.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent toInfo = shadowOf(report).getNextStartedActivity();
        assertEquals(StandingOrderInfo.class.getName(), toInfo.getComponent().getClassName());
        // Kept as a controller so the screen can be recreated below.
        ActivityController<StandingOrderInfo> controller = Robolectric.buildActivity(StandingOrderInfo.class, toInfo).setup().visible();
        await(() -> controller.get().findViewById(R.id.aaSerial) != null);
        // Turning the phone rebuilds the screen and its tabs, which find the order again.
        StandingOrderInfo info = controller.recreate().get();
        // recreate() yields a new activity instance, so the wait and checks run on info, not on
        // the instance the controller held before.
        await(() -> info.findViewById(R.id.aaSerial) != null);
        assertEquals("SO4401", ((LableValue) info.findViewById(R.id.aaSerial)).getValue());
        // Only the count's digits are compared, so a label such as 12 times reads as 12.
        assertEquals("12", ((LableValue) info.findViewById(R.id.aaTotalCount)).getValue().replaceAll("[^0-9]", ""));

        // Cancel, confirmed (CANCELAUTOTRANSFER): the bank stops it and the button goes.
        View cancel = info.findViewById(R.id.btnCancelSOO);
        // The tap opens a MaterialDialog, and its positive action is what sends the cancellation.
        cancel.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The test holds the old view reference, so the wait passes only if this same button is
        // hidden once the bank has answered.
        await(() -> cancel.getVisibility() == View.GONE);
    }

    @Test
    public void anOrderWhoseRunHasComeShowsItsTransferAmongItsEvents() {
        // Opened directly, not from the menu; pressing the positive button runs the unfiltered
        // report.
        StandingOrderToOtherTransactionList report = Robolectric.buildActivity(StandingOrderToOtherTransactionList.class).setup().visible().get();
        report.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) report.findViewById(R.id.loListViewOverlay)).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // SO4401, monthly from the savings deposit since 20 days ago, has made its first run.
        assertEquals("SO4401", ((StandingOrder) list.getAdapter().getItem(1)).getSerial());
        // The item at position 1 is asserted to be SO4401 before it is opened, so a change in its
        // position fails there, not on the event checks.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        StandingOrderInfo info = Robolectric.buildActivity(StandingOrderInfo.class, shadowOf(report).getNextStartedActivity()).setup().visible().get();
        ((ViewGroup) info.getTabLayout().getChildAt(0)).getChildAt(1).performClick();
        // The tab layout's first child holds the tabs, and its second child, the events tab, was
        // tapped; the wait is for that tab's list to show exactly one event.
        await(() -> info.findViewById(R.id.loListViewOverlay) != null
                && ((ListViewOverlay) info.findViewById(R.id.loListViewOverlay)).getListView().getCount() == 1);
        ListView events = ((ListViewOverlay) info.findViewById(R.id.loListViewOverlay)).getListView();

        // The first and only event is opened; its item id goes to the listener as above.
        events.performItemClick(null, 0, events.getAdapter().getItemId(0));
        Intent toEvent = shadowOf(info).getNextStartedActivity();
        assertEquals(StandingEventInfo.class.getName(), toEvent.getComponent().getClassName());
        StandingEventInfo event = Robolectric.buildActivity(StandingEventInfo.class, toEvent).setup().get();
        // Its document is the debit it made: the savings deposit's second movement.
        assertEquals(PayBank.SAVINGS + "-2", DigitNormalizer.normalize(((LableValue) event.findViewById(R.id.aaDocumentNumber)).getValue()));
        // The status is compared as raw text, with no normalising.
        assertEquals("SUCCESSFUL", ((LableValue) event.findViewById(R.id.aaStatus)).getValue());
        // Only digits are kept after DigitNormalizer, so 5,000,000 with separators reads 5000000.
        assertEquals("5000000", DigitNormalizer.normalize(((LableValue) event.findViewById(R.id.aaTransferredAmount)).getValue()).replaceAll("[^0-9]", ""));
    }

    @Test
    public void theFilterNarrowsBySourceDeposit() {
        StandingOrderToOtherTransactionList report = Robolectric.buildActivity(StandingOrderToOtherTransactionList.class).setup().visible().get();
        ListView list = ((ListViewOverlay) report.findViewById(R.id.loListViewOverlay)).getListView();
        // The source deposit is typed before the first run, so the first report already holds only
        // orders from SAVINGS.
        EditTextWithSelectableIcon source = (EditTextWithSelectableIcon) report.findViewById(R.id.contactComponentSource);
        source.setMainContentText(PayBank.SAVINGS);
        report.findViewById(R.id.DialogPositiveButton).performClick();
        // One order remains for the savings deposit, and it must be SO4401.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("SO4401", ((StandingOrder) list.getAdapter().getItem(0)).getSerial());

        // A register-from date after today is refused, in English too (the date's value is Persian-calendar).
        shadowOf(report).clickMenuItem(R.id.action_filter);
        ((DateEditText) report.findViewById(R.id.Register_DateRangeFilter_MinDate)).initializeDate(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        // After the filter is reopened from the menu and its from-date set to now plus one day,
        // 86,400,000 ms, the positive button must refuse it.
        report.findViewById(R.id.DialogPositiveButton).performClick();
        // The refusal is the dialog's text, compared with the app's own string resource, so the
        // check holds in either language.
        assertEquals(report.getString(R.string.standingOrderFilter_RegistrationDate_FromDateAfterNowDate_InvalidDate),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
