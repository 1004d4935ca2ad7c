package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.viewers.BillConfirmView;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentResultView;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentView;
import com.ixnolin.mobilebank.components.FocusableTextEdit;
import com.ixnolin.mobilebank.fragments.PaymentFragment;
import com.ixnolin.mobilebank.ui.object.MenuItemObject;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.choosers.DateChooser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.HttpClient;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * F1: a utility bill paid from a deposit or by card. The customer types the bill's ids and her
 * salary deposit (confirmed with her second password) or her card (checked with its data) and
 * gets the receipt; the bank takes the amount from the deposit, or the one behind the card, and
 * refuses a bill already paid. The helpers here open a payment from the payment menu and fill the
 * card check for the other payment tests as well.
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
        assertEquals(0, before.subtract(new BigDecimal("456000")).compareTo(balance(bank, PayBank.SALARY)));
    }

    @Test
    public void aBillIsPaidByCardFromThePaymentMenu() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        ActivityController<BillPaymentView> controller = fromPaymentMenu(BillPaymentView.class);
        BillPaymentView form = controller.get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText("1234567890123");
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText("45600128");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(SARA_CARD);
        form.findViewById(R.id.btnPayment).performClick();
        passCardChecker("1357", "482", 1405, 6);

        // The bank's check of card and bill (CBP) opens the confirmation; the card needs no second password.
        Intent toConfirm = started(form, BillConfirmView.class);
        controller.pause();
        BillConfirmView confirm = Robolectric.buildActivity(BillConfirmView.class, toConfirm).setup().visible().get();
        confirm.findViewById(R.id.btnAccept).performClick();

        // Back on the form the confirmation (AR) pays the bill from the deposit behind the card.
        controller.resume();
        started(form, BillPaymentResultView.class);
        assertEquals(0, before.subtract(new BigDecimal("456000")).compareTo(balance(bank, PayBank.SALARY)));
    }

    @Test
    public void aBillAlreadyPaidIsRefusedByTheBank() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        BillPaymentView form = Robolectric.buildActivity(BillPaymentView.class).setup().visible().get();
        ((FloatingLabelEditText) form.findViewById(R.id.txtBillingId)).setText("9876543210987");
        ((FloatingLabelEditText) form.findViewById(R.id.txtPaymentId)).setText("1250046");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.SALARY);
        form.findViewById(R.id.btnPayment).performClick();

        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText());
        assertTrue(message, message.startsWith(form.getString(R.string.message_on_payment_failure)));
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertEquals(0, before.compareTo(balance(bank, PayBank.SALARY)));
    }

    static final String SARA_CARD = "6396071234561234";

    /**
     * Opens the drawer, its payment menu and there the service whose screen is given, as the
     * customer does; returns that screen, started. The drawer's own requests are let finish first.
     */
    static <T extends Activity> ActivityController<T> fromPaymentMenu(Class<T> screen) {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        ListView menu = (ListView) drawer.findViewById(R.id.list_view_navigation_drawer_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i) instanceof MenuItemObject
                    && ((MenuItemObject) menu.getAdapter().getItem(i)).getId() == R.id.navigation_drawer_menu_id_payment)
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        await(() -> {
            Fragment f = drawer.getSupportFragmentManager().findFragmentById(R.id.flContent);
            return f instanceof PaymentFragment && f.isResumed();
        });
        settle();
        ListView services = (ListView) drawer.getSupportFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(R.id.dynamic_list_menu);
        for (int i = 0; i < services.getAdapter().getCount(); i++)
            if (((ServiceMenuItem) services.getAdapter().getItem(i)).getClazz() == screen)
                services.performItemClick(null, i, services.getAdapter().getItemId(i));
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().visible();
    }

    /**
     * Waits until the app starts a screen of this class and returns its intent. Robolectric keeps
     * a screen started for a result among the started ones too, so they are searched by class.
     */
    static Intent started(Activity any, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(any).getNextStartedActivity()) != null; )
                if (screen.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until no request to the bank is running or queued. */
    static void settle() {
        okhttp3.Dispatcher requests = HttpClient.getHttpClient().dispatcher();
        await(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
    }

    /** Fills the card check as the customer does (the expiry through its date chooser) and presses OK. */
    static void passCardChecker(String pin, String cvv2, int expiryYear, int expiryMonth) {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof CardSecurityChecker
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        CardSecurityChecker checker = (CardSecurityChecker) dialog.getCustomView();
        ((FloatingLabelEditText) checker.findViewById(R.id.txtPin)).setText(pin);
        ((FocusableTextEdit) checker.findViewById(R.id.card_cvv)).setText(cvv2);
        View expiry = firstEditText(checker.findViewById(R.id.card_expire_date));
        expiry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        chooseMonth(expiryYear, expiryMonth);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks the year and month in the date chooser just opened. */
    static void chooseMonth(int year, int month) {
        MaterialDialog chooserDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DateChooser chooser = (DateChooser) chooserDialog.getCustomView();
        chooser.setYear(year);
        chooser.setMonth(month);
        chooserDialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static View firstEditText(View view) {
        if (view instanceof EditText)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The deposit's balance as the bank gives it now. */
    static BigDecimal balance(PayBank bank, String deposit) throws Exception {
        AtomicReference<Object> list = new AtomicReference<>();
        DepositRepository.getCurrent().addObserver((o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess)
                list.set(arg);
        });
        DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> list.get() != null);
        return bank.deposit(deposit).getNetDeposited().getValue();
    }
}
