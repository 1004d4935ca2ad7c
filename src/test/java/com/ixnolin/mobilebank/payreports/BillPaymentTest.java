package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.BillConfirmView;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentResultView;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentView;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.objectmodel.BaseReceiptItemModel;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.ReceiptLabelValueModel;
import net.gartavex.utility.DigitNormalizer;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * F1: a utility bill paid from a deposit. The customer types the bill's ids and her salary
 * deposit, confirms with her second password and gets the receipt; the bank takes the amount from
 * the deposit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BillPaymentTest {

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
    public void aBillIsPaidFromADepositAfterTheSecondPassword() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();

        ActivityController<BillPaymentView> controller = Robolectric.buildActivity(BillPaymentView.class).setup().visible();
        BillPaymentView form = controller.get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText("1234567890123");
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText("45600128");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.SALARY);
        form.findViewById(R.id.btnPayment).performClick();

        // The bank's preview (DBP) opens the confirmation, which asks for the second password.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(form).getNextStartedActivity();
        assertEquals(BillConfirmView.class.getName(), toConfirm.getComponent().getClassName());
        controller.pause();
        BillConfirmView confirm = Robolectric.buildActivity(BillConfirmView.class, toConfirm).setup().visible().get();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txtSecurityKeyA).getVisibility());
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        assertTrue(confirm.isFinishing());

        // Back on the form, the confirmation (TAR) is sent and the receipt follows.
        controller.resume();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(form).getNextStartedActivity();
        assertEquals(BillPaymentResultView.class.getName(), toReceipt.getComponent().getClassName());
        BillPaymentResultView receipt = Robolectric.buildActivity(BillPaymentResultView.class, toReceipt).setup().get();
        Map<String, String> rows = new HashMap<>();
        for (BaseReceiptItemModel row : receipt.getReceiptModel().getRows())
            if (row instanceof ReceiptLabelValueModel)
                rows.put(((ReceiptLabelValueModel) row).getTitle(), DigitNormalizer.normalize(((ReceiptLabelValueModel) row).getValue()));
        assertEquals(PayBank.SALARY, rows.get("Deposit number"));
        assertEquals("456000", rows.get("Amount").replaceAll("[^0-9]", ""));
        assertTrue(rows.get("Reference number"), rows.get("Reference number").matches("[0-9]+"));

        // The deposit read again from the bank is short by the bill.
        AtomicReference<Object> list = new AtomicReference<>();
        DepositRepository.getCurrent().addObserver((o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess)
                list.set(arg);
        });
        DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> list.get() != null);
        assertEquals(0, before.subtract(new BigDecimal("456000")).compareTo(bank.deposit(PayBank.SALARY).getNetDeposited().getValue()));
    }
}
