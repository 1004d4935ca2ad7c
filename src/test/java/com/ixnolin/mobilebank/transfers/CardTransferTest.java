/*
 * A Robolectric test of a card-to-card transfer driven through the real screens. It loads the card
 * list, fills TransferOnCard, calls passChecker after the click, and then builds TransferConfirm
 * and TransactionReceipt from the intents the form starts, because Robolectric records started
 * activities without launching them. A TransferBank made before each test and closed after it
 * supplies the balances compared at the end.
 */
package com.ixnolin.mobilebank.transfers;

import static com.ixnolin.mobilebank.BankTestBase.passChecker;
import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.TransactionReceipt;
import com.ixnolin.mobilebank.ac.viewers.TransferConfirm;
import com.ixnolin.mobilebank.ac.viewers.TransferOnCard;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;

import java.math.BigDecimal;

import net.gartavex.objectmodel.CardRepository;
import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Card to card transfer against the bank stand-in: sara's card, checked with its PIN, CVV2
 * and expiry, pays into Reza's card; the money leaves the deposit behind her card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CardTransferTest {


    /**
     * A new instance in setUp for each test, closed in tearDown.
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
    public void cardToCardPaysFromTheDepositBehindTheCard() throws Exception {
        // Baseline for the final check: with 10 000 000 before, 8 800 000 is expected after.
        BigDecimal before = bank.balance(TransferBank.SALARY);
        // Her cards, as the drawer's card page reads them, to choose from.
        CardRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        // The form looks up the typed card in this repository, so the test waits until the card is
        // in it.
        await(() -> CardRepository.getCurrent().getByNumber(TransferBank.CARD) != null);
        // visible() attaches the window, which focus and clicks need.
        ActivityController<TransferOnCard> form = Robolectric.buildActivity(TransferOnCard.class).setup().visible();
        TransferOnCard screen = form.get();
        EditTextWithSelectableIcon source = screen.findViewById(R.id.contactComponentSource);
        EditTextWithSelectableIcon target = screen.findViewById(R.id.contactComponentTarget);
        // The source is focused before its text is set, as a user would enter it.
        source.focus();
        source.setMainContentText(TransferBank.CARD);
        target.focus(); // leaving the card field sets the amount's currency from the card
        target.setMainContentText(TransferBank.REZA_CARD);
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("1200000");
        screen.findViewById(R.id.btnTransfer).performClick();
        // Called only after the transfer button, since the card check follows that click.
        passChecker("1357", "482", 1408, 6);

        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity on the next
        // line takes it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransferConfirm.class.getName(), toConfirm.getComponent().getClassName());
        // The confirmation is built from the form's intent, so it receives the form's extras.
        TransferConfirm confirm = Robolectric.buildActivity(TransferConfirm.class, toConfirm).setup().visible().get();
        String owner = ((LableValue) confirm.findViewById(R.id.aaTargetName)).getValue();
        assertTrue(owner, owner.contains("Reza") || owner.contains("رضا"));
        confirm.findViewById(R.id.btnOK).performClick();
        // Finishing shows the confirmation closed after OK.
        assertTrue(confirm.isFinishing());

        // Pausing and resuming the form stands for returning to it after the confirmation closes;
        // the receipt intent is awaited only after this.
        form.pause().resume();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toReceipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionReceipt.class.getName(), toReceipt.getComponent().getClassName());
        TransactionReceipt receipt = Robolectric.buildActivity(TransactionReceipt.class, toReceipt).setup().visible().get();
        // The receipt's title must be the card-transfer one, not the title of another transfer
        // type.
        assertEquals(receipt.getString(R.string.act_transaction_receipt_CCT), receipt.getTitle().toString());

        // Balances are read again from the bank before comparing.
        bank.refreshDeposits();
        // compareTo ignores scale, so 8800000 and 8800000.00 count as equal where equals would
        // not.
        assertEquals(0, before.subtract(new BigDecimal("1200000")).compareTo(bank.balance(TransferBank.SALARY)));
    }
}
