package com.ixnolin.mobilebank.drawer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;

import com.ixnolin.mobilebank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SettingsFragment looks every entry up by its key string and casts the two categories: each key
 * must name an entry of settings_preference, and the category keys PreferenceCategory entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsPreferencesTest {

    @Test
    public void everyKeyTheSettingsPageLooksUpIsThere() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        PreferenceScreen screen = new PreferenceManager(context).inflateFromResource(context, R.xml.settings_preference, null);
        int[] keys = {R.string.setting_key_change_username, R.string.setting_key_change_password,
                R.string.setting_key_change_second_password, R.string.setting_key_reset_factory,
                R.string.setting_key_show_dialog_checkbox, R.string.setting_key_easy_login,
                R.string.setting_key_authorize_device_easy_login, R.string.setting_key_fingerprint_login};
        for (int key : keys)
            assertNotNull(context.getString(key), screen.findPreference(context.getString(key)));
        assertTrue(screen.findPreference(context.getString(R.string.setting_key_category_security)) instanceof PreferenceCategory);
        assertTrue(screen.findPreference(context.getString(R.string.setting_key_category_easy_login)) instanceof PreferenceCategory);
    }
}
