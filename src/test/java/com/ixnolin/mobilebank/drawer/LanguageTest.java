/*
 * Sets a language in AppConfig, calls forceLocale on the running App, and reads the first locale
 * of the resources' configuration: Persian must give "fa" and English "en". Both steps run in one
 * test, so the second forceLocale is shown to replace the locale the first one set.
 */
package com.ixnolin.mobilebank.drawer;

import static org.junit.Assert.assertEquals;

import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.telvavex.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Language, the UI side: NavigationDrawer and its fragments call App.forceLocale on create, resume and
 * configuration changes, which puts the chosen language on the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void forcingTheLocaleFollowsTheChosenLanguage() {
        App app = App.getCurrent();
        AppConfig.setLanguage(Language.Persian);
        app.forceLocale();
        assertEquals("fa", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        AppConfig.setLanguage(Language.English);
        app.forceLocale();
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
