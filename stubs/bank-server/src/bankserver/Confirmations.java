// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;

/**
 * Two-step operations: the first command (NORMALTRANSFER, RT, ACHTRANSFER, REGISTERCARDLESSCASH
 * ...) checks the request and parks it under a new request id with the proof it needs; the
 * confirmation (TAR, ACHTAR for ACH, AR for card operations) checks that proof and carries the operation out. The
 * parked operations live in BankData.pending, so any group of commands can park its own: call
 * await() in the first command and put the returned id in its reply's requestId.
 */
final class Confirmations {

    /** A parked operation is dropped after this long without its confirmation. */
    static final long PENDING_MILLIS = 10 * 60_000L;

    /** What the confirmation does once the proof is right; it returns the confirmation's reply. */
    interface Action {
        GeneralDto run(Call confirmation) throws Exception;
    }

    static final class Pending {
        final BankData.Customer customer;
        final BankSession session;
        /** The customer's second password must come with the confirmation. */
        final boolean secondPassword;
        final Action action;
        final long createdAt = System.currentTimeMillis();

        Pending(BankData.Customer customer, BankSession session, boolean secondPassword, Action action) {
            this.customer = customer;
            this.session = session;
            this.secondPassword = secondPassword;
            this.action = action;
        }
    }

    private Confirmations() {
    }

    static void register(BankServer server) {
        server.command("TAR", Confirmations::tar);
        server.command("ACHTAR", Confirmations::achTar);
        server.command("AR", call -> confirm(call, call.arg(0), null));
    }

    /** Parks the operation for the signed-in customer and returns its request id. */
    static long await(Call call, boolean secondPassword, Action action) {
        return await(call, call.customer(), secondPassword, action);
    }

    /**
     * Parks the operation for the given customer: a card operation may come from a session opened
     * with the card alone, without sign-in; its confirmation then comes from the same session.
     */
    static long await(Call call, BankData.Customer customer, boolean secondPassword, Action action) {
        BankData data = call.data();
        long id = ++data.lastRequestId;
        data.pending.put(id, new Pending(customer, call.session, secondPassword, action));
        return id;
    }

    /** TAR &lt;requestId&gt; &lt;pin&gt; &lt;ticket&gt; &lt;otp&gt; OtpSync&lt;... &lt;challenge&gt; &lt;identifier&gt;. */
    private static GeneralDto tar(Call call) throws Exception {
        return confirm(call, call.arg(0), call.arg(1));
    }

    /** ACHTAR &lt;requestId&gt; {secondPassword, otpPassword, ticket, ...}. */
    private static GeneralDto achTar(Call call) throws Exception {
        String pin = Call.text(call.json(1), "secondPassword");
        return confirm(call, call.arg(0), "null".equals(pin) ? null : pin);
    }

    static GeneralDto confirm(Call call, String requestId, String secondPassword) throws Exception {
        BankData data = call.data();
        long id;
        try {
            id = Long.parseLong(requestId);
        } catch (NumberFormatException | NullPointerException e) {
            throw new BankError("general_invalidParam");
        }
        Pending pending = data.pending.get(id);
        boolean sameOwner = call.session.customer != null ? pending != null && pending.customer == call.session.customer
                : pending != null && pending.session == call.session;
        if (!sameOwner)
            throw new BankError("InvalidId");
        if (System.currentTimeMillis() - pending.createdAt > PENDING_MILLIS) {
            data.pending.remove(id);
            throw new BankError("general_expireRequest");
        }
        // A wrong second password leaves the operation parked, so it can be confirmed again.
        if (pending.secondPassword && (secondPassword == null || !secondPassword.equals(pending.customer.secondPassword)))
            throw new BankError("general_secondPassword");
        data.pending.remove(id);
        return pending.action.run(call);
    }
}
