/*
 * Pays a mobile phone bill through the hot-billing screens against a PayBank. midTermBill asks for
 * the number's bills, picks the mid-term one and returns the source screen. Each test then sets a
 * deposit or card as the source and waits for the confirmation that the source screen starts for a
 * result. The test accepts it and hands its result back by hand, since every screen is built on
 * its own. receipt then waits for the receipt screen and reads its rows through
 * PayBank.receiptRows.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.BankTestBase.digits;
import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.HotBillingBillView;
import com.ixnolin.mobilebank.ac.viewers.HotBillingBillsActivity;
import com.ixnolin.mobilebank.ac.viewers.HotBillingChoosePaymentActivity;
import com.ixnolin.mobilebank.ac.viewers.HotBillingReceiptView;
import com.ixnolin.mobilebank.ac.viewers.HotBillingView;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A mobile phone bill. The customer asks for her number's bills, picks the mid-term one, pays
 * it from her salary deposit with her second password, or by her card with its data, and gets the
 * receipt.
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
        // The bill form is built directly here; the card test opens it through the payment menu.
        HotBillingChoosePaymentActivity choose = midTermBill(Robolectric.buildActivity(HotBillingView.class).setup().visible().get());

        // The source deposit; the bank's preview (DEPOSITHB) opens the confirmation.
        ((EditTextWithSelectableIcon) choose.findViewById(R.id.hot_bill_source)).setMainContentText(PayBank.SALARY);
        choose.findViewById(R.id.button_ok).performClick();
        // The confirmation is started for a result, so it is looked for among those starts;
        // peeking leaves it for the next line.
        await(() -> shadowOf(choose).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(HotBillingBillView.class.getName(), toConfirm.intent.getComponent().getClassName());
        HotBillingBillView confirm = Robolectric.buildActivity(HotBillingBillView.class, toConfirm.intent).setup().visible().get();
        // The confirmation names the chosen source deposit.
        assertEquals(PayBank.SALARY, ((LableValue) confirm.findViewById(R.id.txtFrom)).getValue());
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        // Accepting finishes the confirmation with a result intent, which is then passed to the
        // source screen's receiveResult as if Android had delivered it.
        assertTrue(confirm.isFinishing());

        // Paid (APBYDEPOSIT): the receipt carries the bank's reference number.
        shadowOf(choose).receiveResult(toConfirm.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Map<String, String> rows = receipt(choose);
        // Only the reference's all-digit shape is checked; the whole map is the failure message.
        assertTrue(rows.toString(), rows.get("Reference number").matches("[0-9]+"));
    }

    @Test
    public void theMidTermBillIsPaidByCardFromThePaymentMenu() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        // Opened from the payment menu, and get() takes the form out of the returned controller.
        HotBillingChoosePaymentActivity choose = midTermBill(BillPaymentTest.fromPaymentMenu(HotBillingView.class).get());

        // The card, checked with its data; the bank's preview (HB) opens the confirmation.
        ((EditTextWithSelectableIcon) choose.findViewById(R.id.hot_bill_source)).setMainContentText(PayBank.CARD);
        choose.findViewById(R.id.button_ok).performClick();
        // The card check appears on the click and is filled before the bank's preview is asked.
        BankTestBase.passChecker("1357", "482", 1408, 6);
        await(() -> shadowOf(choose).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(HotBillingBillView.class.getName(), toConfirm.intent.getComponent().getClassName());
        HotBillingBillView confirm = Robolectric.buildActivity(HotBillingBillView.class, toConfirm.intent).setup().visible().get();
        assertEquals(PayBank.CARD, ((LableValue) confirm.findViewById(R.id.txtFrom)).getValue());
        // A card source needs no second password, so the confirmation is accepted as it is.
        confirm.findViewById(R.id.btnAccept).performClick();

        // Paid with the card's data (AP) from the deposit behind the card.
        shadowOf(choose).receiveResult(toConfirm.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Map<String, String> rows = receipt(choose);
        assertTrue(rows.toString(), rows.get("Reference number").matches("[0-9]+"));
        // 185000 is the mid-term amount read on the bills screen, so the salary deposit must be
        // exactly that much lower.
        assertEquals(0, before.subtract(new BigDecimal("185000")).compareTo(BillPaymentTest.balance(bank, PayBank.SALARY)));
    }

    /** Asks for the number's bills (PREVIEWHB), picks the mid-term one and returns the choice of source. */
    private static HotBillingChoosePaymentActivity midTermBill(HotBillingView ask) {
        ((EditTextWithSelectableIcon) ask.findViewById(R.id.hot_billing_phone_number)).setMainContentText("9121234567");
        ask.findViewById(R.id.btnOK).performClick();
        await(() -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent toBills = shadowOf(ask).getNextStartedActivity();
        assertEquals(HotBillingBillsActivity.class.getName(), toBills.getComponent().getClassName());
        HotBillingBillsActivity bills = Robolectric.buildActivity(HotBillingBillsActivity.class, toBills).setup().visible().get();
        ((RadioButton) bills.findViewById(R.id.midTerm)).setChecked(true);
        assertEquals("185000", digits(bills, R.id.amount));
        bills.findViewById(R.id.button_ok).performClick();
        // No wait is needed, because choosing the bill starts the source screen for a result at
        // once.
        Intent toChoose = shadowOf(bills).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HotBillingChoosePaymentActivity.class, toChoose).setup().visible().get();
    }

    /** Waits for the receipt the source screen starts once paid and returns its rows, title to value. */
    private static Map<String, String> receipt(HotBillingChoosePaymentActivity choose) {
        // started searches the recorded starts by class, so other intents the source screen
        // recorded do not get in the way.
        HotBillingReceiptView receipt = Robolectric.buildActivity(HotBillingReceiptView.class, BillPaymentTest.started(choose, HotBillingReceiptView.class)).setup().get();
        return PayBank.receiptRows(receipt);
    }
}
