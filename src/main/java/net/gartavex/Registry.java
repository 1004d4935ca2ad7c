/*
 * Caches the key/value rows of the registry table in the LOGIN database as an in-memory list and
 * writes every change through to that table. The single instance loads all rows once, when
 * getCurrent first builds it. After that, getValue reads only the list, and setValue updates the
 * list entry and its row or inserts a new one. clear wipes the table but carries four settings
 * across, and clean or cleanCurrent drop the instance so the next getCurrent reloads from the
 * database.
 */
package net.gartavex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.concurrent.CopyOnWriteArrayList;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Registry {

    public static final String RegKeyPhoneNumber = "phonenumber";
    public static final String RegKeyEmail = "email";
    public static final String RegKeyServerUrl = "serverurl";
    public static final String RegKeyApplicationLanguage = "applicationlanguage";
    public static final String RegKeyApplicationCurrency = "applicationcurrency";
    public static final String RegKeyAlwaysApplyGravityInRightToLeft = "alwaysapplygravityinrighttoleft";
    public static final String RegKeyApplyPersianReshape = "applypersianreshape";
    public static final String RegKeyAutoExchange = "autoexchange";
    public static final String RegKeyIsAlphanumericPhraseReversed = "isalphanumericphrasereversed";
    public static final String RegKeyDontShowAgainDialogs = "dontShowAgainDialogs";
    public static final String RegKeyConnectionType = "connectiontype";
    public static final String RegKeyForceChangePassword = "forcechangepassword";
    public static final String RegKeyForceChangeUsername = "forcechangeusername";
    public static final String RegKeyTopupListLastRefresh = "topuplistlastrefresh";
    public static final String RegKeyLastUsedDepositId = "lastuseddepositid";
    public static final String RegKeyLastUsedCardId = "lastusedcardid";
    public static final String RegKeyTopupLastPhoneNumber = "topuplastphonenumber";
    public static final String RegKeyAtmMapDataBaseVersion = "atmMapDataBaseVersion";
    public static final String RegKeyBranchMapDataBaseVersion = "branchMapDataBaseVersion";
    public static final String RegKeyMobileContactsHash = "mobileContactsHash";
    public static final String RegKeyKartablUnreadCount = "KartablUnreadCount";
    public static final String RegKeyIsFirstTime = "isFirstTime";
    public static final String RegKeyIsFirstTimeForCardLogin = "isFirstTimeForCardLogin";
    public static final String RegKeyPaymentServicesLoginResponse = "paymentServicesLoginResponse";
    public static final String RegKeyPaymentServicesCardResponse = "paymentServicesCardResponse";


    /**
     * A copy-on-write list lets lookups iterate a snapshot while another thread adds or clears
     * entries.
     */
    protected CopyOnWriteArrayList<RegistryKey> _List = new CopyOnWriteArrayList<>();
    private static Registry _Current;
    private static final Logger logger = LoggerFactory.getLogger(Registry.class);

    private Registry() {
        // A throwaway RegistryKey is made only to supply the column names to read; a null cursor
        // leaves the list empty.
        Cursor reader = DataContext.getCurrent().select(DataContext.DBType.LOGIN, true, "registry", new RegistryKey().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new RegistryKey(reader));
            }
            reader.close();
        }
    }

    public static Registry getCurrent() {
        if (_Current == null) {
            _Current = new Registry();
        }
        return _Current;
    }

    /**
     * Linear scan by exact, case-sensitive key name; returns null when the key is absent, and the
     * stored data may itself be null.
     */
    public String getValue(String key) {
        for (RegistryKey registryKey : _List) {
            if (registryKey.getKeyName().equals(key)) {
                return registryKey.getKeyData();
            }
        }
        return null;
    }

    /**
     * An existing key is changed in memory first and then saved by update. A new key joins the
     * list only if the insert succeeds, so after a failed insert getValue still returns null for
     * it.
     */
    public void setValue(String key, String value) {
        for (RegistryKey registryKey : _List) {
            if (registryKey.getKeyName().equals(key)) {
                registryKey.setKeyData(value);
                registryKey.saveChanges();
                return;
            }
        }
        RegistryKey keyData = new RegistryKey(key, value);
        if (DataContext.getCurrent().insert(DataContext.DBType.LOGIN, "registry", keyData)) {
            _List.add(keyData);
        } else {
            logger.error("failed setting value: '{}'", keyData);
        }
    }

    /**
     * Server URL, language, currency and connection type are read before the delete and written
     * back after it. A key that was absent reads as null and is reinserted with null data. If the
     * delete fails the list is kept, and the four setValue calls then update the existing entries
     * instead of inserting.
     */
    public void clear() {
        String URL = getValue(RegKeyServerUrl);
        String language = getValue(RegKeyApplicationLanguage);
        String currency = getValue(RegKeyApplicationCurrency);
        String connectionType = getValue(RegKeyConnectionType);
        if (DataContext.getCurrent().delete(DataContext.DBType.LOGIN, "registry")) {
            _List.clear();
        } else {
            logger.error("failure");
        }
        setValue(RegKeyServerUrl, URL);
        setValue(RegKeyApplicationLanguage, language);
        setValue(RegKeyConnectionType, connectionType);
        setValue(RegKeyApplicationCurrency, currency);
    }

    /**
     * One registry row; it is an inner class, so each instance belongs to the Registry that
     * created it.
     */
    private class RegistryKey extends Entity {
        private String _KeyName = "";
        private String _KeyData = "";

        public RegistryKey() {
        }

        public RegistryKey(String name, String data) {
            _KeyName = name;
            _KeyData = data;
        }

        public RegistryKey(Cursor cursor) {
            super(cursor);
            _KeyName = cursor.getString(cursor.getColumnIndex("keyname"));
            _KeyData = cursor.getString(cursor.getColumnIndex("keydata"));
        }

        @Override
        public void saveChanges() {
            DataContext.getCurrent().update(DataContext.DBType.LOGIN, "registry", this);
        }

        @Override
        public void saveChanges(boolean silent, boolean queued) {

        }

        public String getKeyName() {
            return _KeyName;
        }

        public String getKeyData() {
            return _KeyData;
        }

        public void setKeyData(String value) {
            _KeyData = value;
        }

        /**
         * Only keyname and keydata are written; _id appears among the columns read but not in the
         * values saved.
         */
        @Override
        public ContentValues getContentValues() {
            ContentValues values = new ContentValues();
            values.put("keyname", _KeyName);
            values.put("keydata", _KeyData);
            return values;
        }

        @Override
        public String[] getColumnNames() {
            String[] out = new String[3];
            out[0] = "_id";
            out[1] = "keyname";
            out[2] = "keydata";
            return out;
        }
    }

    /**
     * Both this and cleanCurrent only drop the static reference. An existing Registry object keeps
     * working on its own list, and the next getCurrent builds a fresh one from the database.
     */
    public void clean() {
        _Current = null;
    }

    public synchronized static void cleanCurrent() {
        _Current = null;
    }
}
