/*
 * Shows a switch and a status image for turning fingerprint login on or off, starting from the
 * state in LoginSettingRepository. Turning it on checks for an enrolled fingerprint, offers the
 * security settings if none exists and rechecks in onActivityResult; with a fingerprint it opens a
 * LoginDialog that saves the password encrypted. After a login the switch is refreshed from the
 * repository, and a cancelled login sets it back to off. Turning it off asks for confirmation and
 * then calls FingerPrintHelper. populate updates the switch without firing its listener, so every
 * state change shown comes from a finished action.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.fingerprint.FingerPrintHelperException;
import com.ixnolin.fingerprint.KeyStoreHelperException;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintLoginActivation extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(FingerprintLoginActivation.class);

    /**
     * Request code used to recognize the return from the security settings screen in
     * onActivityResult.
     */
    private static final int REQUEST_SETTINGS = 14785;
    private SwitchCompat fingerprintLoginSwitch;
    private ImageView fingerprintStatusImageView;

    /**
     * Reacts to the user flipping the switch. It first flips the switch back, so the screen only
     * shows the new state once enabling or disabling has actually finished.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // For example, a tap to on calls populate(false), keeping the switch off while the
            // enrollment check or login runs.
            populate(!isChecked);
            if (isChecked) {
                // Without an enrolled fingerprint the user is offered the security settings; the
                // cancel button leaves the switch off.
                if (!isFingerprintEnrolled()) {
                    MessageBox messageBox = MessageBox.show(FingerprintLoginActivation.this, getResources().getString(R.string.act_fingerprint_login_finger_not_enrolled), null,
                            getResources().getString(R.string.act_fingerprint_login_enroll_fingerprint), getResources().getString(R.string.act_fingerprint_login_enroll_cancel),
                            null, false);
                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logger.debug("Sending user to enroll fingerprint");
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            startActivityForResult(intent, REQUEST_SETTINGS);
                        }
                    });
                } else {
                    enableFingerprintLogin();
                }
            } else {
                // Turning off needs confirmation: yes disables, no restores the switch to on.
                String text = getString(R.string.act_fingerprint_login_disable_warning);
                MessageBox messageBox = MessageBox.show(FingerprintLoginActivation.this, text, getString(R.string.title_on_disable_fingerprint_login),
                        getResources().getString(R.string.messageBox_positiveButton_text_onYesNo), getResources().getString(R.string.messageBox_negativeButton_text_onYesNo),
                        null, false);

                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableFingerprintLogin();
                    }
                });

                messageBox.setNegativeClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        populate(true);
                    }
                });

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fingerprint_login_activation);
        setupActionBar();

        fingerprintLoginSwitch = (SwitchCompat) findViewById(R.id.setting_key_fingerprint_login);
        fingerprintStatusImageView = (ImageView) findViewById(R.id.status_image_view);

        initFingerprintLoginSwitch();
    }

    /**
     * Shows the stored setting before the user can interact with the switch.
     */
    private void initFingerprintLoginSwitch() {
        boolean fingerprintLoginEnabled = LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled();
        populate(fingerprintLoginEnabled);
        fingerprintLoginSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Detaches the listener around setChecked so this programmatic change does not re-enter
     * checkedChangeListener, then updates the label and status image to match.
     */
    private void populate(boolean fingerprintLoginEnabled) {
        fingerprintLoginSwitch.setOnCheckedChangeListener(null);
        fingerprintLoginSwitch.setChecked(fingerprintLoginEnabled);
        fingerprintLoginSwitch.setOnCheckedChangeListener(checkedChangeListener);

        if (fingerprintLoginEnabled) {
            fingerprintLoginSwitch.setText(R.string.act_settings_bn_fingerprint_login_enable);
            fingerprintStatusImageView.setImageResource(R.drawable.fingerprint_status_enable);
        } else {
            fingerprintLoginSwitch.setText(R.string.act_settings_bn_fingerprint_login_disable);
            fingerprintStatusImageView.setImageResource(R.drawable.fingerprint_status_diable);
        }
    }

    private boolean isFingerprintEnrolled() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // A missing fingerprint service counts as not enrolled.
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the security settings screen, stays off if there is still no fingerprint;
        // otherwise continues straight into enabling.
        if (requestCode == REQUEST_SETTINGS) {
            if (!isFingerprintEnrolled()) {
                populate(false);
            } else {
                enableFingerprintLogin();
            }
        }
    }

    /**
     * Asks for username and password with encrypted password saving. On success the switch is set
     * from the stored setting rather than assumed on; the update is posted to the UI thread
     * because it changes views.
     */
    private void enableFingerprintLogin() {
        String helperText = getResources().getString(R.string.act_fingerprint_login_dialog_helper);
        String signInButtonText = getResources().getString(R.string.act_fingerprint_login_dialog_signin_btn);

        new LoginDialog.Builder(FingerprintLoginActivation.this, new LoginDialog.OnSuccessfulLoginListener() {
            @Override
            public void onSuccessfulLogin() {
                FingerprintLoginActivation.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fingerprintLoginEnabled = LoginSettingRepository.getCurrent().getLoginSetting().isFingerprintLoginEnabled();
                        FingerprintLoginActivation.this.populate(fingerprintLoginEnabled);
                    }
                });
            }
        }).helperText(helperText)
                .positiveButtonText(signInButtonText)
                .loginType(AuthenticationType.UsernamePassword)
                .savePasswordEncrypted()
                .onCancelLoginListener(new LoginDialog.OnCancelLoginListener() {
                    @Override
                    public void onCancelLogin() {
                        FingerprintLoginActivation.this.populate(false);
                    }
                })
                .build().show();
    }


    /**
     * On success the switch shows off. If the helper throws either exception the switch keeps its
     * on state, and a key store failure is logged as a warning.
     */
    private void disableFingerprintLogin() {
        try {
            FingerPrintHelper.getFingerprintHandler().disableFingerprintLogin();
            populate(false);
        } catch (KeyStoreHelperException e) {
            logger.warn("There is some thing wrong with encryption/decryption!", e);

        } catch (FingerPrintHelperException e) {
        }

    }
}
