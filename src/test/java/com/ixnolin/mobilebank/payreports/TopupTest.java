/*
 * Buys a mobile charge through TopupView, once from the salary deposit and once by card from the
 * payment menu. fill types the number after the operators load, picks a charge and a source and
 * presses OK. The form then starts TopupConfirmView for a result, and the test builds it from that
 * intent, accepts it and hands its result back through receiveResult. The form answers by starting
 * TopupReceiptView, whose rows receipt reads into a title-to-value map. The card test also checks
 * that the charge plus tax left the salary deposit behind the card.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.TopupConfirmView;
import com.ixnolin.mobilebank.ac.viewers.TopupReceiptView;
import com.ixnolin.mobilebank.ac.viewers.TopupView;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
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
 * A mobile top-up bought from a deposit or by card. The number's operator is recognised, a
 * charge is picked, the purchase is confirmed with the second password (or the card's data) and
 * the receipt shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TopupTest {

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
    public void aChargeIsBoughtFromADeposit() {
        TopupView form = Robolectric.buildActivity(TopupView.class).setup().visible().get();
        fill(form, PayBank.SALARY);

        // The bank's preview (DEPOSITTOPUP) opens the confirmation.
        await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        // Peeking leaves the queue untouched while polling; only once an intent is there is it
        // taken off the queue.
        ShadowActivity.IntentForResult toConfirm = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(TopupConfirmView.class.getName(), toConfirm.intent.getComponent().getClassName());
        TopupConfirmView confirm = Robolectric.buildActivity(TopupConfirmView.class, toConfirm.intent).setup().visible().get();
        // The number was typed without its leading zero, and the confirmation must show it with
        // one, 09121234567.
        assertEquals("09121234567", ((LableValue) confirm.findViewById(R.id.aaPhoneNumber)).getValue());
        assertEquals(PayBank.SALARY, ((LableValue) confirm.findViewById(R.id.aaSourceNumber)).getValue());
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        // Accepting with the second password must finish the screen with RESULT_OK; that result is
        // what the form receives next.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The confirmation (TAR) buys the charge and the receipt follows.
        shadowOf(form).receiveResult(toConfirm.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        // receipt waits for the form to start the receipt screen after the result is handed back.
        Map<String, String> rows = receipt(form);
        assertTrue(rows.toString(), rows.get("Reference number").matches("[0-9]+"));
        // The third charge costs 20000, read from the receipt's Amount row with separators
        // stripped.
        assertEquals(rows.toString(), "20000", rows.get("Amount").replaceAll("[^0-9]", ""));
    }

    @Test
    public void aChargeIsBoughtByCardFromThePaymentMenu() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        TopupView form = BillPaymentTest.fromPaymentMenu(TopupView.class).get();
        fill(form, PayBank.CARD);
        // The card check gets the same PIN, CVV and expiry values the payment-service test types
        // by hand.
        BankTestBase.passChecker("1357", "482", 1408, 6);

        // The bank's check of the card and charge (TOPUP) opens the confirmation, which needs nothing more.
        await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(TopupConfirmView.class.getName(), toConfirm.intent.getComponent().getClassName());
        TopupConfirmView confirm = Robolectric.buildActivity(TopupConfirmView.class, toConfirm.intent).setup().visible().get();
        assertEquals(PayBank.CARD, ((LableValue) confirm.findViewById(R.id.aaSourceNumber)).getValue());
        // No password is set on the card's confirmation before accepting.
        confirm.findViewById(R.id.btnAccept).performClick();

        // The confirmation (AR) returns the charge's reference; the charge and its 9% tax leave the card's deposit.
        shadowOf(form).receiveResult(toConfirm.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Map<String, String> rows = receipt(form);
        assertTrue(rows.toString(), rows.get("Reference number").matches("[0-9]+"));
        // The salary balance must drop by the 20000 charge plus 9% tax (20000 × 0.09 = 1800), so
        // 21800 in all; compareTo ignores BigDecimal scale.
        assertEquals(0, before.subtract(new BigDecimal("21800")).compareTo(BillPaymentTest.balance(bank, PayBank.SALARY)));
    }

    /** Types the number once the operators have come (GETTOPUP), picks the third charge and the source, and presses OK. */
    private static void fill(TopupView form, String source) {
        EditTextWithSelectableIcon phone = (EditTextWithSelectableIcon) form.findViewById(R.id.top_up_phone_number);
        FloatingLabelSpinner charges = (FloatingLabelSpinner) form.findViewById(R.id.top_up_charge_spinner);
        await(() -> form.findViewById(R.id.loading_prefix).getVisibility() == View.GONE);
        phone.setMainContentText("9121234567");
        // Charges appear only after the typed number is recognised, and the logo check then
        // confirms an operator was found.
        await(() -> charges.getCount() > 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.top_up_operator_logo).getVisibility());
        // Index 2 is the third charge, 20000 in the deposit test's receipt.
        charges.setSelection(2);
        ((EditTextWithSelectableIcon) form.findViewById(R.id.top_up_source)).setMainContentText(source);
        // OK starts the preview or, for a card source, the card check that passChecker answers.
        form.findViewById(R.id.btnOK).performClick();
    }

    /** Waits for the receipt the form starts and returns its rows, title to value. */
    private static Map<String, String> receipt(TopupView form) {
        // The receipt is built from the intent the form started for TopupReceiptView and read
        // without being made visible.
        TopupReceiptView receipt = Robolectric.buildActivity(TopupReceiptView.class, BillPaymentTest.started(form, TopupReceiptView.class)).setup().get();
        return PayBank.receiptRows(receipt);
    }
}
