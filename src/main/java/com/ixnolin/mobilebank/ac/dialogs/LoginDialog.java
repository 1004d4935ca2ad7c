/*
 * Runs as an activity styled as a dialog that opens a server session, either from a typed password
 * or from credentials released by fingerprint authentication. Builder.build copies all settings
 * into static fields and show starts the activity, which reads them in onCreate and onResume, so
 * build must run before show. onResume picks the fingerprint or the password layout, and both
 * paths end in signIn, which reopens the session with this activity as event handler. The session
 * callbacks either save the password and notify the success listener, or route the failure. A user
 * cancel is handed to the cancel listener or to the base activity in onDestroy.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvavex.LocaleHelper;
import com.telvavex.android.widget.Button;
import com.telvavex.android.widget.TextEdit;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.fingerprint.FingerPrintHelperException;
import com.ixnolin.fingerprint.FingerprintAnimationUtil;
import com.ixnolin.fingerprint.KeyStoreHelperException;
import com.ixnolin.fingerprint.OnFingerprintAuthentication;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.SignIn;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.utils.NetworkUtil;

import net.gartavex.Registry;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.exchange.Session;
import net.gartavex.exchange.SessionEventHandler;
import net.gartavex.exchange.SessionOpenFailureEventArgs;
import net.gartavex.exchange.SessionOpenSuccessEventArgs;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that represents a dialog for user to login. By using this class you can show appropriate version of login
 * dialog.
 */
public class LoginDialog extends FormActivity implements SessionEventHandler, OnFingerprintAuthentication {
    private static final Logger logger = LoggerFactory.getLogger(LoginDialog.class);
    /**
     * While non-null, show starts no further activity. onDestroy of any LoginDialog activity
     * clears it.
     */
    private static LoginDialog INSTANCE = null;
    /**
     * These static settings are written by Builder.build and read by the activity the system
     * creates. They outlive each dialog until the next build overwrites them.
     */
    private static BaseActivity baseActivity;
    private static OnSuccessfulLoginListener onSuccessfulLoginListener;
    private static OnCancelLoginListener onCancelLoginListener;
    private static String helperText;
    private static String fHelperText;
    private static String userName;
    /**
     * signIn also overwrites this field, so a fingerprint login leaves it as UsernamePassword,
     * which the success path then saves as the connection type.
     */
    private static AuthenticationType loginType;
    private static String positiveButtonText;
    private static String negativeButtonText;
    /**
     * When true, a successful session first stores the typed password for fingerprint login on a
     * worker thread, then finishes.
     */
    private static boolean savePassword;
    /**
     * True only while the fingerprint layout is shown. The session-failure handler uses it to
     * choose between disabling fingerprint login, retrying the fingerprint, or doing nothing.
     */
    private static boolean fingerprintLayoutEnabled = false;
    private LinearLayout usernameLayout;
    private LinearLayout passwordLayout;
    private RelativeLayout fingerprintIconLayout;
    private ImageView fingerprintImageSuccess;
    private ImageView fingerprintIcon;
    private TextEdit txtPassword;
    private TextView txtUsername;
    private ProgressDialog _progressDialog;
    private TextView helper_text;
    private Button bnCancelSignIn, bnSignIn;
    /**
     * Set only by cancel. onDestroy uses it to tell a user cancel apart from finishing after a
     * login or after error routing.
     */
    private boolean isCancel;

