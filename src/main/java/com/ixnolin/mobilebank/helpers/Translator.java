/*
 * Turns codes received for bills, cheques, cards, loans, orders, contacts and similar items into
 * localized display text by looking them up in Android string-array resources laid out as
 * key/value pairs. Each array is loaded from the given context on first use and cached in a static
 * field. Every public translate method first calls init, which compares the application's current
 * locale with lastLocale and, when it has changed, clears seven of the caches so they reload in
 * the new language. A code with no match comes back unchanged, except in translateOperators, which
 * yields null.
 */
package com.ixnolin.mobilebank.helpers;

import android.content.Context;

import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.R;

import java.util.Locale;

import net.gartavex.objectmodel.billing.BillTitleAndType;

public final class Translator {

    // Each resource array holds key/value pairs: keys at even indices, translations right after them.
    private static String[] _billStatus;
    private static String[] _cheqStatus;
    private static String[] _cardStatus;
    private static String[] _loanStatus;
    private static String[] _standingOrderStatus;
    private static String[] _achTransactionStatus;
    private static String[] _authenticationStaus;
    private static String[] _contactType;
    private static String[] _blockReason;
    private static String[] _IbanType;
    private static String[] _payStatus;
    private static String[] _kartablStatus;
    private static String[] _kartablServiceName;
    private static String[] _kartablActionType;
    private static String[] _cardlessRequestStatus;
    private static String[] _easyLoginSelectableService;
    private static String[] _operators;

    /**
     * Locale the cached arrays were last reset for; set when the class loads and again whenever
     * init detects a change.
     */
    private static Locale lastLocale;

    static {
        // Captured once when the class loads, so the first init call clears nothing;
        // App.getCurrent() and its base context must already be available at that point.
        lastLocale = App.getCurrent().getBaseContext().getResources().getConfiguration().locale;
    }

    /**
     * A non-empty title is returned as is, without touching the array. Only when the title is null
     * or empty is the type looked up, falling back to the raw type. A null billTitleAndType throws
     * NullPointerException.
     */
    public static String TranslateBillStatus(Context context, BillTitleAndType billTitleAndType) {
        init(context);
        if(billTitleAndType.getTitle() == null || billTitleAndType.getTitle().isEmpty()){
            // Loaded lazily from the caller's context, so the language of the strings follows that
            // context's resources at first use or after init has cleared the field.
            if (_billStatus == null)
                _billStatus = context.getResources().getStringArray(R.array.tosan_mb_billStatus);

            String[] arr = _billStatus;
            // Stepping by two visits keys only, so a translation that happens to equal some key is
            // never matched by mistake.
            for (int i = 0; i < arr.length; i = i + 2)
                if (arr[i].equals(billTitleAndType.getType()))
                    return arr[i + 1];
            return billTitleAndType.getType();
        }
        return billTitleAndType.getTitle();
    }

