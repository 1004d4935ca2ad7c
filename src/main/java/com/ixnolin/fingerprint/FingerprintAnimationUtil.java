/*
 * Reveals an image in a circle growing from its centre while its alpha animates to 1.
 */
package com.ixnolin.fingerprint;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;

public class FingerprintAnimationUtil {
    public static final int CIRCULAR_REVEAL_TIME = 900;
    public static final int FADE_TIME = 600;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startAnimation(ImageView image, Animator.AnimatorListener listener) {
        int cx = image.getWidth() / 2;
        int cy = image.getHeight() / 2;
        // The radius from centre to corner covers the whole view, so a 200x100 image gives cx 100,
        // cy 50 and a radius of about 111.8.
        float finalRadius = (float) Math.hypot(cx, cy);

        Animator animation = ViewAnimationUtils.createCircularReveal(image, cx, cy, 0, finalRadius);
        animation.setDuration(CIRCULAR_REVEAL_TIME);
        image.setVisibility(View.VISIBLE);
        // The listener follows only the 900 ms reveal; the 600 ms alpha animation runs alongside
        // it.
        animation.addListener(listener);
        image.animate().alpha(1).setDuration(FADE_TIME);
        animation.start();
    }

}
