package com.ixnolin.mobilebank.deposits;

import com.ixnolin.mobilebank.BankTestBase;

import java.util.function.BooleanSupplier;

import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.OutgoingChequeRepository;

/**
 * The state the deposit screens start from: the bank stand-in on a free port, sara signed in
 * through Session as SignIn does, APPCONFIG loaded and the deposit list fetched, as the drawer
 * does before DepositsFragment opens a deposit.
 */
final class SignedInBank extends BankTestBase {

    SignedInBank() throws Exception {
        refreshDeposits();
    }

    @Override
    protected void waitFor(BooleanSupplier condition) {
        await(condition);
    }

    @Override
    public void close() {
        // Session.Shut clears the other repositories; the outgoing cheques are kept by the app.
        OutgoingChequeRepository.cleanCurrent();
        super.close();
    }

    @Override
    protected void cleanRepositories() {
        DepositRepository.cleanCurrent();
    }

    /** Runs the main looper, where replies and screen updates are posted, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Entity posts each notice to the main looper after setChanged on the network thread; a
        // notice run while the next one is being raised can take its changed flag. Letting the
        // reply arrive before the looper runs keeps the two apart.
        await(condition, 20_000, 150);
    }
}
