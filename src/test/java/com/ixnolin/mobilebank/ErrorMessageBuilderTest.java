/*
 * Checks how ErrorMessageBuilder turns an exception into the text shown to the user. The code
 * comes from the exception, and its text is searched for in the given context or contexts and then
 * among the common texts. When nothing matches, the general unknown text is used, after the
 * caller's prefix if there is one.
 */
package com.ixnolin.mobilebank;

import static org.junit.Assert.assertEquals;

import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;

import net.gartavex.exchange.ExchangeTaskFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's error texts: looked up by the server's error code within a screen's context, falling
 * back to the common ones, and to the general text when none matches.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessageBuilderTest {

    /**
     * The text all three sign-in failure cases below must give.
     */
    private static final String WRONG_CREDENTIALS = "The username or password is wrong.";

    @Test
    public void theServersCodeChoosesTheText() {
        // Error parameters carrying CAUSE=PASSWORD travel with the code, as the server's refusal
        // does.
        ErrorParametersDto cause = new ErrorParametersDto();
        cause.setTitleParam("CAUSE");
        cause.setValueParam("PASSWORD");
        Exception refused = new ExchangeTaskFailedException(ErrorHandler.getGeneralAuthenticateCheckFailed(),
                new ErrorParametersDto[] {cause});

        assertEquals(WRONG_CREDENTIALS, ErrorMessageBuilder.build(refused, "", ErrorMessageBuilder.Context.SignIn));
        // A context with no text of its own for the code takes the common one; an alias its target's.
        assertEquals(WRONG_CREDENTIALS, ErrorMessageBuilder.build(refused, "", ErrorMessageBuilder.Context.TransferNFT));
        // A plain Exception's message is used as the code, and a context may be given as a plain
        // string.
        assertEquals(WRONG_CREDENTIALS, ErrorMessageBuilder.build(new Exception("invalidCredential"), "", "payment"));
    }

    @Test
    public void anUnknownCodeGivesTheGeneralTextAfterThePrefix() {
        // Read from resources, so the test follows the app's strings.
        String unknown = App.getCurrent().getString(R.string.tosan_mb_errorMessage_general_unknown);

        assertEquals(unknown, ErrorMessageBuilder.build(new Exception("noSuchCode"), "", "signin"));
        // A non-empty prefix is joined to the text with a newline.
        assertEquals("Sign-in failed\n" + unknown,
                ErrorMessageBuilder.build(new Exception("noSuchCode"), "Sign-in failed", "signin"));
    }

    @Test
    public void contextsInTurnMatchOnlyTheirOwnTextsBeforeTheCommonOnes() {
        Exception expiredDevice = new Exception(ErrorHandler.getExpireDevice());
        Exception expiredSession = new Exception(ErrorHandler.getGeneralExpireSession());
        // Contexts are tried in order. The expired-device code is matched by the easy-login
        // context, and the expired-session code by the common texts.
        String[] contexts = {ErrorMessageBuilder.Context.TransferNFT, ErrorMessageBuilder.Context.EasyLogin};

        assertEquals("This device is no longer registered for easy login.",
                ErrorMessageBuilder.build(expiredDevice, "", contexts));
        assertEquals("Your session has expired. Please sign in again.",
                ErrorMessageBuilder.build(expiredSession, "", contexts));
    }
}
