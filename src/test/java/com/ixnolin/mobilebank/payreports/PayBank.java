/*
 * Test fixture whose constructor, once the base class has finished its own setup, fetches the
 * deposits again, and whose clean-up hook clears the current deposit repository so the next
 * fixture starts empty.
 */
package com.ixnolin.mobilebank.payreports;

import com.ixnolin.mobilebank.BankTestBase;

import net.gartavex.objectmodel.DepositRepository;

/**
 * The state the payment and report screens start from: the bank stand-in on a free port, sara
 * signed in through Session as SignIn does, APPCONFIG loaded and her deposits fetched, as the
 * drawer does before the payment and report screens open.
 */
final class PayBank extends BankTestBase {

    PayBank() throws Exception {
        refreshDeposits();
    }

    @Override
    protected void cleanRepositories() {
        DepositRepository.cleanCurrent();
    }
}
