// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

/**
 * A session: the AES key agreed in its sessn/LogOn, and the signed-in customer (null when it was
 * opened without sign-in).
 */
final class BankSession {
    final byte[] key;
    String id;
    BankData.Customer customer;
    /** UsernamePassword, OTPCOUNTER, OTPPINCOUNTER, DEVICE_SPECIFICATION, or null without sign-in. */
    String loginType;
    volatile long lastSeen = System.currentTimeMillis();
    /** The client's address, as its last request came from. */
    String address;

    BankSession(byte[] key) {
        this.key = key;
    }
}
