/*
 * Both entry points go through setLanguage, which writes the language back to preferences, changes
 * the passed context's own resources and builds a localized configuration context. onAttach reads
 * the stored choice and applies it again. The last context produced is kept in a static field for
 * code that has no context of its own.
 */
package com.telvavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the application's language: it is stored in the context's shared preferences and applied
 * to every context passed through onAttach, so activities and the application show the same
 * locale. The JVM default locale is left alone, so number formatting keeps Latin digits.
 */
public final class LocaleHelper {

    private static final String PREFERENCES = "com.telvavex.LocaleHelper";
    private static final String SELECTED_LANGUAGE = "selectedLanguage";

    /**
     * The context returned by the last onAttach or setLanguage call.
     */
    private static Context currentContext;

    private LocaleHelper() {
    }

    /**
     * Returns a context whose configuration has the stored language, or the device language if
     * none was stored yet.
     */
    public static Context onAttach(Context context) {
        // The device language is only the fallback for this read. setLanguage then stores it, so
        // from the first call on the stored value wins even if the device language changes.
        String language = getPreferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
        return setLanguage(context, language);
    }

    /**
     * Stores the language (an ISO 639 code such as "fa" or "en") and applies it to the given
     * context's resources as well, since callers may ignore the returned context.
     */
    @SuppressWarnings("deprecation")
    public static Context setLanguage(Context context, String language) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // value for the next read.
        getPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();

        Resources resources = context.getResources();
        // A copy, so the live configuration changes only through updateConfiguration below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        // Only the language is set, with no country; "fa" gives a Locale that equals the plain new
        // Locale("fa") the widgets compare against.
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Kept in a static field until the next call replaces it.
        currentContext = context.createConfigurationContext(configuration);
        return currentContext;
    }

    /**
     * The localized context of the last onAttach or setLanguage call; null before the first.
     */
    public static Context getCurrentContext() {
        return currentContext;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
