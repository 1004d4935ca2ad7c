/*
 * Fingerprint variant of the sign-in screen. Each time it resumes, it starts a scan through
 * FingerPrintHelper, and a match yields stored credentials that go to the inherited signIn() after
 * a short success animation. The scan is cancelled in onPause and restarted by recover(), which
 * runs after failed or cancelled attempts. Fingerprint helper errors, authentication errors, a
 * server rejection matching the general authenticate-check failure, and the username link all send
 * the user to SignIn and finish this screen.
 */
package com.ixnolin.mobilebank.ac;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.fingerprint.FingerPrintHelperException;
import com.ixnolin.fingerprint.FingerprintAnimationUtil;
import com.ixnolin.fingerprint.KeyStoreHelperException;
import com.ixnolin.fingerprint.OnFingerprintAuthentication;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;

import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(23)
public class FingerPrintSignInActivity extends BaseSignInActivity implements OnFingerprintAuthentication {

    // region TAG
    private static final Logger logger = LoggerFactory.getLogger(FingerPrintSignInActivity.class);
    // endregion

    //region class members
    private Intent signInIntent;
    // region UI properties
    private LinearLayout signInWithUsername;
    /**
     * Success icon that animates on a match; recover() hides it again.
     */
    private ImageView image;
    // endregion
    //endregion

    //region Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("FingerPrint SignIn Activity Created.");
        super.onCreate(savedInstanceState);
        // The content view must be set before initObjects() and setUiFields(), because both look
        // up views.
        setContentView(R.layout.act_fingerprint_signin);
        initObjects();
        setUiFields();
    }

    private void startFingerprintAuthentication() {
        try {
            // This activity is the callback that receives the scan results.
            FingerPrintHelper.getFingerprintHandler().startAuth(this);
        } catch (KeyStoreHelperException e) {
            e.printStackTrace();
            // A key-store failure sends the user to SignIn with the fingerprint-error flag. The
            // extra stays on the shared intent for every later use.
            signInIntent.putExtra(KEY_FINGERPRINT_ERROR, true);
            startActivity(signInIntent);
            finish();
        } catch (FingerPrintHelperException e) {

            // Other helper failures go to SignIn without adding the flag, though an earlier path
            // may already have set it on the shared intent.
            startActivity(signInIntent);
            finish();
        }
    }

    @Override
    protected void initObjects() {
        super.initObjects();
        signInWithUsername = (LinearLayout) findViewById(R.id.sign_in_with_username);
        image = (ImageView) findViewById(R.id.fingerprint_login_icon_success);
        // One intent is reused by every path that leaves for SignIn.
        signInIntent = new Intent(this, SignIn.class);
    }

    @Override
    protected void setUiFields() {
        // The username link leaves for SignIn and finishes this screen, bypassing fingerprint
        // sign-in.
        signInWithUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(signInIntent);
                finish();
            }
        });
        super.setUiFields();
    }

    @Override
    public boolean isUserChanged() {
        // Fingerprint sign-in always uses the stored user, so go() never asks about switching
        // user.
        return false;
    }

    @Override
    public void onSessionOpenFailure(final SessionOpenFailureEventArgs e) {
        // Unlike the base class, a cancelled attempt also calls recover(), which restarts the
        // scan.
        if (signInCanceledByUser) {
            recover();
            Session.Shut();
            signInCanceledByUser = false;
        } else {

            closeSignInProcess();
            String t = ErrorMessageBuilder.build(e.getError(), R.string.tosan_mb_errorMessage_on_session, "signin");
            MessageBox messageBox = MessageBox.show(this, t);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Errors are matched by message text. The general authenticate-check failure
                    // disables fingerprint login and sends the user to SignIn with the error flag.
                    if (ErrorHandler.getGeneralAuthenticateCheckFailed().equals(e.getError().getMessage())) {

                        try {
                            // A failure to disable fingerprint login is logged or ignored; the
                            // user is sent to SignIn regardless.
                            FingerPrintHelper.getFingerprintHandler().disableFingerprintLogin();
                        } catch (KeyStoreHelperException e1) {
                            logger.warn("There is some thing wrong with encryption/decryption!", e1);
                        } catch (FingerPrintHelperException e1) {

                        }

                        signInIntent.putExtra(KEY_FINGERPRINT_ERROR, true);

                        startActivity(signInIntent);
                        finish();
                    } else {

                        // Any other error restarts scanning once the user dismisses the message.
                        recover();
                    }
                }
            });
        }
    }

    @Override
    public String getUsername() {
        return LoginSettingRepository.getCurrent().getLoginSetting().getUsername();
    }

    @Override
    protected void onResume() {
        logger.debug("FingerPrint SignIn Activity Resumed");
        // A scan starts on every resume and is cancelled in onPause, so the sensor is held only
        // while the screen is in front.
        startFingerprintAuthentication();
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("FingerPrint SignIn Activity Paused");
        try {
            FingerPrintHelper.getFingerprintHandler().cancelAuth();
        } catch (KeyStoreHelperException e) {
            e.printStackTrace();
        } catch (FingerPrintHelperException e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("FingerPrint SignIn Activity Stopped");
        super.onStop();
    }
    //endregion

    //region OnFingerprintAuthentication
    @Override
    public void onAuthenticationSucceeded(final String username, final String password) {
        // The view animation and the Handler created inside need the UI thread's Looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FingerprintAnimationUtil.startAnimation(image,
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // signIn() runs 600 ms after the success animation starts; the
                                // other animation callbacks do nothing.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        signIn(username, password);
                                    }
                                }, 600L);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            }
        });
    }

    @Override
    public void onAuthenticationError() {
        // new Handler() binds to the calling thread's Looper. After 250 ms the user goes to SignIn
        // with the fingerprint-error flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signInIntent.putExtra(KEY_FINGERPRINT_ERROR, true);
                startActivity(signInIntent);
                finish();
            }
        }, 250L);
    }

    @Override
    public void onAuthenticationFailed() {
        // A non-matching finger only plays the failure animation on the plain icon.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fingerprint_failure_animation);
        findViewById(R.id.fingerprint_login_icon).startAnimation(animation);
    }
    //endregion

    //region recover
    @Override
    protected void recover() {
        // Hides the success icon and zeroes its alpha before scanning again, so the next match
        // animates from a hidden state.
        image.setVisibility(View.INVISIBLE);
        image.setAlpha(0);
        startFingerprintAuthentication();
    }
    //endregion
}
