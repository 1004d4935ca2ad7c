/*
 * Abstract contract for asymmetric encryption from bytes to text and symmetric encryption of text;
 * getInstance returns whatever ECC.getCurrent supplies for the Android context.
 */
package net.gartavex.exchange.interop.cryptography;

import android.content.Context;

import java.io.IOException;

public abstract class Cryptographer {

    public static Cryptographer getInstance(Context context) throws IOException {
        return ECC.getCurrent(context);
    }

    public abstract String encryptAsymmetric(byte[] clearBytes);


    public abstract String decryptAsymmetric(String encryptedMessage);

    public abstract String encryptSymmetric(String clearMessage);


    public abstract byte[] decryptSymmetric(String encryptedMessage);

}
