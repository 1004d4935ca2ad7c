-- Schema of persisted.db, which keeps the login settings across a reset of gartavex.db
-- (App.reinit) and is recreated only when R.integer.persisted_database_version goes up.
-- SQLiteDatabaseHelper runs it inside SQLiteOpenHelper.onCreate's transaction; the helper sets
-- user_version itself.

-- LoginSetting, LoginSettingRepository. Every accessor reads the first row, so there is exactly
-- one, and parentAuthenticationType must name an AuthenticationType (read with valueOf).
CREATE TABLE LoginSetting (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    username TEXT,
    deviceId TEXT,
    easyLoginEnabled INTEGER DEFAULT 0,
    usernameCached INTEGER DEFAULT 1,
    loginCounter INTEGER DEFAULT 0,
    parentAuthenticationType TEXT NOT NULL DEFAULT 'UsernamePassword',
    fingerprintLoginEnabled INTEGER DEFAULT 0,
    fingerprintLoginReminderCounter INTEGER DEFAULT 0,
    encryptedPassword TEXT
);

-- The same values as LoginSettingRepository.clear() leaves.
INSERT INTO LoginSetting (username, deviceId, easyLoginEnabled, usernameCached, loginCounter,
        parentAuthenticationType, fingerprintLoginEnabled, fingerprintLoginReminderCounter,
        encryptedPassword)
    VALUES (NULL, '', 0, 1, 0, 'UsernamePassword', 0, 0, NULL);

-- EasyLoginSelectableService, EasyLoginSelectableServiceRepository. The server's list only
-- shows or hides rows that exist, so there is one row per service that UiAppConfig maps to a
-- password rule; serviceName is upper-cased on load and must not be null.
CREATE TABLE EasyLoginSelectableService (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    visible INTEGER DEFAULT 0,
    enabled INTEGER DEFAULT 0,
    serviceName TEXT NOT NULL
);

INSERT INTO EasyLoginSelectableService (visible, enabled, serviceName) VALUES
    (0, 0, 'DEPOSITSTATEMENT'),
    (0, 0, 'BO'),
    (0, 0, 'CHEQUEBOOKLIST'),
    (0, 0, 'LISTOFCHEQUESINCHEQUEBOOK'),
    (0, 0, 'LI'),
    (0, 0, 'RECEIPT'),
    (0, 0, 'STANDORDERLIST'),
    (0, 0, 'DESTINATIONAUTOTRANSFERLIST'),
    (0, 0, 'ACHREPORT');
