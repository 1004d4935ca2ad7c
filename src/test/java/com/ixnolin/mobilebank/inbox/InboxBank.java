/*
 * Subclasses BankTestBase for the inbox tests; the empty constructor only runs the inherited
 * set-up through its implicit super() call.
 */
package com.ixnolin.mobilebank.inbox;

import com.ixnolin.mobilebank.BankTestBase;

/**
 * Where the inbox, info desk, contacts and settings screens start from: the bank stand-in on a
 * free port, sara signed in through Session as SignIn does, and APPCONFIG loaded.
 */
final class InboxBank extends BankTestBase {

    InboxBank() throws Exception {
    }
}
