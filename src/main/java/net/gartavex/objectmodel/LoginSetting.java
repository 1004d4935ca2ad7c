/*
 * Holds one set of login preferences: the registered device id, the easy login and fingerprint
 * login toggles with their reminder counters, a cached username, a parent authentication type and
 * an encrypted password. A row is read through the Cursor constructor and written through
 * getContentValues(), and both saveChanges variants write it to the persisted table named by
 * LoginSettingRepository. The setters for the username, the username caching flag and the
 * authentication type persist at once. The other setters only change the field and need a later
 * saveChanges call. The reminder counters decide, against limits in UiAppConfig, when the easy
 * login and fingerprint wizards are offered.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ixnolin.ebank.mobilebanking.api.dto.RegisterDeviceDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class LoginSetting extends Entity {

    private String registeredDeviceId;
    private boolean easyLoginEnabled;
    /**
     * Stored in the loginCounter column.
     */
    private int easyLoginReminderCounter;
    /**
     * Holds an empty string rather than null after setUsername(null).
     */
    private String username;
    private boolean usernameCached;
    private AuthenticationType parentAuthenticationType;
    private boolean fingerprintLoginEnabled;
    private int fingerprintLoginReminderCounter;
    private String encryptedPassword;

    public LoginSetting() {
        super();
    }

    public LoginSetting(Cursor reader) {
        super(reader);
        registeredDeviceId = reader.getString(reader.getColumnIndex("deviceId"));
        // Booleans are read back as integers, with zero meaning false and any other value true.
        easyLoginEnabled = reader.getInt(reader.getColumnIndex("easyLoginEnabled")) == 0 ? false : true;
        usernameCached = reader.getInt(reader.getColumnIndex("usernameCached")) == 0 ? false : true;
        easyLoginReminderCounter = reader.getInt(reader.getColumnIndex("loginCounter"));
        username = reader.getString(reader.getColumnIndex("username"));
        encryptedPassword = reader.getString(reader.getColumnIndex("encryptedPassword"));
        // valueOf throws if the stored name is null or unknown. getContentValues() writes
        // String.valueOf, so a null type is stored as the text "null", which is read back as null.
        String storedAuthenticationType = reader.getString(reader.getColumnIndex("parentAuthenticationType"));
        parentAuthenticationType = storedAuthenticationType == null || "null".equals(storedAuthenticationType)
                ? null : AuthenticationType.valueOf(storedAuthenticationType);
        fingerprintLoginEnabled = reader.getInt(reader.getColumnIndex("fingerprintLoginEnabled")) == 0 ? false : true;
        fingerprintLoginReminderCounter = reader.getInt(reader.getColumnIndex("fingerprintLoginReminderCounter"));
    }

    public String getRegisteredDeviceId() {
        return registeredDeviceId;
    }

    public void setRegisteredDeviceId(String registeredDeviceId) {
        this.registeredDeviceId = registeredDeviceId;
    }

    public boolean isEasyLoginEnabled() {
        return easyLoginEnabled;
    }

    public void setEasyLoginEnabled(boolean easyLoginEnabled) {
        this.easyLoginEnabled = easyLoginEnabled;
    }

    public int getEasyLoginReminderCounter() {
        return easyLoginReminderCounter;
    }

    public void setEasyLoginReminderCounter(int easyLoginReminderCounter) {
        this.easyLoginReminderCounter = easyLoginReminderCounter;
    }

    public void increaseLoginCounter() {
        // Counts logins up to the configured reminder count and then stops; with a count of 3 the
        // counter goes 0, 1, 2, 3 and stays at 3, where showEasyLoginWizard() becomes true.
        if (easyLoginReminderCounter < UiAppConfig.getCurrent().getEasyLoginReminderLoginCount()) {
            easyLoginReminderCounter++;
            saveChanges(false,false);
        }
    }

    public void remindMeLater() {
        // Resetting to 0 means the wizard comes back only after the configured number of further
        // logins.
        easyLoginReminderCounter = 0;
        saveChanges(false,false);
    }

    public void dontRemindMe() {
        // While the configured count is below Integer.MAX_VALUE, this value stops
        // increaseLoginCounter() from incrementing and keeps the wizard check false.
        easyLoginReminderCounter = Integer.MAX_VALUE;
        saveChanges(false,false);
    }

    public boolean showEasyLoginWizard() {
        // The wizard shows only when the feature is available and the counter equals the
        // configured count exactly.
        return UiAppConfig.getCurrent().isEasyLoginAvailable()
                && easyLoginReminderCounter == UiAppConfig.getCurrent().getEasyLoginReminderLoginCount();
    }

    public String getUsername() {
        // Reports an empty username as null, so getContentValues() stores null for both a null and
        // an empty name.
        return username != null && !username.isEmpty() ? username: null;
    }

    public void setUsername(String username) {
        // Stores null as an empty string, which getUsername() still reports as null.
        if (username == null) {
            this.username = "";
        } else {
            this.username = username;
        }
        saveChanges(false,false);
    }

    public boolean isUsernameCached() {
        return usernameCached;
    }

    public void setUsernameCached(boolean usernameCached) {
        this.usernameCached = usernameCached;
        saveChanges(false,false);
    }

    public AuthenticationType getParentAuthenticationType() {
        return parentAuthenticationType;
    }

    public void setParentAuthenticationType(AuthenticationType parentAuthenticationType) {
        this.parentAuthenticationType = parentAuthenticationType;
        saveChanges(false,false);
    }

    public boolean isFingerprintLoginEnabled() {
        return fingerprintLoginEnabled;
    }

    public void setFingerprintLoginEnabled(boolean fingerprintLoginEnabled) {
        this.fingerprintLoginEnabled = fingerprintLoginEnabled;
    }

    public int getFingerprintLoginReminderCounter() {
        return fingerprintLoginReminderCounter;
    }

    public void setFingerprintLoginReminderCounter(int fingerprintLoginReminderCounter) {
        this.fingerprintLoginReminderCounter = fingerprintLoginReminderCounter;
    }

    public void increaseFingerprintLoginReminderCounter() {
        // Unlike the easy login counter, this one has no configured ceiling; only
        // Integer.MAX_VALUE stops it, so it keeps rising past the fingerprint reminder count.
        if (fingerprintLoginReminderCounter < Integer.MAX_VALUE) {
            fingerprintLoginReminderCounter++;
            saveChanges(false,false);
        }
    }

    public void dontRemindMeAboutFingerprint() {
        // Integer.MAX_VALUE also stops increaseFingerprintLoginReminderCounter(), so the value
        // stays fixed.
        fingerprintLoginReminderCounter = Integer.MAX_VALUE;
        saveChanges(false,false);
    }

    public boolean showFingerprintLoginWizard() {
        // Because the counter keeps rising, the exact match holds for one value only: with a count
        // of 3 the wizard shows at 3 and no longer at 4.
        return UiAppConfig.getCurrent().isFingerprintLoginAvailable()
                && fingerprintLoginReminderCounter == UiAppConfig.getCurrent().getFingerprintLoginReminderLoginCount();
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    @Override
    public void saveChanges() {
        // Writes this row to the persisted database and clears the changed flag only when the
        // write succeeded; it always tells the repository, passing null instead of this when the
        // write failed.
        boolean result = DataContext.getCurrent().update(DataContext.DBType.PERSISTED,
                LoginSettingRepository.getCurrent().getTableName(), this);
        if (hasChanged() && result) {
            clearChanged();
        }
        LoginSettingRepository.getCurrent().itemChanged(result ? this : null, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        boolean result = DataContext.getCurrent().update(DataContext.DBType.PERSISTED,
                LoginSettingRepository.getCurrent().getTableName(), this);
        // With notifyEntityObservers true, the changed flag stays set even after a successful
        // write, and the repository is told only when notifyRepositoryObservers is true. Every
        // call in this class passes false, false, so those saves write the row, clear the flag and
        // notify nobody.
        if (hasChanged() && result && !notifyEntityObservers) {
            clearChanged();
        }
        if(notifyRepositoryObservers) {
            LoginSettingRepository.getCurrent().itemChanged(result ? this : null, true);
        }
    }

    @Override
    public String toString() {
        // encryptedPassword is left out of this text.
        return "LoginSetting{" +
                "registeredDeviceId='" + registeredDeviceId + '\'' +
                ", easyLoginEnabled=" + easyLoginEnabled +
                ", easyLoginReminderCounter=" + easyLoginReminderCounter +
                ", username='" + username + '\'' +
                ", usernameCached=" + usernameCached +
                ", parentAuthenticationType=" + parentAuthenticationType +
                ", fingerprintLoginEnabled=" + fingerprintLoginEnabled +
                ", fingerprintLoginReminderCounter=" + fingerprintLoginReminderCounter +
                '}';
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The keys match the columns read by the Cursor constructor and listed by
        // getColumnNames().
        cv.put("deviceId", getRegisteredDeviceId());
        cv.put("username", getUsername());
        cv.put("easyLoginEnabled", isEasyLoginEnabled());
        cv.put("usernameCached", isUsernameCached());
        cv.put("loginCounter", getEasyLoginReminderCounter());
        cv.put("parentAuthenticationType", String.valueOf(getParentAuthenticationType()));
        cv.put("fingerprintLoginEnabled", isFingerprintLoginEnabled());
        cv.put("fingerprintLoginReminderCounter", getFingerprintLoginReminderCounter());
        cv.put("encryptedPassword", getEncryptedPassword());
        return cv;
    }

    @Override
    public String[] getColumnNames() {
        // _ID comes first, followed by the columns that getContentValues() writes.
        return new String[]{BaseColumns._ID, "username", "deviceId", "easyLoginEnabled", "usernameCached", "loginCounter",
                "parentAuthenticationType", "fingerprintLoginEnabled", "fingerprintLoginReminderCounter", "encryptedPassword"};
    }

    public void update(RegisterDeviceDto result) {
        // Stores the device id from the registration result and turns on easy login, then persists
        // both in one write without notifying any observers.
        setRegisteredDeviceId(result.getRegisteredDeviceId());
        setEasyLoginEnabled(true);
        saveChanges(false, false);
    }

}
