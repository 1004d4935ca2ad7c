package com.ixnolin.mobilebank.cardsloans;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ui.object.MenuItemObject;
import com.telvavex.ui.gadget.LableValue;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import net.gartavex.utility.DigitNormalizer;
import net.gartavex.TosandroidSharedPref;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardStatementRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.InstallmentRepository;
import net.gartavex.objectmodel.LoanRepository;

import okhttp3.CacheControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The state the card and loan screens start from: the bank stand-in on a free port, sara signed in
 * through Session as SignIn does, APPCONFIG loaded, and her deposits, cards and loans fetched as
 * the drawer does after sign-in.
 */
final class CardsLoansBank extends BankTestBase {

    /** sara's card on her salary deposit: PIN 1357, CVV2 482, expires 1408/06. */
    static final String CARD = "6396071234561234";
    /** reza's card, which sara may add to her list. */
    static final String REZA_CARD = "6396079988776655";
    /** sara's loan with two overdue installments (16,000,000 unpaid) and four to come. */
    static final String LOAN = "0351-7788-01";

    CardsLoansBank() throws Exception {
        TosandroidSharedPref.getInstance(RuntimeEnvironment.getApplication());
        refresh(DepositRepository.getCurrent(), () -> DepositRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
        refresh(CardRepository.getCurrent(), () -> CardRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
        refresh(LoanRepository.getCurrent(), () -> LoanRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
    }

    interface Request {
        void send() throws Exception;
    }

    /** Sends the request and waits for the repository's answer, which must be a success. */
    static void refresh(java.util.Observable repository, Request request) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        Observer observer = (o, arg) -> {
            if (arg instanceof ChangeNotifyAvecSuccess || arg instanceof ChangeNotifyAvecFailure)
                answer.set(arg);
        };
        repository.addObserver(observer);
        request.send();
        await(() -> answer.get() != null);
        repository.deleteObserver(observer);
        assertTrue(String.valueOf(answer.get() instanceof ChangeNotifyAvecFailure
                ? ((ChangeNotifyAvecFailure) answer.get()).getException() : answer.get()), answer.get() instanceof ChangeNotifyAvecSuccess);
    }

    @Override
    protected void cleanRepositories() {
        DepositRepository.cleanCurrent();
        CardRepository.cleanCurrent();
        LoanRepository.cleanCurrent();
        CardStatementRepository.cleanCurrent();
        // InstallmentRepository has no cleanCurrent: its rows of this test's database are dropped
        // here so the next test reads its own.
        try {
            java.lang.reflect.Field current = InstallmentRepository.class.getDeclaredField("current");
            current.setAccessible(true);
            current.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The drawer with the page of this menu item open, as a tap on the item in its menu list opens it. */
    static NavigationDrawer drawerPage(int menuItemId) {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        ListView menu = (ListView) drawer.findViewById(R.id.list_view_navigation_drawer_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof MenuItemObject && ((MenuItemObject) item).getId() == menuItemId) {
                menu.performItemClick(null, i, menuItemId);
                return drawer;
            }
        }
        throw new AssertionError("no such drawer item");
    }

    /** Presses OK on the message box that is showing. */
    static void positive() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The digits of a shown amount, in ASCII. */
    static String digits(Activity screen, int id) {
        return digits(screen.findViewById(id));
    }

    static String digits(View labelValue) {
        return DigitNormalizer.normalize(((LableValue) labelValue).getValue()).replaceAll("[^0-9]", "");
    }
}
