/*
 * easyLogin shuts any open session and opens a new one with this object as its event handler, so
 * the outcome comes back through the callbacks below instead of a return value. Success is passed
 * to the listener on the main thread. A synchronous exception from Session.open and a reported
 * open failure both end in goToSignIn, which picks the sign-in screen and restarts the task.
 */
package com.ixnolin.mobilebank.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.ac.BaseSignInActivity;
import com.ixnolin.mobilebank.ac.FingerPrintSignInActivity;
import com.ixnolin.mobilebank.ac.SignIn;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSetting;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Silent device login (easy login): opens a DEVICE_SPECIFICATION session with the stored username
 * and the registered device id, without a password. On success the listener continues the flow;
 * on failure the sign-in screen opens with the error under KEY_ERROR, so it signs in with the
 * parent authentication type.
 */
public class EasyLogin implements SessionEventHandler {
    private static final Logger logger = LoggerFactory.getLogger(EasyLogin.class);

    private final BaseActivity activity;
    /**
     * True when the caller is the start screen: it is finished after the sign-in screen opens.
     */
    private final boolean finishOnFailure;
    /**
     * Read only when the posted success task runs; when it is null, a successful login does
     * nothing further.
     */
    private OnSessionSuccessListener listener;

    public EasyLogin(BaseActivity activity, boolean finishOnFailure) {
        this.activity = activity;
        this.finishOnFailure = finishOnFailure;
    }

    public void setListener(OnSessionSuccessListener listener) {
        this.listener = listener;
    }

    public void easyLogin() {
        LoginSetting setting = LoginSettingRepository.getCurrent().getLoginSetting();
        try {
            // Any session already open is shut before the device session is opened.
            Session.Shut(false);
            // The server address is read from the Registry under "serverurl", and this object
            // receives the open success or failure callback.
            Session.open(Registry.getCurrent().getValue("serverurl"), setting.getUsername(), null,
                    AuthenticationType.DEVICE_SPECIFICATION.name(), this, App.getAppInfo(), setting.getRegisteredDeviceId());
        } catch (Exception e) {
            logger.error("easy login could not open a session", e);
            // A synchronous failure takes the same route as a failure reported through
            // onSessionOpenFailure.
            goToSignIn(e);
        }
    }

    @Override
    public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
        // Session is still walking its handler list here, and the listener may register handlers
        // of its own, so it runs once this call has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSessionSuccess();
                }
            }
        });
    }

    @Override
    public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
        logger.debug("easy login failed: {}", e.getError().getMessage());
        goToSignIn(e.getError());
    }

    @Override
    public void onSessionExpired(SessionRetryListener listener) {
    }

    private void goToSignIn(Exception error) {
        // The fingerprint screen is chosen only when the parent authentication type is
        // UsernamePassword and fingerprint login is enabled; every other combination, including a
        // null parent type, opens SignIn.
        boolean fingerprint = AuthenticationType.UsernamePassword.equals(
                LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType())
                && LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled();
        Intent intent = new Intent(activity.getApplicationContext(), fingerprint ? FingerPrintSignInActivity.class : SignIn.class);
        // A new Exception that carries only the message goes into the extras, so the screen
        // receives the text but not the original exception type or cause.
        intent.putExtra(BaseSignInActivity.KEY_ERROR, new Exception(error.getMessage()));
        // These flags clear the whole task, so the sign-in screen becomes its only activity and
        // Back cannot return to the screen that tried the login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if (finishOnFailure) {
            activity.finish();
        }
    }

    public interface OnSessionSuccessListener {
        void onSessionSuccess();
    }
}
