/*
 * Two overloads tint a drawable through DrawableCompat, one with a single color and one with a
 * ColorStateList.
 */
package com.telvavex.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawing helpers shared by the screens.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * Returns a tinted copy of the drawable; the drawable is mutated first, so other users of the
     * same resource keep their color. A null drawable gives null.
     */
    public static Drawable TintImage(Drawable drawable, int color) {
        if (drawable == null)
            return null;

        // The tint is set on the returned wrapper, so callers must use the return value instead of
        // the drawable they passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable TintImage(Drawable drawable, ColorStateList colors) {
        if (drawable == null)
            return null;

        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        // A ColorStateList lets the tint follow the drawable's state, such as pressed or normal.
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
