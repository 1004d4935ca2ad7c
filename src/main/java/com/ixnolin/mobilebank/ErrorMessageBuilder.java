/*
 * Turns exceptions into user-facing error text looked up by context. A lazily created singleton
 * holds entries parsed from a string array resource of "context|tag=reason" items, resolves
 * "@context|tag" reasons to other entries, and reloads when the configuration locale changes. Each
 * build path first calls init. It then finds the first entry of the context whose tag occurs in
 * the exception text, falls back to the common context, fills placeholders from server error
 * parameters and adds the optional prefix line. With no match, the general unknown-error string is
 * used.
 */
package com.ixnolin.mobilebank;

import android.content.res.Resources;

import com.telvavex.LocaleHelper;
import com.ixnolin.ebank.mobilebanking.api.dto.ErrorParametersDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.ExchangeTaskFailedException;
import net.gartavex.objectmodel.Amount;

public final class ErrorMessageBuilder {

    /**
     * The locale seen at class load; init compares against it to detect a locale change.
     */
    private static Locale lastLocale = App.getCurrent().getBaseContext().getResources().getConfiguration().locale;

    private ArrayList<ErrorMessage> _errorMessages;
    private static ErrorMessageBuilder _Current;

    /**
     * Must run before any use of _Current. It creates and loads the singleton once, reloads when
     * the locale differs from lastLocale, and then records the new locale.
     */
    private static void init() {
        if (_Current == null) {
            _Current = new ErrorMessageBuilder();
            _Current.load();
        }

        //refreshing errormessages when locale changes
        if (!lastLocale.equals(App.getCurrent().getBaseContext().getResources().getConfiguration().locale)) {
            _Current.load();
            lastLocale = App.getCurrent().getBaseContext().getResources().getConfiguration().locale;
        }
    }

    public static String build(ChangeNotifyEventArgs e, String context) {
        return build(e, "", context);
    }

    /**
     * Only failure events carry an exception; any other event args produce "".
     */
    public static String build(ChangeNotifyEventArgs e, String prefix, String context) {
        return (e instanceof ChangeNotifyAvecFailure ? build(((ChangeNotifyAvecFailure) e).getException(), prefix, context) : "");
    }

    public static String build(ChangeNotifyEventArgs e, String[] context) {
        return (e instanceof ChangeNotifyAvecFailure ? build(((ChangeNotifyAvecFailure) e).getException(), "", context) : "");
    }

    /**
     * A single context uses non-exact lookup, so find itself falls back to the common context. A
     * non-empty prefix goes on its own line above the reason.
     */
    public static String build(Throwable error, String prefix, String context) {
        init();

        Resources resources = LocaleHelper.getCurrentContext().getResources();

        ErrorMessage errorMessage = _Current.find(context, error, false);

        return ((prefix != null) && (prefix.length() != 0)) ?
                prefix + "\n" + (errorMessage != null ? errorMessage.getReason() : resources.getString(R.string.tosan_mb_errorMessage_general_unknown)) :
                (errorMessage != null ? errorMessage.getReason() : resources.getString(R.string.tosan_mb_errorMessage_general_unknown));
    }

    /**
     * Each context is tried in order with exact matching, so a match in an earlier context wins
     * over a common entry; the common context is tried once, after all of them fail.
     */
    public static String build(Throwable error, String prefix, String[] contexts) {
        init();

        Resources resources = LocaleHelper.getCurrentContext().getResources();

        ErrorMessage errorMessage = null;

        for (String context : contexts) {
            errorMessage = _Current.find(context, error, true);
            if (errorMessage != null)
                break;
        }

        // fallback to common context
        if (errorMessage == null) {
            errorMessage = _Current.find(Context.Common, error, false);
        }

        return ((prefix != null) && (prefix.length() != 0)) ?
                prefix + "\n" + (errorMessage != null ? errorMessage.getReason() : resources.getString(R.string.tosan_mb_errorMessage_general_unknown)) :
                (errorMessage != null ? errorMessage.getReason() : resources.getString(R.string.tosan_mb_errorMessage_general_unknown));
    }

    public static String build(Throwable error, int resourceId, String context) {
        init();

        // Resolves resourceId in the current locale context and uses the text as the prefix line.
        String prefix = LocaleHelper.getCurrentContext().getResources().getString(resourceId);
        return build(error, prefix, context);
    }

    public static String build(Throwable error, int resourceId, String[] context) {
        init();

        String prefix = LocaleHelper.getCurrentContext().getResources().getString(resourceId);
        return build(error, prefix, context);
    }

    /**
     * Contexts and tags are lowercased here, which is why the Context constants are lowercase and
     * find compares them with equals. For example, "signin|timeout=Try again" gives context
     * "signin", tag "timeout" and reason "Try again".
     */
    private void load() {
        String[] tags = LocaleHelper.getCurrentContext().getResources().getStringArray(R.array.tosan_mb_errorMessage);

        // A new list replaces the old one, so a reload after a locale change keeps no entries from
        // the previous language.
        _errorMessages = new ArrayList<ErrorMessage>(); // clear previous values

        for (String t : tags) {
            String s = t.split("=")[0];
            String context = s.split("\\|")[0];
            String tag = s.split("\\|")[1];
            String reason = t.split("=")[1];

            _errorMessages.add(new ErrorMessage(context.toLowerCase(), tag.toLowerCase(), reason));
        }

        // Second pass, run after every entry exists: a reason such as "@common|timeout" is
        // replaced through seek by that entry's reason, or by null when no entry matches.
        // References are followed one level, in list order.
        for (ErrorMessage m : _errorMessages) {
            if (m.getReason().startsWith("@")) {
                String s = m.getReason().substring(1);
                String context = s.split("\\|")[0];
                String tag = s.split("\\|")[1];
                m.setReason(seek(context, tag));
            }
        }
    }

