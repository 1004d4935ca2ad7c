/*
 * Implemented by components that reload content, given an optional OkHttp CacheControl.
 */
package com.ixnolin.mobilebank.interfaces;

import android.support.annotation.Nullable;

import okhttp3.CacheControl;

public interface Refreshable {
    void refresh(@Nullable CacheControl cacheControl);
}
