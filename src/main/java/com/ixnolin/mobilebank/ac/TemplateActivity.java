/*
 * Base for session-bound screens that keeps each screen tied to the live session. onResume records
 * this class as the last activity (Splash reads it to reopen it), checks the idle time and
 * subscribes to session events. onPause unsubscribes, so events only arrive while the screen is in
 * the foreground. On expiry, no-login sessions exit to sign-in, easy-login device sessions
 * re-login silently, and all others get a login dialog. A successful re-login is reported to the
 * retry listener.
 */
package com.ixnolin.mobilebank.ac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.utils.EasyLogin;

import java.lang.reflect.Field;

import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateActivity extends BaseActivity implements SessionEventHandler {
    private final static Logger logger = LoggerFactory.getLogger(TemplateActivity.class);
    private ProgressDialog _progressDialog;
    private Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setupActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setMarqueeAnimationToTitle(toolbar);
    }

    /**
     * Returns true for a NoLogin session. With no session at all it also returns true, after
     * starting the sign-in screen.
     */
    public boolean isCardLogin() {
        boolean nologin = true;
        if (Session.getCurrent() != null) {
            nologin = Session.SessionType.NoLogin.equals(Session.getCurrent().getSessionType());
        } else {
            logger.error("Session is null");
            goToSignInActivity();
        }
        return nologin;
    }

    /**
     * With showDialog, a Yes/No warning is shown and only the positive button exits; showSignIn is
     * passed on in both cases.
     */
    protected void exitApplication(boolean showDialog, final boolean showSignIn) {
        logger.debug("app exited, show dialog? {}, show signIn? {}", showDialog, showSignIn);
        if (showDialog) {
            String s = getResources().getString(R.string.app_confirmation_on_exit);
            MessageBox messageBox = MessageBox.show(this, s, MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                public void onClick(View v) {
                    logger.debug("user decides to exit the app!");
                    exitApplication(showSignIn);
                }
            });
        } else {
            exitApplication(showSignIn);
        }
    }

    private void exitApplication(boolean showSignIn) {
        if (showSignIn) {
            goToSignInActivity();
        }
        // The process is ended right after the sign-in activity is requested.
        Runtime.getRuntime().exit(0);
    }

    public void goToSignInActivity() {
        logger.debug("goToSignInActivity is called");
        Session.Shut();
        Intent intent;
        boolean staticPasswordLogin = AuthenticationType.UsernamePassword.name().equals(AppConfig.getConnectionType());
        if (staticPasswordLogin && LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled()) {
            intent = new Intent(getApplicationContext(), FingerPrintSignInActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), SignIn.class);
        }
        // These flags clear the current task, so the started screen becomes the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToSplashActivity() {
        logger.debug("goToSplashActivity is called");
        Session.Shut();
        Intent intent = new Intent(getApplicationContext(), Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onSessionExpired can show it during easy re-login; it is made
        // non-cancelable so the user cannot dismiss it while that runs.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getCurrent().setLastActivity(getClass().getName());
        // An expired idle time starts the expiry flow with no retry listener; otherwise this
        // activity subscribes to the open session until onPause.
        if (isTimeOver()) {
            logger.debug("Session idle time is over!");
            onSessionExpired(null);
        } else if (Session.isOpen()) {
            Session.getCurrent().addEventHandler(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setChangeVisibilityTime();
        if (Session.isOpen()) {
            Session.getCurrent().removeEventHandler(this);
        }
    }

    @Override
    public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
    }

    @Override
    public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
    }

    @Override
    public void onSessionExpired(final SessionEventHandler.SessionRetryListener listener) {
        logger.debug("session has expired!");
        // Nothing is done for an activity that is already finishing.
        if (!isFinishing()) {
            try {
                if (isCardLogin()) {
                    Session.Shut();
                    exitApplication(false, true);
                } else {
                    // Silent re-login is used only when easy login is enabled and the current
                    // connection type is DEVICE_SPECIFICATION. On success this activity registers
                    // with the current session again, and the progress dialog is dismissed.
                    if (LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled() &&
                            AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType())) {
                        _progressDialog.show();
                        EasyLogin easyLogin = new EasyLogin(this, false);
                        easyLogin.setListener(new EasyLogin.OnSessionSuccessListener() {
                            @Override
                            public void onSessionSuccess() {
                                Session.getCurrent().addEventHandler(TemplateActivity.this);
                                _progressDialog.dismiss();
                                if (listener != null) {
                                    listener.onSessionRetrySuccess();
                                }
                            }
                        });
                        easyLogin.easyLogin();
                    } else {
                        String helperText = getResources().getString(R.string.tosan_mb_session_expired_toast_b);
                        String fHelperText = getResources().getString(R.string.fingerprint_session_expire_dialog);
                        // Both the dialog path and the easy-login path call the retry listener
                        // only when one was given; an expiry from onResume passes none.
                        LoginDialog.Builder builder = new LoginDialog.Builder(TemplateActivity.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                if (listener != null) {
                                    listener.onSessionRetrySuccess();
                                }
                            }
                        });
                        builder.helperText(helperText)
                                .fHelperText(fHelperText)
                                .onCancelLoginListener(new LoginDialog.OnCancelLoginListener() {
                                    @Override
                                    public void onCancelLogin() {
                                        Session.Shut();

                                        // On cancel without easy login the user goes to sign-in
                                        // and the process exits. With easy login, the splash is
                                        // started first and then the process exits.
                                        if (!LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
                                            exitApplication(false, true);
                                        } else {
                                            goToSplashActivity();
                                            exitApplication(false, false);
                                        }
                                    }
                                })
                                .build()
                                .show();
                    }
                }
            } catch (Throwable ex) {
                // Any failure in the expiry flow is logged and shown as a toast instead of being
                // thrown.
                logger.error("Exception Occurred", ex);
                Toast.popup(getBaseContext(), ex.toString());
            }
        }

    }

    public void setMarqueeAnimationToTitle(Toolbar toolbar) {
        try {
            // getDeclaredField only searches the runtime class itself, so a Toolbar subclass or a
            // renamed field gives NoSuchFieldException, and the title is left without the marquee.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(toolbar);
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 repeats the marquee without end; the view must be selected for the
            // marquee to scroll.
            titleTextView.setMarqueeRepeatLimit(-1);
            titleTextView.setSelected(true);
        } catch (NoSuchFieldException e) {
            logger.error("Feild not found", e);
        } catch (IllegalAccessException e) {
            logger.error("Illegal Access Exception", e);
        } catch (Exception e) {
            logger.error("Exception occurred when setting marquee animation to title of toolbar(appbar)!", e);
        }
    }
}
