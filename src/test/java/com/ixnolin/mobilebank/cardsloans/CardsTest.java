/*
 * Checks the card screens end to end. Each test starts its own CardsLoansBank and closes it
 * afterwards, builds the screens with Robolectric and acts on them as a user would. Because
 * answers arrive asynchronously, await polls until they appear in the views or in the Card that
 * CardRepository holds. Actions that need the card check are followed by passChecker, and the PIN
 * given there has to match the card's current one. Some tests add an observer to the Card to catch
 * the bank's success or failure notice directly.
 */
package com.ixnolin.mobilebank.cardsloans;

import static com.ixnolin.mobilebank.BankTestBase.rows;
import static com.ixnolin.mobilebank.cardsloans.CardsLoansBank.await;
import static com.ixnolin.mobilebank.cardsloans.CardsLoansBank.digits;
import static com.ixnolin.mobilebank.cardsloans.CardsLoansBank.passChecker;
import static com.ixnolin.mobilebank.cardsloans.CardsLoansBank.positive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.CardAdd;
import com.ixnolin.mobilebank.ac.viewers.CardInfo;
import com.ixnolin.mobilebank.ac.viewers.CardPin;
import com.ixnolin.mobilebank.ac.viewers.StatementInfo;
import com.ixnolin.mobilebank.fragments.CardsFragment;
import com.ixnolin.mobilebank.fragments.Lists.Items.CardItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.StatementItem;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.SimpleEditText;
import com.telvavex.ui.gadget.LableValue;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The card screens: the drawer's card list, adding a card the bank checks,
 * naming a card, its balance and statement behind the card check, changing its PIN
 * and blocking it, each against the bank stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CardsTest {

    private CardsLoansBank bank;

    @Before
    public void setUp() throws Exception {
        // A new bank for each test; tearDown closes it.
        bank = new CardsLoansBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void theDrawersCardListShowsTheCustomersCardsAndOpensOne() {
        NavigationDrawer drawer = cardList();
        // Rows load asynchronously, so both cards must be listed before their ids are read.
        await(() -> rows(drawer, CardItem.class).size() == 2);
        List<String> numbers = new ArrayList<>();
        for (CardItem row : rows(drawer, CardItem.class))
            numbers.add(row.getId());
        // If either card is missing, the failure message shows the numbers that were found.
        assertTrue(numbers.toString(), numbers.contains(CardsLoansBank.CARD) && numbers.contains("6396075566778899"));

        row(drawer, CardsLoansBank.CARD).performClick();
        Intent opened = shadowOf(drawer).getNextStartedActivity();
        assertEquals(CardInfo.class.getName(), opened.getComponent().getClassName());
        // The card id is passed as an int extra; -1 is the value read back when the extra is
        // absent.
        assertEquals(card().getId(), opened.getIntExtra("KeyNameCornId", -1));
    }

    @Test
    public void aCardAddedByNumberIsCheckedByTheBankAndListed() {
        NavigationDrawer drawer = cardList();
        await(() -> rows(drawer, CardItem.class).size() == 2);
        // The add screen is built on its own, so its result is handed to the list by hand further
        // down.
        CardAdd add = Robolectric.buildActivity(CardAdd.class).setup().visible().get();
        ((FloatingLabelEditText) add.findViewById(R.id.txtNumber)).setText(CardsLoansBank.REZA_CARD);
        ((FloatingLabelEditText) add.findViewById(R.id.txtName)).setText("Reza");
        add.findViewById(R.id.btnAdd).performClick();
        // RESULT_OK shows the form accepted the number and name and returned them.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The list screen gets the result and asks the bank about the number (LC ... card).
        cards(drawer).onActivityResult(34532, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        await(() -> rows(drawer, CardItem.class).size() == 3);
        // Looked up by number in the repository, so the typed name must have come through the
        // bank's reply.
        Card added = CardRepository.getCurrent().getByNumber(CardsLoansBank.REZA_CARD);
        assertEquals("Reza", added.getName());

    }

    @Test
    public void theAddFormRefusesANumberThatIsNotSixteenDigits() {
        CardAdd add = Robolectric.buildActivity(CardAdd.class).setup().visible().get();
        ((FloatingLabelEditText) add.findViewById(R.id.txtNumber)).setText("639607123456");
        ((FloatingLabelEditText) add.findViewById(R.id.txtName)).setText("Short");
        add.findViewById(R.id.btnAdd).performClick();
        // Nothing goes back to the list to be sent to the bank; the form stays open.
        assertFalse(add.isFinishing());
        // RESULT_CANCELED is the activity's default result, so this holds only if no result was
        // set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void aCardIsNamedFromItsLongPressMenu() {
        NavigationDrawer drawer = cardList();
        await(() -> rows(drawer, CardItem.class).size() == 2);
        // The long press opens a menu, and its naming entry is found in the window by its text.
        row(drawer, CardsLoansBank.CARD).performLongClick();
        View entry = CardsLoansBank.find(drawer.getWindow().getDecorView(), drawer.getString(R.string.menu_nameSet));
        assertNotNull(entry);
        ((View) entry.getParent()).performClick();
        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SimpleEditText) editor.findViewById(R.id.txtName)).setText("Daily card");
        editor.getActionButton(DialogAction.POSITIVE).performClick();

        // The repository's Card is renamed at once, but the row's text updates later, which is why
        // the next step waits.
        assertEquals("Daily card", card().getName());
        await(() -> {
            for (CardItem row : rows(drawer, CardItem.class))
                if (row.getId().equals(CardsLoansBank.CARD))
                    return "Daily card".equals(row.getText());
            return false;
        });
    }

    @Test
    public void theBalanceIsShownOnceTheCardIsChecked() {
        CardInfo screen = open();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        // Observer count taken before the check, so it can be compared once the check has been
        // passed.
        int watchers = card().countObservers();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        passChecker("1357", "482", 1408, 6);
        // The card check, done by OK, no longer watches the card (its messages would land on its screen).
        assertEquals(watchers, card().countObservers());

        // CB: the balances of the salary deposit the card draws on.
        await(() -> "52700000".equals(digits(screen, R.id.aaWithdrawable)));
        assertEquals("54200000", digits(screen, R.id.aaNetDeposited));
        assertEquals("IR460170000000110810445566701", ((LableValue) screen.findViewById(R.id.aaIBAN)).getValue());
    }

    @Test
    public void aWrongPinOnTheCardCheckIsRefusedWithTheBanksMessage() {
        CardInfo screen = open();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        View root = screen.getWindow().getDecorView();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // 9999 is not the card's PIN; the other checks pass 1357.
        passChecker("9999", "482", 1408, 6);
        // CB: the bank refuses the card data; its message shows and no balance does.
        await(() -> !CardsLoansBank.snackbars(root).isEmpty());
        assertEquals("The card's PIN, CVV2 or expiry date is wrong.", CardsLoansBank.snackbars(root).get(0).getText().toString());
        // The field stays empty because no balance arrived.
        assertEquals("", digits(screen, R.id.aaWithdrawable));
    }

    @Test
    public void aCardPastItsExpiryIsRefused() throws Exception {
        // The bank's own data, with sara's card expired at the end of 1403/12.
        bank.close();
        TemporaryFolder folder = new TemporaryFolder();
        folder.create();
        // The property is set only while the new bank is built and is cleared right after, so only
        // this construction reads it.
        System.setProperty("bank.dir", BankTestBase.bankData(folder, "\"0806\"", "\"0312\"").toString());
        bank = new CardsLoansBank();
        System.clearProperty("bank.dir");
        CardInfo screen = open();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        AtomicReference<Object> answer = new AtomicReference<>();
        // compareAndSet keeps the first failure: a failure fills the empty slot, any other notice
        // writes null over null and leaves it empty, and once filled the slot stays fixed.
        card().addObserver((o, arg) -> answer.compareAndSet(null, arg instanceof ChangeNotifyAvecFailure ? arg : null));
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        passChecker("1357", "482", 1403, 12);
        // CB: the bank refuses the card as expired, though its data are right.
        await(() -> answer.get() != null);
        String error = ((ChangeNotifyAvecFailure) answer.get()).getException().getMessage();
        // Only the start of the message is checked.
        assertTrue(error, error.startsWith("card_is_expired"));
    }

    @Test
    public void theStatementListsTheDepositsLastMovements() {
        CardInfo screen = open();
        // The second page of the pager holds the statement list.
        screen.getViewPager().setCurrentItem(1);
        await(() -> screen.findViewById(R.id.recycler_view) != null);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        passChecker("1357", "482", 1408, 6);

        // CS: the last ten movements of the salary deposit, newest first.
        await(() -> rows(screen, StatementItem.class).size() == 10);
        // The card's own statement list holds the same ten movements.
        assertEquals(10, card().getStatements().size());
        // A tap on a row opens its movement.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The row at adapter position 1 is expected to open the first statement, index 0, as the
        // amount check below shows; its view must exist before it can be clicked.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The recorded intent is turned into a real StatementInfo so its fields can be read.
        StatementInfo movement = Robolectric.buildActivity(StatementInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertFalse(movement.isFinishing());
        assertEquals(CardsLoansBank.CARD, digits(movement, R.id.aaDepositNumber));
        // abs and toBigInteger remove the sign and fraction, so the amount can be compared with
        // the digits read from the screen.
        assertEquals(card().getStatements().get(0).getChangeAmount().getValue().abs().toBigInteger().toString(), digits(movement, R.id.aaAmount));
    }

    @Test
    public void theCardsPinIsChanged() {
        CardInfo screen = open();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        shadowOf(screen).clickMenuItem(R.id.action_changepassword);
        // The change-PIN action first asks for confirmation; positive answers it, and the card
        // check follows.
        positive();
        passChecker("1357", "482", 1408, 6);
        Intent toPin = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardPin.class.getName(), toPin.getComponent().getClassName());

        // The screen is built from the intent CardInfo started, so it has the card's extras.
        CardPin pin = Robolectric.buildActivity(CardPin.class, toPin).setup().visible().get();
        ((FloatingLabelEditText) pin.findViewById(R.id.txtPassword)).setText("2020");
        ((FloatingLabelEditText) pin.findViewById(R.id.txtPazzword)).setText("2020");
        pin.findViewById(R.id.btnChange).performClick();
        // CC: the bank answers and the screen says so; OK closes it.
        positive();
        // After OK on the bank's answer, the PIN screen is finishing.
        assertTrue(pin.isFinishing());

        // The old PIN no longer passes the card check (the balance stays unknown); the new one does.
        AtomicReference<Object> answer = new AtomicReference<>();
        // Only success and failure notices are kept, and each one overwrites the last.
        card().addObserver((o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                answer.set(arg);
        });
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        passChecker("1357", "482", 1408, 6);
        await(() -> answer.get() != null);
        // The old PIN 1357 now fails the check.
        assertTrue(answer.get() instanceof ChangeNotifyAvecFailure);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        passChecker("2020", "482", 1408, 6);
        // With 2020 the check passes and the balance shows again.
        await(() -> "52700000".equals(digits(screen, R.id.aaWithdrawable)));
    }

    @Test
    public void aNewPinEqualToTheOldOneIsRefusedWithItsMessage() {
        CardInfo screen = open();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        shadowOf(screen).clickMenuItem(R.id.action_changepassword);
        positive();
        passChecker("1357", "482", 1408, 6);
        CardPin pin = Robolectric.buildActivity(CardPin.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ((FloatingLabelEditText) pin.findViewById(R.id.txtPassword)).setText("1357");
        ((FloatingLabelEditText) pin.findViewById(R.id.txtPazzword)).setText("1357");
        pin.findViewById(R.id.btnChange).performClick();

        // Dialogs were shown earlier in this test, so the wait needs the latest one to be a
        // MaterialDialog and to be showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(pin.getString(R.string.errorMessage_newpin_is_equal_oldpin_card), message.getContentView().getText().toString());
        // The PIN screen stays open after the refusal.
        assertFalse(pin.isFinishing());
    }

    @Test
    public void aBlockedCardLeavesTheList() {
        CardInfo screen = open();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        shadowOf(screen).clickMenuItem(R.id.action_block);
        positive();
        passChecker("1357", "482", 1408, 6);

        // HT: the bank blocks the card, the app drops it, and the bank's list no longer has it.
        await(() -> CardRepository.getCurrent().getByNumber(CardsLoansBank.CARD) == null);
        NavigationDrawer drawer = cardList();
        await(() -> rows(drawer, CardItem.class).size() == 1);
        assertEquals("6396075566778899", rows(drawer, CardItem.class).get(0).getId());
    }

    @Test
    public void aBlockAnsweredAfterTheCardWasLeftStillBlocksIt() {
        // The controller is kept so the screen can be destroyed while the block is pending.
        ActivityController<CardInfo> controller = opened();
        CardInfo screen = controller.get();
        await(() -> screen.findViewById(R.id.aaWithdrawable) != null);
        shadowOf(screen).clickMenuItem(R.id.action_block);
        positive();
        passChecker("1357", "482", 1408, 6);
        // The customer leaves the card before the bank answers.
        controller.pause().stop().destroy();

        // The block still goes through after its screen is gone, and the card leaves the
        // repository.
        await(() -> CardRepository.getCurrent().getByNumber(CardsLoansBank.CARD) == null);
    }

    /**
     * Fails the test when the repository holds no card with this number, instead of returning
     * null.
     */
    private static Card card() {
        Card card = CardRepository.getCurrent().getByNumber(CardsLoansBank.CARD);
        assertNotNull(card);
        return card;
    }

    private static CardInfo open() {
        return opened().get();
    }

    /**
     * Built, set up and made visible; callers that need to pause or destroy the screen keep the
     * controller.
     */
    private static ActivityController<CardInfo> opened() {
        Intent intent = new Intent().putExtra("KeyNameCornId", card().getId());
        return Robolectric.buildActivity(CardInfo.class, intent).setup().visible();
    }

    /** The drawer, on its card page as the card item of its menu opens it. */
    private static NavigationDrawer cardList() {
        return CardsLoansBank.drawerPage(R.id.navigation_drawer_menu_id_card);
    }

    /**
     * Returns the first CardsFragment among the drawer's fragments; if there is none, the test
     * fails.
     */
    private static CardsFragment cards(NavigationDrawer drawer) {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments())
            if (fragment instanceof CardsFragment)
                return (CardsFragment) fragment;
        throw new AssertionError("no card list");
    }

    /** The shown row of the card with this number. */
    private static View row(NavigationDrawer drawer, String number) {
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recycler_view);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        // Every item is scanned and the last match wins; -1 remains when the number is not listed.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i) instanceof CardItem && number.equals(((CardItem) adapter.getItem(i)).getId()))
                position = i;
        assertTrue(number, position >= 0);
        final int row = position;
        // Only rows that have been laid out get a view holder, so the row is scrolled into view
        // and then waited for.
        list.scrollToPosition(row);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }
}
