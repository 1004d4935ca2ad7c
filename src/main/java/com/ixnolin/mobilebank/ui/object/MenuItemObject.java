/*
 * An immutable holder of one drawer row's title, icon and id, all set in the constructor and only
 * read back through the getters.
 */
package com.ixnolin.mobilebank.ui.object;

import android.graphics.drawable.Drawable;

/**
 * One drawer row: a copy of a menu item's title, icon and id.
 */
public class MenuItemObject {

    private final CharSequence title;
    private final Drawable icon;
    private final int id;

    public MenuItemObject(CharSequence title, Drawable icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}
