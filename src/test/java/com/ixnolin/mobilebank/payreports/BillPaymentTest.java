/*
 * Pays utility bills through the bill form against a PayBank, either from a deposit or by card.
 * Each payment is checked through the receipt rows and through the deposit's balance as read again
 * from the bank. The form is kept in an ActivityController so it can be paused while the
 * confirmation runs; that confirmation is built from the intent the form started. The form is then
 * resumed, and it goes on to the bank's final request and starts the receipt. A refused bill ends
 * in a failure dialog instead, and the barcode path hands the scanner a ready Result. The static
 * helpers fromPaymentMenu, started and balance are also called from MobileBillTest.
 */
package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixnolin.mobilebank.BankTestBase;
import com.afollestad.materialdialogs.MaterialDialog;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnolin.mobilebank.ac.viewers.BarcodeScanner;
import com.ixnolin.mobilebank.ac.viewers.BillConfirmView;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentResultView;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentView;
import com.ixnolin.mobilebank.fragments.PaymentFragment;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;

import java.math.BigDecimal;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A utility bill paid from a deposit or by card. The customer types the bill's ids and her
 * salary deposit (confirmed with her second password) or her card (checked with its data) and
 * gets the receipt; the bank takes the amount from the deposit, or the one behind the card, and
 * refuses a bill already paid. The helpers here open a payment from the payment menu and fill the
 * card check for the other payment tests as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BillPaymentTest {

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
    public void aBillIsPaidFromADepositAfterTheSecondPassword() throws Exception {
        // Read before anything is paid, so the later balance can be compared with this value minus
        // the bill.
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();

        // Kept as a controller rather than only the activity, because the form's pause and resume
        // frame the confirmation step.
        ActivityController<BillPaymentView> controller = Robolectric.buildActivity(BillPaymentView.class).setup().visible();
        BillPaymentView form = controller.get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText("1234567890125");
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText("45600191");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.SALARY);
        // The click sends the bank's preview request; the confirmation is started only once that
        // is answered, hence the wait below.
        form.findViewById(R.id.btnPayment).performClick();

        // The bank's preview (DBP) opens the confirmation, which asks for the second password.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the later wait for the receipt sees only
        // starts made after this point.
        Intent toConfirm = shadowOf(form).getNextStartedActivity();
        assertEquals(BillConfirmView.class.getName(), toConfirm.getComponent().getClassName());
        // The form is paused while the confirmation is up, as it would be when another screen
        // covers it.
        controller.pause();
        BillConfirmView confirm = Robolectric.buildActivity(BillConfirmView.class, toConfirm).setup().visible().get();
        // A deposit source asks for the second password, so its field must be visible; the card
        // test types none.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txtSecurityKeyA).getVisibility());
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        // Accepting finishes the confirmation at once, and the bank's confirmation request follows
        // on the form after resume.
        assertTrue(confirm.isFinishing());

        // Back on the form, the confirmation (TAR) is sent and the receipt follows.
        controller.resume();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(form).getNextStartedActivity();
        assertEquals(BillPaymentResultView.class.getName(), toReceipt.getComponent().getClassName());
        // Not made visible, because only its receipt model is read, not its views.
        BillPaymentResultView receipt = Robolectric.buildActivity(BillPaymentResultView.class, toReceipt).setup().get();
        Map<String, String> rows = new HashMap<>();
        // Only label-value rows are kept, keyed by title with their values digit-normalized; other
        // row kinds are skipped.
        for (BaseReceiptItemModel row : receipt.getReceiptModel().getRows())
            if (row instanceof ReceiptLabelValueModel)
                rows.put(((ReceiptLabelValueModel) row).getTitle(), DigitNormalizer.normalize(((ReceiptLabelValueModel) row).getValue()));
        assertEquals(PayBank.SALARY, rows.get("Deposit number"));
        assertEquals("456000", rows.get("Amount").replaceAll("[^0-9]", ""));
        // The reference number is issued by the bank, so only its all-digit shape is checked.
        assertTrue(rows.get("Reference number"), rows.get("Reference number").matches("[0-9]+"));

        // The deposit read again from the bank is short by the bill.
        assertEquals(0, before.subtract(new BigDecimal("456000")).compareTo(balance(bank, PayBank.SALARY)));
    }

    @Test
    public void aBillIsPaidByCardFromThePaymentMenu() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        // Opened through the drawer's payment menu rather than built directly, so the menu's path
        // to the form is exercised too.
        ActivityController<BillPaymentView> controller = fromPaymentMenu(BillPaymentView.class);
        BillPaymentView form = controller.get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText("1234567890125");
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText("45600191");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.CARD);
        form.findViewById(R.id.btnPayment).performClick();
        // The card check appears on the click and is filled with the card's data before the bank
        // is asked; this path types no second password.
        BankTestBase.passChecker("1357", "482", 1408, 6);

        // The bank's check of card and bill (CBP) opens the confirmation; the card needs no second password.
        Intent toConfirm = started(form, BillConfirmView.class);
        // Paused while the confirmation is up and resumed after it, as in the deposit test.
        controller.pause();
        BillConfirmView confirm = Robolectric.buildActivity(BillConfirmView.class, toConfirm).setup().visible().get();
        confirm.findViewById(R.id.btnAccept).performClick();

        // Back on the form the confirmation (AR) pays the bill from the deposit behind the card.
        controller.resume();
        // Only waits for the receipt's intent; the payment is checked through the balance instead.
        started(form, BillPaymentResultView.class);
        // compareTo rather than equals, so a different BigDecimal scale cannot fail the check:
        // 1000.00 and 1000 are not equal under equals, but compareTo gives 0.
        assertEquals(0, before.subtract(new BigDecimal("456000")).compareTo(balance(bank, PayBank.SALARY)));
    }

    @Test
    public void aBillAlreadyPaidIsRefusedByTheBank() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        BillPaymentView form = Robolectric.buildActivity(BillPaymentView.class).setup().visible().get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText("9876543210981");
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText("1250084");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.SALARY);
        form.findViewById(R.id.btnPayment).performClick();

        // Waits until the latest dialog is a MaterialDialog that is showing, so an earlier dialog
        // of another type cannot satisfy it.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText());
        // The message is the app's failure prefix followed by the bank's own text, so both parts
        // are checked.
        assertTrue(message, message.startsWith(form.getString(R.string.message_on_payment_failure))
                && message.contains("This bill has already been paid."));
        // Neither a confirmation nor a receipt was started.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // Unchanged means compareTo gives 0 against the balance read before.
        assertEquals(0, before.compareTo(balance(bank, PayBank.SALARY)));
    }

    @Test
    public void aScannedBarcodeFillsTheBillsIds() {
        // The camera is a device: the test hands the scanner the text that it would decode.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Kept as a controller so the form can be paused while the scanner runs and resumed to
        // take its result.
        ActivityController<BillPaymentView> controller = Robolectric.buildActivity(BillPaymentView.class).setup().visible();
        BillPaymentView form = controller.get();
        form.findViewById(R.id.btnBarcode).performClick();
        Intent toScanner = started(form, BarcodeScanner.class);
        controller.pause();
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, toScanner).setup().get();
        // The Result carries only text and format, with null raw bytes and result points;
        // handleResult is called directly and nothing is decoded from the camera.
        scanner.handleResult(new Result("12345678901250000045600191", null, null, BarcodeFormat.ITF));
        assertTrue(scanner.isFinishing());

        controller.resume();
        // The 26-digit text comes back split in two. Its first thirteen digits are the billing id.
        // The other thirteen, 0000045600191, give the payment id once the leading zeros are
        // dropped.
        assertEquals("1234567890125", ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).getText());
        assertEquals("45600191", ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).getText());
    }

    /**
     * Opens the drawer, its payment menu and there the service whose screen is given, as the
     * customer does; returns that screen, started. The drawer's own requests are let finish first.
     */
    static <T extends Activity> ActivityController<T> fromPaymentMenu(Class<T> screen) {
        // Built and shown first, because the payment menu is a page inside the drawer.
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        PaymentFragment payments = BankTestBase.openPage(drawer, R.id.navigation_drawer_menu_id_payment, PaymentFragment.class);
        BankTestBase.settle();
        ListView services = (ListView) payments.getView().findViewById(R.id.dynamic_list_menu);
        // Clicks every item whose class equals the given screen. If none matches, no intent is
        // recorded, started is null and the next line throws.
        for (int i = 0; i < services.getAdapter().getCount(); i++)
            if (((ServiceMenuItem) services.getAdapter().getItem(i)).getClazz() == screen)
                services.performItemClick(null, i, services.getAdapter().getItemId(i));
        // The start is recorded on the drawer, not the fragment, so the drawer's shadow is asked.
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Returned as a controller so callers can pause and resume the screen around their own
        // confirmation steps.
        return Robolectric.buildActivity(screen, started).setup().visible();
    }

    /**
     * Waits until the app starts a screen of this class and returns its intent. Robolectric keeps
     * a screen started for a result among the started ones too, so they are searched by class.
     */
    static Intent started(Activity any, Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand the match out, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll drains every recorded start. Intents of other classes are dropped for
            // good, and if several match, the last one wins.
            for (Intent next; (next = shadowOf(any).getNextStartedActivity()) != null; )
                if (screen.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The deposit's balance as the bank gives it now. */
    static BigDecimal balance(PayBank bank, String deposit) throws Exception {
        // Refreshed first, so the balance is the bank's current one and not one read before the
        // payment.
        bank.refreshDeposits();
        return bank.deposit(deposit).getNetDeposited().getValue();
    }
}
