/*
 * Drives the sign-in screen that concrete sign-in activities share. It opens a server session in
 * one of two ways: with credentials through signIn(), or anonymously through the card login
 * button. It then reacts to the session callbacks. When a credential session opens, go() settles
 * the stored login settings, may ask whether to switch user, and then choo() loads UiAppConfig on
 * a background thread. A WaitingQueue counter with a one-time flag makes handover(), which opens
 * NavigationDrawer, run once after the config load reports back. A shared progress dialog and the
 * signInCanceledByUser flag let a cancel during an open attempt shut the session when its callback
 * arrives.
 */
package com.ixnolin.mobilebank.ac;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telvavex.Language;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.utils.LogConfigLoader;
import com.ixnolin.mobilebank.utils.NetworkUtil;
import com.ixnolin.mobilebank.utils.ShareImage;

import java.net.ConnectException;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.LoginRequiredException;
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
 * Subclasses must call initObjects() before setUiFields() or signIn(), because those rely on the
 * views and on the progress dialog that initObjects() creates. Subclasses supply isUserChanged()
 * and getUsername(), and may override recover() to restore their own input after a warning, a
 * cancel or a failed config load.
 */
public abstract class BaseSignInActivity extends FormActivity implements Observer, SessionEventHandler {

    // region TAG
    public static final String KEY_ERROR = "KEY_ERROR";
    /**
     * Intent extra key whose boolean value onCreate copies into easyLoginNoLock.
     */
    public static final String KEY_NO_LOCK = "NO_LOCK";
    private static final Logger logger = LoggerFactory.getLogger(BaseSignInActivity.class);
    // endregion

    public static final String KEY_FINGERPRINT_ERROR = "KEY_FINGERPRINT_ERROR";
    /**
     * Server URL read from the Registry key "serverurl"; every Session.open call in this class
     * uses it.
     */
    protected String URL;
    /**
     * Authentication type name sent with credentials and saved by go(). getUiAppConfig parses it
     * back with AuthenticationType.valueOf, so it must be an exact constant name.
     */
    protected String loginType = AppConfig.getConnectionType();
    /**
     * Exception passed in by the caller under KEY_ERROR. When it is non-null, onCreate changes
     * loginType and go() takes its error branches.
     */
    protected Exception easyLoginError;
    protected boolean easyLoginNoLock = false;
    /**
     * Set when the user cancels the progress dialog. Each session callback checks it, shuts the
     * session instead of continuing, and resets it to false.
     */
    protected boolean signInCanceledByUser = false;
    private ProgressDialog _progressDialog;
    /**
     * Cleared when UiAppConfig reports failure; nothing in this class sets it back to true, so
     * handover() then shows the load-failure box.
     */
    private boolean _loadSuccess = true;
    private WaitingQueue waitingQueue;
    /**
     * Starts at 1 in onCreate and grows by one per card-session retry; exceedRetryLimit() compares
     * it with retryLimit.
     */
    private int retryCount;
    private int retryLimit;

