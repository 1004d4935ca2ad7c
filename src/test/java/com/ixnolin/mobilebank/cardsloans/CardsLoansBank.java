/*
 * Fixture for the card and loan tests: the shared bank setup, plus the deposit, card and loan
 * lists fetched in that order. Each fetch must succeed before the next starts. cleanRepositories
 * drops these repositories and the installment one at close. drawerPage opens the drawer on a menu
 * page for the tests.
 */
package com.ixnolin.mobilebank.cardsloans;

import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.ac.NavigationDrawer;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardStatementRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.InstallmentRepository;
import net.gartavex.objectmodel.LoanRepository;

import okhttp3.CacheControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The state the card and loan screens start from: the bank stand-in on a free port, sara signed in
 * through Session as SignIn does, APPCONFIG loaded, and her deposits, cards and loans fetched as
 * the drawer does after sign-in.
 */
final class CardsLoansBank extends BankTestBase {

    /** sara's loan with two overdue installments (16,000,000 unpaid) and four to come. */
    static final String LOAN = "0351-7788-01";

    /**
     * The shared preference instance is fetched before any repository refresh.
     */
    CardsLoansBank() throws Exception {
        TosandroidSharedPref.getInstance(RuntimeEnvironment.getApplication());
        refreshDeposits();
        // Each refresh forces a network read and fails the fixture if the bank answers with a
        // failure.
        refresh(CardRepository.getCurrent(), () -> CardRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
        refresh(LoanRepository.getCurrent(), () -> LoanRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
    }

    @Override
    protected void cleanRepositories() {
        // Dropped so the next test's fixture fetches fresh lists from its own server and database.
        DepositRepository.cleanCurrent();
        CardRepository.cleanCurrent();
        LoanRepository.cleanCurrent();
        CardStatementRepository.cleanCurrent();
        // InstallmentRepository has no cleanCurrent: its rows of this test's database are dropped
        // here so the next test reads its own.
        try {
            java.lang.reflect.Field current = InstallmentRepository.class.getDeclaredField("current");
            current.setAccessible(true);
            // Setting the static field to null needs no instance; a missing or inaccessible field
            // fails the test with an AssertionError.
            current.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The drawer with the page of this menu item open, as a tap on the item in its menu list opens it. */
    static NavigationDrawer drawerPage(int menuItemId) {
        // The drawer is built, made visible and tapped, but this does not wait for the page to be
        // resumed.
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        tapMenu(drawer, menuItemId);
        return drawer;
    }
}
