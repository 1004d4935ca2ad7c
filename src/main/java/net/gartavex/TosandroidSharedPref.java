/*
 * Wraps one private SharedPreferences file, tosandroidAppPrefs, behind a lazily created singleton,
 * with typed getters and setters for the client id, per-list transaction flags, launch count and
 * logging settings. The Context overload must run once before the no-argument getInstance returns
 * anything but null.
 */
package net.gartavex;

import android.content.Context;
import android.content.SharedPreferences;

public class TosandroidSharedPref {

    private static TosandroidSharedPref instance;

    private SharedPreferences tosandroidSharedPreferences = null;

    public static final String SharedPrefKeyClientId = "clientID";
    public static final String SharedPrefKeyTransactionFlagForDepositList = "TransactionFlagForDepositList";
    public static final String SharedPrefKeyTransactionFlagForReciepts = "TransactionFlagForReciepts";
    public static final String SharedPrefKeyTransactionFlagForLoans = "TransactionFlagForLoans";
    public static final String SharedPrefKeyLaunchCount = "launchCount";
    public static final String SharedPrefKeyLogLevel = "logLevel";
    public static final String SharedPrefKeyLogFolder = "logFolder";
    public static final String TosandroidAppPrefs = "tosandroidAppPrefs";

    private TosandroidSharedPref(Context appContext){
        tosandroidSharedPreferences = appContext.getSharedPreferences(TosandroidAppPrefs, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked: the lock is taken only while no instance exists, and only the first Context
     * given is used; later calls ignore their argument.
     */
    public static TosandroidSharedPref getInstance(Context appContext){
        if(instance != null) {
            return instance;
        }
        synchronized(TosandroidSharedPref.class) {
            if (instance == null) {
                instance = new TosandroidSharedPref(appContext);
            }
        }
        return instance;
    }

    public static TosandroidSharedPref getInstance(){
        return instance;
    }

    public String getClientID() {
        return tosandroidSharedPreferences.getString(SharedPrefKeyClientId, null);
    }

    public void setClientID(String clientID) {
        // commit() writes synchronously and returns after the write. The transaction-flag setters
        // below use apply(), which updates memory at once and writes to disk later.
        tosandroidSharedPreferences.edit().putString(SharedPrefKeyClientId, clientID).commit();
    }

    /**
     * The three transaction flags read as false until set, and the client id reads as null.
     */
    public boolean getTransactionFlagForDepositList() {
        return tosandroidSharedPreferences.getBoolean(SharedPrefKeyTransactionFlagForDepositList, false);
    }

    public void setTransactionFlagForDepositList(boolean transactionFlag) {
        tosandroidSharedPreferences.edit().putBoolean(SharedPrefKeyTransactionFlagForDepositList,transactionFlag).apply();
    }

    public boolean getTransactionFlagForReciepts() {
        return tosandroidSharedPreferences.getBoolean(SharedPrefKeyTransactionFlagForReciepts, false);
    }

    public void setTransactionFlagForReciepts(boolean transactionFlag) {
        tosandroidSharedPreferences.edit().putBoolean(SharedPrefKeyTransactionFlagForReciepts,transactionFlag).apply();
    }

    public boolean getTransactionFlagForLoans() {
        return tosandroidSharedPreferences.getBoolean(SharedPrefKeyTransactionFlagForLoans, false);
    }

    public void setTransactionFlagForLoans(boolean transactionFlag) {
        tosandroidSharedPreferences.edit().putBoolean(SharedPrefKeyTransactionFlagForLoans,transactionFlag).apply();
    }

    /**
     * An unset launch count reads as 1, not 0.
     */
    public int getLaunchCount() {
        return tosandroidSharedPreferences.getInt(SharedPrefKeyLaunchCount, 1);
    }

    public void setLaunchCount(int launchCount) {
        tosandroidSharedPreferences.edit().putInt(SharedPrefKeyLaunchCount,launchCount).commit();
    }

    /**
     * With no stored level, logging reads as OFF, and the folder falls back to tsm/tosandroid/TO;
     * the log-config loader overwrites both.
     */
    public String getLogLevel() {
        return tosandroidSharedPreferences.getString(SharedPrefKeyLogLevel, "OFF");
    }

    public void setLogLevel(String logLevel) {
        tosandroidSharedPreferences.edit().putString(SharedPrefKeyLogLevel, logLevel).commit();
    }

    public String getLogFolder() {
            return tosandroidSharedPreferences.getString(SharedPrefKeyLogFolder, "tsm/tosandroid/TO");
    }

    public void setLogFolder(String logFolder) {
                tosandroidSharedPreferences.edit().putString(SharedPrefKeyLogFolder, logFolder).commit();
    }

}