    /**
     * Reads the server URL and the login parameters passed in the intent
     *
     * @param savedInstanceState Bundle containing previous state of Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL = Registry.getCurrent().getValue("serverurl");
        new LogConfigLoader().execute();
        App.getCurrent().forceLocale();
        retryCount = 1;
        retryLimit = getResources().getInteger(R.integer.appConfig_card_logging_retry_limit);
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            // When an easy-login error is passed in, the login type becomes the stored setting's
            // parent authentication type, and go() later inspects the same error.
            if (params.containsKey(KEY_ERROR)) {
                easyLoginError = (Exception) params.get(KEY_ERROR);
                if (easyLoginError != null) {
                    loginType = LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType().name();
                }
            }
            if (params.containsKey(KEY_NO_LOCK)) {
                easyLoginNoLock = params.getBoolean(KEY_NO_LOCK);
            }
        }
        // DEVICE_SPECIFICATION is never kept as the login type; it is replaced by the parent
        // authentication type whatever the extras held.
        if (loginType.equals(AuthenticationType.DEVICE_SPECIFICATION.name())) {
            loginType = LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType().name();
        }
        ShareImage.INSTANCE.cleanImages(this);
    }

    protected void initObjects() {
        // Sizes the main layout to the width chosen by calculateScreenWidth() and re-lays it out.
        int lockScreenWidth = calculateScreenWidth();
        LinearLayout screenLayout = (LinearLayout) findViewById(R.id.sgn_layout_main);
        screenLayout.getLayoutParams().width = lockScreenWidth;
        screenLayout.requestLayout();

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCanceledOnTouchOutside(false);
        // The cancel listener shuts a session that is already open. The flag covers a session that
        // opens or fails after the cancel: its callback sees the flag and shuts it.
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeSignInProcess();
                signInCanceledByUser = true;
                if (Session.isOpen()) {
                    Session.Shut();
                }
            }
        });
    }

    protected void setUiFields() {
        // INVISIBLE hides both views but keeps their space in the layout.
        if (!getResources().getBoolean(R.bool.userConfig_enable_card_login)) {
            findViewById(R.id.card_login_line_devider).setVisibility(View.INVISIBLE);
            findViewById(R.id.card_login_layout).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.card_login_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.info("Card login button clicked");
                if (connectionWarring()) {
                    try {
                        // Any existing session is shut before the anonymous card session opens, so
                        // at most one session is in play.
                        Session.Shut();
                        logger.debug("Card Session Service: open session called!");
                        SessionEventHandler cardSessionEventHandler = new SessionEventHandler() {

                            @Override
                            public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
                                if (signInCanceledByUser) {
                                    Session.Shut();
                                    signInCanceledByUser = false;
                                } else {
                                    // On success the card path creates the HTTP client and loads
                                    // UiAppConfig directly, skipping go() and choo(). No username
                                    // or force-change flags are stored on this path.
                                    HttpClient.getHttpClient(BaseSignInActivity.this, App.getAppInfo());
                                    getUiAppConfig();
                                }
                            }

                            @Override
                            public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
                                if (signInCanceledByUser) {
                                    Session.Shut();
                                    signInCanceledByUser = false;
                                } else if (e.getError() instanceof ConnectException) {
                                    MessageBox.show(BaseSignInActivity.this, getResources().
                                                    getString(R.string.com_ixnolin_connection_time_out),
                                            MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                                    closeSignInProcess();
                                } else if (!exceedRetryLimit()) {
                                    try {
                                        Session.open(URL, this, App.getAppInfo());
                                        retryCount++;
                                        closeSignInProcess();
                                    } catch (Exception e1) {
                                        logger.error("exception in open card session!", e1);
                                    }
                                }
                            }

                            @Override
                            public void onSessionExpired(SessionRetryListener sessionRetryListener) {
                                logger.error("un_expected error");
                            }
                        };
                        // The progress dialog is shown only after open() returns without throwing;
                        // a throw closes the dialog and shows the error text instead.
                        Session.open(URL, cardSessionEventHandler, App.getAppInfo());
                        startSignInProcess();
                    } catch (Throwable throwable) {
                        closeSignInProcess();
                        MessageBox.show(BaseSignInActivity.this, "Session Open Error, " + throwable.getMessage(),
                                MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                }
            }
        });
    }

    /**
     * Replaces any open session with a credential session whose callbacks come back to this
     * activity, sending loginType and the registered device id. Nothing happens when
     * connectionWarring() reports no network.
     */
    protected void signIn(String username, String password) {
        if (connectionWarring()) {
            try {
                String deviceId = LoginSettingRepository.getCurrent().getLoginSetting().getRegisteredDeviceId();
                Session.Shut();
                Session.open(URL, username, password, loginType, this, App.getAppInfo(), deviceId);
                startSignInProcess();
            } catch (Throwable throwable) {
                closeSignInProcess();
                MessageBox.show(this, "Session Open Error, " + throwable.getMessage(),
                        MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
        }
    }

    /**
     * Returns true once retryCount exceeds retryLimit, and in that case also shows the time-out
     * box, whose OK closes the progress dialog. A false return leaves the UI untouched.
     */
    public boolean exceedRetryLimit() {
        if (retryCount > retryLimit) {
            MessageBox messageBox = MessageBox.show(BaseSignInActivity.this, getResources().
                            getString(R.string.com_ixnolin_connection_time_out),
                    MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSignInProcess();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * With no connection, shows a warning whose OK calls recover() and returns false; callers skip
     * opening a session on false.
     */
    protected boolean connectionWarring() {
        if (!NetworkUtil.isConnectingToInternet(this)) {
            String text = getResources().getString(R.string.com_ixnolin_connection_warring);
            MessageBox messageBox = MessageBox.show(this, text, MessageBox.DialogType.Default, MessageBox.DialogKind.Warning);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recover();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Shut down app on pressing Back
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shuts the whole app down before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            App.getCurrent().shutdown();

            super.onKeyDown(keyCode, event);
        }
        // False is returned for every key, Back included, so no key event is reported as consumed.
        return false;
    }

    protected void startSignInProcess() {
        _progressDialog.show();
    }

    protected void closeSignInProcess() {
        _progressDialog.dismiss();
    }

    /**
     * creates HttpClient and loads user configuration after login
     */
    protected void go() {
        // Runs after a credential session opens: creates the HTTP client and saves loginType as
        // the connection type before settling stored settings.
        HttpClient.getHttpClient(this, App.getAppInfo());
        AppConfig.setConnectionType(loginType);
        // The error branches run only for an easy-login error whose message is not the
        // invalid-device-DNA message.
        if (easyLoginError != null && !ErrorHandler.getInvalidDeviceDna().equals(easyLoginError.getMessage())) {
            // For an expired device with an unchanged user, easy login is re-enabled using the app
            // version, Firebase instance id and device model. This activity is registered as an
            // observer first, so update() receives the repository's result and continues with
            // choo().
            if (ErrorHandler.getExpireDevice().equals(easyLoginError.getMessage())) {
                if (!isUserChanged()) {
                    try {
                        PackageManager manager = getPackageManager();
                        PackageInfo pInfo = manager.getPackageInfo(getPackageName(), 0);
                        String appVersion = pInfo.versionName;
                        String instanceId = FirebaseInstanceId.getInstance().getId();
                        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL + ", Android SDK " + Build.VERSION.SDK_INT;
                        LoginSettingRepository.getCurrent().addObserver(BaseSignInActivity.this);
                        LoginSettingRepository.getCurrent().enableEasySetting(instanceId, appVersion, deviceModel);
                    } catch (PackageManager.NameNotFoundException e) {
                        logger.error("exception happened while retrieving the version name");
                        e.printStackTrace();
                    } catch (LoginRequiredException e) {
                    }
                    // This path returns on every outcome, so the sign-in carries on only when the
                    // repository notifies update().
                    return;
                } else {
                    // For an expired device with a changed user, only the username is kept from
                    // the login setting.
                    LoginSettingRepository.getCurrent().clearExceptUsername();
                }
            } else if (!Session.getCurrent().isUserAndDeviceRelated()) {
                LoginSettingRepository.getCurrent().clear();
            }
        }

        // A changed user whose device is not related to them must confirm before the app
        // re-initialises for that user.
        if (isUserChanged() && !Session.getCurrent().isUserAndDeviceRelated()) {
            String msg = getResources().getString(R.string.tosan_mb_change_app_user);
            MessageBox messageBox = MessageBox.show(this, msg, MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Language and the username-cached choice are read before reinit() and written
                    // back afterwards, so the new user's database keeps both.
                    Language language = AppConfig.getLanguage();
                    boolean isUserNameCached = AppConfig.isUsernameCached();
                    App.getCurrent().reinit(BaseSignInActivity.this);
                    if (App.getCurrent().isReady()) {
                        AppConfig.setLanguage(language);
                        App.initDatabaseOnUserChange();
                        //set isUserNameCahed in new database by user preference
                        LoginSettingRepository.getCurrent()
                                .getLoginSetting().setUsernameCached(isUserNameCached);
                        choo();
                    } else {
                        // If reinit() leaves the app not ready, the app shuts down instead of
                        // continuing the sign-in.
                        App.getCurrent().shutdown();
                    }
                }
            });
            messageBox.setNegativeClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining shuts the session and closes the progress dialog, leaving the user
                    // on this screen.
                    Session.Shut();
                    closeSignInProcess();
                }
            });
        } else {
            choo();
        }
    }

