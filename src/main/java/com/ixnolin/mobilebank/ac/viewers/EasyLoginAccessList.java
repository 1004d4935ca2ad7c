/*
 * Lets the user switch easy login on or off and pick which services it covers, then saves those
 * choices. Two repositories hold the state: LoginSettingRepository holds the stored on/off setting
 * and reports results to this activity as its Observer, while EasyLoginSelectableServiceRepository
 * holds one entry per service. Row toggles write straight into the live service entries.
 * clonedEasyLoginSelectableServices keeps a baseline copy, and updateMenu compares the switch and
 * the entries against the stored setting and that baseline to set hasChanged. Leaving the screen
 * asks to save when something changed, then goes through saveChanges to enableEasyLogin,
 * disableEasyLogin or saveAccessList, with a login-dialog retry wherever LoginRequiredException is
 * thrown.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.fragments.Lists.Items.EasyLoginSelectableServiceItem;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.EasyLoginSelectableService;
import net.gartavex.objectmodel.EasyLoginSelectableServiceRepository;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyLoginAccessList extends FormActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(EasyLoginAccessList.class);
    /**
     * Request code for the screen-lock setup activity; onActivityResult acts only when the
     * returned requestCode matches it.
     */
    private final int REQUEST_LOCK = 0;
    /**
     * Baseline snapshot of the service entries, taken in onCreate and again after every restore or
     * save. updateMenu and saveAccessList look up the live entry by service name and compare its
     * enabled flag with this copy.
     */
    private List<EasyLoginSelectableService> clonedEasyLoginSelectableServices;
    private FlexibleBaseAdapter esyLoginSelectableServiceAdapter;
    private ProgressDialog _progressDialog;
    private SwitchCompat easyLoginSwitch;
    private LinearLayout emptyView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    private TextView warningTextView;
    /**
     * True while a login dialog opened by this screen is still waiting for a successful login;
     * onBackPressed then restores and finishes without asking to save.
     */
    private boolean signInRequired;
    /**
     * Recomputed by updateMenu and cleared by saveAccessList; decides whether back and home ask to
     * save or simply finish.
     */
    private boolean hasChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_easy_login_access_list);

        setupActionBar();

        // Paired with deleteObserver in onDestroy; enable and disable results reach this activity
        // through update().
        LoginSettingRepository.getCurrent().addObserver(this);

        easyLoginSwitch = (SwitchCompat) findViewById(R.id.setting_key_easy_login);

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
        warningTextView = (TextView) findViewById(R.id.access_list_warning_text);

        // Both refresh layouts are disabled, so the list has no pull-to-refresh.
        findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        emptySwipeRefreshLayout.setEnabled(false);

        // Runs before the listener is attached on the next line, so setting the initial switch
        // state does not trigger the restore, lock prompt or updateMenu logic in that listener.
        populateEasyLoadingSetting(LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled());
        initEasyLoginSwitch();

        // Taken after the list is first shown; every later change is judged against this copy.
        clonedEasyLoginSelectableServices = EasyLoginSelectableServiceRepository.getCurrent().cloneList();
    }

    private void initEasyLoginSwitch() {
        easyLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only when the switch goes off and the stored setting is already off: the
                // repository is restored and the baseline re-cloned, so updateMenu compares
                // against the restored entries.
                if (!isChecked && isChecked == LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
                    EasyLoginSelectableServiceRepository.getCurrent().restore();
                    clonedEasyLoginSelectableServices = EasyLoginSelectableServiceRepository.getCurrent().cloneList();
                }
                // Turning on without a secure keyguard offers the screen-lock settings and flips
                // the switch back. That setChecked(false) re-enters this listener with false and
                // reaches the else branch, which hides the list.
                if (!isPassOrPinSet() && isChecked) {
                    MessageBox messageBox = MessageBox.show(EasyLoginAccessList.this,
                            getResources().getString(R.string.message_on_enable_lock),
                            null,
                            getResources().getString(R.string.message_on_enable_lock_setting),
                            getResources().getString(R.string.message_on_enable_lock_cancel),
                            null,
                            false);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                                                           public void onClick(View v) {
                                                               logger.debug("Sending user to choose screen lock");
                                                               // Action string of
                                                               // DevicePolicyManager.ACTION_SET_NEW_PASSWORD; the
                                                               // outcome comes back in onActivityResult under
                                                               // REQUEST_LOCK.
                                                               Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                                                               startActivityForResult(intent, REQUEST_LOCK);
                                                           }
                                                       }
                    );
                    easyLoginSwitch.setChecked(false);
                } else {
                    // updateMenu reads the switch, which already holds the new value here, so
                    // hasChanged reflects this toggle.
                    updateMenu();
                    populateEasyLoadingSetting(isChecked);
                }
            }
        });
    }

    private boolean isPassOrPinSet() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // All three conditions are needed, so a screen lock that is still missing leaves the
        // switch off. populateEasyLoadingSetting(true) checks the switch and fires the listener
        // once more; because the keyguard is now secure, that call takes the else branch.
        if (resultCode == 1 && requestCode == REQUEST_LOCK && isPassOrPinSet()) {
            updateMenu();
            populateEasyLoadingSetting(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b = false;
        // Home behaves like back, except that it always asks to save when hasChanged is true, even
        // while a login is pending.
        if (item.getItemId() == android.R.id.home) {
            if (hasChanged)
                askToSave();
            else
                finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    /**
     * Yes calls saveChanges(false), which skips the separate enable or disable confirmation. No
     * restores the repository and leaves, dropping the row edits.
     */
    private void askToSave() {
        MessageBox messageBox = MessageBox.show(EasyLoginAccessList.this,
                getResources().getString(R.string.act_easy_login_access_list_message_on_save),
                null,
                getResources().getString(R.string.messageBox_positiveButton_text_onYesNo),
                getResources().getString(R.string.messageBox_negativeButton_text_onYesNo),
                null,
                false);

        messageBox.setPositiveClickHandler(new View.OnClickListener() {
            public void onClick(View v) {
                saveChanges(false);
            }
        });

        messageBox.setNegativeClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyLoginSelectableServiceRepository.getCurrent().restore();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With changes pending and a login dialog still waiting, the screen restores and finishes
        // instead of asking again.
        if (hasChanged) {
            if (signInRequired) {
                EasyLoginSelectableServiceRepository.getCurrent().restore();
                finish();
            } else
                askToSave();
        } else
            finish();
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
        // Removed after super.onDestroy. Without this, the repository would keep calling update()
        // on a destroyed activity.
        LoginSettingRepository.getCurrent().deleteObserver(this);
    }

    /**
     * Shows the empty overlay with the given image and message, or hides it; populate only calls
     * it to hide.
     */
    private void toggleEmpty(boolean empty_, @Nullable String message, @DrawableRes int drawable) {
        if (empty_) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((com.telvavex.android.widget.TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the live repository. A null list does nothing, and an empty list is
     * only logged, leaving the view as it was.
     */
    public void populate() {

        List<EasyLoginSelectableService> list = EasyLoginSelectableServiceRepository.getCurrent().getList();

        if (list != null) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
            } else {
                toggleEmpty(false, null, 0);

                // The first call creates the adapter and sets up the RecyclerView once; later
                // calls just swap the data set.
                if (esyLoginSelectableServiceAdapter == null) {
                    esyLoginSelectableServiceAdapter = new FlexibleBaseAdapter(convert(list), this);
                    esyLoginSelectableServiceAdapter.setAnimationOnScrolling(false);
                    esyLoginSelectableServiceAdapter.setAnimationOnReverseScrolling(false);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    mRecyclerView.setAdapter(esyLoginSelectableServiceAdapter);
                    esyLoginSelectableServiceAdapter.setSwipeEnabled(false);
                } else {
                    esyLoginSelectableServiceAdapter.updateDataSet(convert(list), false);
                    esyLoginSelectableServiceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds rows for the visible services only and gives the last visible one the "last" layout.
     * Example with visibility [true, false, true, false]: the backward scan stops at index 2, so
     * index 0 gets a normal row, index 1 is skipped and index 2 gets the last layout, making two
     * rows.
     */
    private List<AbstractFlexibleItem> convert(List<EasyLoginSelectableService> easyLoginSelectableServices) {

        List<AbstractFlexibleItem> result = new ArrayList<AbstractFlexibleItem>(easyLoginSelectableServices.size());

        EasyLoginSelectableService easyLoginSelectableService;
        int lastIndex = easyLoginSelectableServices.size() - 1;

        // Walks back from the end until it finds a visible service; lastIndex ends at that index,
        // or at -1 when none is visible or the list is empty.
        for (int indx = lastIndex; indx >= 0; indx--) {
            easyLoginSelectableService = easyLoginSelectableServices.get(indx);
            if (easyLoginSelectableService.isServiceSelectionVisible()) {
                break;
            } else
                lastIndex--;
        }

        // At least one visible service exists, so the warning text is shown; when none is visible
        // it is hidden and an empty list is returned.
        if (lastIndex >= 0) {
            warningTextView.setVisibility(View.VISIBLE);
            for (int indx = 0; indx < lastIndex; indx++) {
                easyLoginSelectableService = easyLoginSelectableServices.get(indx);
                if (easyLoginSelectableService.isServiceSelectionVisible())
                    result.add(convert(easyLoginSelectableService));
            }

            easyLoginSelectableService = easyLoginSelectableServices.get(lastIndex);
            if (easyLoginSelectableService.isServiceSelectionVisible())
                result.add(convertLastElement(easyLoginSelectableService));
        } else
            warningTextView.setVisibility(View.GONE);

        return result;
    }

    /**
     * Differs from convertLastElement only in the row layout resource.
     */
    private AbstractFlexibleItem convert(EasyLoginSelectableService easyLoginSelectableService) {
        EasyLoginSelectableServiceItem easyLoginSelectableServiceItem = new EasyLoginSelectableServiceItem(easyLoginSelectableService.getServiceName(), generateHandler());
        easyLoginSelectableServiceItem.setEnabled(easyLoginSelectableService.isServiceEnabled());
        easyLoginSelectableServiceItem.setLayoutRes(R.layout.easy_login_selectable_service_item);
        return easyLoginSelectableServiceItem;
    }

    private AbstractFlexibleItem convertLastElement(EasyLoginSelectableService easyLoginSelectableService) {
        EasyLoginSelectableServiceItem easyLoginSelectableServiceItem = new EasyLoginSelectableServiceItem(easyLoginSelectableService.getServiceName(), generateHandler());
        easyLoginSelectableServiceItem.setEnabled(easyLoginSelectableService.isServiceEnabled());
        easyLoginSelectableServiceItem.setLayoutRes(R.layout.easy_login_selectable_service_item_last);
        return easyLoginSelectableServiceItem;
    }

    /**
     * A new handler per row; all of them act on the same repository and on this activity's
     * hasChanged.
     */
    private EasyLoginSelectableServiceItem.EasyLoginSelectableServiceItemHandler generateHandler() {
        return new ClickHandler();
    }

    private class ClickHandler implements EasyLoginSelectableServiceItem.EasyLoginSelectableServiceItemHandler {

        @Override
        public void onChecked(String id, boolean isChecked) {
            EasyLoginSelectableServiceRepository.getCurrent().get(id).setServiceEnabled(isChecked);
            updateMenu();
        }
    }

    /**
     * If the switch differs from the stored setting, only enable or disable runs, with ask
     * choosing whether to confirm first; disableEasyLogin does not save the service list. If the
     * switch matches, edited rows are saved through saveAccessList.
     */
    private void saveChanges(boolean ask) {

        if (easyLoginSwitch.isChecked() != LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {

            if (easyLoginSwitch.isChecked()) {
                if (ask) {
                    String text = getString(R.string.message_on_enable_easy_login);
                    MessageBox messageBox = MessageBox.show(this, text, getString(R.string.title_on_enable_easy_login), getResources().getString(R.string.messageBox_positiveButton_text_onYesNo), getResources().getString(R.string.messageBox_negativeButton_text_onYesNo), null, false);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableEasyLogin();
                        }
                    });
                } else
                    enableEasyLogin();
            } else {
                if (ask) {
                    String text = getString(R.string.message_on_disable_easy_login);
                    MessageBox messageBox = MessageBox.show(this, text, getString(R.string.title_on_disable_easy_login), getResources().getString(R.string.messageBox_positiveButton_text_onYesNo), getResources().getString(R.string.messageBox_negativeButton_text_onYesNo), null, false);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disableEasyLogin();
                        }
                    });
                } else
                    disableEasyLogin();
            }
        } else if (hasChanged) {
            // For the DEVICE_SPECIFICATION connection type, a login is needed before the list is
            // saved; signInRequired stays true until that login succeeds.
            if (AuthenticationType.DEVICE_SPECIFICATION.name().equals(AppConfig.getConnectionType())) {
                signInRequired = true;
                new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        signInRequired = false;
                        saveAccessList();
                    }
                }).build().show();
            } else {
                saveAccessList();
            }
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        _progressDialog.hide();

        updateMenu();

        if (arg instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
            if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                // On success the screen closes.
                finish();
            } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                String t = ErrorMessageBuilder.build(eventArgs, "easylogin");
                MessageBox.show(this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                // On failure the switch goes off, which fires the listener and hides the list, so
                // the screen matches the stored setting, which is still off.
                populateEasyLoadingSetting(false);
            }
        }
    }

    /**
     * Keeps the switch, its label, the list and the warning in step. Turning on also rebuilds the
     * list; turning off hides both the list and the warning.
     */
    private void populateEasyLoadingSetting(boolean isChecked) {
        easyLoginSwitch.setChecked(isChecked);
        if (isChecked) {
            easyLoginSwitch.setText(R.string.act_settings_bn_easy_login_enable);
            mRecyclerView.setVisibility(View.VISIBLE);
            populate();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            easyLoginSwitch.setText(R.string.act_settings_bn_easy_login_disable);
            warningTextView.setVisibility(View.GONE);
        }
    }

    /**
     * hasChanged is true when the switch differs from the stored setting, or when any service's
     * live flag differs from the baseline. Example: with the switch matching the stored setting
     * and one row toggled, the loop finds the mismatch and returns true; toggling that row back
     * yields false.
     */
    private void updateMenu() {
        if (easyLoginSwitch.isChecked() == LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
            for (EasyLoginSelectableService selectableService :
                    clonedEasyLoginSelectableServices) {

                if (selectableService.isServiceEnabled() != EasyLoginSelectableServiceRepository.getCurrent().get(selectableService.getServiceName()).isServiceEnabled()) {
                    hasChanged = true;
                    return;
                }
            }
            hasChanged = false;
        } else
            hasChanged = true;
    }

    /**
     * Saves only the entries whose flag differs from the baseline, then re-clones the baseline so
     * later comparisons start fresh.
     */
    private void saveAccessList() {

        EasyLoginSelectableService selectableServiceRep;

        for (EasyLoginSelectableService selectableService :
                clonedEasyLoginSelectableServices) {

            selectableServiceRep = EasyLoginSelectableServiceRepository.getCurrent().get(selectableService.getServiceName());
            if (selectableService.isServiceEnabled() != selectableServiceRep.isServiceEnabled()) {
                selectableServiceRep.saveChanges(false, false);
            }
        }

        clonedEasyLoginSelectableServices = EasyLoginSelectableServiceRepository.getCurrent().cloneList();

        // Finishes only when the switch matches the stored setting. Otherwise an enable is still
        // running, and update() finishes the screen once it succeeds.
        if (easyLoginSwitch.isChecked() == LoginSettingRepository.getCurrent().getLoginSetting().isEasyLoginEnabled()) {
            hasChanged = false;
            invalidateOptionsMenu();
            finish();
        }
    }

    /**
     * Collects the app version, the Firebase instance id and a device description, then enables
     * the setting and saves the list. If login is required, it shows a login dialog and retries
     * once after a successful login.
     */
    private void enableEasyLogin() {
        logger.debug("enable easy login");
        // Stays up until update() hides it, or until login is required.
        _progressDialog.show();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String appVersion = pInfo.versionName;
            final String instanceId = FirebaseInstanceId.getInstance().getId();
            // For example, "<manufacturer> <model>, Android SDK 28".
            final String deviceModel = Build.MANUFACTURER + " " + Build.MODEL + ", Android SDK " + android.os.Build.VERSION.SDK_INT;

            try {
                LoginSettingRepository.getCurrent().enableEasySetting(
                        instanceId,
                        appVersion,
                        deviceModel);
                saveAccessList();
            } catch (LoginRequiredException e) {
                signInRequired = true;
                _progressDialog.hide();
                new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        _progressDialog.show();
                        try {
                            signInRequired = false;
                            LoginSettingRepository.getCurrent().enableEasySetting(instanceId, appVersion, deviceModel);
                            saveAccessList();
                        } catch (LoginRequiredException e) {
                            _progressDialog.hide();
                        }
                    }
                }).build().show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("exception happened while retrieving the version name");
            e.printStackTrace();
        }
    }

    /**
     * Same login-and-retry pattern as enableEasyLogin, but without saving the service list; the
     * result arrives through update().
     */
    private void disableEasyLogin() {
        logger.debug("disable easy login");
        _progressDialog.show();
        try {
            LoginSettingRepository.getCurrent().disableEasySetting();
        } catch (LoginRequiredException e) {
            signInRequired = true;
            _progressDialog.hide();
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    signInRequired = false;
                    _progressDialog.show();
                    try {
                        LoginSettingRepository.getCurrent().disableEasySetting();
                    } catch (LoginRequiredException e) {
                        _progressDialog.hide();
                    }
                }
            }).build().show();
        }
    }
}
