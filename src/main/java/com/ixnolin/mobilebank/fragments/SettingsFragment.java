/*
 * Builds the settings screen from a preference XML resource: each preference is looked up by its
 * string-resource key, given a tinted icon and a click handler, and hidden when the current
 * configuration does not allow it. Six handlers open other activities. The location entry checks
 * the GPS and network providers and can open the system location settings. Factory reset may first
 * require a login, then asks for confirmation. If easy login is on, it disables easy login through
 * the shared LoginSettingRepository, which reports back to update() while this fragment is
 * registered as its observer. The easy-login and fingerprint summaries are refreshed on resume and
 * in that callback.
 */
package com.ixnolin.mobilebank.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.UiUtil;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.TemplateActivity;
import com.ixnolin.mobilebank.ac.dialogs.HelpViewer;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.AuthorizeDeviceListActivity;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;
import com.ixnolin.mobilebank.ac.viewers.EasyLoginAccessList;
import com.ixnolin.mobilebank.ac.viewers.FingerprintLoginActivation;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.ui.HelpShowable;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements HelpShowable so the help menu item can open this screen's help page, and Observer so
 * it can receive the outcome of disabling easy login during a factory reset.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements HelpShowable, Observer {

    /**
     * Same menu id that onCreate passes to setTitleAndHighlightMenu, so the drawer highlights the
     * settings entry.
     */
    public static final int ID = R.id.navigation_drawer_menu_id_settings;
    private static final Logger logger = LoggerFactory.getLogger(SettingsFragment.class);
    /**
     * Indeterminate and not cancelable; shown while easy login is being disabled, and hidden
     * either in update() or when the disable call throws LoginRequiredException.
     */
    private ProgressDialog _progressDialog;
    private Preference changeUsernamePreference;
    private Preference changePasswordPreference;
    private Preference changeSecondPasswordPreference;
    private Preference resetFactoryPreference;
    private Preference improveLocation;
    private Preference easyLoginPreference;
    private Preference authorizeDevicePreference;
    private Preference fingerprintLoginPreference;
    /**
     * Both categories are hidden by dynamicUiContent when every preference inside them has been
     * hidden.
     */
    private PreferenceCategory securityPreferenceCategory;
    private PreferenceCategory easyLoginPreferenceCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: the XML must be inflated before
        // getPreferencesFromXml looks preferences up, and the lookup must come before paintIcons,
        // the listener setup and dynamicUiContent, which use the fields without null checks. The
        // host activity must be a NavigationDrawer or the cast throws.
        super.onCreate(savedInstanceState);
        logger.debug("onCreateView method called.");
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_settings);
        // Without this, onCreateOptionsMenu is not called and the help item never appears.
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.settings_preference);
        getPreferencesFromXml();
        paintIcons();
        setupPreferencesClickListeners();
        dynamicUiContent();
        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);
    }

    /**
     * Left empty because the preferences are added in onCreate with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A height of 0 removes the dividers drawn between preference rows.
        setDividerHeight(0);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each key comes from a string resource and must match the key in settings_preference;
     * findPreference returns null for an unknown key, and the later setIcon or
     * setOnPreferenceClickListener call would then throw NullPointerException.
     */
    private void getPreferencesFromXml() {
        changeUsernamePreference =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_change_username));
        changePasswordPreference =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_change_password));
        changeSecondPasswordPreference = getPreferenceScreen()
                .findPreference(getResources().getString(R.string.setting_key_change_second_password));
        resetFactoryPreference =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_reset_factory));
        improveLocation =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_show_dialog_checkbox));
        securityPreferenceCategory = (PreferenceCategory) getPreferenceScreen().
                findPreference(getResources().getString(R.string.setting_key_category_security));
        easyLoginPreferenceCategory = (PreferenceCategory) getPreferenceScreen().
                findPreference(getResources().getString(R.string.setting_key_category_easy_login));
        easyLoginPreference =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_easy_login));
        authorizeDevicePreference =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_authorize_device_easy_login));
        fingerprintLoginPreference =
                getPreferenceScreen().findPreference(getResources().getString(R.string.setting_key_fingerprint_login));
    }

    /**
     * Every icon goes through paintIcon, so all eight share the primary colour tint.
     */
    private void paintIcons() {
        changeUsernamePreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_change_username)));
        changePasswordPreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_change_password)));
        changeSecondPasswordPreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_change_second_password)));
        resetFactoryPreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_change_reset_factory)));
        improveLocation
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_change_improve_location)));
        easyLoginPreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_easy_login)));
        authorizeDevicePreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_authorize_device)));
        fingerprintLoginPreference
                .setIcon(paintIcon(getResources().getDrawable(R.drawable.settings_icon_fingerprint_login)));
    }

    /**
     * Tints with the colorPrimary colour state list via UiUtil.TintImage; getContext() is only
     * non-null while the fragment is attached, which holds when called from onCreate.
     */
    private Drawable paintIcon(Drawable icon) {
        return UiUtil.TintImage(icon, getContext().getResources().getColorStateList(R.color.colorPrimary));
    }

    /**
     * Every listener returns true to mark the click as handled.
     */
    private void setupPreferencesClickListeners() {
        changeUsernamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), ChangeCredential.class);
                // The "Credential" extra tells ChangeCredential which value to change: 1 for the
                // username entry, 2 for the password entry, 3 for the second password entry.
                intent.putExtra("Credential", 1);
                startActivity(intent);
                return true;
            }
        });
        changePasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), ChangeCredential.class);
                intent.putExtra("Credential", 2);
                startActivity(intent);
                return true;
            }
        });
        changeSecondPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), ChangeCredential.class);
                intent.putExtra("Credential", 3);
                startActivity(intent);
                return true;
            }
        });
        resetFactoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // With the DEVICE_SPECIFICATION connection type, the user must log in again
                // through LoginDialog, and resetToFactorySettings runs only from
                // onSuccessfulLogin; any other connection type goes straight to the confirmation
                // dialog.
                if (AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType())) {
                    LoginDialog loginDialog =
                            new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {

                                @Override
                                public void onSuccessfulLogin() {
                                    resetToFactorySettings();
                                }

                            })
                                    .build();
                    loginDialog.show();
                } else {
                    resetToFactorySettings();
                }
                return true;

            }
        });
        improveLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click first stores the string "false" under dontShowAgainDialogs; the
                // GPS-only dialog below may overwrite it with the checkbox state.
                Registry.getCurrent().setValue("dontShowAgainDialogs", Boolean.toString(false));
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                logger.info("gps_enabled: '{}'", gps_enabled);
                logger.info("network_enabled: '{}'", network_enabled);
                // Three outcomes. With both providers off, a MessageBox whose positive button
                // opens the system location settings. With only GPS off (for example gps_enabled
                // false, network_enabled true), a dialog with a don't-show-again checkbox. With
                // GPS on, a toast saying location is already optimized.
                if (!gps_enabled && !network_enabled) {
                    MessageBox messageBox = MessageBox.show((BaseActivity) getActivity(), R.string.location_content_dialog,
                            R.string.title_provider_dialog, R.string.settings_provider_dialog, R.string.cancel_provider_dialog);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(viewIntent);
                        }
                    });

                } else if (!gps_enabled) {
                    // The custom view dlg_location_setting holds the checkbox that
                    // setDontShowAgain reads; both the positive and the negative callback save it
                    // before leaving.
                    new MaterialDialog.Builder(getActivity())
                            .positiveText(R.string.settings_provider_dialog)
                            .negativeText(R.string.cancel_provider_dialog)
                            .title(R.string.title_provider_dialog)
                            .titleGravity(GravityEnum.START)
                            .buttonsGravity(GravityEnum.START)
                            .customView(R.layout.dlg_location_setting, true)
                            .typeface(Typeface.createFromAsset(getContext().getAssets(),
                                    getContext().getString(R.string.fontName)),
                                    Typeface.createFromAsset(getContext().getAssets(),
                                            getContext().getString(R.string.fontName)))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    setDontShowAgain(dialog);
                                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(viewIntent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    setDontShowAgain(dialog);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    Toast.popup(getActivity(), getResources().getString(R.string.settings_improve_your_location_is_already_optimized));
                }
                return true;
            }
        });
        easyLoginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), EasyLoginAccessList.class);
                startActivity(intent);
                return true;
            }
        });
        authorizeDevicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), AuthorizeDeviceListActivity.class);
                startActivity(intent);
                return true;
            }
        });
        fingerprintLoginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), FingerprintLoginActivation.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Only ever hides preferences and never shows them again, so visibility is decided once, in
     * onCreate.
     */
    private void dynamicUiContent() {
        if (!UiAppConfig.getCurrent().isChangeUserNameIsAvailable())
            changeUsernamePreference.setVisible(false);
        if (!UiAppConfig.getCurrent().isChangePasswordIsAvailable())
            changePasswordPreference.setVisible(false);
        if (!UiAppConfig.getCurrent().isChangeSecondPasswordServiceIsAvailable())
            changeSecondPasswordPreference.setVisible(false);
        // Fingerprint login can be offered for a plain username/password connection, or for a
        // DEVICE_SPECIFICATION connection whose parent authentication is UsernamePassword. Because
        // of &&, the login setting is read only for DEVICE_SPECIFICATION.
        boolean staticPasswordLogin = AuthenticationType.UsernamePassword.name().equals(AppConfig.getConnectionType());
        boolean staticPasswordParent = AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType()) &&
                (AuthenticationType.UsernamePassword.equals(LoginSettingRepository.getCurrent().getLoginSetting().getParentAuthenticationType()));
        // All three must hold to reach the hardware check: a password-based login, the config
        // flag, and API level 23 or higher, where FingerprintManager first exists. Example:
        // DEVICE_SPECIFICATION with parent UsernamePassword, flag true, SDK 26 gives the else
        // branch.
        if (!((staticPasswordLogin || staticPasswordParent) && UiAppConfig.getCurrent().isFingerprintLoginAvailable() &&
                Build.VERSION.SDK_INT >= 23)) {
            fingerprintLoginPreference.setVisible(false);
        } else {
            FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
            // A missing service or no fingerprint hardware also hides the entry.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                fingerprintLoginPreference.setVisible(false);
            }
        }
        // Has to run after the fingerprint decision, since the security category is hidden only
        // when all four of its entries are hidden.
        if ((!changeUsernamePreference.isVisible()) && (!changePasswordPreference.isVisible()) &&
                (!changeSecondPasswordPreference.isVisible()) && !(fingerprintLoginPreference.isVisible()))
            securityPreferenceCategory.setVisible(false);
        if (!UiAppConfig.getCurrent().isBranchListOnMapAvailable())
            improveLocation.setVisible(false);
        if (!UiAppConfig.getCurrent().isEasyLoginAvailable())
            easyLoginPreference.setVisible(false);
        if (!UiAppConfig.getCurrent().isAuthorizeDeviceListAvailable())
            authorizeDevicePreference.setVisible(false);
        // The easy-login category holds two entries and is hidden when both are hidden.
        if (!easyLoginPreference.isVisible() && !authorizeDevicePreference.isVisible())
            easyLoginPreferenceCategory.setVisible(false);
    }

    /**
     * Reads the checkbox from the dialog's custom view and stores its state as "true" or "false"
     * under dontShowAgainDialogs, replacing the "false" written when the entry was clicked.
     */
    private void setDontShowAgain(MaterialDialog dialog) {
        CheckBox checkBox = ((CheckBox) dialog.getCustomView().findViewById(R.id.id_provider_dialog_dont_show_again_checkbox));
        boolean isChecked = checkBox.isChecked();
        Registry.getCurrent().setValue("dontShowAgainDialogs", Boolean.toString(isChecked));
    }

    /**
     * Adds the help item that onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the help item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void showHelp() {
        // The help content shown is the raw resource pag_setting.
        HelpViewer.show((BaseActivity) getActivity(), R.raw.pag_setting);
    }

    /**
     * Sets the summary from the repository's current easy-login flag, so it reflects changes made
     * on other screens or by the disable call.
     */
    private void populateEasyLoadingSetting() {
        if (LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
            easyLoginPreference.setSummary(getResources().getString(R.string.act_settings_bn_easy_login_enable));
        } else {
            easyLoginPreference.setSummary(getResources().getString(R.string.act_settings_bn_easy_login_disable));
        }
    }

    /**
     * Same pattern as the easy-login summary, using the fingerprint-login flag.
     */
    private void populateFingerprintLoginSetting() {
        if (LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled()) {
            fingerprintLoginPreference.setSummary(getResources().getString(R.string.act_settings_bn_fingerprint_login_enable));
        } else {
            fingerprintLoginPreference.setSummary(getResources().getString(R.string.act_settings_bn_fingerprint_login_disable));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("Fragment is destroying.");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("Fragment is resuming.");
        // Runs on every resume, so the summaries update after returning from EasyLoginAccessList
        // or FingerprintLoginActivation.
        populateEasyLoadingSetting();
        populateFingerprintLoginSetting();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Hides the progress dialog and unregisters first, so a later notification from the
        // repository does not run the reset again. Success leads to resetAppSettings; failure
        // shows an error built with the "easylogin" context. Other event types only refresh the
        // summaries. Data that is not a ChangeNotifyEventArgs does nothing beyond the first two
        // steps.
        _progressDialog.hide();
        LoginSettingRepository.getCurrent().deleteObserver(this);
        if (data instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
            if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                resetAppSettings();
            } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                String errorMessage = ErrorMessageBuilder.build(eventArgs, "easylogin");
                MessageBox.show(((BaseActivity) getActivity()),
                        errorMessage,
                        MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
            populateEasyLoadingSetting();
            populateFingerprintLoginSetting();
        }

    }

    /**
     * Shows an OK/Cancel warning; only the positive button does anything.
     */
    private void resetToFactorySettings() {
        String msg = getResources().getString(R.string.act_settings_bn_restore_alarm);
        MessageBox messageBox = MessageBox.show((BaseActivity) getActivity(), msg,
                MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
        messageBox.setPositiveClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If easy login is enabled, it is disabled first and the reset continues in
                // update(); otherwise the app settings are reset at once.
                if (LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
                    // Registered before the disable call, so a notification raised during the call
                    // still reaches update().
                    LoginSettingRepository.getCurrent().addObserver(SettingsFragment.this);
                    logger.debug("Start disabling the easy login");
                    _progressDialog.show();
                    try {
                        LoginSettingRepository.getCurrent().disableEasySetting();
                    } catch (LoginRequiredException ignore) {
                        _progressDialog.hide();
                        LoginSettingRepository.getCurrent().deleteObserver(SettingsFragment.this);
                    }
                } else {
                    resetAppSettings();
                }
            }
        });
    }

    /**
     * Restores default settings, shuts the session, then sends the user to sign-in, in that order.
     * The host activity must be a TemplateActivity for the cast to succeed.
     */
    private void resetAppSettings() {
        App.restoringDefaultSetting();
        Session.Shut();
        ((TemplateActivity) getActivity()).goToSignInActivity();
        Toast.popup(getActivity(),
                getResources().getString(R.string.settings_restored), 1);
    }
}
