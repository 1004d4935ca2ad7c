/*
 * Robolectric tests of transfers out of a deposit. Each test opens a transfer form with the source
 * deposit's id in KeyNameCornId, fills it, and follows the chain form, TransferConfirm, back to
 * the form, TransactionReceipt, building every activity from the intent the one before started;
 * confirmation and confirmWith hold that chain. Balances from TransferBank before and after check
 * what moved: the amount for NFT, ACH and RTGS, and nothing for a standing order or a wrong second
 * password. ACH and RTGS then open their report screens to find the new entry, and cancelling the
 * ACH entry returns the money.
 */
package com.ixnolin.mobilebank.transfers;

import static com.ixnolin.mobilebank.BankTestBase.await;
import static com.ixnolin.mobilebank.BankTestBase.digits;
import static com.ixnolin.mobilebank.BankTestBase.receiptRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ACHTransactionList;
import com.ixnolin.mobilebank.ac.viewers.RtgsReportActivity;
import com.ixnolin.mobilebank.ac.viewers.TransactionReceipt;
import com.ixnolin.mobilebank.ac.viewers.TransferConfirm;
import com.ixnolin.mobilebank.TransferDeposActivity;
import com.ixnolin.mobilebank.ac.viewers.TransferDposACH;
import com.ixnolin.mobilebank.ac.viewers.TransferDposACHConstraints;
import com.ixnolin.mobilebank.ac.viewers.TransferDposNFT;
import com.ixnolin.mobilebank.ac.viewers.TransferDposRTG;
import com.ixnolin.mobilebank.ac.viewers.TransferDposSOT;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.objectmodel.AchReport;
import net.gartavex.objectmodel.RtgsReportRepository;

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
 * Transfers from a deposit with their confirmation and receipt, against the bank stand-in: to a
 * deposit of the bank, a standing order, RTGS and ACH to an IBAN of another
 * bank, which their reports then list; and the transfer limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DepositTransferTest {

    /**
     * A new instance per test, made in setUp and closed in tearDown.
     */
    private TransferBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new TransferBank();
    }

    @After
    public void tearDown() throws Exception {
        bank.close();
    }

    @Test
    public void moneyGoesFromSaraToRezaAfterTheSecondPassword() throws Exception {
        // Baseline: with 10 000 000 before, 7 500 000 is expected after.
        BigDecimal before = bank.balance(TransferBank.SALARY);

        // From the salary deposit (as its long-press menu opens the form) to Reza's deposit.
        Intent start = new Intent().putExtra("KeyNameCornId", bank.deposit(TransferBank.SALARY).getId());
        ActivityController<TransferDposNFT> form = Robolectric.buildActivity(TransferDposNFT.class,
                start.setClassName("com.sarmaye.mb", TransferDposNFT.class.getName())).setup().visible();
        TransferDposNFT screen = form.get();
        // The form must already show the deposit passed in the extra as its source.
        assertEquals(TransferBank.SALARY, ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentSource)).getValue());
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget)).setMainContentText(TransferBank.REZA);
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("2500000");
        screen.findViewById(R.id.btnTransfer).performClick();

        // The bank answers with the owner of the target; the confirmation asks for the second password.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Taking the intent clears it from the queue, so the later peek only sees the receipt
        // intent.
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferConfirm.class.getName(), toConfirm.getComponent().getClassName());
        TransferConfirm confirm = Robolectric.buildActivity(TransferConfirm.class, toConfirm).setup().visible().get();
        String owner = ((LableValue) confirm.findViewById(R.id.aaTargetName)).getValue();
        // Either of two spellings of the owner's name is accepted.
        assertTrue(owner, owner.contains("Reza") || owner.contains("رضا"));
        FloatingLabelEditText pin = (FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA);
        // isShown needs the field and all its ancestors visible, not just present in the layout.
        assertTrue(pin.isShown());
        pin.setText("2468");
        confirm.findViewById(R.id.btnOK).performClick();
        assertTrue(confirm.isFinishing());

        // Back on the form, the confirmation goes to the bank and the receipt opens.
        form.pause().resume();
        // The receipt intent appears only after the resume above.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionReceipt.class.getName(), toReceipt.getComponent().getClassName());
        TransactionReceipt receipt = Robolectric.buildActivity(TransactionReceipt.class, toReceipt).setup().visible().get();
        assertNotNull(receiptRow(receipt, receipt.getString(R.string.act_ach_receipt_reference_number)));
        // The right-to-left mark U+200F is stripped from the row before it is compared.
        assertEquals(TransferBank.REZA, receiptRow(receipt, receipt.getString(R.string.tosan_mb_transfer_target_dpos)).replace("\u200F", ""));

        // The bank moved the money.
        bank.refreshDeposits();
        // compareTo is used so a difference in scale alone does not fail the check.
        assertEquals(0, before.subtract(new BigDecimal("2500000")).compareTo(bank.balance(TransferBank.SALARY)));
    }

    @Test
    public void achLimitsShowWhatIsLeftToday() {
        // Needs no transfer first; the screen reads the limits from the bank when it opens.
        TransferDposACHConstraints screen = Robolectric.buildActivity(TransferDposACHConstraints.class).setup().visible().get();
        // Waits until the maximum amount row holds a value; the other rows are read after it.
        await(() -> !((LableValue) screen.findViewById(R.id.aaTransferMaxAmount)).getValue().isEmpty());
        // Compared through digits, not the raw text shown on screen.
        assertEquals("150000000", digits(screen.findViewById(R.id.aaTransferMaxAmount)));
        assertEquals("10000", digits(screen.findViewById(R.id.aaTransferMinAmount)));
        assertEquals("300000000", digits(screen.findViewById(R.id.aaMaxAmountParJour)));
    }

    @Test
    public void achToAnotherBankShowsTheOwnerAndTakesTheMoney() throws Exception {
        BigDecimal before = bank.balance(TransferBank.SALARY);
        // open fails here already if the form does not preselect the source.
        ActivityController<TransferDposACH> form = open(TransferDposACH.class, TransferBank.SALARY);
        TransferDposACH screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget)).setMainContentText("IR120120000000004455667788");
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("3000000");
        ((FloatingLabelEditText) screen.findViewById(R.id.txtName)).setText("Maryam Hosseini");
        screen.findViewById(R.id.btnTransfer).performClick();

        // The bank name and owner on the confirmation are filled from the bank's answer.
        TransferConfirm confirm = confirmation(screen);
        assertEquals("Bank Mellat", ((LableValue) confirm.findViewById(R.id.aaBankName)).getValue());
        assertTrue(((LableValue) confirm.findViewById(R.id.aaTargetName)).getValue().contains("Hosseini"));
        // Accepts with the second password and returns the receipt the form opens.
        TransactionReceipt receipt = confirmWith(form, confirm, "2468");
        assertNotNull(receiptRow(receipt, receipt.getString(R.string.act_ach_receipt_reference_number)));

        bank.refreshDeposits();
        // With 10 000 000 before, 7 000 000 is expected after.
        assertEquals(0, before.subtract(new BigDecimal("3000000")).compareTo(bank.balance(TransferBank.SALARY)));

        // The ACH report lists it first, waiting for settlement; cancelled (CANCELACHTRANSFER), its money comes back.
        ACHTransactionList report = Robolectric.buildActivity(ACHTransactionList.class).setup().visible().get();
        // The button is pressed before the list is read; the await below waits for its adapter.
        report.findViewById(R.id.DialogPositiveButton).performClick();
        ListView list = ((ListViewOverlay) report.findViewById(R.id.loListViewOverlay)).getListView();
        // Exactly three entries, with the new transfer expected at position 0.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        AchReport made = (AchReport) list.getAdapter().getItem(0);
        assertEquals("IR120120000000004455667788", made.getDestinationIban());
        // Cancelled on the report model itself rather than through a button on the screen.
        made.cancel();
        // Waits for the status string to read CANCELED before the balance is checked.
        await(() -> "CANCELED".equals(made.getStatus()));
        bank.refreshDeposits();
        // Back to the baseline: the 3 000 000 has returned.
        assertEquals(0, before.compareTo(bank.balance(TransferBank.SALARY)));
    }

    @Test
    public void rtgsFromTheSavingsDepositIsRegistered() throws Exception {
        // Baseline taken on the savings deposit, which this test pays from.
        BigDecimal before = bank.balance(TransferBank.SAVINGS);
        ActivityController<TransferDposRTG> form = open(TransferDposRTG.class, TransferBank.SAVINGS);
        TransferDposRTG screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget)).setMainContentText("IR580560000000001122334455");
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("160000000");
        ((FloatingLabelEditText) screen.findViewById(R.id.txtNameFrst)).setText("Ali");
        ((FloatingLabelEditText) screen.findViewById(R.id.txtNameLast)).setText("Rostami");
        screen.findViewById(R.id.btnTransfer).performClick();

        TransferConfirm confirm = confirmation(screen);
        assertEquals("Saman Bank", ((LableValue) confirm.findViewById(R.id.aaBankName)).getValue());
        TransactionReceipt receipt = confirmWith(form, confirm, "2468");
        // The receipt title must be the RTGS one.
        assertEquals(receipt.getString(R.string.act_transaction_receipt_rtg), receipt.getTitle().toString());

        bank.refreshDeposits();
        // With 200 000 000 before, 40 000 000 is expected after.
        assertEquals(0, before.subtract(new BigDecimal("160000000")).compareTo(bank.balance(TransferBank.SAVINGS)));

        // The RTGS report lists it among today's RTGS transfers.
        RtgsReportActivity report = Robolectric.buildActivity(RtgsReportActivity.class).setup().visible().get();
        // The filters are set only once the bank spinner is visible.
        await(() -> report.findViewById(R.id.bank_list_spinner).getVisibility() == View.VISIBLE);
        ((DateEditText) report.findViewById(R.id.start_date_component)).initializeDate(new Date());
        ((DateEditText) report.findViewById(R.id.end_date_component)).initializeDate(new Date());
        // The date range runs from today to today, so only today's transfers are asked for.
        report.findViewById(R.id.rtgs_filter_done_button).performClick();
        // Null-checks the LiveData value and its data before testing for a single entry.
        await(() -> RtgsReportRepository.getInstance().getAllTransferDetails().getValue() != null
                && RtgsReportRepository.getInstance().getAllTransferDetails().getValue().getData() != null
                && RtgsReportRepository.getInstance().getAllTransferDetails().getValue().getData().size() == 1);
        assertEquals("IR580560000000001122334455", RtgsReportRepository.getInstance().getAllTransferDetails().getValue().getData().get(0).getDestinationNumber());
    }

    @Test
    public void aStandingOrderIsRegisteredWithoutMovingMoneyYet() throws Exception {
        // Baseline that must stay unchanged.
        BigDecimal before = bank.balance(TransferBank.SALARY);
        ActivityController<TransferDposSOT> form = open(TransferDposSOT.class, TransferBank.SALARY);
        TransferDposSOT screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget)).setMainContentText(TransferBank.REZA);
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("1000000");
        ((FloatingLabelEditText) screen.findViewById(R.id.txtTermSize)).setText("1");
        ((FloatingLabelEditText) screen.findViewById(R.id.txtCount)).setText("3");
        ((DateEditText) screen.findViewById(R.id.btnStartsAt)).initializeDate(new java.util.Date(System.currentTimeMillis() + 3 * 86_400_000L));
        // The start date was set three days ahead (3 × 86 400 000 ms).
        screen.findViewById(R.id.btnTransfer).performClick();

        TransferConfirm confirm = confirmation(screen);
        // The standing-order title shows the form chose that kind of confirmation.
        assertEquals(screen.getString(R.string.transferConfirm_title_SO), confirm.getTitle().toString());
        TransactionReceipt receipt = confirmWith(form, confirm, "2468");
        assertNotNull(receiptRow(receipt, receipt.getString(R.string.act_ach_receipt_reference_number)));

        bank.refreshDeposits();
        // No payment is due yet, so the balance equals the baseline while a reference number still
        // exists.
        assertEquals(0, before.compareTo(bank.balance(TransferBank.SALARY)));
    }

    @Test
    public void aWrongSecondPasswordMovesNothing() throws Exception {
        BigDecimal before = bank.balance(TransferBank.SALARY);
        // The target is the savings deposit, so no outside owner is involved.
        ActivityController<TransferDposNFT> form = open(TransferDposNFT.class, TransferBank.SALARY);
        TransferDposNFT screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget)).setMainContentText(TransferBank.SAVINGS);
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("1000000");
        screen.findViewById(R.id.btnTransfer).performClick();
        TransferConfirm confirm = confirmation(screen);
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("1111");
        // Unlike confirmWith, there is no finishing check and no receipt await, because the bank
        // refuses this password.
        confirm.findViewById(R.id.btnOK).performClick();
        // Resuming sends the confirmation, and the bank's refusal opens an error dialog.
        form.pause().resume();
        // The bank refuses the password: an error shows and no receipt opens.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        // peekNextStartedActivity is null: the form started no receipt.
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());

        bank.refreshDeposits();
        // The balance equals the baseline: nothing moved.
        assertEquals(0, before.compareTo(bank.balance(TransferBank.SALARY)));
    }

    /** The transfer form, opened from one of sara's deposits as its long-press menu does. */
    private <T extends TransferDeposActivity> ActivityController<T> open(Class<T> screen, String source) {
        // The extra carries the deposit's id, looked up by its number in TransferBank.
        Intent start = new Intent().putExtra("KeyNameCornId", bank.deposit(source).getId())
                .setClassName("com.sarmaye.mb", screen.getName());
        ActivityController<T> form = Robolectric.buildActivity(screen, start).setup().visible();
        // Fails before any filling when the form does not preselect the source.
        assertEquals(source, ((EditTextWithSelectableIcon) form.get().findViewById(R.id.contactComponentSource)).getValue());
        return form;
    }

    /** The confirmation screen the form opens once the bank has checked the transfer. */
    private static TransferConfirm confirmation(TransferDeposActivity screen) {
        // Static and typed on TransferDeposActivity, so it serves every deposit transfer form.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        // Any other started screen fails here, before a wrong class would be built.
        assertEquals(TransferConfirm.class.getName(), toConfirm.getComponent().getClassName());
        return Robolectric.buildActivity(TransferConfirm.class, toConfirm).setup().visible().get();
    }

    /** Enters the second password, confirms, and returns to the form, which opens the receipt. */
    private static TransactionReceipt confirmWith(ActivityController<? extends TransferDeposActivity> form, TransferConfirm confirm, String pin) {
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText(pin);
        confirm.findViewById(R.id.btnOK).performClick();
        // Finishing shows the confirmation accepted the input and closed.
        assertTrue(confirm.isFinishing());
        // The receipt intent appears only after the form resumes.
        form.pause().resume();
        // The same activity instance; pause and resume do not recreate it.
        TransferDeposActivity screen = form.get();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionReceipt.class.getName(), toReceipt.getComponent().getClassName());
        // Built visible, so receiptRow can read its rows.
        return Robolectric.buildActivity(TransactionReceipt.class, toReceipt).setup().visible().get();
    }

}
