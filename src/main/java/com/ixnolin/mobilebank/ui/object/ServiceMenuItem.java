/*
 * An immutable holder that pairs a row's title and icon with a raw Class. All three are set in the
 * constructor, and getClazz returns the Class unchanged.
 */
package com.ixnolin.mobilebank.ui.object;

import android.graphics.drawable.Drawable;

/**
 * One row of a service list: its title, icon and the activity it opens.
 */
public class ServiceMenuItem {

    private final CharSequence title;
    private final Drawable icon;
    private final Class clazz;

    public ServiceMenuItem(CharSequence title, Drawable icon, Class clazz) {
        this.title = title;
        this.icon = icon;
        this.clazz = clazz;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Class getClazz() {
        return clazz;
    }
}
