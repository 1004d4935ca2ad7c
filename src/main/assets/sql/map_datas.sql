-- Map data of card.db and gartavex.db, run by SQLiteDatabaseHelper right after gartavex.sql.
-- MapsActivity reads it from card.db (DBType.CARD). The rows shipped here are version
-- R.string.atm_map_database_version / R.string.branch_map_database_version: on first use those
-- values are stored in the registry, and AtmRepository / BranchRepository fetch the server's
-- changes once UiAppConfig reports a higher version. Version 0 ships no rows, so the first
-- update brings the whole map.

-- Atm, AtmRepository; Atm.insertStatement fills latitude and longitude.
CREATE TABLE atmlocations (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    latitude REAL,
    longitude REAL
);

-- Branch, BranchRepository; Branch.insertStatement leaves iscurrencybranch out.
CREATE TABLE branchlocations (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    name TEXT,
    latitude REAL,
    longitude REAL,
    address TEXT,
    telnumber TEXT,
    faxnumber TEXT,
    iscurrencybranch INTEGER DEFAULT 0
);
