/*
 * Splash screen shown at app start that decides where the user goes next. onCreate refreshes the
 * fingerprint status and stores the sign-in target (fingerprint or plain) in the intent field. It
 * then sets the locale, the server URL and the request language. With an open session it jumps
 * back to the last recorded activity. Otherwise it either runs easy login, which fetches the UI
 * config and gets the result back through update, or starts a delayed thread that opens the stored
 * sign-in intent. runSplash and update read the intent field, so they depend on onCreate having
 * set it first.
 */
package com.ixnolin.mobilebank.ac;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.fingerprint.FingerPrintHelperException;
import com.ixnolin.fingerprint.KeyStoreHelperException;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.utils.EasyLogin;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.Registry;
import net.gartavex.exchange.HttpClient;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Splash extends BaseActivity implements Observer {

    private final static Logger logger = LoggerFactory.getLogger(Splash.class);
    /**
     * Sign-in target chosen in onCreate; the delayed thread and the failed-config branch of update
     * add extras to it before starting it.
     */
    private Intent intent;

    /**
     * Holds the server URL from getServerUrl, which also writes the default into the registry when
     * none is stored.
     */
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        try {
            // A key store failure turns fingerprint login off in the repository before the sign-in
            // screen is chosen below; other fingerprint helper failures are ignored.
            FingerPrintHelper.getFingerprintHandler().updateFingerprintStatus();
        } catch (KeyStoreHelperException e) {
            e.printStackTrace();
            LoginSettingRepository.getCurrent().disableFingerprintLogin();
        } catch (FingerPrintHelperException ignore) {
        }

        // Fingerprint sign-in needs both a UsernamePassword connection and fingerprint login
        // enabled; a DEVICE_SPECIFICATION connection with fingerprint enabled still gets SignIn.
        boolean staticPasswordLogin = AuthenticationType.UsernamePassword.name().equals(AppConfig.getConnectionType());
        if (staticPasswordLogin && LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled()) {
            intent = new Intent(getApplicationContext(), FingerPrintSignInActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), SignIn.class);
        }

        App.getCurrent().forceLocale();
        url = getServerUrl();

        // Set before any easy login request below is sent.
        RequestFactory.setRequestLanguage(AppConfig.getLanguage().getSymbol());

        // With an open session the splash is skipped and the screen last recorded in App is
        // reopened.
        if (Session.isOpen()) {
            Class<?> clazz;
            try {
                clazz = Class.forName(App.getCurrent().getLastActivity());
                logger.debug("last activity is {}", clazz.getName());
            } catch (Throwable e) {
                if (staticPasswordLogin && LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled()) {
                    clazz = FingerPrintSignInActivity.class;
                } else {
                    clazz = SignIn.class;
                }
                logger.debug("Can`t find last Activity. Error is: ", e);
            }
            startActivity(new Intent(this, clazz));
            // Finishing keeps the splash off the back stack.
            finish();
        } else {
            setContentView(R.layout.act_splash);

            //region OnClick Splash Screen
            findViewById(R.id.myOverlay).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The overlay is only made visible by runSplash when the app is not ready, so
                    // this tap shuts the app down from that state.
                    App.getCurrent().shutdown();
                }
            });
            //endregion
            if (LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled() && isPassOrPinSet()) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                EasyLogin easyLogin = new EasyLogin(this, true);
                easyLogin.setListener(new EasyLogin.OnSessionSuccessListener() {
                    @Override
                    public void onSessionSuccess() {
                        getUiAppConfig();
                    }
                });
                easyLogin.easyLogin();
            } else {
                runSplash();
            }
        }
    }

    /**
     * True when the keyguard is secured, for example by a PIN, pattern or password.
     */
    private boolean isPassOrPinSet() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardSecure();
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("Activity is stopping.");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        logger.debug("Activity is restarting.");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
    }

    /**
     * Sleeps on a background thread for the configured delay, then opens the sign-in intent if the
     * app is ready, or shows the overlay if it is not. Any exception, including an interrupt, is
     * swallowed.
     */
    private void runSplash() {
        Thread splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(getBaseContext().getResources().getInteger(R.integer.appConfig_ui_splash_ac_delay));
                    if (App.getCurrent().isReady()) {
                        // NO_LOCK is true only when easy login is enabled but no secure lock is
                        // set. For example, easy login on with no PIN gives true, and easy login
                        // off gives false.
                        boolean easyLoginNoLock = false;
                        if (LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
                            if (!isPassOrPinSet()) {
                                easyLoginNoLock = true;
                            }
                        }
                        intent.putExtra("NO_LOCK", easyLoginNoLock);
                        startActivity(intent);
                        finish();
                    } else {
                        // The overlay is a view, so it must be changed on the UI thread and not on
                        // the splash thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.myOverlay).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Throwable e) {
                }
            }
        });

        splashThread.start();
    }

    /**
     * A null or empty registry value is replaced with the resource default and saved, so later
     * calls read it from the registry.
     */
    public String getServerUrl() {
        String URL = Registry.getCurrent().getValue("serverurl");
        if (URL == null || URL.length() == 0) {
            URL = getResources().getString(R.string.usrConfig_server_url);
            Registry.getCurrent().setValue("serverurl", URL);
        }
        return URL;
    }

    /**
     * Switches the connection type to DEVICE_SPECIFICATION. It clears the cached config and
     * registers this activity as an observer before calling update, so the result notification
     * reaches update.
     */
    private void getUiAppConfig() {
        AppConfig.setConnectionType(AuthenticationType.DEVICE_SPECIFICATION.name());
        AuthenticationType parentLoginType = LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType();
        UiAppConfig.clearCurrent();
        UiAppConfig.getCurrent().addObserver(this);
        UiAppConfig.getCurrent().update(AuthenticationType.DEVICE_SPECIFICATION, parentLoginType);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof UiAppConfig && o instanceof Boolean) {
            Boolean isSuccess = (Boolean) o;
            if (isSuccess) {
                HttpClient.getHttpClient(this, App.getAppInfo());
                Intent easyLoginIntent = new Intent(getApplicationContext(), NavigationDrawer.class);
                startActivity(easyLoginIntent);
                finish();
            } else {
                intent.putExtra("KEY_ERROR", new Exception("easy login app config failed"));
                startActivity(intent);
                finish();
            }
        }
    }
}
