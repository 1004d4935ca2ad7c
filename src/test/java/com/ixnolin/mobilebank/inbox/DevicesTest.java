/*
 * Walks the authorized-device screens. openSetting reaches the list from the drawer's settings.
 * Tapping its one row starts AuthorizeDeviceInfoActivity with the device id as an extra. Deleting
 * there asks for confirmation and finishes that activity. A refresh back on the list must then
 * show that the bank keeps no device. The InboxBank made for each test supplies the single
 * registered device and is closed after it.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.BankTestBase.openSetting;
import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.AuthorizeDeviceInfoActivity;
import com.ixnolin.mobilebank.ac.viewers.AuthorizeDeviceListActivity;
import com.telvavex.ui.gadget.LableValue;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Authorized devices: the registered device is listed, opened and removed, and the bank's
 * list is then empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DevicesTest {

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new InboxBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void theRegisteredDeviceIsOpenedAndRemoved() {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        AuthorizeDeviceListActivity screen = openSetting(drawer, R.string.setting_key_authorize_device_easy_login, AuthorizeDeviceListActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.device_recycler_view);
        // The adapter is set only once the bank has answered, and exactly one device is expected.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A view holder for row 0 exists only after layout has bound it, so the click waits for
        // it.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthorizeDeviceInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The info screen reads the device id from the keyDeviceId extra.
        assertEquals("DEV4F2A9C", opened.getStringExtra("keyDeviceId"));
        AuthorizeDeviceInfoActivity device = Robolectric.buildActivity(AuthorizeDeviceInfoActivity.class, opened).setup().visible().get();
        assertEquals(device.getString(R.string.device_session_status_valid),
                ((LableValue) device.findViewById(R.id.status)).getValue());
        // Registered 30 days ago, as the bank keeps it.
        String registered = ((LableValue) device.findViewById(R.id.register_date)).getValue();
        // 30 × 86,400,000 ms is 2,592,000,000, which is more than an int can hold, so the L keeps
        // the product in long. startsWith allows for whatever is shown after the date.
        assertTrue(registered, registered.startsWith(DataHelper.formatDateIgnoreHourAndMinute(new Date(System.currentTimeMillis() - 30 * 86_400_000L))));

        shadowOf(device).clickMenuItem(R.id.action_device_delete);
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        question.getActionButton(DialogAction.POSITIVE).performClick();
        await(device::isFinishing);

        // Back on the list, a refresh shows that the bank has no device left.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) screen.findViewById(R.id.device_swipe_refresh_layout);
        // Both checks are needed: the old list already stopped refreshing with one item, so only a
        // stopped spinner together with zero items shows the refresh has come back empty.
        await(() -> !spinner.isRefreshing() && list.getAdapter().getItemCount() == 0);
    }
}