    /**
     * Example: with the array {"A", "Active", "B", "Blocked"}, input "B" fails at i = 0, matches
     * at i = 2 and returns "Blocked"; input "C" runs past the end and returns "C" unchanged.
     */
    public static String TranslateCheqStatus(Context context, String string) {
        init(context);
        // The default result is the input itself, so an unknown code, or a null one (equals never
        // matches null), is shown raw.
        String result = string;
        if (_cheqStatus == null)
            _cheqStatus = context.getResources().getStringArray(R.array.tosan_mb_chequeStatus);

        String[] arr = _cheqStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                // Each array must have even length: a match on a lone final key would read arr[i +
                // 1] past the end and throw.
                result = arr[i + 1];
                // Stops at the first matching key, so if a key appears twice the earlier pair
                // wins.
                break;
            }
        return result;
    }

    public static String translateCardStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_cardStatus == null)
            _cardStatus = context.getResources().getStringArray(R.array.tosan_mb_cardStatus);

        String[] arr = _cardStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateLoanStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_loanStatus == null)
            _loanStatus = context.getResources().getStringArray(R.array.tosan_mb_loanStatus);

        String[] arr = _loanStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateStandingOrderStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_standingOrderStatus == null)
            _standingOrderStatus = context.getResources().getStringArray(R.array.tosan_mb_standingOrderStatus);

        String[] arr = _standingOrderStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateAchStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_achTransactionStatus == null)
            _achTransactionStatus = context.getResources().getStringArray(R.array.tosan_mb_achStatus);

        String[] arr = _achTransactionStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String translateAuthenticationType(Context context, String string) {
        init(context);
        String result = string;
        if (_authenticationStaus == null)
            _authenticationStaus = context.getResources().getStringArray(R.array.authentication_Status);
        String[] arr = _authenticationStaus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    /**
     * Reads the locale from the application's base context rather than from the context argument.
     * When it differs from lastLocale, it nulls the bill, cheque, card, loan, standing order, ACH
     * and authentication arrays so their next lookup reloads them; the contact, block reason,
     * IBAN, pay, kartabl, cardless, easy login and operator arrays stay cached.
     */
    public static void init(Context context) {
        if (!lastLocale.equals(App.getCurrent().getBaseContext().getResources().getConfiguration().locale)) {
            _billStatus = null;
            _cheqStatus = null;
            _cardStatus = null;
            _loanStatus = null;
            _standingOrderStatus = null;
            _achTransactionStatus = null;
            _authenticationStaus = null;
            // Recorded only after clearing, so the next call with the same locale skips the reset.
            lastLocale = App.getCurrent().getBaseContext().getResources().getConfiguration().locale;
        }
    }

    public static String TranslateContactType(Context context, String string) {
        init(context);
        String result = string;
        if (_contactType == null)
            _contactType = context.getResources().getStringArray(R.array.contact_type);
        for (int i = 0; i < _contactType.length; i = i + 2)
            if (_contactType[i].equals(string)) {
                result = _contactType[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateBlockReason(Context context, String string) {
        init(context);
        String result = string;
        if (_blockReason == null)
            _blockReason = context.getResources().getStringArray(R.array.cheque_block_reason_type);

        String[] arr = _blockReason;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateIbanType(Context context, String string) {
        init(context);
        String result = string;
        if (_IbanType == null)
            _IbanType = context.getResources().getStringArray(R.array.iban_type);

        String[] arr = _IbanType;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslatePayStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_payStatus == null)
            _payStatus = context.getResources().getStringArray(R.array.tosan_mb_payStatus);

        String[] arr = _payStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateKartablStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_kartablStatus == null)
            _kartablStatus = context.getResources().getStringArray(R.array.tosan_mb_kartablStatus);

        String[] arr = _kartablStatus;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    /**
     * Kartabl service names, statuses and action types each use their own array, so the same code
     * can translate differently depending on which method is called.
     */
    public static String TranslateKartablServiceName(Context context, String string) {
        init(context);
        String result = string;
        if (_kartablServiceName == null)
            _kartablServiceName = context.getResources().getStringArray(R.array.tosan_mb_kartabl_service_name);

        String[] arr = _kartablServiceName;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateKartablActionType(Context context, String string) {
        init(context);
        String result = string;
        if (_kartablActionType == null)
            _kartablActionType = context.getResources().getStringArray(R.array.tosan_mb_KartablActionType);

        String[] arr = _kartablActionType;
        for (int i = 0; i < arr.length; i = i + 2)
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        return result;
    }

    public static String TranslateCardlessRequestStatus(Context context, String string) {
        init(context);
        String result = string;
        if (_cardlessRequestStatus == null) {
            _cardlessRequestStatus = context.getResources().getStringArray(R.array.tosan_mb_cardlessRequestStatus);
        }

        String[] arr = _cardlessRequestStatus;
        for (int i = 0; i < arr.length; i = i + 2) {
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        }
        return result;
    }

    public static String TranslateEasyLoginSelectableService(Context context, String string) {
        init(context);
        String result = string;
        if (_easyLoginSelectableService == null) {
            _easyLoginSelectableService = context.getResources().getStringArray(R.array.tosan_mb_easyLoginSelectableService);
        }

        String[] arr = _easyLoginSelectableService;
        for (int i = 0; i < arr.length; i = i + 2) {
            if (arr[i].equals(string)) {
                result = arr[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the other lookups, an unmatched or null code returns null instead of the input, so
     * callers can check for null to detect an unknown operator.
     */
    public static String translateOperators(Context context, String string) {
        init(context);
        if (_operators == null) {
            _operators = context.getResources().getStringArray(R.array.tosan_mb_operators);
        }

        String[] arr = _operators;
        for (int i = 0; i < arr.length; i = i + 2) {
            if (arr[i].equals(string)) {
                return arr[i + 1];
            }
        }
        return null;
    }
}
