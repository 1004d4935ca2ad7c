/*
 * Builds display strings for currencies, amounts and labelled numbers. Each method uses the
 * currency's description in Persian and its code otherwise, formats the number through DataHelper,
 * and uses AppConfig's reversed-phrase flag to decide which part comes first. Missing values
 * mostly become empty strings. decorateLTR adds left-to-right marks to Persian amounts on newer
 * Android versions.
 */
package com.ixnolin.mobilebank;

import android.os.Build;

import com.telvavex.Language;

import java.math.BigDecimal;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decorator {

    private static final Logger logger = LoggerFactory.getLogger(Decorator.class);

    /**
     * A null currency gives "", so callers can pass an unset currency directly.
     */
    public static String decorate(Currency value) {
        String result;

        if (value == null) {
            result = "";
        } else {
            if (AppConfig.getLanguage() == Language.Persian) {
                result = value.getDescription();
            } else {
                result = value.getCode();
            }
        }

        return result;
    }

    /**
     * Uses the app-wide currency code from AppConfig.getCurrency, looked up in CurrencyRepository.
     * Example with code "ABC" in a non-Persian language: 1500 gives "1,500 ABC", or "ABC 1,500"
     * when the reversed flag is set.
     */
    public static String decorate(BigDecimal numeric) {
        String result;

        if (Validator.isNull(numeric)) {
            result = "";
        } else {
            Currency currentCurrency = CurrencyRepository.getCurrent().get(AppConfig.getCurrency());

            String currencyDescription;
            if (AppConfig.getLanguage() == Language.Persian) {
                currencyDescription = currentCurrency.getDescription();
            } else {
                currencyDescription = currentCurrency.getCode();
            }

            String moneyWithFormat = DataHelper.formatNumber(numeric);

            result = (AppConfig.isAlphanumericPhraseReversed() ? currencyDescription + " " + moneyWithFormat : moneyWithFormat + " " + currencyDescription);
        }

        return result;
    }

    /**
     * Same layout as the previous overload, but with the caller's currency instead of the app
     * currency.
     */
    public static String decorate(BigDecimal numeric, Currency pCurrency) {
        String result;

        if (Validator.isNull(numeric)) {
            result = "";
        } else {
            String currencyDescription;
            if (AppConfig.getLanguage() == Language.Persian) {
                currencyDescription = pCurrency.getDescription();
            } else {
                currencyDescription = pCurrency.getCode();
            }

            String moneyWithFormat = DataHelper.formatNumber(numeric);

            result = (AppConfig.isAlphanumericPhraseReversed() ? currencyDescription + " " + moneyWithFormat : moneyWithFormat + " " + currencyDescription);
        }

        return result;
    }

    /**
     * The order here runs opposite to the amount overloads: reversed puts the value first, e.g.
     * ("5", "days") gives "5 days" when reversed and "days 5" otherwise. A null or empty value
     * gives "" and drops the suffix as well.
     */
    public static String decorate(String value, String suffix) {
        String result;

        if ((value == null) || (value.length() == 0)) {
            result = "";
        } else {
            result = (AppConfig.isAlphanumericPhraseReversed() ? value + " " + suffix : suffix + " " + value);
        }

        return result;
    }

    /**
     * The number is formatted with "#.##"; reversed then puts the suffix first, as the amount
     * overloads do with the currency.
     */
    public static String decorate(double value, String suffix) {
        String data = DataHelper.formatNumber(value);
        return (AppConfig.isAlphanumericPhraseReversed() ? suffix + " " + data : data + " " + suffix);
    }

    /**
     * Three parts: prefix, number, unit in normal order, and unit, number, prefix when reversed.
     */
    public static String decorate(String prefix, BigDecimal numeric, Currency currency) {
        String result = DataHelper.formatNumber(numeric);

        String moneyUnit;
        if (AppConfig.getLanguage() == Language.Persian) {
            moneyUnit = currency.getDescription();
        } else {
            moneyUnit = currency.getCode();
        }

        result = (AppConfig.isAlphanumericPhraseReversed() ?
                (moneyUnit + " " + result + " " + prefix) :
                (prefix + " " + result + " " + moneyUnit));

        return result;
    }

    /**
     * Amounts that AmountIsNull rejects, including a value of -1, show as "".
     */
    public static String decorate(Amount value) {
        String result;

        if (AmountIsNull(value)) {
            result = "";
        } else {
            String mainCurrency;
            if (AppConfig.getLanguage() == Language.Persian) {
                mainCurrency = value.getCurrency().getDescription();
            } else {
                mainCurrency = value.getCurrency().getCode();
            }

            String result2 = DataHelper.formatNumber(value.getValue());

            result = (AppConfig.isAlphanumericPhraseReversed() ? (mainCurrency + " " + result2) : (result2 + " " + mainCurrency));
        }

        return result;
    }

    public static String decorateLTR(Amount value) {
        String result;

        // On API 17 and above, the Persian form puts a U+200E left-to-right mark before both the
        // currency and the number and always puts the currency first. The non-Persian form is
        // number then currency and ignores the reversed flag. Older versions use decorate(Amount).
        if (Build.VERSION.SDK_INT > 16) {
            if (AmountIsNull(value)) {
                result = "";
            } else {


                String mainCurrency;
                if (AppConfig.getLanguage() == Language.Persian) {
                    mainCurrency = value.getCurrency().getDescription();
                } else {
                    mainCurrency = value.getCurrency().getCode();
                }

                String result2 = DataHelper.formatNumber(value.getValue());

                if (AppConfig.getLanguage() == Language.Persian) {
                    result = '\u200E' + mainCurrency + " " + '\u200E' + result2;
                } else {
                    result = (result2 + " " + mainCurrency);
                }
            }
        } else {
            result = decorate(value);
        }

        return result;
    }

    /**
     * True when the value or currency is missing or the value equals -1. BigDecimal.equals also
     * compares scale, so -1.00 does not count.
     */
    private static boolean AmountIsNull(Amount value) {
        return !((value.getValue() != null)
                && (value.getCurrency() != null)
                && (!value.getValue().equals(new BigDecimal("-1"))));
    }

    /**
     * With addSign false the magnitude is shown, e.g. prefix "P" and -250 give "P 250 ABC". If the
     * value or currency is missing, the number and unit are empty but the prefix and spaces
     * remain.
     */
    public static String decorate(String prefix, Amount value, boolean addSign) {
        String result = (((value.getValue() != null) && (value.getCurrency() != null)) ?
                DataHelper.formatNumber((addSign ? value.getValue() : value.getValue().abs())) :
                "");

        String moneyUnit;
        if (AppConfig.getLanguage() == Language.Persian) {
            moneyUnit = (((value.getValue() != null) && (value.getCurrency() != null)) ?
                    value.getCurrency().getDescription() :
                    "");
        } else {
            moneyUnit = (((value.getValue() != null) && (value.getCurrency() != null)) ?
                    value.getCurrency().getCode() :
                    "");
        }

        result = (AppConfig.isAlphanumericPhraseReversed() ?
                (moneyUnit + " " + result + " " + prefix) :
                (prefix + " " + result + " " + moneyUnit));

        return result;
    }

    /**
     * Text over 16 characters keeps its first 16, with "..." after them when reversed and before
     * them otherwise; text of 16 or fewer characters passes through unchanged.
     */
    public static String trim(String text) {
        String result = text;

        if (text.length() > 16) {
            result = (AppConfig.isAlphanumericPhraseReversed() ?
                    text.substring(0, 16) + "..." :
                    "..." + text.substring(0, 16));
        }

        return result;
    }
}
