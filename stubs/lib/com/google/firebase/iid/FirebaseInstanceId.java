// Stand-in for Firebase instance ID (firebase-iid is not served here and needs Play services): a
// stable id for this install.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The id is a random UUID made on first use and kept in this app's SharedPreferences. */
public final class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_ID = "id";

    private static FirebaseInstanceId sInstance;

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            // Found by reflection here; the real getInstance uses the default FirebaseApp and
            // throws IllegalStateException when it is not initialized.
            sInstance = new FirebaseInstanceId(currentApplication());
        }
        return sInstance;
    }

    public synchronized String getId() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            // A UUID string here; the real id is issued by Firebase and is not a UUID.
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** The running application, as the real library finds it without being handed a context. */
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application instanceof Application) {
                return (Application) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the running application", e);
        }
        throw new IllegalStateException("No application is running");
    }
}
