/*
 * Adds the transfer tests' set-up to BankTestBase: deposits are refreshed while the fixture is
 * built, and contacts only when a test asks. close clears two more repository singletons through
 * reflection, then runs the base teardown. cleanRepositories lists the deposit and contact caches
 * this fixture clears.
 */
package com.ixnolin.mobilebank.transfers;

import com.ixnolin.mobilebank.BankTestBase;

import java.math.BigDecimal;

import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.FilteredContacts;

import okhttp3.CacheControl;

/**
 * Where the transfer screens start from: the bank stand-in on a free port, sara signed in as
 * SignIn does it, APPCONFIG loaded and her deposits fetched, as the drawer does before the fund
 * transfer menu opens a screen.
 */
final class TransferBank extends BankTestBase {

    /** Reza's deposit, in the same bank. */
    static final String REZA = "120-810-7788990-1";

    TransferBank() throws Exception {
        refreshDeposits();
    }

    /** Reads sara's contacts from the bank, as the drawer does when it opens. */
    void loadContacts() throws Exception {
        // FORCE_NETWORK makes OkHttp skip any cached response, so the contacts come from the
        // server and not from an earlier test's cache.
        refresh(ContactRepository.getCurrent(), () -> ContactRepository.getCurrent().update(CacheControl.FORCE_NETWORK));
    }

    BigDecimal balance(String number) {
        return deposit(number).getNetDeposited().getValue();
    }

    @Override
    public void close() {
        // The transactions and cardless requests kept in memory would outlive the database of
        // this test: the next one starts afresh.
        try {
            for (Class<?> repository : new Class<?>[] {net.gartavex.objectmodel.TransactionRepository.class,
                    net.gartavex.objectmodel.CardlessCashRepository.class}) {
                // The field is static, so Field.set takes null as its instance and null as the new
                // value.
                java.lang.reflect.Field current = repository.getDeclaredField("_Current");
                current.setAccessible(true);
                current.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing _Current field fails the test outright, rather than letting
            // stale state leak into the next one.
            throw new AssertionError(e);
        }
        // The base close runs last, after the two singletons are already emptied.
        super.close();
    }

    @Override
    protected void cleanRepositories() {
        DepositRepository.cleanCurrent();
        FilteredContacts.clearCurrent();
        ContactRepository.cleanCurrent();
    }
}
