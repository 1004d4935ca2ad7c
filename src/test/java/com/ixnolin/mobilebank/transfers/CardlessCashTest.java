/*
 * Robolectric tests of cardless cash requests, each with its own TransferBank. register drives
 * TransferCardless, then TransferCardlessConfirm, and returns the TransferCardlessReceipt,
 * building each activity from the intent the one before started. The tests then check the
 * receipt's withdrawal code and the balance, cancel the request from CardlessCashRequestList and
 * check the balance comes back, or reopen the request in CardlessCashInfo and ask for its code to
 * be resent, reading the latest MaterialDialog for the outcome.
 */
package com.ixnolin.mobilebank.transfers;

import static com.ixnolin.mobilebank.BankTestBase.await;
import static com.ixnolin.mobilebank.BankTestBase.receiptRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.CardlessCashInfo;
import com.ixnolin.mobilebank.ac.viewers.CardlessCashRequestList;
import com.ixnolin.mobilebank.ac.viewers.TransferCardless;
import com.ixnolin.mobilebank.ac.viewers.TransferCardlessConfirm;
import com.ixnolin.mobilebank.ac.viewers.TransferCardlessReceipt;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import java.math.BigDecimal;

import net.gartavex.objectmodel.CardlessCash;
import net.gartavex.objectmodel.CardlessCashRepository;
import net.gartavex.objectmodel.CardlessRequestStatus;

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
 * Cardless cash against the bank stand-in: a new request for someone else, confirmed with the
 * second password, with its receipt and withdrawal code; and the list of requests, where one
 * is cancelled and its money comes back, and one whose code is sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CardlessCashTest {

    /**
     * Created anew in setUp and closed in tearDown, so each test starts from the bank's initial
     * deposits.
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
    public void aRequestForSomeoneElseGivesAWithdrawalCode() throws Exception {
        // Baseline: with 20 000 000 before, 19 500 000 is expected after the request.
        BigDecimal before = bank.balance(TransferBank.SALARY);
        TransferCardlessReceipt receipt = register("500000", "Rent");
        // receiptRow looks the row up by its label, taken from the app's own string resource.
        String code = receiptRow(receipt, receipt.getString(R.string.act_transfer_cardless_receipt_password));
        assertNotNull(code);
        // Exactly eight digits: 12345678 passes, while 1234-5678 or a seven-digit code fails.
        assertTrue(code, code.matches("[0-9]{8}"));

        bank.refreshDeposits();
        assertEquals(0, before.subtract(new BigDecimal("500000")).compareTo(bank.balance(TransferBank.SALARY)));
    }

    @Test
    public void aCancelledRequestGivesTheMoneyBack() throws Exception {
        BigDecimal before = bank.balance(TransferBank.SALARY);
        // The receipt is not needed here; only the request it leaves at the bank is.
        register("700000", "Books");

        CardlessCashRequestList list = Robolectric.buildActivity(CardlessCashRequestList.class).setup().visible().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Waits for exactly one row and for its view holder. findViewHolderForAdapterPosition
        // gives null until the row is laid out.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1
                && rows.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the only row, so this is the request just made; its cancel button opens a
        // confirm dialog.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardless_request_cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the repository's first request reads CANCELED.
        await(() -> {
            CardlessCash request = CardlessCashRepository.getCurrent().toArray().get(0);
            return request.getStatus() == CardlessRequestStatus.CANCELED;
        });

        bank.refreshDeposits();
        // Equal to the baseline: the 700 000 held for the request has come back.
        assertEquals(0, before.compareTo(bank.balance(TransferBank.SALARY)));
    }

    @Test
    public void theCodeIsSentAgainFromTheRequest() throws Exception {
        TransferCardlessReceipt receipt = register("300000", "Gift");
        // Forced past the cache, so the repository holds the new request together with its
        // reference id.
        CardlessCashRepository.getCurrent().update(okhttp3.CacheControl.FORCE_NETWORK);
        await(() -> CardlessCashRepository.getCurrent().toArray().size() == 1
                && CardlessCashRepository.getCurrent().toArray().get(0).getReferenceId() != null);
        String referenceId = CardlessCashRepository.getCurrent().toArray().get(0).getReferenceId();
        // The receipt's reference-id row must match the bank's record.
        assertEquals(referenceId, receiptRow(receipt, receipt.getString(R.string.act_cardless_info_referenceId)));

        // KeyNameCornId carries the reference id, which CardlessCashInfo shows in aaReferenceId.
        Intent start = new Intent().putExtra("KeyNameCornId", referenceId)
                .setClassName("com.sarmaye.mb", CardlessCashInfo.class.getName());
        CardlessCashInfo info = Robolectric.buildActivity(CardlessCashInfo.class, start).setup().visible().get();
        assertEquals(referenceId, ((LableValue) info.findViewById(R.id.aaReferenceId)).getValue());
        // The shadow triggers the menu action directly, without opening the options menu.
        shadowOf(info).clickMenuItem(R.id.action_resend);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The bank accepts it and the screen says where the code went.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("09121234567"));
    }

    /** Fills the request form from the salary deposit, confirms it and returns its receipt. */
    private TransferCardlessReceipt register(String amount, String title) {
        // false sets keyRequestForOwner for a request for someone else, which the phone field
        // below goes with.
        Intent start = new Intent().putExtra("keyRequestForOwner", false)
                .setClassName("com.sarmaye.mb", TransferCardless.class.getName());
        ActivityController<TransferCardless> form = Robolectric.buildActivity(TransferCardless.class, start).setup().visible();
        TransferCardless screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.txtSource)).setMainContentText(TransferBank.SALARY);
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText(amount);
        ((FloatingLabelEditText) screen.findViewById(R.id.txtPhoneNumber)).setText("09121234567");
        ((FloatingLabelEditText) screen.findViewById(R.id.txtTitle)).setText(title);
        // The confirmation intent is awaited after this click.
        screen.findViewById(R.id.btnOk).performClick();

        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferCardlessConfirm.class.getName(), toConfirm.getComponent().getClassName());
        TransferCardlessConfirm confirm = Robolectric.buildActivity(TransferCardlessConfirm.class, toConfirm).setup().visible().get();
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnOK).performClick();
        // Finishing shows the confirmation closed after OK.
        assertTrue(confirm.isFinishing());

        // The form is paused and resumed as on returning from the confirmation; only then is the
        // receipt intent awaited.
        form.pause().resume();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferCardlessReceipt.class.getName(), toReceipt.getComponent().getClassName());
        // Built visible, so its rows can be read by the caller.
        return Robolectric.buildActivity(TransferCardlessReceipt.class, toReceipt).setup().visible().get();
    }

}
