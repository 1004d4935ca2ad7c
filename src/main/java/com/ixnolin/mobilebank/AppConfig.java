/*
 * Static accessors for app settings. Most values live as strings in the current Registry under
 * fixed keys and are parsed on read. Username and its caching flag instead live in the
 * LoginSettingRepository's login setting, and the display name comes from the current Session.
 * Several getters write their default back to the Registry when they find a key missing, so later
 * reads see a stored value. Setting the language or Persian reshaping also passes the new value to
 * RequestFactory or Persianizer, and a language change clears the branch info cache.
 */
package com.ixnolin.mobilebank;

import com.telvavex.Language;
import com.telvavex.ui.persia.Persianizer;

import net.gartavex.Registry;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.LoginSettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppConfig {

    private static final Logger logger = LoggerFactory.getLogger(AppConfig.class);

    /**
     * Returns null when no language was ever stored; otherwise the stored text, written by
     * setLanguage from value.toString(), goes back through Language.valueOf.
     */
    public static Language getLanguage() {
        return (Registry.getCurrent().getValue("applicationlanguage") == null ?
                null : Language.valueOf(Registry.getCurrent().getValue("applicationlanguage")));
    }

    public static void setLanguage(Language value) {
        // Branch info is cleared only when a language was already stored and differs from the new
        // one; the first assignment, or setting the same language again, keeps the cache.
        if (getLanguage() != null && !getLanguage().equals(value)) {
            BranchInfoRepository.getCurrent().clear();
        }

        // The request language symbol is set before the registry write, so requests built through
        // RequestFactory from here on carry the new language.
        RequestFactory.setRequestLanguage(value.getSymbol());
        Registry.getCurrent().setValue("applicationlanguage", value.toString());
    }

    public static String getCurrency() {
        return (Registry.getCurrent().getValue("applicationcurrency") == null ? null : Registry.getCurrent().getValue("applicationcurrency"));
    }

    /**
     * For a missing key this stores "false" and returns false; otherwise it parses the stored
     * text, where anything but "true" (ignoring case) reads as false.
     */
    public static boolean getAutoExchange() {
        boolean result = false;

        if (Registry.getCurrent().getValue("autoexchange") == null) {
            Registry.getCurrent().setValue("autoexchange", Boolean.toString(false));
        } else {
            result = Boolean.parseBoolean(Registry.getCurrent().getValue("autoexchange"));
        }

        return result;
    }

    public static void setAutoExchange(boolean value) {
        Registry.getCurrent().setValue("autoexchange", Boolean.toString(value));
    }

    /**
     * Same pattern as getAutoExchange, but the default is true. The setter below also passes the
     * value to Persianizer; reading it here does not.
     */
    public static boolean getApplyPersianReshape() {
        boolean result = true;

        if (Registry.getCurrent().getValue("applypersianreshape") == null) {
            Registry.getCurrent().setValue("applypersianreshape", Boolean.toString(true));
        } else {
            result = Boolean.parseBoolean(Registry.getCurrent().getValue("applypersianreshape"));
        }

        return result;
    }

    public static void setApplyPersianReshape(boolean value) {
        Registry.getCurrent().setValue("applypersianreshape", Boolean.toString(value));
        Persianizer.setAlwaysReshape(value);
    }

    /**
     * The username is kept in the login setting object, not in the Registry.
     */
    public static String getUsername() {
        return LoginSettingRepository.getCurrent().getLoginSetting().getUsername();
    }

    public static void setUsername(String value) {
        LoginSettingRepository.getCurrent().getLoginSetting().setUsername(value);
    }

    /**
     * Gives "" when there is no session. The Persian name is used only when the language is
     * Persian, so a null language falls through to the foreign name.
     */
    public static String getNameOfUsername() {
        return (Session.getCurrent() == null ? "" :
                (Language.Persian.equals(AppConfig.getLanguage()) ? Session.getCurrent().getPersianNameOfUsername() : Session.getCurrent().getForeignNameOfUsername()));
    }

    /**
     * No default is written here: a missing key parses as false, because
     * Boolean.parseBoolean(null) returns false.
     */
    public static Boolean getFirstTime() {
        return Boolean.parseBoolean(Registry.getCurrent().getValue("isFirstTime"));
    }

    public static Boolean getFirstTimeForCardLogin() {
        return Boolean.parseBoolean(Registry.getCurrent().getValue("isFirstTimeForCardLogin"));
    }

    public static void setFirstTime(Boolean value) {
        Registry.getCurrent().setValue("isFirstTime", Boolean.toString(value));
    }

    public static void setFirstTimeForCardLogin(Boolean value) {
        Registry.getCurrent().setValue("isFirstTimeForCardLogin", Boolean.toString(value));
    }

    /**
     * A missing key is filled with "UsernamePassword", which is then returned; any other stored
     * string is returned as is.
     */
    public static String getConnectionType() {
        if (Registry.getCurrent().getValue("connectiontype") == null) {
            Registry.getCurrent().setValue("connectiontype", "UsernamePassword");
        }

        return Registry.getCurrent().getValue("connectiontype");
    }

    public static void setConnectionType(String value) {
        Registry.getCurrent().setValue("connectiontype", value);
    }

    public static boolean isUsernameCached() {
        return LoginSettingRepository.getCurrent().getLoginSetting().isUsernameCached();
    }


    public static void setUsernameCached(boolean value) {
        LoginSettingRepository.getCurrent().getLoginSetting().setUsernameCached(value);
    }

    /**
     * Defaults to false and writes that back on the first read. Decorator uses this flag to decide
     * the order of number, currency and affixes.
     */
    public static boolean isAlphanumericPhraseReversed() {
        boolean result = false;

        if (Registry.getCurrent().getValue("isalphanumericphrasereversed") == null) {
            Registry.getCurrent().setValue("isalphanumericphrasereversed", Boolean.toString(false));
        } else {
            result = Boolean.parseBoolean(Registry.getCurrent().getValue("isalphanumericphrasereversed"));
        }

        return result;
    }

    public static void setAlphanumericPhraseReversed(boolean value) {
        Registry.getCurrent().setValue("isalphanumericphrasereversed", Boolean.toString(value));
    }

    /**
     * Defaults to true and writes that back on the first read, like the other boolean flags.
     */
    public static boolean isAlwaysApplyGravityInRightToLeft() {
        boolean result = true;

        if (Registry.getCurrent().getValue("alwaysapplygravityinrighttoleft") == null) {
            Registry.getCurrent().setValue("alwaysapplygravityinrighttoleft", Boolean.toString(true));
        } else {
            result = Boolean.parseBoolean(Registry.getCurrent().getValue("alwaysapplygravityinrighttoleft"));
        }

        return result;
    }

    public static void setAlwaysApplyGravityInRightToLeft(boolean value) {
        Registry.getCurrent().setValue("alwaysapplygravityinrighttoleft", Boolean.toString(value));
    }


    /**
     * Logs the given moment label, the deposit and card counts, and the login setting's cache flag
     * and username, all at debug level.
     */
    public static void report(String moment) {
        logger.debug("moment: '{}'", moment);

        logger.debug("dpos.num: '{}'", String.valueOf(DepositRepository.getCurrent().count()));
        logger.debug("card.num: '{}'", String.valueOf(CardRepository.getCurrent().count()));

        Registry.getCurrent();
        logger.debug("Is Username Cached: '{}'", LoginSettingRepository.getCurrent().getLoginSetting().isUsernameCached());
        logger.debug("Username: '{}'", LoginSettingRepository.getCurrent().getLoginSetting().getUsername());

    }

}