    /**
     * Set user name and forced-change flags, then load the UI app config
     */
    private void choo() {
        // Saves the username and the server's force-change flags for later screens, then starts
        // the config load. It is reached from go(), from the user-switch prompt and from update()
        // after easy setting.
        AppConfig.setUsername(getUsername());
        Registry.getCurrent().setValue("forcechangepassword", Session.getForceChangePassword());
        Registry.getCurrent().setValue("forcechangeusername", Session.getForceChangeUsername());
        getUiAppConfig();
    }

    protected void getUiAppConfig() {
        // Each load gets a fresh WaitingQueue, and update() works on whichever instance this field
        // holds at that time.
        waitingQueue = new WaitingQueue();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread counts itself as one pending action before the load. If UiAppConfig
                // notifies update() during update(...), the count drops to 0 there and update()
                // hands over, so the check below returns false. If the notification comes later,
                // the check sees a count of 1 and update() hands over instead. Either way
                // handover() runs once.
                waitingQueue.enqueue();
                UiAppConfig.clearCurrent();
                UiAppConfig.getCurrent().addObserver(BaseSignInActivity.this);
                // Enum.valueOf throws IllegalArgumentException if loginType is not an exact
                // AuthenticationType constant name.
                UiAppConfig.getCurrent().update(net.gartavex.objectmodel.AuthenticationType.valueOf(loginType));
                if (waitingQueue.claimHandover()) {
                    handover();
                }
            }
        }).start();
    }

    /**
     * go() uses this to choose between re-enabling easy login and clearing settings, and to decide
     * whether to prompt before switching user.
     */
    public abstract boolean isUserChanged();

    /**
     * choo() stores this value as the current username.
     */
    public abstract String getUsername();

    @Override
    public void onSessionOpenSuccess(SessionOpenSuccessEventArgs e) {
        // A session that opens after the user cancelled is shut at once, and recover() lets the
        // subclass restore its input.
        if (signInCanceledByUser) {
            recover();
            Session.Shut();
            signInCanceledByUser = false;
        } else {
            go();
        }
    }

    @Override
    public void onSessionOpenFailure(SessionOpenFailureEventArgs e) {
        if (signInCanceledByUser) {
            Session.Shut();
            signInCanceledByUser = false;
        } else {
            // Failure text comes from ErrorMessageBuilder, based on the session error and the
            // "signin" context.
            closeSignInProcess();
            String t = ErrorMessageBuilder.build(e.getError(), R.string.tosan_mb_errorMessage_on_session, "signin");
            MessageBox.show(this, t);
        }
    }

    @Override
    public void onSessionExpired(SessionRetryListener sessionRetryListener) {
        //no session expiration handling is needed on sign-in
    }

    /**
     * finish Sign_In Activity and close the process in progress dialog
     */
    protected void handover() {
        // Runs once per config load, either on the loading thread or from update().
        if (_loadSuccess) {
            // The login counter grows only for user/password sessions; the fingerprint reminder
            // counter grows only when the connection type is UsernamePassword.
            if (Session.SessionType.UserPasswordLogin.equals(Session.getCurrent().getSessionType())) {
                LoginSettingRepository.getCurrent().getLoginSetting().increaseLoginCounter();
            }
            if (net.gartavex.objectmodel.AuthenticationType.UsernamePassword.name().equals(AppConfig.getConnectionType())) {
                LoginSettingRepository.getCurrent().getLoginSetting().increaseFingerprintLoginReminderCounter();
            }
            // Calling finish() after starting NavigationDrawer removes the sign-in screen from the
            // back stack.
            startActivity(new Intent(getApplicationContext(), NavigationDrawer.class));
            closeSignInProcess();
            finish();
        } else {
            // After a failed config load, the user sees this box and the activity finishes when OK
            // is pressed.
            String msg = getResources().getString(R.string.tosan_mb_waiting_load_failure);
            MessageBox messageBox = MessageBox.show(this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            messageBox.setPositiveClickHandler(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Completion routine for the login setting update and the UI app config load (ongoing in background)
     *
     * @param observable the repository or config that finished its work
     * @param data       result of the operation
     */
    @Override
    public void update(Observable observable, Object data) {
        // Two sources notify this observer: the login-setting repository after enableEasySetting,
        // and UiAppConfig after a load.
        if (observable instanceof LoginSettingRepository) {
            // The observer is removed before acting, so a later repository notification does not
            // run choo() again.
            LoginSettingRepository.getCurrent().deleteObserver(this);
            // Any result other than ChangeNotifyAvecSuccess counts as failure: everything but the
            // username is cleared, and sign-in still continues through choo().
            if (!(data instanceof ChangeNotifyAvecSuccess)) {
                LoginSettingRepository.getCurrent().clearExceptUsername();
            }
            choo();
        } else {
            if (observable instanceof UiAppConfig) {
                // Data that is not a Boolean is treated as success and only counts down the queue.
                if (data instanceof Boolean) {
                    Boolean isSuccess = (Boolean) data;
                    if (!isSuccess) {
                        String msg = getResources().getString(R.string.tosan_mb_get_config_error);
                        MessageBox messageBox = MessageBox.show(this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                        messageBox.setPositiveClickHandler(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                recover();
                                Session.Shut();
                                closeSignInProcess();

                            }
                        });
                        messageBox.setNegativeClickHandler(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                recover();
                                Session.Shut();
                                closeSignInProcess();
                            }
                        });
                        // Makes the handover below show the load-failure box instead of opening
                        // NavigationDrawer.
                        _loadSuccess = false;
                    }
                }
            }
            // Every notification that is not from the repository removes one pending action before
            // the handover check.
            waitingQueue.dequeue();
            if (waitingQueue.claimHandover()) {
                handover();
            }
        }
    }

    /**
     * Hook that does nothing here. It is called after a connection warning, after a session opens
     * following a cancel, and after a failed config load.
     */
    protected void recover() {
    }

    /**
     * Chooses the sign-in layout width from the physical screen width in inches.
     */
    private int calculateScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width;
        // The width in inches is widthPixels divided by xdpi. For example, 1080 px at 420 dpi
        // gives about 2.57 inches, which falls in the middle band and yields 2.1 × 420 = 882 px.
        double x = dm.widthPixels / dm.xdpi;
        if (x < 1.9) {
            logger.info("normal size");
            width = dm.widthPixels;
        } else if (x > 2.6) {
            logger.info("large size");
            width = (int) (2.2 * dm.xdpi);
        } else {
            logger.info("small size");
            width = (int) (2.1 * dm.xdpi);
        }
        return width;
    }

    /**
     * Counter of pending background actions. It is synchronized, because enqueue and dequeue may
     * run on different threads.
     */
    private final class WaitingQueue {
        /**
         * Number of loads still pending; the loading thread raises it and update() lowers it.
         */
        private int _actionsInQueue = 0;
        /**
         * Set by the first successful claim, so each queue allows at most one handover.
         */
        private boolean _handedOver = false;

        public WaitingQueue() {
        }

        public synchronized void enqueue() {
            _actionsInQueue++;
        }

        public synchronized void dequeue() {

            _actionsInQueue--;
        }

        public synchronized boolean isEmpty() {
            return _actionsInQueue == 0;
        }

        /**
         * Returns true only to the first caller that finds no pending actions. Being synchronized
         * with dequeue keeps the check and the flag update together.
         */
        public synchronized boolean claimHandover() {
            if (!isEmpty() || _handedOver) {
                return false;
            }
            _handedOver = true;
            return true;
        }
    }
}
