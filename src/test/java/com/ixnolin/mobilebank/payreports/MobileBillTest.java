package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.HotBillingBillView;
import com.ixnolin.mobilebank.ac.viewers.HotBillingBillsActivity;
import com.ixnolin.mobilebank.ac.viewers.HotBillingChoosePaymentActivity;
import com.ixnolin.mobilebank.ac.viewers.HotBillingReceiptView;
import com.ixnolin.mobilebank.ac.viewers.HotBillingView;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import java.util.HashMap;
import java.util.Map;

import net.gartavex.objectmodel.BaseReceiptItemModel;
import net.gartavex.objectmodel.ReceiptLabelValueModel;
import net.gartavex.utility.DigitNormalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * F2: a mobile phone bill. The customer asks for her number's bills, picks the mid-term one, pays
 * it from her salary deposit with her second password and gets the receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MobileBillTest {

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
    public void theMidTermBillIsPaidFromADeposit() {
        HotBillingView ask = Robolectric.buildActivity(HotBillingView.class).setup().visible().get();
        ((EditTextWithSelectableIcon) ask.findViewById(R.id.hot_billing_phone_number)).setMainContentText("9121234567");
        ask.findViewById(R.id.btnOK).performClick();

        // The number's bills (PREVIEWHB) open the choice of bill.
        await(() -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent toBills = shadowOf(ask).getNextStartedActivity();
        assertEquals(HotBillingBillsActivity.class.getName(), toBills.getComponent().getClassName());
        HotBillingBillsActivity bills = Robolectric.buildActivity(HotBillingBillsActivity.class, toBills).setup().visible().get();
        ((RadioButton) bills.findViewById(R.id.midTerm)).setChecked(true);
        assertEquals("185000", digits(bills, R.id.amount));
        bills.findViewById(R.id.button_ok).performClick();

        // The source deposit; the bank's preview (DEPOSITHB) opens the confirmation.
        Intent toChoose = shadowOf(bills).getNextStartedActivityForResult().intent;
        HotBillingChoosePaymentActivity choose = Robolectric.buildActivity(HotBillingChoosePaymentActivity.class, toChoose).setup().visible().get();
        ((EditTextWithSelectableIcon) choose.findViewById(R.id.hot_bill_source)).setMainContentText(PayBank.SALARY);
        choose.findViewById(R.id.button_ok).performClick();
        await(() -> shadowOf(choose).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(HotBillingBillView.class.getName(), toConfirm.intent.getComponent().getClassName());
        HotBillingBillView confirm = Robolectric.buildActivity(HotBillingBillView.class, toConfirm.intent).setup().visible().get();
        assertEquals(PayBank.SALARY, ((LableValue) confirm.findViewById(R.id.txtFrom)).getValue());
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        assertTrue(confirm.isFinishing());

        // Paid (APBYDEPOSIT): the receipt carries the bank's reference number.
        shadowOf(choose).receiveResult(toConfirm.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        final Intent[] receiptIntent = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(choose).getNextStartedActivity()) != null; )
                if (HotBillingReceiptView.class.getName().equals(next.getComponent().getClassName()))
                    receiptIntent[0] = next;
            return receiptIntent[0] != null;
        });
        Intent toReceipt = receiptIntent[0];
        HotBillingReceiptView receipt = Robolectric.buildActivity(HotBillingReceiptView.class, toReceipt).setup().get();
        Map<String, String> rows = new HashMap<>();
        for (BaseReceiptItemModel row : receipt.getReceiptModel().getRows())
            if (row instanceof ReceiptLabelValueModel)
                rows.put(((ReceiptLabelValueModel) row).getTitle(), DigitNormalizer.normalize(((ReceiptLabelValueModel) row).getValue()));
        assertTrue(rows.toString(), rows.get("Reference number").matches("[0-9]+"));
    }

    private static String digits(Activity screen, int id) {
        return DigitNormalizer.normalize(((LableValue) screen.findViewById(id)).getValue()).replaceAll("[^0-9]", "");
    }
}