    /**
     * Lowercases both keys to match the form stored by load and returns the first matching reason,
     * or null.
     */
    private String seek(String context, String tag) {
        context = context.toLowerCase();
        tag = tag.toLowerCase();

        for (ErrorMessage m : _errorMessages) {
            if (m.getContext().equals(context) && m.getTag().equals(tag))
                return m.getReason();
        }

        return null;
    }

    /**
     * An entry matches when its context is the same and its lowercase tag occurs anywhere in the
     * lowercased throwable.toString(); list order decides between several matching tags.
     */
    private ErrorMessage find(String context, Throwable throwable, Boolean exactMatch) {
        ErrorMessage errorMessage = null;

        for (ErrorMessage m : _errorMessages) {
            if (m.getContext().equals(context) && throwable.toString().toLowerCase().contains(m.getTag())) {
                errorMessage = m;
                break;
            }
        }

        // Non-exact lookups retry once in the common context; the check against common stops the
        // recursion.
        if (errorMessage == null && (!exactMatch) && (!context.equals(Context.Common))) {
            errorMessage = find(Context.Common, throwable, false);
        }

        if (errorMessage != null) {
            // When the server sent error parameters, the reason serves as a String.format pattern,
            // with the parameters as arguments in order. An AMOUNT parameter becomes an Amount in
            // the app currency and is shown through Decorator, e.g. "over %s" with AMOUNT 5000
            // gives "over 5,000" followed by the currency.
            if (throwable instanceof ExchangeTaskFailedException) {
                ErrorParametersDto[] errorparams = ((ExchangeTaskFailedException) throwable).getErrorParam();
                if (errorparams != null) {
                    String message = errorMessage.getReason();
                    Object[] args = new Object[errorparams.length];
                    int i = 0;
                    for (ErrorParametersDto c : errorparams) {
                        if ("AMOUNT".equals(c.getTitleParam())) {
                            Amount r = new Amount(new BigDecimal(c.getValueParam()), AppConfig.getCurrency());
                            args[i++] = Decorator.decorate(r);
                        } else {
                            args[i++] = c.getValueParam();
                        }

                    }
                    message = String.format(message, args);
                    // A new entry carries the filled text, so the cached entry keeps its
                    // placeholders for later calls.
                    errorMessage = new ErrorMessage(errorMessage.getContext(), errorMessage.getTag(), message);
                }
            }
        }

        return errorMessage;
    }


    /**
     * Inner, non-static class, so instances are created only from a builder instance, as load and
     * find do. load's reference pass replaces the reason in place.
     */
    public class ErrorMessage {

        private String _context;
        private String _tag;
        private String _reason;

        private ErrorMessage(String context, String tag, String reason) {
            _context = context;
            _tag = tag;
            setReason(reason);
        }

        public String getContext() {
            return _context;
        }

        public String getTag() {
            return _tag;
        }

        public String getReason() {
            return _reason;
        }

        private void setReason(String value) {
            _reason = value;
        }
    }

    /**
     * Context keys that callers pass to build; they are all lowercase to match the lowercased
     * contexts loaded from the resource.
     */
    public static class Context {

        public static final String Common = "common";
        public static final String AchCancel = "achcancel";
        public static final String AchReportInfo = "achreportinfo";
        public static final String AchReportList = "achreportlist";
        public static final String BillPayment = "billpayment";
        public static final String BillReportage = "billreportage";
        public static final String CancelCardlessMessage = "cancelcardlessmessage";
        public static final String Card = "card";
        public static final String ChangeDepositPin = "changedepositpin";
        public static final String ChangePassword = "changepassword";
        public static final String ChangeUsername = "changeusername";
        public static final String DeleteChequeInfo = "deletechequeinfo";
        public static final String DepositBalance = "depositbalance";
        public static final String DepositStatement = "depositstatement";
        public static final String EasyLogin = "easylogin";
        public static final String HotBilling = "hotbilling";
        public static final String IBAN = "iban";
        public static final String InterestPlan = "interestplan";
        public static final String KartablAction = "kartablaction";
        public static final String LastCheques = "lastcheques";
        public static final String LoanDetail = "loandetail";
        public static final String LoanList = "loanlist";
        public static final String LoanPayment = "loanpayment";
        public static final String LoanPlan = "loanplan";
        public static final String NewContact = "newcontact";
        public static final String Payment = "payment";
        public static final String PeriodicAdd = "periodicadd";
        public static final String PeriodicCancel = "periodiccancel";
        public static final String Purchase = "purchase";
        public static final String RegisterCheque = "registercheque";
        public static final String RegisterChequebook = "registerchequebook";
        public static final String ResendCardlessMessage = "resendcardlessmessage";
        public static final String SignIn = "signin";
        public static final String StandingOrderCancel = "standingordercancel";
        public static final String StandingOrderInfo = "standingorderinfo";
        public static final String StandingOrderList = "standingorderlist";
        public static final String Topup = "topup";
        public static final String TransferACH = "transferach";
        public static final String TransferCC = "transfercc";
        public static final String TransferCardless = "transfercardless";
        public static final String TransferNFT = "transfernft";
        public static final String TransferRTG = "transferrtg";
        public static final String TransferSOT = "transfersot";
    }
}
