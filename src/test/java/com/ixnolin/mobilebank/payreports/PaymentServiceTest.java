package com.ixnolin.mobilebank.payreports;

import static com.ixnolin.mobilebank.payreports.PayBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.PaymentCommandView;
import com.ixnolin.mobilebank.ac.viewers.PaymentConfirmView;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.objectmodel.DepositRepository;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * F4: another payment service paid from a deposit. The customer picks the insurance service,
 * types the policy number, confirms the previewed amount with her second password and gets the
 * reference number; the bank takes the amount from the deposit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PaymentServiceTest {

    private PayBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new PayBank();
        // The drawer loads the services when it opens (PAYMENTSERVICES).
        PaymentServiceRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> PaymentServiceRepository.getCurrent().toArray().size() == 2);
    }

    @After
    public void tearDown() {
        PaymentServiceRepository.cleanCurrent();
        bank.close();
    }

    @Test
    public void anInsuranceInstallmentIsPaidFromADeposit() throws Exception {
        BigDecimal before = bank.deposit(PayBank.SALARY).getNetDeposited().getValue();
        ActivityController<PaymentCommandView> controller = Robolectric.buildActivity(PaymentCommandView.class).setup().visible();
        PaymentCommandView form = controller.get();
        FloatingLabelSpinner services = (FloatingLabelSpinner) form.findViewById(R.id.payment_service_spinner);
        // The services come in the bank's order: charity, then insurance.
        services.setSelection(1);
        await(() -> ((ViewGroup) form.findViewById(R.id.payment_elements_holder)).getChildCount() == 1);
        ((FloatingLabelEditText) ((ViewGroup) form.findViewById(R.id.payment_elements_holder)).getChildAt(0)).setText("7781234");
        ((EditTextWithSelectableIcon) form.findViewById(R.id.contactComponentSource)).setMainContentText(PayBank.SALARY);
        form.findViewById(R.id.btnPayByDeposit).performClick();

        // The preview (PAYMENTPREVIEW) opens the confirmation with the amount and the second password.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(form).getNextStartedActivity();
        assertEquals(PaymentConfirmView.class.getName(), toConfirm.getComponent().getClassName());
        controller.pause();
        PaymentConfirmView confirm = Robolectric.buildActivity(PaymentConfirmView.class, toConfirm).setup().visible().get();
        assertEquals("3500000", DigitNormalizer.normalize(((LableValue) confirm.findViewById(R.id.aaAmount)).getValue()).replaceAll("[^0-9]", ""));
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnAccept).performClick();
        assertTrue(confirm.isFinishing());

        // Back on the form the payment is sent (PSD) and its reference number shown.
        controller.resume();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()).contains("Reference number"));
        String message = DigitNormalizer.normalize(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        assertTrue(message, message.matches(".*Reference number: [0-9]+.*"));

        AtomicReference<Object> list = new AtomicReference<>();
        DepositRepository.getCurrent().addObserver((o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess)
                list.set(arg);
        });
        DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> list.get() != null);
        assertEquals(0, before.subtract(new BigDecimal("3500000")).compareTo(bank.deposit(PayBank.SALARY).getNetDeposited().getValue()));
    }
}
