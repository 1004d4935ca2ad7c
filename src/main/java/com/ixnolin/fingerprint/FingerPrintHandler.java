/*
 * Drives fingerprint login through one lazily created handler that receives the platform's
 * authentication callbacks. startAuth stores a listener and starts authentication with a
 * decryption cipher from KeyStoreHelper; on success the stored encrypted password is decrypted
 * with the authenticated cipher and passed with the username to the listener. The enable, update
 * and disable methods keep that encrypted password in LoginSettingRepository in step with the key.
 */
package com.ixnolin.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import com.telvavex.LocaleHelper;

import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * only available in android 6 or higher
 */
@TargetApi(23)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {
    private static final Logger logger = LoggerFactory.getLogger(FingerPrintHandler.class);
    private static FingerPrintHandler INSTANCE;
    private FingerprintManager fingerprintManager;
    private KeyStoreHelper keyStoreHelper;

    private CancellationSignal cancellationSignal;
    private OnFingerprintAuthentication listener;
    private LoginSettingRepository settingRepository;

    private FingerPrintHandler() throws KeyStoreHelperException {
        keyStoreHelper = KeyStoreHelper.getInstance();
        fingerprintManager =
                (FingerprintManager) LocaleHelper.getCurrentContext().getSystemService(Context.FINGERPRINT_SERVICE);
        settingRepository = LoginSettingRepository.getCurrent();
    }

    /**
     * Reused after the first call; if the constructor throws, INSTANCE stays null and the next
     * call tries again.
     */
    static FingerPrintHandler getInstance() throws KeyStoreHelperException {
        if (INSTANCE == null) {
            INSTANCE = new FingerPrintHandler();
        }
        return INSTANCE;
    }

    public void startAuth(OnFingerprintAuthentication listener) throws KeyStoreHelperException {
        try {
            // The listener is stored before authenticate so callbacks can reach it; missing
            // hardware or no enrolled fingerprint throws into the catch below, taking the same
            // path as an invalidated key.
            if (isFingerprintAuthAvailable()) {
                this.listener = listener;
                cancellationSignal = new CancellationSignal();
                fingerprintManager.authenticate(
                        new FingerprintManager.CryptoObject(keyStoreHelper.getDecryptionCipher()),
                        cancellationSignal, 0, this, null);
            } else {
                throw new KeyPermanentlyInvalidatedException();
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            e.printStackTrace();
            listener.onAuthenticationError();
            disableFingerprintLogin();
        }
    }

    private boolean isFingerprintAuthAvailable() {
        return (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints());
    }

    public void cancelAuth() {
        // Only a live signal is cancelled; clearing the listener makes later callbacks, which all
        // check it for null, do nothing.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
            listener = null;
        }
    }

    public void updateFingerprintStatus() {
        // Probes the key by building a decryption cipher; an invalidated key or any helper failure
        // turns fingerprint login off.
        if (settingRepository.getLoginSetting().isFingerprintLoginEnabled()) {
            try {
                keyStoreHelper.getDecryptionCipher();
            } catch (KeyPermanentlyInvalidatedException | KeyStoreHelperException e) {
                disableFingerprintLogin();
            }
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Error code 5 is not passed on; any other code reaches the listener if one is set.
        if (errMsgId != 5 && listener != null) {
            listener.onAuthenticationError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (listener != null) {
            listener.onAuthenticationFailed();
        }
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
        // Copied first so a cancelAuth during decryption cannot clear it; the listener is called
        // on the new thread, with a null password if decryptData fails.
        final OnFingerprintAuthentication currentListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentListener != null) {
                    String password =
                            keyStoreHelper.decryptData(
                                    settingRepository.getLoginSetting().getEncryptedPassword(),
                                    result.getCryptoObject().getCipher());
                    currentListener.onAuthenticationSucceeded(settingRepository.getLoginSetting().getUsername(), password);
                }
            }
        }).start();
    }

    @Override
    public void onAuthenticationFailed() {
        if (listener != null) {
            listener.onAuthenticationFailed();
        }
    }

    public void enableFingerprintLogin(String password) throws KeyStoreHelperException {
        // Replaces the key pair before encrypting; a null result throws KeyStoreHelperException
        // with no cause and leaves the setting unchanged.
        keyStoreHelper.generateKey();
        String encryptedPassword = keyStoreHelper.encryptData(password);
        if (encryptedPassword == null) {
            throw new KeyStoreHelperException(null);
        }
        settingRepository.enableFingerprintLogin(encryptedPassword);
    }

    public void disableFingerprintLogin() {
        // The setting is cleared first, so login stays disabled even if key deletion fails; that
        // failure is only logged.
        LoginSettingRepository.getCurrent().disableFingerprintLogin();
        try {
            keyStoreHelper.deleteKey();
        } catch (KeyStoreHelperException ignore) {
            logger.warn("There is some thing wrong with encryption/decryption!", ignore);

        }
    }

    public void updatePassword(String password) {
        // Re-encrypts with the current public key and saves; if encryption fails, the stored
        // password is left as it was and nothing reports it.
        String encryptedPassword = keyStoreHelper.encryptData(password);
        if (encryptedPassword != null) {
            settingRepository.getLoginSetting().setEncryptedPassword(encryptedPassword);
            settingRepository.getLoginSetting().saveChanges(false, false);
        }
    }
}
