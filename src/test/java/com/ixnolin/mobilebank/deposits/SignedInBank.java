/*
 * Builds the state the deposit tests share on top of BankTestBase by fetching the deposit list in
 * its constructor. On close it clears the outgoing cheques before the base close, and its
 * cleanRepositories clears the deposit repository.
 */
package com.ixnolin.mobilebank.deposits;

import com.ixnolin.mobilebank.BankTestBase;

import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.OutgoingChequeRepository;

/**
 * The state the deposit screens start from: the bank stand-in on a free port, sara signed in
 * through Session as SignIn does, APPCONFIG loaded and the deposit list fetched, as the drawer
 * does before DepositsFragment opens a deposit.
 */
final class SignedInBank extends BankTestBase {

    SignedInBank() throws Exception {
        // Fetched in the constructor so each test can look deposits up at once.
        refreshDeposits();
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
}
