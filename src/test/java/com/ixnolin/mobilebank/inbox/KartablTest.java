/*
 * Checks the approval inbox end to end. Each test starts its own InboxBank, builds the drawer,
 * list, request and confirm screens with Robolectric, and reads the bank's state back through
 * KartablRepository, refreshing it with FORCE_NETWORK fetches. A confirm screen is built from the
 * intent recorded by the screen that started it, filled with the second password and closed with
 * OK; the starting screen then passes the confirmation on when it is resumed or recreated. Two
 * tests make sure the confirmation still reaches the bank after the request has left the held list
 * or the list screen has been rebuilt.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.KartablActionConfirm;
import com.ixnolin.mobilebank.ac.viewers.KartablInfo;
import com.ixnolin.mobilebank.ac.viewers.KartablListView;
import com.ixnolin.mobilebank.fragments.KartablFragment;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.LableValue;

import net.gartavex.objectmodel.Kartabl;
import net.gartavex.objectmodel.KartablRepository;
import net.gartavex.objectmodel.KartablStatus;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The approval inbox: the page of the drawer with the count of waiting requests, the
 * waiting requests, opening one (which marks it read), and approving one with the second
 * password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class KartablTest {

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        // A new bank for each test; tearDown closes it.
        bank = new InboxBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void theApprovalsPageCountsTheWaitingRequests() {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        // The open drawer's Approvals row shows the count.
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The counter is found inside the navigation view, not in the page content.
        final View counter = drawer.findViewById(R.id.nvView).findViewById(R.id.txt_kartabl_counter);
        // isShown needs the drawer open, which the line above does without animation.
        await(() -> counter.isShown() && "2".equals(((TextView) counter).getText().toString()));
        // commitNow puts the fragment in place at once, so its list can be found right away.
        drawer.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new KartablFragment()).commitNow();
        final RecyclerView counts = (RecyclerView) drawer.findViewById(R.id.flContent).findViewById(R.id.recycler_view);
        // The first row's count must match the drawer's count of 2.
        await(() -> counts.findViewHolderForAdapterPosition(0) != null
                && "2".equals(((TextView) counts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kartal_counter)).getText().toString()));

        counts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(drawer).getNextStartedActivity();
        assertEquals(KartablListView.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void waitingRequestsAreListedAndAnOpenedOneIsRead() throws Exception {
        KartablListView screen = Robolectric.buildActivity(KartablListView.class,
                new Intent().putExtra("KeyNameData", KartablStatus.WAITING_OR_CREATED.getCode())).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(KartablInfo.class.getName(), opened.getComponent().getClassName());
        // The id is read from the intent so the request number on the screen can be checked
        // against it.
        final String id = opened.getStringExtra("KeyNameCornId");
        KartablInfo info = Robolectric.buildActivity(KartablInfo.class, opened).setup().visible().get();
        assertEquals(id, ((LableValue) info.findViewById(R.id.aaRequestNumber)).getValue());

        // The bank now reports the request as viewed.
        await(() -> KartablRepository.getCurrent().get(id).isUserViewed());
        // The flag is cleared locally and the list is fetched again; it comes back set only if the
        // bank has stored it.
        KartablRepository.getCurrent().get(id).setUserViewed(false);
        KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.WAITING_OR_CREATED);
        // get can return null while the list is reloading, so that is checked first.
        await(() -> KartablRepository.getCurrent().get(id) != null && KartablRepository.getCurrent().get(id).isUserViewed());
    }

    @Test
    public void aRequestIsApprovedWithTheSecondPassword() throws Exception {
        // Fills the repository with the waiting requests so that K9001 can be opened by id.
        KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.WAITING_OR_CREATED);
        await(() -> KartablRepository.getCurrent().get("K9001") != null);

        ActivityController<KartablInfo> controller = Robolectric.buildActivity(KartablInfo.class,
                new Intent().putExtra("KeyNameCornId", "K9001")).setup().visible();
        KartablInfo info = controller.get();
        info.findViewById(R.id.btnConfirm).performClick();
        // The confirm screen is started asynchronously, so the test waits before taking its
        // intent.
        await(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(info).getNextStartedActivity();
        assertEquals(KartablActionConfirm.class.getName(), toConfirm.getComponent().getClassName());

        KartablActionConfirm confirm = Robolectric.buildActivity(KartablActionConfirm.class, toConfirm).setup().visible().get();
        FloatingLabelEditText pin = (FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA);
        // Only the A key field is used for this request; the B field stays hidden.
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.txtSecurityKeyB).getVisibility());
        pin.setText("2468");
        confirm.findViewById(R.id.btnOK).performClick();
        // OK closes the confirm screen; the confirmation itself goes out once the request screen
        // is back.
        assertTrue(confirm.isFinishing());
        // Another list is loaded meanwhile, as a list screen's refresh can be, so the request is
        // no longer held here when the bank's reply comes.
        KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.APPROVED);
        // After this fetch, K9001 is no longer held in the repository.
        await(() -> KartablRepository.getCurrent().get("K9001") == null);

        // Back on the request, the confirmation goes to the bank and the screen closes; the
        // message names the action and the request's new state.
        controller.pause().resume();
        // The screen closes asynchronously, so the test waits for it instead of checking once.
        await(info::isFinishing);
        assertEquals("Approve\nApproved", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.telvavex_android_widget_toast_textView)).getText().toString());
        // The request has left the waiting list and is among the bank's approved ones.
        await(() -> KartablRepository.getCurrent().get("K9001") == null);
        // Only a fetch of the approved list brings the request back into the repository.
        KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.APPROVED);
        await(() -> KartablRepository.getCurrent().get("K9001") != null);
        Kartabl approved = KartablRepository.getCurrent().get("K9001");
        assertEquals(KartablStatus.APPROVED, approved.getStatus());
        // The approved transfer is carried out: 6,000,000 left the salary deposit.
        bank.refreshDeposits();
        // Read after refreshDeposits, so the value is the bank's current balance and not a cached
        // one.
        assertEquals("48200000", bank.deposit(InboxBank.SALARY).getNetDeposited().getValue().toPlainString());

        // The bank's counts follow: one request is still waiting.
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        // Of the two waiting requests, one is left.
        await(() -> KartablRepository.getCurrent().getCounter() == 1);
    }

    @Test
    public void aWrongSecondPasswordIsRefusedAndTheRequestKeepsWaiting() throws Exception {
        KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.WAITING_OR_CREATED);
        await(() -> KartablRepository.getCurrent().get("K9001") != null);

        ActivityController<KartablInfo> controller = Robolectric.buildActivity(KartablInfo.class,
                new Intent().putExtra("KeyNameCornId", "K9001")).setup().visible();
        KartablInfo info = controller.get();
        info.findViewById(R.id.btnConfirm).performClick();
        // 1111 differs from 2468, the second password that passes in the other tests.
        confirmWith(info, controller, "1111");

        // The bank refuses the second password; the screen says so and stays on the request.
        await(() -> ShadowToast.getLatestToast() != null);
        TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.telvavex_android_widget_toast_textView);
        assertEquals("The second password is wrong.", shown.getText().toString());
        // After the refusal, the request screen stays open.
        assertFalse(info.isFinishing());
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        // Still two waiting: the refused confirmation changed nothing at the bank.
        await(() -> KartablRepository.getCurrent().getCounter() == 2);
        KartablRepository.getCurrent().updateKartablList(CacheControl.FORCE_NETWORK, KartablStatus.WAITING_OR_CREATED);
        await(() -> KartablRepository.getCurrent().get("K9001") != null);
        // The status, fetched again, is still waiting.
        assertEquals(KartablStatus.WAITING_OR_CREATED, KartablRepository.getCurrent().get("K9001").getStatus());
    }

    @Test
    public void theLastWaitingRequestHandledFromTheListLeavesItEmpty() {
        ActivityController<KartablListView> controller = Robolectric.buildActivity(KartablListView.class,
                new Intent().putExtra("KeyNameData", KartablStatus.WAITING_OR_CREATED.getCode())).setup().visible();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Each pass handles one row through whichever of approve or cancel the menu offers.
        handleFirstRow(controller);
        await(() -> list.getAdapter().getItemCount() == 1);
        handleFirstRow(controller);
        // Once no rows are left, the empty view is shown.
        await(() -> list.getAdapter().getItemCount() == 0
                && controller.get().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anApprovalConfirmedWhileTheListWasRecreatedStillGoesThrough() {
        ActivityController<KartablListView> controller = Robolectric.buildActivity(KartablListView.class,
                new Intent().putExtra("KeyNameData", KartablStatus.WAITING_OR_CREATED.getCode())).setup().visible();
        KartablListView screen = controller.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(0) != null);
        // This time the approve action comes from the row's long-press sheet, not from the request
        // screen.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        InboxBank.tapSheetItem(screen, screen.getString(R.string.menu_kartabl_confirm));
        // Uses confirm, not confirmWith: the list is not resumed, so the confirmation is handed on
        // only by the recreated screen.
        confirm(screen, "2468");

        // The list is made again (the phone was turned) while the confirm screen was on top; the
        // new one hands the confirmation to the bank.
        controller.recreate();
        // The toast is the sign that the confirmation reached the bank.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Approve\nApproved", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.telvavex_android_widget_toast_textView)).getText().toString());
        KartablRepository.getCurrent().updateCounter(CacheControl.FORCE_NETWORK);
        await(() -> KartablRepository.getCurrent().getCounter() == 1);
        InboxBank.settle();
    }

    /** Long-presses the list's first row and takes its approve (with the second password) or cancel action. */
    private static void handleFirstRow(ActivityController<KartablListView> controller) {
        KartablListView screen = controller.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        String approve = screen.getString(R.string.menu_kartabl_confirm);
        // Taps approve if the sheet offers it and cancel otherwise; either one is then confirmed
        // with the second password.
        InboxBank.tapSheetItem(screen, InboxBank.find(screen.getWindow().getDecorView(), approve) != null
                ? approve : screen.getString(R.string.menu_kartabl_cancel));
        confirmWith(screen, controller, "2468");
    }

    /** Confirms the action the screen started with this second password; the screen then resumes. */
    private static void confirmWith(Activity screen, ActivityController<?> controller, String secondPassword) {
        confirm(screen, secondPassword);
        // Pausing and resuming stands for the user coming back to the screen, which is when it
        // hands the confirmation on.
        controller.pause().resume();
    }

    /** Fills the confirm screen of the action the screen started with this second password and confirms. */
    private static void confirm(Activity screen, String secondPassword) {
        // The started intent appears asynchronously, so it is peeked until present and then taken.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        KartablActionConfirm confirm = Robolectric.buildActivity(KartablActionConfirm.class,
                shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText(secondPassword);
        // OK confirms and closes the confirm screen.
        confirm.findViewById(R.id.btnOK).performClick();
    }
}
