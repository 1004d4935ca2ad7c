package com.ixnolin.mobilebank.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.adapters.ServiceListMenuAdapter;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The service lists of the transfer, payment, reports and info-desk pages: rows in the order they
 * were added, each showing its title and icon and naming the screen a tap starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceListTest {

    /** Stand-ins for the screens a row opens: only the class is carried. */
    static class FirstScreen {
    }

    static class SecondScreen {
    }

    @Test
    public void rowsKeepTheirOrderTitleIconAndScreen() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Resources res = context.getResources();
        ServiceListMenuAdapter adapter = new ServiceListMenuAdapter(context);
        adapter.addService(res.getString(R.string.act_deposit_bn_NormalTransfer), res.getDrawable(R.drawable.service_menu_item_icon_transfer_normal), FirstScreen.class);
        // PaymentFragment puts the bank's name into the loan row's title.
        adapter.addService(String.format(res.getString(R.string.square_action_payLoan), res.getString(R.string.bankName_english)),
                res.getDrawable(R.drawable.service_menu_item_icon_payment_loan).getConstantState().newDrawable().mutate(), SecondScreen.class);

        assertEquals(2, adapter.getCount());
        assertEquals(FirstScreen.class, ((ServiceMenuItem) adapter.getItem(0)).getClazz());
        assertEquals(SecondScreen.class, ((ServiceMenuItem) adapter.getItem(1)).getClazz());
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("Pay a Sarmaye Bank loan", ((TextView) row.findViewById(R.id.service_menu_item_title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.service_menu_item_icon)).getDrawable());
        View first = adapter.getView(0, row, new FrameLayout(context));
        assertEquals(row, first);
        assertEquals("Transfer between deposits", ((TextView) first.findViewById(R.id.service_menu_item_title)).getText().toString());
    }
}