    /**
     * This is called on the object returned by Builder.build, not on the activity Android creates.
     * getBaseActivity reads the static field that build set.
     */
    public void show() {
        if (INSTANCE == null) {
            getBaseActivity().startActivity(new Intent(getBaseActivity(), LoginDialog.class));
            INSTANCE = this;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Login Dialog Activity Created");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_login);

        // Touches outside the window do not finish it. Together with the empty onBackPressed, this
        // leaves the buttons and the login outcomes as the only exits.
        setFinishOnTouchOutside(false);

        // The views must be looked up before setUiFields and the layout switch in onResume use
        // them.
        initObjects();

        setUiFields();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the cancel handling, so a listener or back action below can show a new
        // dialog.
        INSTANCE = null;
        super.onDestroy();
        if (isCancel) {
            if (onCancelLoginListener == null) {
                // With no cancel listener, the base activity is sent back. A NavigationDrawer gets
                // a back key through onKeyDown with a null event, and any other activity gets
                // onBackPressed.
                if (getBaseActivity() instanceof NavigationDrawer) {
                    getBaseActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else {
                    getBaseActivity().onBackPressed();
                }
            } else {
                onCancelLoginListener.onCancelLogin();
            }
            isCancel = false;
        }
    }

    private void initObjects() {
        usernameLayout = (LinearLayout) findViewById(R.id.username_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        fingerprintIconLayout = (RelativeLayout) findViewById(R.id.fingerprint_icon_layout);
        fingerprintImageSuccess = (ImageView) findViewById(R.id.fingerprint_login_icon_success);
        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon);
        txtPassword = (TextEdit) findViewById(R.id.txtPassword);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        helper_text = (TextView) findViewById(R.id.helper_text);
        bnCancelSignIn = (Button) findViewById(R.id.bnCancelSignIn);
        bnSignIn = (Button) findViewById(R.id.bnSignIn);
        // The progress dialog is indeterminate and cannot be dismissed by an outside touch. It
        // stays up from the session open until a callback or the error path dismisses it.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * This method set appropriate state for ui components and show the password related ui based on what is required
     * for current activity
     */
    private void setUiFields() {

        // With no login type, the password field keeps the hint from its layout.
        if (loginType != null)
            txtPassword.setHint(Translator.translateAuthenticationType(LocaleHelper.getCurrentContext(), loginType.name()));

        if (userName != null)
            txtUsername.setString(userName);

        if (negativeButtonText != null) {
            bnCancelSignIn.setString(negativeButtonText);
        }
        bnCancelSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fingerprint listening is stopped before finishing. Helper exceptions are
                    // only printed or ignored, so cancel still runs.
                    FingerPrintHelper.getFingerprintHandler().cancelAuth();
                } catch (KeyStoreHelperException e) {
                    e.printStackTrace();
                } catch (FingerPrintHelperException e) {
                }
                cancel();
            }
        });
        txtPassword.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action submits exactly like the sign-in button in password
                // mode.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    go();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        logger.debug("Login Dialog Activity Resumed");
        // Fingerprint mode needs a password-based connection and fingerprint login enabled in
        // settings. For example, type DEVICE_SPECIFICATION with parent UsernamePassword and
        // fingerprint enabled gives the fingerprint layout, while any other parent type gives the
        // password layout.
        boolean staticPasswordLogin = AuthenticationType.UsernamePassword.name().equals(AppConfig.getConnectionType());
        boolean staticPasswordParent = (AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType()) &&
                AuthenticationType.UsernamePassword.equals(LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType())) ? true : false;
        // The layout is chosen on every resume, so coming back to the foreground restarts the
        // fingerprint listening that onPause cancelled.
        if (((staticPasswordLogin) || staticPasswordParent) && LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled()) {
            switchToFingerprintLogin();
        } else {
            switchToUserPassLogin();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("Login Dialog Activity Paused");
        // Listening stops whenever the activity leaves the foreground.
        cancelFingerprintAuth();
        super.onPause();
    }

    /**
     * Back is swallowed on purpose, so the user must press cancel to leave.
     */
    @Override
    public void onBackPressed() {
    }

    private BaseActivity getBaseActivity() {
        return baseActivity;
    }


    private void go() {
        if (validate()) {
            // The username comes from the displayed text view. The password is read untrimmed, so
            // leading and trailing spaces are sent exactly as typed. Nothing is sent when the
            // inherited validate fails.
            String userName = txtUsername.getText();
            String password = txtPassword.getTextNotTrimed();
            signIn(userName, password, loginType);
        }
    }

    private void cancel() {
        // Marks this finish as a user cancel, so onDestroy runs the cancel handling.
        isCancel = true;
        finish();
    }

    private void signIn(final String userName, final String password, final AuthenticationType loginType) {
        // When offline, a retry prompt is shown and this call does nothing more. Retry calls
        // signIn again with the same arguments, which checks the connection again.
        if (connectionWarring(userName, password, loginType)) {
            // The type is stored statically so the success handler records the type actually used.
            // A fingerprint sign-in passes UsernamePassword here.
            LoginDialog.loginType = loginType;
            try {
                // The server URL is read from the registry key serverurl on every attempt.
                final String url = Registry.getCurrent().getValue("serverurl");
                // Any current session is shut before the new one opens. This activity receives the
                // success or failure callback.
                Session.Shut(false);
                Session.open(url, userName, password, loginType.name(), this, App.getAppInfo(), null);
                _progressDialog.show();
            } catch (final Throwable t) {
                _progressDialog.dismiss();
                // A throw while starting the open shows its message, and the dialog stays open for
                // another attempt.
                MessageBox.show(this, "Session Open Error, " + t.getMessage(), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
        }
    }

    private void savePasswordEncrypted() {
        // The password is captured here on the calling thread, so the worker thread never touches
        // the view.
        final String password = txtPassword.getTextNotTrimed();
        // Storing the password runs off the UI thread. Afterwards the same steps as a login
        // without saving are finished on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A key store failure shows a general error but does not stop the login. The
                    // completion block below runs after every outcome.
                    FingerPrintHelper.getFingerprintHandler().enableFingerprintLogin(password);
                } catch (KeyStoreHelperException ignore) {
                    logger.warn("There is some thing wrong with encryption/decryption!", ignore);
                    // This message box is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageBox.show(LoginDialog.this, getResources().getString(R.string.tosan_mb_errorMessage_general_unknown), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        }
                    });
                } catch (FingerPrintHelperException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These are the same steps as the non-saving branch of
                        // onSessionOpenSuccess: save the connection type, reset the
                        // password-required services, stay registered for session events, then
                        // notify the listener and finish.
                        _progressDialog.dismiss();
                        AppConfig.setConnectionType(loginType.name());
                        UiAppConfig.getCurrent().resetPasswordRequiredServices();
                        Session.getCurrent().addEventHandler(LoginDialog.this);
                        dismissAll();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true when a connection exists. When offline, it shows a prompt and returns false;
     * retry re-enters signIn, and the negative button finishes both this dialog and the base
     * activity.
     */
    private boolean connectionWarring(final String userName, final String password, final AuthenticationType loginType) {
        boolean hasNetworkConnection = false;
        if (!NetworkUtil.isConnectingToInternet(this)) {
            MessageBox messageBox = MessageBox.show(this, R.string.com_ixnolin_connection_warring, R.string.messageBox_titleText_onWarning, R.string.easy_login_try_again, R.string.dlg_login_bn_cancel, false);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signIn(userName, password, loginType);
                }
            });
            messageBox.setNegativeClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    getBaseActivity().finish();
                }
            });
        } else {
            hasNetworkConnection = true;
        }
        return hasNetworkConnection;
    }

    private void dismissAll() {
        if (onSuccessfulLoginListener != null) {
            // The success listener is notified before this activity finishes.
            onSuccessfulLoginListener.onSuccessfulLogin();
        }
        finish();
    }

    @Override
    public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
        if (savePassword) {
            savePasswordEncrypted();
        } else {
            _progressDialog.dismiss();
            AppConfig.setConnectionType(loginType.name());
            UiAppConfig.getCurrent().resetPasswordRequiredServices();
            // Registers this activity for later session events. Its onSessionExpired has an empty
            // body.
            Session.getCurrent().addEventHandler(this);
            dismissAll();
        }
    }

    @Override
    public void onSessionOpenFailure(final SessionOpenFailureEventArgs e) {
        _progressDialog.dismiss();
        // The password field is cleared on every failure. The routing below waits until the user
        // confirms the message.
        txtPassword.setText("");
        String t = ErrorMessageBuilder.build(e.getError(), R.string.tosan_mb_errorMessage_on_session, "signin");
        MessageBox msgBox = MessageBox.show(this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Info, false);
        msgBox.setPositiveClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean invalidPassword = false;
                boolean invalidUserName = false;
                // A username problem is recognized only from a task failure that carries an error
                // parameter with title CAUSE and value USER_NAME. The first match ends the scan.
                if (e.getError() instanceof ExchangeTaskFailedException) {
                    ErrorParametersDto[] errorParam = ((ExchangeTaskFailedException) e.getError()).getErrorParam();
                    if (errorParam != null) {
                        for (ErrorParametersDto errorParamDto : errorParam) {
                            if (errorParamDto.getTitleParam().equals("CAUSE") && errorParamDto.getValueParam().equals("USER_NAME")) {
                                invalidUserName = true;
                                break;
                            }
                        }
                    }
                }
                // A wrong password means the general authenticate-check failure message, counted
                // only when the username was not the cause.
                if (ErrorHandler.getGeneralAuthenticateCheckFailed().equals(e.getError().getMessage()) && !invalidUserName) {
                    invalidPassword = true;
                }
                // On a username error, stored fingerprint login is disabled and listening stops.
                // SignIn then starts as the root of a new task with the error attached, and both
                // this dialog and the base activity finish.
                if (invalidUserName) {
                    Intent intent = new Intent(getApplicationContext(), SignIn.class);
                    intent.putExtra("KEY_ERROR", new Exception(e.getError().getMessage()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        FingerPrintHelper.getFingerprintHandler().disableFingerprintLogin();
                    } catch (KeyStoreHelperException ignore) {
                        logger.warn("There is some thing wrong with encryption/decryption!", ignore);
                    } catch (FingerPrintHelperException e) {
                    }
                    cancelFingerprintAuth();
                    startActivity(intent);
                    finish();
                    getBaseActivity().finish();
                } else if (fingerprintLayoutEnabled && invalidPassword) {
                    try {
                        FingerPrintHelper.getFingerprintHandler().disableFingerprintLogin();
                    } catch (KeyStoreHelperException e) {
                        logger.warn("There is some thing wrong with encryption/decryption!", e);
                    } catch (FingerPrintHelperException e) {
                    }

                    switchToUserPassLogin();
                } else if (fingerprintLayoutEnabled) {
                    recover();
                }
            }
        });
    }

    @Override
    public void onSessionExpired(SessionEventHandler.SessionRetryListener listener) {

    }

    /**
     * This method hides user-Password layout and shows the fingerprint layout
     */
    private void switchToFingerprintLogin() {
        // Any earlier listening is cancelled first, so that startFingerprintAuth begins one fresh
        // listen.
        cancelFingerprintAuth();
        fingerprintLayoutEnabled = true;
        if (fHelperText != null) {
            helper_text.setString(fHelperText);
        }
        usernameLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        // In fingerprint mode the sign-in button switches to password entry instead of submitting.
        bnSignIn.setString(R.string.dlg_fingerprint_signin_with_password);
        fingerprintIconLayout.setVisibility(View.VISIBLE);
        bnSignIn.findViewById(R.id.bnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToUserPassLogin();
            }
        });
        startFingerprintAuth();
    }

    /**
     * This method hides fingerprint layout and shows the user-password layout
     */
    private void switchToUserPassLogin() {
        // Cleared first so that later session failures are handled as password-mode failures.
        fingerprintLayoutEnabled = false;
        try {
            FingerPrintHelper.getFingerprintHandler().cancelAuth();
        } catch (KeyStoreHelperException e) {
            e.printStackTrace();
        } catch (FingerPrintHelperException e) {
        }
        if (positiveButtonText != null) {
            bnSignIn.setString(positiveButtonText);
        }
        if (helperText != null) {
            helper_text.setString(helperText);
        }
        usernameLayout.setVisibility(View.VISIBLE);
        passwordLayout.findViewById(R.id.password_layout).setVisibility(View.VISIBLE);
        fingerprintIconLayout.setVisibility(View.GONE);
        // The listener that switched to the password layout is replaced, so the button now submits
        // through go.
        bnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });
    }

    /**
     * This method calls after fingerprint authentication successfully done. it shows the success animation and signs in
     * with the given credentials
     */
    @Override
    public void onAuthenticationSucceeded(final String username, final String password) {
        // The view work is posted to the UI thread before touching the icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FingerprintAnimationUtil.startAnimation(fingerprintImageSuccess, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        final Handler handler = new Handler();
                        // Sign-in starts 600 ms after the success animation begins, so the
                        // animation is seen before the progress dialog appears. Fingerprint
                        // credentials are always sent as UsernamePassword.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                signIn(username, password, AuthenticationType.UsernamePassword);
                            }
                        }, 600);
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

    /**
     * This method calls when an irrecoverable error occurred. we need to change the UI (layouts) and show the user-password layout
     */
    @Override
    public void onAuthenticationError() {
        // This replaces the static helper text, so the error text stays on later dialogs until a
        // new build sets it again.
        helperText = getResources().getString(R.string.fingerprint_error_helper_text);
        switchToUserPassLogin();
    }

    /**
     * This method calls when an recoverable error occurred. we show an error animation to user until user presses the fingerprint agin.
     */
    @Override
    public void onAuthenticationFailed() {
        // Only a failure animation plays. The layout and the helper text are left unchanged.
        Animation animation = AnimationUtils.loadAnimation(LocaleHelper.getCurrentContext(), R.anim.fingerprint_failure_animation);
        fingerprintIcon.startAnimation(animation);
    }

    /**
     * This method starts the listening to fingerprint touch. if the key store fails it shows the user-password layout
     * with an error helper text
     */
    private void startFingerprintAuth() {
        // On devices below API 23, no listening is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                FingerPrintHelper.getFingerprintHandler().startAuth(this);
            } catch (KeyStoreHelperException e) {
                // A key store failure falls back to password entry and shows the error helper
                // text.
                helperText = getResources().getString(R.string.fingerprint_error_helper_text);
                switchToUserPassLogin();
            } catch (FingerPrintHelperException e) {
            }
        }

    }

    private void cancelFingerprintAuth() {
        try {
            FingerPrintHelper.getFingerprintHandler().cancelAuth();
        } catch (KeyStoreHelperException e) {
            e.printStackTrace();
        } catch (FingerPrintHelperException e) {
        }

    }

    /**
     * This method hides the fingerprint success icon and restarts fingerprint authentication
     */
    private void recover() {

        // The success icon is returned to hidden and fully transparent before listening starts
        // again.
        fingerprintImageSuccess.setVisibility(View.INVISIBLE);
        fingerprintImageSuccess.setAlpha(0.0f);
        startFingerprintAuth();
    }

    /**
     * Builder class to build an appropriate login dialog. you can set all setting of this dialog. by default username,
     * login type and helper texts are read from saved objects in memory.
     */
    public static class Builder {
        private OnCancelLoginListener onCancelLoginListener;
        private String userName;
        private AuthenticationType loginType;
        private String helperText;
        private String fHelperText;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnSuccessfulLoginListener onSuccessfulLoginListener;
        private BaseActivity baseActivity;
        private boolean savePassword;

        /**
         * @param baseActivity                context in which you want to use this dialog
         * @param onSuccessfulLoginListener a listener to run some action after successfully logged in.
         */
        public Builder(BaseActivity baseActivity, OnSuccessfulLoginListener onSuccessfulLoginListener) {

            // Defaults come from the stored login settings and string resources. The login type
            // defaults to the parent authentication type.
            userName = LoginSettingRepository.getCurrent().getLoginSetting().getUsername();
            loginType = LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType();
            helperText = baseActivity.getResources().getString(R.string.dlg_login_required);
            fHelperText = baseActivity.getResources().getString(R.string.dlg_login_fingerprint_helper_text);
            positiveButtonText = baseActivity.getResources().getString(R.string.signin_button);
            negativeButtonText = baseActivity.getResources().getString(R.string.dlg_login_bn_cancel);
            this.onSuccessfulLoginListener = onSuccessfulLoginListener;
            this.baseActivity = baseActivity;
            this.savePassword = false;
        }

        /**
         * @param helperText pass a string as helper text to show as a instruction text
         * @return returned builder object
         */
        public Builder helperText(String helperText) {
            this.helperText = helperText;
            return this;
        }

        /**
         * @param fHelperText pass a string as helper text to show as a instruction text for fingerprint layout
         * @return returned builder object
         */
        public Builder fHelperText(String fHelperText) {
            this.fHelperText = fHelperText;
            return this;
        }

        /**
         * @param userName user name string to sign in
         * @return returned builder object
         */
        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * @param loginType A type of authentication to indicate which password field must be shown
         * @return returned builder object
         * @see net.gartavex.objectmodel.AuthenticationType
         */
        public Builder loginType(AuthenticationType loginType) {
            this.loginType = loginType;
            return this;
        }

        /**
         * @param positiveButtonText A string to indicate positive button on the dialog.
         * @return returned builder object
         */
        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        /**
         * @param negativeButtonText A string to indicate negative button of the dialog.
         * @return returned builder object
         */
        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        /**
         * @param onCancelLoginListener a listener to run some action on canceling login. by default user is going back to previous state.
         * @return returned builder object
         */
        public Builder onCancelLoginListener(OnCancelLoginListener onCancelLoginListener) {
            this.onCancelLoginListener = onCancelLoginListener;
            return this;
        }

        /**
         * to define if password should save or not. with calling of this method, password is saved encrypted for
         * fingerprint login after a successful sign in.
         * @return returned builder object
         */
        public Builder savePasswordEncrypted() {
            this.savePassword = true;
            return this;
        }

        /**
         * use this method to build appropriate dialog with passed settings to builder
         * @return login dialog instance
         */
        public LoginDialog build() {
            // The returned object is used only to call show. The activity Android creates reads
            // the static fields set here, so a later build replaces them for any LoginDialog that
            // reads them afterwards.
            LoginDialog loginDialog = new LoginDialog();
            LoginDialog.helperText = helperText;
            LoginDialog.fHelperText = fHelperText;
            LoginDialog.userName = userName;
            LoginDialog.loginType = loginType;
            LoginDialog.positiveButtonText = positiveButtonText;
            LoginDialog.negativeButtonText = negativeButtonText;
            LoginDialog.onSuccessfulLoginListener = onSuccessfulLoginListener;
            LoginDialog.onCancelLoginListener = onCancelLoginListener;
            LoginDialog.baseActivity = baseActivity;
            LoginDialog.savePassword = savePassword;
            return loginDialog;
        }
    }

    /**
     * Interface to define some actions after successfully logged in.
     */
    public interface OnSuccessfulLoginListener {
        /**
         * runs some action after successfully logged in.
         */
        void onSuccessfulLogin();
    }

    /**
     * interface to define some actions on cancel the login by user.
     */
    public interface OnCancelLoginListener {
        /**
         * runs some action on cancel.
         */
        void onCancelLogin();
    }
}
