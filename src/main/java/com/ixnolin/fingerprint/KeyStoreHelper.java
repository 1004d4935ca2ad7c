/*
 * Holds one lazily created RSA key pair in the Android key store under an alias equal to the app's
 * package name. The constructor loads an existing pair; otherwise generateKey must run before
 * encryptData or getDecryptionCipher has a key. encryptData uses the public key and returns Base64
 * text, while decryption needs the cipher from getDecryptionCipher, used only after the user
 * authenticates with it because the key requires user authentication. Failures surface as
 * KeyStoreHelperException, a null string, or KeyPermanentlyInvalidatedException when the key can
 * no longer be used.
 */
package com.ixnolin.fingerprint;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.telvavex.LocaleHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.util.encoders.Base64;

/**
 * only available in android 6 or higher
 */
@TargetApi(23)
class KeyStoreHelper {
    private static final String KEYSTORE_PROVIDER_ANDROID = "AndroidKeyStore";
    private static final String CIPHER_MODE = "RSA/ECB/PKCS1Padding";

    private static KeyStoreHelper INSTANCE;
    private final String ALIAS;

    private PublicKey publicKey;
    private PrivateKey privateKey;
    private KeyStore keyStore;

    private KeyStoreHelper() throws KeyStoreHelperException {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID);
            // The Android key store must be loaded, with a null parameter, before any alias
            // lookup.
            keyStore.load(null);
            ALIAS = LocaleHelper.getCurrentContext().getPackageName();
            // Without an existing entry, both key fields stay null until generateKey runs.
            if (keyStore.containsAlias(ALIAS)) {
                loadKey();
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
            throw new KeyStoreHelperException(e);
        }
    }

    /**
     * Lazily creates the shared helper; a failed construction leaves INSTANCE null, so a later
     * call tries again.
     */
    public static KeyStoreHelper getInstance() throws KeyStoreHelperException {
        if (INSTANCE == null) {
            INSTANCE = new KeyStoreHelper();
        }
        return INSTANCE;
    }

    // the key pair is generated with the default locale set to English, then the previous locale is restored
    public void generateKey() throws KeyStoreHelperException {
        Locale currentLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The certificate is valid from now until one year later.
        end.add(Calendar.YEAR, 1);
        try {
            KeyPairGenerator kpGenerator =
                    KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER_ANDROID);
            AlgorithmParameterSpec spec =
                    new KeyGenParameterSpec.Builder(ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setCertificateNotAfter(end.getTime())
                            .setCertificateNotBefore(start.getTime())
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .build();
            kpGenerator.initialize(spec);
            // Generating stores the pair in the key store under ALIAS, and both halves are also
            // kept in the fields for immediate use.
            KeyPair keyPair = kpGenerator.generateKeyPair();
            privateKey = keyPair.getPrivate();
            publicKey = keyPair.getPublic();
            Locale.setDefault(currentLocale);
        } catch (NoSuchProviderException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | ProviderException e) {
            throw new KeyStoreHelperException(e);
        }
    }

    private void loadKey() throws KeyStoreHelperException {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);
            privateKey = privateKeyEntry.getPrivateKey();
            publicKey = privateKeyEntry.getCertificate().getPublicKey();
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
            throw new KeyStoreHelperException(e);
        }
    }

    public void deleteKey() throws KeyStoreHelperException {
        try {
            keyStore.deleteEntry(ALIAS);
        } catch (KeyStoreException e) {
            throw new KeyStoreHelperException(e);
        }
    }

    public Cipher getDecryptionCipher() throws KeyStoreHelperException, KeyPermanentlyInvalidatedException {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher;
        } catch (KeyPermanentlyInvalidatedException e){
            throw e;
        }catch (
                NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new KeyStoreHelperException(e);
        }
    }

    /**
     * @param inputStr - String
     * @return returns encrypted data or null if any exception occurs
     */
    public String encryptData(String inputStr) {
        String retStr;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The plain text is encoded with the platform default charset, and any caught cipher
            // failure returns null instead of throwing.
            byte[] cipherData = cipher.doFinal(inputStr.getBytes());
            retStr = new String(Base64.encode(cipherData));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            retStr = null;
        }
        return retStr;
    }

    /**
     * @param inputStr - encrypted String
     * @param cipher   - decryption cipher
     * @return return decrypted data or null if any exception occurs
     */
    public String decryptData(String inputStr, Cipher cipher) {
        String retStr;
        try {

            // Expects the Base64 text that encryptData produced; decryption failures give null,
            // and the bytes become text again with the default charset.
            byte[] cipherData = Base64.decode(inputStr.getBytes());
            retStr = new String(cipher.doFinal(cipherData));
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            retStr = null;
        }
        return retStr;
    }
}
