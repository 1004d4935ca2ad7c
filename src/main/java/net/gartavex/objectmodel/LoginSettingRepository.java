/*
 * Loads the persisted login settings into a single shared repository and sends the server requests
 * that register or remove this device for easy login. Each request method builds a fresh
 * HttpCallback, gets a call from the current Session with a handler that runs before the network
 * exchange, and enqueues it. Only responses that came from the network change the stored setting;
 * observers then get a success event and the authorized-device list is refreshed from the network.
 * Failures either go to Session's expiry handling or reach observers as a failure event. The
 * remaining methods reset or toggle fields on the first setting and save them.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RegisterDeviceDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginSettingRepository extends Repository<LoginSetting> {
    private static Logger logger = LoggerFactory.getLogger(LoginSettingRepository.class);
    /**
     * Shared instance, created on the first getCurrent call; the response callbacks also reach the
     * repository through this field.
     */
    private static LoginSettingRepository _Current = null;
    /**
     * Callback of the latest request of each kind. Its running flag is what the guards in
     * enableEasySetting and disableEasySetting check, and each new request replaces it.
     */
    private HttpCallback addDeviceCallback;
    private HttpCallback removeDeviceCallback;
    /**
     * Call objects of the latest add and remove requests.
     */
    private Call addDeviceCall;
    private Call removeDeviceCall;

    public static LoginSettingRepository getCurrent() {
        if (_Current == null)
            _Current = new LoginSettingRepository();

        return _Current;
    }

    public HttpCallback getAddDeviceCallback() {
        return addDeviceCallback;
    }

    private ExchangeHttpClientEventHandler addDeviceTag = new ExchangeHttpClientEventHandler() {
        // Marks the current add callback as running just before the exchange, at most once per
        // callback, so an enableEasySetting call made meanwhile returns early; the repository is
        // also marked changed.
        @Override
        public void beforeNetworkExchange() {
            if (addDeviceCallback != null && addDeviceCallback.isRunning() == false) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                addDeviceCallback.setRunning(true);
                setChanged();
            }
        }
    };
    private ExchangeHttpClientEventHandler removeDeviceTag = new ExchangeHttpClientEventHandler() {
        // Same role as addDeviceTag, for the remove request and disableEasySetting.
        @Override
        public void beforeNetworkExchange() {
            if (removeDeviceCallback != null && removeDeviceCallback.isRunning() == false) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                removeDeviceCallback.setRunning(true);
                setChanged();
            }
        }
    };

    /**
     * Ignored while the previous add request is still running. Without a current Session it only
     * logs, and observers are told nothing.
     */
    public void enableEasySetting(final String instanceId, final String version, final String deviceModel)
            throws LoginRequiredException {
        if (addDeviceCallback != null && addDeviceCallback.isRunning()) {
            logger.debug("the last contacts request is still Executing.");
            return;
        }
        addDeviceCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A cancelled call ends here with no notification to observers.
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    // Transport errors whose message is exactly "error=sessionExpire" are handed
                    // to Session together with this callback; every other error reaches observers
                    // as a failure event.
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    try {
                        logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                        // A response served from cache is parsed but otherwise ignored: nothing is
                        // updated and no observer is notified.
                        boolean isFromNet = (response.networkResponse() != null);
                        GeneralDto gto = Session.getGeneralDto(response);
                        if (isFromNet) {
                            _Current.setUpdated();
                            ChangeNotifyAvecSuccess<LoginSetting> changeEventArgs
                                    = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
                            RegisterDeviceDto dto = (RegisterDeviceDto) gto;
                            logger.debug("update easy login setting");
                            LoginSetting setting = getLoginSetting();
                            // Observers hear of success only when a setting is present, but the
                            // authorized-device refresh below runs in either case.
                            if (setting != null) {
                                setting.update(dto);
                                setting.dontRemindMe();
                                changeEventArgs.getChangedItems().add(setting);
                                setChanged();
                                notifyObservers(changeEventArgs);
                            }
                            // A LoginRequiredException from this refresh is caught by the outer
                            // catch and handled like any other exception there.
                            AuthorizeDeviceRepository.getInstance().update(CacheControl.FORCE_NETWORK);

                        }

                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}",
                                e.getMessage());
                        // Parsing or processing errors with the message "general_expireSession" go
                        // to Session's expiry handling; any other exception becomes a failure
                        // event.
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {
            addDeviceCall = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK,
                    RequestFactory.getRegisterDeviceRequest(instanceId, version, deviceModel),
                    addDeviceTag);
            addDeviceCall.enqueue(addDeviceCallback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    public void disableEasySetting() throws LoginRequiredException {
        // Ignored while the previous remove request is still running. The request carries the
        // registered device id of the stored setting.
        if (removeDeviceCallback != null && removeDeviceCallback.isRunning()) {
            logger.debug("the last contacts request is still Executing.");
            return;
        }
        removeDeviceCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (call.isCanceled()) {
                    logger.debug("the request was cancelled before.");
                } else {
                    try {
                        logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                        boolean isFromNet = (response.networkResponse() != null);
                        GeneralDto gto = Session.getGeneralDto(response);
                        if (isFromNet) {
                            _Current.setUpdated();
                            ChangeNotifyAvecSuccess<LoginSetting> changeEventArgs
                                    = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
                            GeneralDto dto = gto;
                            logger.debug("update easy login setting");
                            // Only a successful server result clears easy login and the device id.
                            // The setting is saved without notifications, so observers get exactly
                            // one success event.
                            if (dto.getSuccess()) {
                                getLoginSetting().setEasyLoginEnabled(false);
                                getLoginSetting().setRegisteredDeviceId("");
                                getLoginSetting().dontRemindMe();
                                getLoginSetting().saveChanges(false, false);
                                changeEventArgs.getChangedItems().add(getLoginSetting());
                                setChanged();
                                notifyObservers(changeEventArgs);
                            }
                            // Here a LoginRequiredException from the refresh is swallowed, so an
                            // earlier success notice is not followed by a failure event.
                            try {
                                AuthorizeDeviceRepository.getInstance().update(CacheControl.FORCE_NETWORK);
                            } catch (LoginRequiredException e) {
                            }

                        }

                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}",
                                e.getMessage());
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            }
        };

        if (Session.getCurrent() != null) {
            removeDeviceCall = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK,
                    RequestFactory.getRemoveDeviceRequest(getCurrent().getLoginSetting().getRegisteredDeviceId()),
                    removeDeviceTag);
            removeDeviceCall.enqueue(removeDeviceCallback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }

    }

    @Override
    public void clear() {
        getLoginSetting().setEasyLoginEnabled(false);
        getLoginSetting().setRegisteredDeviceId("");
        getLoginSetting().setEasyLoginReminderCounter(0);
        getLoginSetting().setUsername("");
        getLoginSetting().setUsernameCached(true);
        getLoginSetting().setFingerprintLoginEnabled(false);
        getLoginSetting().setFingerprintLoginReminderCounter(0);

        getLoginSetting().saveChanges(false, false);
    }

    /**
     * Same reset as clear, but leaves the stored username unchanged.
     */
    public void clearExceptUsername() {
        getLoginSetting().setEasyLoginEnabled(false);
        getLoginSetting().setRegisteredDeviceId("");
        getLoginSetting().setEasyLoginReminderCounter(0);
        getLoginSetting().setUsernameCached(true);
        getLoginSetting().setFingerprintLoginEnabled(false);
        getLoginSetting().setFingerprintLoginReminderCounter(0);

        getLoginSetting().saveChanges(false, false);
    }

    @Override
    public String getTableName() {
        return "LoginSetting";
    }

    /**
     * Returns the first loaded row. The table must hold at least one row, because get(0) on an
     * empty list throws IndexOutOfBoundsException.
     */
    public LoginSetting getLoginSetting() {
        return this._List.get(0);
    }

    public List<LoginSetting> getList() {
        return this._List;
    }

    /**
     * Reads every row of the persisted table into _List. A null cursor leaves the list empty.
     */
    private LoginSettingRepository() {
        this._List = new ArrayList<>();

        Cursor reader = DataContext.getCurrent().select(DataContext.DBType.PERSISTED, true,
                this.getTableName(), (new LoginSetting()).getColumnNames());

        if (reader != null) {
            while (reader.moveToNext()) {
                this._List.add(new LoginSetting(reader));
            }

            reader.close();
        }
    }

    public void disableFingerprintLogin() {
        // Turns fingerprint login off, drops the stored encrypted password and stops fingerprint
        // reminders, then saves through the entity's default saveChanges.
        LoginSetting ls = this.getLoginSetting();
        ls.setFingerprintLoginEnabled(false);
        ls.setEncryptedPassword(null);
        ls.dontRemindMeAboutFingerprint();
        ls.saveChanges();
    }

    public void enableFingerprintLogin(String encryptedPassword) {
        // Works on the setting of the shared instance, which is this object whenever it was
        // obtained through getCurrent.
        LoginSetting ls = LoginSettingRepository.getCurrent().getLoginSetting();
        ls.setFingerprintLoginEnabled(true);
        ls.setEncryptedPassword(encryptedPassword);
        ls.dontRemindMeAboutFingerprint();
        ls.saveChanges();
    }
}
