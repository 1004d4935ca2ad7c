/*
 * Drives the payment-service screens end to end, once with a deposit as the source and once with a
 * card reached from the payment menu. Each test fills the form through fillInsurance and presses a
 * pay button. It then opens, through confirmation, the confirmation screen the form started,
 * accepts it, resumes the form so it sends the payment, and waits in awaitReference for the
 * reference dialog. Setup loads the service list before any form is built, and teardown clears
 * that repository before closing the bank. Both tests end by checking that exactly 3500000 left
 * the salary deposit.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.BankTestBase;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.PaymentCardSecurityChecker;
import com.ixnolin.mobilebank.ac.viewers.PaymentCommandView;
import com.ixnolin.mobilebank.ac.viewers.PaymentConfirmView;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import java.math.BigDecimal;

import net.gartavex.objectmodel.PaymentServiceRepository;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Another payment service paid from a deposit or by card. The customer picks the insurance
 * service, types the policy number, confirms the previewed amount (with her second password, or
 * after giving the card's data) and gets the reference number; the bank takes the amount from the
 * deposit, or the one behind the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PaymentServiceTest {

    /**
     * Fresh for every test: created in setUp and closed in tearDown; the tests read balances from
     * it.
     */
    private PayBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new PayBank();
        // The drawer loads the services when it opens (PAYMENTSERVICES).
        PaymentServiceRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        // Blocks until both services have arrived; fillInsurance selects index 1, which would not
        // exist with fewer than two.
        await(() -> PaymentServiceRepository.getCurrent().toArray().size() == 2);
    }

    @After
    public void tearDown() {
        PaymentServiceRepository.cleanCurrent();
        bank.close();
    }

    @Test
    public void anInsuranceInstallmentIsPaidFromADeposit() throws Exception {
        // The balance is read before any screen opens, so the final check measures only this
        // payment.
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        // setup() runs create, start and resume, and visible() attaches the window, so lookups and
        // clicks work on a laid-out form.
        ActivityController<PaymentCommandView> controller = Robolectric.buildActivity(PaymentCommandView.class).setup().visible();
        PaymentCommandView form = controller.get();
        fillInsurance(form);
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.SALARY);
        // With the salary deposit typed as the source, this click starts the preview whose result
        // is the confirmation screen picked up next.
        form.findViewById(R.id.btnPayByDeposit).performClick();

        // The preview (PAYMENTPREVIEW) opens the confirmation with the amount and the second password.
        PaymentConfirmView confirm = confirmation(controller);
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        // Accepting with the second password must finish the confirmation screen, which the next
        // assertion checks.
        confirm.findViewById(R.id.btnAccept).performClick();
        assertTrue(confirm.isFinishing());

        // Back on the form the payment is sent (PSD) and its reference number shown.
        controller.resume();
        // The resume above is what lets the paused form send the payment; awaitReference then
        // polls for the dialog.
        awaitReference();
        // compareTo is used instead of equals because BigDecimal.equals also compares scale; for
        // example, with 10000000 before, the salary deposit must read 6500000 afterwards, whatever
        // its scale.
        assertEquals(0, before.subtract(new BigDecimal("3500000")).compareTo(BillPaymentTest.balance(bank, PayBank.SALARY)));
    }

    @Test
    public void anInsuranceInstallmentIsPaidByCardFromThePaymentMenu() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        // Unlike the first test, the form is reached through the payment menu and no source
        // deposit is typed; the final check still reads the salary deposit, the one behind
        // PayBank.CARD.
        ActivityController<PaymentCommandView> controller = BillPaymentTest.fromPaymentMenu(PaymentCommandView.class);
        PaymentCommandView form = controller.get();
        fillInsurance(form);
        // The card button starts the card-data screen for a result instead of the preview.
        form.findViewById(R.id.btnPayByCard).performClick();

        // The card's data on its own screen.
        ShadowActivity.IntentForResult toChecker = shadowOf(form).getNextStartedActivityForResult();
        // The checker is built from the exact intent the form started, so it gets whatever extras
        // the form passed.
        PaymentCardSecurityChecker checker = Robolectric.buildActivity(PaymentCardSecurityChecker.class, toChecker.intent).setup().visible().get();
        ((EditTextWithSelectableIcon) checker.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.CARD);
        ((FloatingLabelEditText) checker.findViewById(R.id.txtPin)).setText("1357");
        ((FloatingLabelEditText) checker.findViewById(R.id.txtCvv)).setText("482");
        // Tapping the expiry field's first EditText opens the month picker that chooseMonth
        // answers.
        BankTestBase.firstEditText(checker.findViewById(R.id.bnExpiresAt)).performClick();
        BankTestBase.chooseMonth(1408, 6);
        // The positive button makes the checker finish with a result intent, which receiveResult
        // then hands to the form as RESULT_OK, so the form's onActivityResult sees it.
        checker.findViewById(R.id.DialogPositiveButton).performClick();
        shadowOf(form).receiveResult(toChecker.intent, Activity.RESULT_OK, shadowOf(checker).getResultIntent());

        // The preview's confirmation asks nothing more of a card; the payment (PAYMENT) follows.
        confirmation(controller).findViewById(R.id.btnAccept).performClick();
        // As in the deposit case, the form acts on the accepted confirmation only once resumed; no
        // password was filled for the card.
        controller.resume();
        awaitReference();
        assertEquals(0, before.subtract(new BigDecimal("3500000")).compareTo(BillPaymentTest.balance(bank, PayBank.SALARY)));
    }

    /** Picks the insurance service (the bank's second, after charity) and types the policy number. */
    private static void fillInsurance(PaymentCommandView form) {
        ((FloatingLabelSpinner) form.findViewById(R.id.payment_service_spinner)).setSelection(1);
        // Choosing the service makes the form build that service's input fields; two children are
        // expected, and the first is the policy-number field typed next.
        await(() -> ((ViewGroup) form.findViewById(R.id.payment_elements_holder)).getChildCount() == 2);
        ((FloatingLabelEditText) ((ViewGroup) form.findViewById(R.id.payment_elements_holder)).getChildAt(0)).setText("7781234");
    }

    /** Waits for the preview's confirmation, pauses the form and opens it; it shows the amount. */
    private static PaymentConfirmView confirmation(ActivityController<PaymentCommandView> controller) {
        // Finds the PaymentConfirmView the form started; the form is then paused as it would be
        // behind the new screen, and each test's later resume brings it back.
        Intent toConfirm = BillPaymentTest.started(controller.get(), PaymentConfirmView.class);
        controller.pause();
        PaymentConfirmView confirm = Robolectric.buildActivity(PaymentConfirmView.class, toConfirm).setup().visible().get();
        // The shown amount goes through DigitNormalizer and loses every non-digit, so a formatted
        // value such as 3,500,000 with a currency word compares as 3500000.
        assertEquals("3500000", DigitNormalizer.normalize(((LableValue) confirm.findViewById(R.id.aaAmount)).getValue()).replaceAll("[^0-9]", ""));
        return confirm;
    }

    private static void awaitReference() {
        // Polls until the newest dialog is a showing MaterialDialog whose text holds Reference
        // number; the isShowing check keeps a dismissed earlier dialog from matching.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()).contains("Reference number"));
        String message = DigitNormalizer.normalize(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        // After normalising, the text must hold Reference number, a colon, a space and at least
        // one digit; the message doubles as the failure text.
        assertTrue(message, message.matches(".*Reference number: [0-9]+.*"));
    }
}
