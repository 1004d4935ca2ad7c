/*
 * onCreate inflates the layout, binds the views in initObjects, then fills them in setUiFields.
 * The spinner writes the inherited loginType and the password hint. The sign-in button and the
 * keyboard's Done key both run validate and then the inherited signIn with the username and the
 * password. The base class calls back into isUserChanged, getUsername and recover around that
 * sign-in. The helper text shows the reason from inherited state that the base class fills in.
 */
package com.ixnolin.mobilebank.ac;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telvavex.android.widget.TextEdit;
import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sign-in with username and a password of the chosen login type: the static password
 * (UsernamePassword) or the code of an OTP token (OTPCOUNTER, OTPPINCOUNTER).
 */
public class SignIn extends BaseSignInActivity {
    private static final Logger logger = LoggerFactory.getLogger(SignIn.class);

    /**
     * Login types the user can choose; DEVICE_SPECIFICATION is only used by easy login.
     */
    private static final AuthenticationType[] LOGIN_TYPES = {
            AuthenticationType.UsernamePassword, AuthenticationType.OTPCOUNTER, AuthenticationType.OTPPINCOUNTER};

    private TextEdit txtUsername;
    private TextEdit txtPassword;
    private Spinner spinnerLoginType;
    private TextView helperText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("SignIn Activity Created.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signin);
        initObjects();
        setUiFields();
    }

    @Override
    protected void initObjects() {
        super.initObjects();
        txtUsername = (TextEdit) findViewById(R.id.txtUsername);
        txtPassword = (TextEdit) findViewById(R.id.txtPassword);
        spinnerLoginType = (Spinner) findViewById(R.id.spinnerLoginType);
        helperText = (TextView) findViewById(R.id.helper_text);
    }

    @Override
    protected void setUiFields() {
        super.setUiFields();
        // A cached username is filled in, so only the password has to be typed.
        String username = LoginSettingRepository.getCurrent().getLoginSetting().getUsername();
        // Both a stored username and the cached flag are needed; otherwise the field keeps what
        // the layout gave it.
        if (username != null && LoginSettingRepository.getCurrent().getLoginSetting().isUsernameCached()) {
            txtUsername.setText(username);
        }

        List<String> titles = new ArrayList<>();
        // Falls back to index 0, UsernamePassword, when loginType matches none of LOGIN_TYPES, for
        // example when it is null or DEVICE_SPECIFICATION.
        int selected = 0;
        for (int i = 0; i < LOGIN_TYPES.length; i++) {
            titles.add(Translator.translateAuthenticationType(this, LOGIN_TYPES[i].name()));
            if (LOGIN_TYPES[i].name().equals(loginType)) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLoginType.setAdapter(adapter);
        spinnerLoginType.setSelection(selected);
        // Applied directly, before the listener is attached, so loginType and the hint match the
        // spinner without waiting for a selection callback.
        setLoginType(LOGIN_TYPES[selected]);
        spinnerLoginType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position indexes LOGIN_TYPES directly, because the titles were added in that
                // order.
                setLoginType(LOGIN_TYPES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.bnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });
        txtPassword.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Only the Done action signs in; other actions return false and are left to the
                // editor.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        // The reason this screen was opened instead of the fingerprint screen or easy login.
        if (getIntent().getBooleanExtra(KEY_FINGERPRINT_ERROR, false)) {
            helperText.setString(getResources().getString(R.string.fingerprint_error_helper_text));
            helperText.setVisibility(View.VISIBLE);
        } else if (easyLoginError != null) {
            helperText.setString(ErrorMessageBuilder.build(easyLoginError, R.string.tosan_mb_errorMessage_on_session, "signin"));
            helperText.setVisibility(View.VISIBLE);
        } else if (easyLoginNoLock) {
            helperText.setString(getResources().getString(R.string.message_on_enable_lock));
            helperText.setVisibility(View.VISIBLE);
        }
    }

    private void setLoginType(AuthenticationType type) {
        // Stored as the enum name, the same form setUiFields compares against.
        loginType = type.name();
        txtPassword.setHint(Translator.translateAuthenticationType(this, type.name()));
    }

    private void attemptSignIn() {
        if (validate()) {
            // The password is passed untrimmed, exactly as typed.
            signIn(txtUsername.getValue(), txtPassword.getTextNotTrimed());
        }
    }

    /**
     * The user is changed when a different username is typed than the one of the last sign-in.
     */
    @Override
    public boolean isUserChanged() {
        String lastUsername = LoginSettingRepository.getCurrent().getLoginSetting().getUsername();
        // With no stored username the user never counts as changed. The comparison is
        // case-sensitive, so a stored user1 and a typed User1 count as a change.
        return lastUsername != null && !lastUsername.equals(getUsername());
    }

    @Override
    public String getUsername() {
        return txtUsername.getValue();
    }

    /**
     * After a failure or a cancel the password is cleared for the next attempt.
     */
    @Override
    protected void recover() {
        txtPassword.setText("");
    }
}
