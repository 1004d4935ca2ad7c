/*
 * Lets the session run out on the BankServer in the middle of a password change and checks the
 * app's recovery. LoginDialog opens with the username filled in and the expiry notice; after the
 * password is given again, a new session exists and the change completes with its success message.
 * field is also used by ForcedChangeTest to fill ChangeCredential's floating-label fields.
 */
package com.ixnolin.mobilebank.signin;

import static com.ixnolin.mobilebank.BankTestBase.awaitValue;
import static com.ixnolin.mobilebank.signin.SignInTest.awaitMessage;
import static com.ixnolin.mobilebank.signin.SignInTest.awaitNextActivity;
import static com.ixnolin.mobilebank.signin.SignInTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bankserver.BankServer;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.TextEdit;
import com.telvavex.android.widget.TextView;

import net.gartavex.Registry;
import net.gartavex.exchange.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A command sent on an expired session brings LoginDialog up; after signing in again there the
 * command runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start(0);
        Registry.getCurrent().setValue("serverurl", server.url());
        SignInTest.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        SignInTest.shutDown(server);
    }

    @Test
    public void expiredSessionSignsInAgainAndRunsTheCommand() throws Exception {
        signInAs("sara", "Sara1234");
        String oldSessionId = Session.getCurrent().getSessionId();
        ChangeCredential screen = Robolectric.buildActivity(ChangeCredential.class,
                new Intent().putExtra("Credential", ChangeCredential.Password)).setup().get();

        // A timeout of zero plus a short sleep makes the session opened by signInAs expire before
        // the change is sent.
        server.setSessionTimeoutSeconds(0);
        Thread.sleep(20);
        field(screen, R.id.txtOldSetting, "Sara1234");
        field(screen, R.id.txtNewSetting, "Sara5678");
        field(screen, R.id.txtNeoSetting, "Sara5678");
        screen.findViewById(R.id.btnChange).performClick();

        Intent login = awaitNextActivity(screen);
        assertEquals(LoginDialog.class.getName(), login.getComponent().getClassName());
        // Restored before signing in again, otherwise the new session would expire at once as
        // well.
        server.setSessionTimeoutSeconds(600);
        LoginDialog dialog = Robolectric.buildActivity(LoginDialog.class, login).setup().get();
        assertEquals("sara", ((TextView) dialog.findViewById(R.id.txtUsername)).getText());
        assertEquals(screen.getString(R.string.tosan_mb_session_expired_toast_b),
                ((TextView) dialog.findViewById(R.id.helper_text)).getText());
        ((TextEdit) dialog.findViewById(R.id.txtPassword)).setText("Sara1234");
        dialog.findViewById(R.id.bnSignIn).performClick();

        awaitValue(() -> dialog.isFinishing() ? Boolean.TRUE : null);
        // A different session id shows that a real new sign-in happened.
        assertTrue(!oldSessionId.equals(Session.getCurrent().getSessionId()));
        // The success message shows that the change held back by the expiry ran on the new
        // session.
        assertEquals(screen.getString(R.string.message_on_settings_change_success), awaitMessage());
    }

    /**
     * The view is cast to FloatingLabelEditText, so an id pointing at another widget type throws
     * ClassCastException.
     */
    static void field(android.app.Activity activity, int id, String text) {
        FloatingLabelEditText field = (FloatingLabelEditText) activity.findViewById(id);
        field.setText(text);
    }
}
