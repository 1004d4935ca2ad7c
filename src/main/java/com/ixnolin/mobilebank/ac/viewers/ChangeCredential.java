/*
 * Android screen that changes one credential (username, password or deposit PIN), picked by the
 * integer "Credential" extra of the launching intent. onCreate binds three text fields and their
 * validators from the layout, then init sets titles, hints, messages and length rules for the
 * chosen kind. The change button runs validate() and sends an asynchronous request through the
 * current Session, paired with a kind-specific ExchangeSubscriber. That subscriber's callback
 * hides the shared progress dialog and shows either a success box that closes the screen or an
 * error box. For the two "Force" kinds, the back key and the home button are refused with a
 * warning.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.telvavex.android.widget.CheckBox;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.EqualityValidator;
import com.telvavex.ui.validation.InequalityValidator;
import com.telvavex.ui.validation.RegExValidator;
import com.telvavex.ui.validation.ValueLengthValidator;
import com.ixnolin.fingerprint.FingerPrintHelper;
import com.ixnolin.fingerprint.FingerPrintHelperException;
import com.ixnolin.fingerprint.KeyStoreHelperException;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.HelpViewer;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import net.gartavex.Registry;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.LoginSetting;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChangeCredential extends FormActivity {

    /**
     * Kinds read from the "Credential" extra; each Force kind uses the same form and request as
     * its base kind but blocks leaving the screen, and PIN has no Force kind.
     */
    public final static int Username = 1;
    public final static int Password = 2;
    public final static int Pin = 3;
    public final static int UsernameForce = 4;
    public final static int PasswordForce = 5;
    private static final Logger logger = LoggerFactory.getLogger(ChangeCredential.class);
    /**
     * Empty-value validators for the old, new and third field, looked up by id; init gives them a
     * message for each kind.
     */
    private EmptyValueValidator _evvOldSetting, _evvNewSetting, _evvNeoSetting;
    /**
     * Found by id in the layout; only its error message is set here, per kind.
     */
    private EqualityValidator _eqvNeoSetting;
    private InequalityValidator _ievNeoSetting;
    /**
     * Minimum and maximum length plus a message with the bounds filled in are set per kind in
     * init.
     */
    private ValueLengthValidator _vlvNeoSetting;
    /**
     * Given a pattern only for the username kinds; for password and PIN it keeps whatever the
     * layout defines.
     */
    private RegExValidator _rgxUsername;
    /**
     * Holds one of the five constants; if the extras lack "Credential", Bundle.getInt yields 0,
     * which matches no case, so init configures nothing, change() sends nothing and no help menu
     * is created.
     */
    private int _Credential;
    private FloatingLabelEditText _txtOldSetting, _txtNewSetting, _txtNeoSetting;
    /**
     * Created in init, shown by change() and hidden by onChangedSuccess or onChangedFailure; it is
     * not cancelable, so it stays up until a callback arrives.
     */
    private ProgressDialog _progressDialog;
    /**
     * Callbacks for the username request; on success it clears the force flag and refreshes the
     * cached username before reporting success.
     */
    ExchangeSubscriber exchangeSubscriberUsername = new ExchangeSubscriber() {
        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            // The registry stores the flag as the string "false", not as a boolean.
            Registry.getCurrent().setValue("forcechangeusername", Boolean.toString(false));
            if (AppConfig.isUsernameCached()) {
                // Reads the new-name field when the callback runs, and only when a username is
                // being cached.
                AppConfig.setUsername(_txtNewSetting.getText().toString());
            }
            onChangedSuccess();
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            onChangedFailure(e.getError());
        }

        // Returns true unconditionally, without looking at the activity's state.
        @Override
        public boolean isStillWillingToExchange() {
            return true;
        }
    };
    /**
     * Callbacks for the password request; on success it clears the force flag and, if fingerprint
     * login is on, passes the new password to the fingerprint handler.
     */
    ExchangeSubscriber exchangeSubscriberPassword = new ExchangeSubscriber() {
        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            Registry.getCurrent().setValue("forcechangepassword", Boolean.toString(false));

            LoginSetting loginSetting = LoginSettingRepository.getCurrent().getLoginSetting();

            if (loginSetting.isFingerprintLoginEnabled()) {

                try {
                    // Passes the field's text as it stands when the callback runs, not a copy
                    // taken at send time.
                    FingerPrintHelper.getFingerprintHandler().updatePassword(_txtNewSetting.getText());
                } catch (KeyStoreHelperException e1) {
                    // A key-store failure is only logged and a FingerPrintHelperException is
                    // dropped; in both cases the flow continues to onChangedSuccess, because the
                    // server already accepted the change.
                    logger.warn("There is some thing wrong with encryption/decryption!", e1);
                } catch (FingerPrintHelperException e1) {
                }
            }

            onChangedSuccess();
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            onChangedFailure(e.getError());
        }

        @Override
        public boolean isStillWillingToExchange() {
            return true;
        }
    };
    /**
     * Callbacks for the deposit PIN request; unlike the other two, success touches neither the
     * registry nor any cached value.
     */
    ExchangeSubscriber exchangeSubscriberPin = new ExchangeSubscriber() {
        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess e) {
            onChangedSuccess();
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure e) {
            onChangedFailure(e.getError());
        }

        @Override
        public boolean isStillWillingToExchange() {
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changecredential);
        setupActionBar();
        Bundle params = getIntent().getExtras();
        // Without extras the screen finishes at once and init never runs, so no fields, validators
        // or progress dialog are set up.
        if (params == null) {
            finish();
        } else {
            _Credential = params.getInt("Credential");
            _txtOldSetting = ((FloatingLabelEditText) findViewById(R.id.txtOldSetting));
            _txtNewSetting = ((FloatingLabelEditText) findViewById(R.id.txtNewSetting));
            _txtNeoSetting = ((FloatingLabelEditText) findViewById(R.id.txtNeoSetting));
            _evvOldSetting = ((EmptyValueValidator) findViewById(R.id.evvOldSetting));
            _evvNewSetting = ((EmptyValueValidator) findViewById(R.id.evvNewSetting));
            _evvNeoSetting = ((EmptyValueValidator) findViewById(R.id.evvNeoSetting));
            _eqvNeoSetting = ((EqualityValidator) findViewById(R.id.eqvNeoSetting));
            _ievNeoSetting = ((InequalityValidator) findViewById(R.id.ievNeoSetting));
            _vlvNeoSetting = ((ValueLengthValidator) findViewById(R.id.vlvNeoSetting));
            // The regex validator is looked up under R.id.rtxNewSetting.
            _rgxUsername = ((RegExValidator) findViewById(R.id.rtxNewSetting));
            // Must come after the lookups above, because init dereferences every field and
            // validator.
            init();
            findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    change();
                }
            });
        }
    }

    /**
     * This and the following lifecycle overrides only log at debug level and delegate to the
     * superclass.
     */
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

    private void init() {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        // Not cancelable, so a back press cannot dismiss it while a request is in flight.
        _progressDialog.setCancelable(false);

        ((CheckBox) findViewById(R.id.cbxShowHide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checked gives plain text; unchecked adds the password variation, which masks the
                // characters. The third field uses the inverted condition with the same outcome.
                _txtOldSetting.setInputType(checked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                _txtNewSetting.setInputType(checked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                _txtNeoSetting.setInputType(!checked ? InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT);

                // applyReshape is called on each field after all three input types have changed.
                _txtOldSetting.applyReshape();
                _txtNewSetting.applyReshape();
                _txtNeoSetting.applyReshape();
            }
        });

        // Configures the form for the chosen kind; a value outside the five constants leaves every
        // field and validator as the layout defines it.
        switch (_Credential) {
            case Username:
            case UsernameForce: {
                String _titleUsername = getResources().getString(R.string.frm_changeCredential_Username_infoView_title);
                setTitle(_titleUsername);

                // Username fields are plain text, and the show/hide box is hidden further down,
                // since there is nothing to unmask.
                _txtOldSetting.setInputType(InputType.TYPE_CLASS_TEXT);
                _txtNewSetting.setInputType(InputType.TYPE_CLASS_TEXT);
                _txtNeoSetting.setInputType(InputType.TYPE_CLASS_TEXT);

                _txtOldSetting.setHintString(R.string.frm_changeCredential_oldUsername);
                _txtNewSetting.setHintString(R.string.frm_changeCredential_newUsername);
                _txtNeoSetting.setHintString(R.string.frm_changeCredential_neoUsername);
                _txtNeoSetting.setHintString(R.string.frm_changeCredential_neoUsername);

                _evvOldSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_oldUsername_tag));
                _evvNewSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_newUsername_tag));
                _evvNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_neoUsername_tag));
                _eqvNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_Username_equality_tag));
                _ievNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_Username_oldNew_equality_tag));

                // Username mode sets no _helpContentId, and onCreateOptionsMenu shows no help item
                // for it.
                _vlvNeoSetting.setMinLength(getResources().getInteger(R.integer.appConfig_bz_username_min_length));
                _vlvNeoSetting.setMaxLength(getResources().getInteger(R.integer.appConfig_bz_username_max_length));

                _rgxUsername.setPattern(getResources().getString(R.string.appConfig_validation_username_format));

                // The template's "|0" and "|1" placeholders get the bounds; for example, with
                // bounds 6 and 12 a text "between |0 and |1" becomes "between 6 and 12".
                String _usernameLength = getResources().getString(R.string.errorMessage_usernameLength);
                int _usernameMinLength = getResources().getInteger(R.integer.appConfig_bz_username_min_length);
                int _usernameMaxLength = getResources().getInteger(R.integer.appConfig_bz_username_max_length);
                _usernameLength = _usernameLength.replace("|0", String.valueOf(_usernameMinLength));
                _usernameLength = _usernameLength.replace("|1", String.valueOf(_usernameMaxLength));
                _vlvNeoSetting.setErrorMessage(_usernameLength);

                findViewById(R.id.cbxShowHide).setVisibility(View.INVISIBLE);
                break;
            }
            case Password:
            case PasswordForce: {
                String _titlePassword = getResources().getString(R.string.frm_changeCredential_Password_infoView_title);
                setTitle(_titlePassword);
                // Inherited field read by showHelp; only the password and PIN cases assign it.
                _helpContentId = R.raw.pag_setting_b;

                _txtOldSetting.setHintString(R.string.frm_changeCredential_oldPassword);
                _txtNewSetting.setHintString(R.string.frm_changeCredential_newPassword);
                _txtNeoSetting.setHintString(R.string.frm_changeCredential_neoPassword);

                _evvOldSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_oldPassword_tag));
                _evvNewSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_newPassword_tag));
                _evvNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_neoPassword_tag));
                _eqvNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_Password_equality_tag));
                _ievNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_Password_oldNew_equality_tag));

                // Password bounds come from the same integer resources that fill the length
                // message below, so the rule and its message agree.
                _vlvNeoSetting.setMinLength(getResources().getInteger(R.integer.appConfig_bz_password_min_length));
                _vlvNeoSetting.setMaxLength(getResources().getInteger(R.integer.appConfig_bz_password_max_length));
                String _pswLength = getResources().getString(R.string.errorMessage_passwordLength);
                int _pswMinLength = getResources().getInteger(R.integer.appConfig_bz_password_min_length);
                int _pswMaxLength = getResources().getInteger(R.integer.appConfig_bz_password_max_length);
                _pswLength = _pswLength.replace("|0", String.valueOf(_pswMinLength));
                _pswLength = _pswLength.replace("|1", String.valueOf(_pswMaxLength));
                _vlvNeoSetting.setErrorMessage(_pswLength);
                findViewById(R.id.cbxShowHide).setVisibility(View.VISIBLE);
                break;
            }
            // PIN mode uses the deposit-PIN length resources and error text.
            case Pin: {
                String _titlePin = getResources().getString(R.string.frm_changeCredential_Pin_infoView_title);
                setTitle(_titlePin);
                _helpContentId = R.raw.pag_setting_c;

                _txtOldSetting.setHintString(R.string.frm_changeCredential_oldPin);
                _txtNewSetting.setHintString(R.string.frm_changeCredential_newPin);
                _txtNeoSetting.setHintString(R.string.frm_changeCredential_neoPin);

                _evvOldSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_oldPin_tag));
                _evvNewSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_newPin_tag));
                _evvNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_neoPin_tag));
                _eqvNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_Pin_equality_tag));
                _ievNeoSetting.setErrorMessage(getResources().getString(R.string.frm_changeCredential_Pin_oldNew_equality_tag));

                // The deposit PIN follows the same placeholder substitution as the username and
                // password length messages.
                _vlvNeoSetting.setMinLength(getResources().getInteger(R.integer.appConfig_bz_deposit_pin_min_length));
                _vlvNeoSetting.setMaxLength(getResources().getInteger(R.integer.appConfig_bz_deposit_pin_max_length));
                String _pinLength = getResources().getString(R.string.errorMessage_depositpinLength);
                int _pinMinLength = getResources().getInteger(R.integer.appConfig_bz_deposit_pin_min_length);
                int _pinMaxLength = getResources().getInteger(R.integer.appConfig_bz_deposit_pin_max_length);
                _pinLength = _pinLength.replace("|0", String.valueOf(_pinMinLength));
                _pinLength = _pinLength.replace("|1", String.valueOf(_pinMaxLength));
                _vlvNeoSetting.setErrorMessage(_pinLength);
                findViewById(R.id.cbxShowHide).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Hides the progress dialog and shows a success box whose positive button finishes the
     * activity; for the Force kinds this is the only way out, since back and home are refused.
     */
    private void onChangedSuccess() {
        _progressDialog.hide();
        String content = getResources().getString(R.string.message_on_settings_change_success);
        MessageBox.show(this, content)
                .setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * Picks a key for ErrorMessageBuilder from the current kind; Force kinds share their base
     * kind's key, and an unknown kind leaves it empty.
     */
    private void onChangedFailure(Exception e) {
        _progressDialog.hide();

        String credentialKey = "";

        switch (_Credential) {
            case Username: {
                credentialKey = "changeusername";
                break;
            }
            case UsernameForce: {
                credentialKey = "changeusername";
                break;
            }
            case Password: {
                credentialKey = "changepassword";
                break;
            }
            case PasswordForce: {
                credentialKey = "changepassword";
                break;
            }
            case Pin: {
                credentialKey = "changedepositpin";
                break;
            }
        }

        // ErrorMessageBuilder.build receives the exception, the generic failure text and the key,
        // and returns the text to display.
        String content = ErrorMessageBuilder.build(e, this.getResources().getString(R.string.message_on_settings_change_failure), credentialKey);

        // The error box does not finish the activity, so the form stays filled in for another try.
        MessageBox.show(this, content, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);

    }

    /**
     * Pairs the username subscriber with its request and runs it asynchronously; a
     * LoginRequiredException propagates to change(), which handles it.
     */
    private void changeUsername(String oldUsername, String newUsername) throws LoginRequiredException {
        ExchangeTask et = new ExchangeTask(exchangeSubscriberUsername, RequestFactory.getChangeUsernameRequest(oldUsername, newUsername));
        Session.getCurrent().runExchangeTaskAsync(et);
    }

    /**
     * Same flow as changeUsername, with the password subscriber and request.
     */
    private void changePassword(String oldPassword, String newPassword) throws LoginRequiredException {
        ExchangeTask et = new ExchangeTask(exchangeSubscriberPassword, RequestFactory.getChangePasswordRequest(oldPassword, newPassword));
        Session.getCurrent().runExchangeTaskAsync(et);
    }

    /**
     * Same flow, with the PIN subscriber and the deposit PIN request.
     */
    private void changePin(String oldPin, String newPin) throws LoginRequiredException {
        ExchangeTask et = new ExchangeTask(exchangeSubscriberPin, RequestFactory.getChangeDepositPinRequest(oldPin, newPin));
        Session.getCurrent().runExchangeTaskAsync(et);
    }

    /**
     * Sends nothing unless validate() passes, then shows the progress dialog before dispatching
     * the request for the current kind, using the old and new fields. The third field is used only
     * by the validators.
     */
    public void change() {
        if (validate()) {
            _progressDialog.show();
            try {
                switch (_Credential) {
                    case Username:
                    case UsernameForce: {
                        changeUsername(_txtOldSetting.getText().toString(), _txtNewSetting.getText().toString());
                        break;
                    }
                    case Password:
                    case PasswordForce: {
                        changePassword(_txtOldSetting.getText().toString(), _txtNewSetting.getText().toString());
                        break;
                    }
                    case Pin: {
                        changePin(_txtOldSetting.getText().toString(), _txtNewSetting.getText().toString());
                        break;
                    }
                }
            } catch (LoginRequiredException e) {
                new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        change();
                    }
                }).build().show();
            }
        }
    }

    /**
     * For the Force kinds the back key shows a warning and returns false without calling the
     * superclass, so the activity stays open; every other key or kind goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (_Credential) {
                    case UsernameForce: {
                        MessageBox.show(this, getResources().getString(R.string.message_on_force_change_username), MessageBox.DialogType.Default, MessageBox.DialogKind.Warning);
                        return false;
                    }
                    case PasswordForce: {
                        MessageBox.show(this, getResources().getString(R.string.message_on_force_change_password), MessageBox.DialogType.Default, MessageBox.DialogKind.Warning);
                        return false;
                    }
                }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home button warns and stays for the Force kinds and finishes for the others; the help
     * item opens help; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            switch (_Credential) {
                case UsernameForce: {
                    MessageBox.show(this, getResources().getString(R.string.message_on_force_change_username), MessageBox.DialogType.Default, MessageBox.DialogKind.Warning);
                    return false;
                }
                case PasswordForce: {
                    MessageBox.show(this, getResources().getString(R.string.message_on_force_change_password), MessageBox.DialogType.Default, MessageBox.DialogKind.Warning);
                    return false;
                }
                default:
                    finish();
                    return true;
            }
        } else if (id == R.id.action_help) {
            showHelp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the raw resource chosen in init; only the password and PIN kinds set it, and only they
     * get a help menu item.
     */
    @Override
    public void showHelp() {
        HelpViewer.show(this, _helpContentId);
    }

    /**
     * Inflates the help menu only for the password, forced password and PIN kinds, matching the
     * kinds that set _helpContentId; returning true still displays the (possibly empty) menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (_Credential == ChangeCredential.Password || _Credential == ChangeCredential.PasswordForce || _Credential == ChangeCredential.Pin) {
            getMenuInflater().inflate(R.menu.menu_help, menu);
        }
        return true;
    }
}
