/*
 * Shows the details of one authorized device taken from AuthorizeDeviceRepository and lets the
 * user remove it through a menu action. The constructor obtains the repository. onCreate looks the
 * device up by the "keyDeviceId" extra, registers as an observer, binds the views and progress
 * dialog in init, and fills them in populate. The delete action confirms, shows progress and calls
 * removeDevice, retrying once after a LoginDialog when a login is required. update hides progress
 * on every notification and closes the screen once the device is gone from the repository, or
 * shows a Snackbar on failure.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.UiUtil;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.ChangeType;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ApplicationType;
import net.gartavex.objectmodel.AuthorizeDeviceRepository;
import net.gartavex.objectmodel.Device;
import net.gartavex.objectmodel.DeviceSessionStatusType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity is used for specifying authorized device info.
 *
 */
public class AuthorizeDeviceInfoActivity extends FormActivity implements Observer {

    private static Logger logger = LoggerFactory.getLogger(AuthorizeDeviceInfoActivity.class);
    private LableValue ipAddress;
    private LableValue versionNumber;
    private LableValue versionName;
    private LableValue registrationDate;
    private LableValue lastLoginDate;
    private LableValue status;
    private Device device;
    /**
     * Set in the constructor and used for the lookup, the removal and observer registration, so it
     * is available before onCreate runs.
     */
    private AuthorizeDeviceRepository deviceRepository;
    private ProgressDialog progressDialog;

    public AuthorizeDeviceInfoActivity() {
        deviceRepository = AuthorizeDeviceRepository.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Authorize Device Info Activity Created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_authorize_device_info);
        setupActionBar();

        Bundle params = getIntent().getExtras();

        if (params != null) {
            // The id is a string extra; if the key is absent, device keeps its default null.
            if (params.containsKey("keyDeviceId")) {
                device = deviceRepository.get(params.getString("keyDeviceId"));
            }
            // Registered here and removed in onDestroy.
            deviceRepository.addObserver(this);
            init();
            // populate must run after init, because it writes into the views that init looks up.
            populate();
        } else {
            finish();
        }
    }

    //region Lifecycle Callbacks
    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("Authorize Device Info Activity Resumed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("Authorize Device Info Activity Destroyed!");
        deviceRepository.deleteObserver(this);
    }
    //endregion

    private void init() {
        setTitle(device.getModel());
        versionName = (LableValue) findViewById(R.id.version_name);
        versionNumber = (LableValue) findViewById(R.id.version_number);
        ipAddress = (LableValue) findViewById(R.id.ip_address);
        registrationDate = (LableValue) findViewById(R.id.register_date);
        lastLoginDate = (LableValue) findViewById(R.id.last_login);
        status = (LableValue) findViewById(R.id.status);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(this.getResources().getString(R.string.app_listviewOverlay_loading_text));
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        // The first item of menu_delete gets its delete icon tinted white.
        MenuItem item = menu.getItem(0);
        item.setIcon(UiUtil.TintImage(getResources().getDrawable(R.drawable.menu_item_action_device_delete), getResources().getColorStateList(R.color.white)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOperationCompleted;

        if (item.getItemId() == R.id.action_device_delete) {
            MessageBox messageBox = MessageBox.show(AuthorizeDeviceInfoActivity.this, R.string.message_on_device_delete,
                    MessageBox.DialogKind.Warning,
                    R.string.action_delete,
                    R.string.messageBox_negativeButton_text_onOkeyCancel);

            // On confirmation progress is shown and removeDevice is called; the outcome comes
            // through update. A LoginRequiredException hides progress and opens a LoginDialog that
            // retries once, and a second failure only hides progress again.
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    logger.debug("Removing Device with Id : " + device.getDeviceId());
                    try {
                        deviceRepository.removeDevice(device);
                    } catch (LoginRequiredException e) {
                        progressDialog.hide();
                        new LoginDialog.Builder(AuthorizeDeviceInfoActivity.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                progressDialog.show();
                                try {
                                    deviceRepository.removeDevice(device);
                                } catch (LoginRequiredException ignored) {
                                    progressDialog.hide();
                                }
                            }
                        }).build().show();
                    }
                }
            });

            // The item counts as handled as soon as the dialog is shown, whether or not the user
            // confirms.
            isOperationCompleted = true;
        } else {
            isOperationCompleted = super.onOptionsItemSelected(item);
        }

        return isOperationCompleted;
    }

    private void populate() {
        versionName.setValue(getVersionName(device.getVersionName()));
        versionNumber.setValue(device.getVersionNumber());
        ipAddress.setValue(device.getIpAddress());
        registrationDate.setValue(DataHelper.formatDate(device.getRegisterDate()));
        // A device with no recorded login shows "-" instead of a formatted date.
        if (device.getLastLoginTime() == null) {
            lastLoginDate.setValue("-");
        } else {
            lastLoginDate.setValue(DataHelper.formatDate(device.getLastLoginTime()));
        }
        // Only VALID maps to the valid text; every other session status shows the invalid text.
        String s = (device.getDeviceSessionStatus().equals(DeviceSessionStatusType.VALID)) ? getString(R.string.device_session_status_valid) : getString(R.string.device_session_status_invalid);
        status.setValue(s);
    }

    private String getVersionName(ApplicationType versionName) {
        String s;
        // TOSANDROID and MOBAPP_IOS have their own labels; any other ApplicationType falls back to
        // the unknown label.
        switch (versionName) {
            case TOSANDROID:
                s = getString(R.string.device_version_name_tosan_droid);
                break;
            case MOBAPP_IOS:
                s = getString(R.string.device_version_name_mobile_app_ios);
                break;
            default:
                s = getString(R.string.device_version_name_unknown);
                break;
        }
        return s;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Progress is hidden before any type checks, so every notification ends the wait.
        progressDialog.hide();
        logger.debug("Update Method Called");
        if (o instanceof AuthorizeDeviceRepository) {
            if (arg instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
                if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                    ChangeNotifyAvecSuccess success = (ChangeNotifyAvecSuccess) eventArgs;
                    ChangeType changeType = success.getChangeType();
                    // The screen closes only when a delete succeeded and the repository no longer
                    // resolves this device's id; other change types leave it open.
                    if (changeType == ChangeType.ChangeOnDelete && deviceRepository.get(device.getDeviceId()) == null) {
                        finish();
                    }
                } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    logger.debug("Failed To Delete Device");
                    String t = ErrorMessageBuilder.build(eventArgs, "common");
                    // The Snackbar is shown only when a root view exists; the failure text is
                    // logged in both cases.
                    if (getRootView() != null) {
                        Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG).show();
                    }
                    logger.debug("Cause Of Failure Is:{}:", t);
                }
            }
        }
    }
}
