package net.gartavex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.gartavex.exchange.Session;
import net.gartavex.helpers.SQLiteDatabaseHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static singleton over three SQLite files: card, user/password login and persisted.
 */
@SuppressWarnings("ALL")
public final class DataContext {

    /**
     * SQL_DIR the name of sql directory.
     */
    public static final String SQL_DIR = "sql";
    /**
     * CREATEFILE the database file.
     */
    public static final String CREATEFILE = "gartavex.sql";
    /**
     * MAP_DATA fixed map data file.
     */
    public static final String MAP_DATA = "map_datas.sql";
    /**
     * Persisted database script file name.
     */
    public static final String PERSITEDFILE = "persisted.sql";

    public static final String CardDatabaseName = "card.db";
    public static final String DatabaseName = "gartavex.db";
    public static final String PersistedDatabaseName = "persisted.db";

    private static final Logger logger = LoggerFactory.getLogger( DataContext.class );

    /**
     * Enum type for selecting the database.
     */
    public enum DBType {
        CARD, LOGIN, PERSISTED
    }

    /**
     * Initialize the database context.
     *
     * @param context                  the current context.
     * @param databasePath             the path to the database.
     * @param renew                    recreate the main database.
     * @param databaseVersion          the version of the main and card databases.
     * @param persistedDatabaseVersion the version of the persisted database.
     * @return true if the initialization succeeded, false otherwise.
     */
    public static synchronized boolean init(Context context, String databasePath, boolean renew, int databaseVersion, int persistedDatabaseVersion) {



        boolean newDatabase = false;

        // Paths are built by plain concatenation, so this must end with a separator.
        _databasePath = databasePath;
        try {
            // test if a new database is needed

            if (getDatabaseVersion(DatabaseName) < databaseVersion) {
                newDatabase = true;
                logger.info("The database will be upgraded.");
            }
            if (newDatabase) {
                // The card database shares the main version number, so both are dropped together.
                DataContext.deleteDB(DatabaseName);
                DataContext.deleteDB(CardDatabaseName);
            } else if (renew) {
                DataContext.deleteDB(DatabaseName);
            }

            // The persisted database has its own version and is only dropped when that version is
            // behind.
            if(getDatabaseVersion(PersistedDatabaseName) < persistedDatabaseVersion){
                DataContext.deleteDB(PersistedDatabaseName);
            }

            // Existence is tested by opening read-only, so a corrupt file counts as missing and is
            // recreated.
            if (!DataContext.exists(DatabaseName)) {
                logger.info("create database");
                SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(context, DatabaseName, null, databaseVersion, null);
                helper.getWritableDatabase();
            }

            if (!DataContext.exists(CardDatabaseName)) {
                logger.info("create card database");
                SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(context, CardDatabaseName, null, databaseVersion, null);
                helper.getWritableDatabase();
            }

            if (!DataContext.exists(PersistedDatabaseName)) {
                logger.info("create persisted database");
                SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(context, PersistedDatabaseName, null, persistedDatabaseVersion, DBType.PERSISTED);
                helper.getWritableDatabase();
            }

            // Only reached if every step succeeded; any failure leaves the previous instance in
            // place and returns false.
            _Current = new DataContext(context);
            _Current.open();


            return true;
        } catch (Throwable e) {
            logger.error("database init failed:",e);
        }

        return false;
    }

    /**
     * Delete a database file.
     *
     * @param filename the name of the to be deleted database file.
     * @throws Exception if the file cannot be deleted.
     */
    private static void deleteDB(String filename) throws Exception {

        // Missing file is not an error; only a failed delete throws.
        File dbFile = new File(_databasePath + filename);

        if (dbFile.exists()) {

            if (!dbFile.delete()) {
                throw new Exception("unable to delete database");
            }
        }
    }

    /**
     * Test if the database file exists.
     *
     * @param filename the name of database file for test.
     * @return result of exists function.
     */
    private static boolean exists(String filename) {

        // Opens read-only and closes at once; the handle is used only as a probe.
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(_databasePath + filename, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Throwable e) {
            return false;

        } finally {
            if (checkDB != null)
                checkDB.close();
        }
        return true;
    }

    /**
     * Copy the bundled database from the assets.
     */
    private static boolean copy(Context context) {
        try {
            final InputStream in = context.getAssets().open(DatabaseName);
            final OutputStream out = new FileOutputStream(_databasePath + DatabaseName);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (Throwable e) {
            logger.error("copy failed:",e);
        }
        return false;
    }

    /**
     * Get the database version from database.
     *
     * @param filename File name of the database.
     * @return the version number.
     */
    private static int getDatabaseVersion(String filename) {

        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(_databasePath + filename, null, SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                return database.getVersion();
            }

        } catch (Exception e) {

        }finally {
            if(database != null){database.close();}
        }

        return 0;
    }

    public Context getContext() {
        return _context;
    }

    private Context _context = null;
    private static String _databasePath;
    private SQLiteDatabase _databaseCardLogin;
    private SQLiteDatabase _databaseUserPassLogin;
    private SQLiteDatabase _databasePersisted;
    private static DataContext _Current;

    public static DataContext getCurrent() {
        return _Current;
    }

    /**
     * Private; instances come only from init.
     */
    private DataContext(Context context) {
        _context = context;
    }

    /**
     * Perform all the DB connection initialization.
     */
    private synchronized void open() {
        _databaseCardLogin =
                SQLiteDatabase.openDatabase(_databasePath + CardDatabaseName, null, SQLiteDatabase.OPEN_READWRITE);
        _databaseUserPassLogin =
                SQLiteDatabase.openDatabase(_databasePath + DatabaseName, null, SQLiteDatabase.OPEN_READWRITE);
        _databasePersisted =
                SQLiteDatabase.openDatabase(_databasePath+ PersistedDatabaseName,null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Shuts the connection down safely.
     */
    public synchronized void shut() {
        if (_databaseCardLogin != null) {
            _databaseCardLogin.close();
        }
        if(_databaseUserPassLogin!=null){
            _databaseUserPassLogin.close();
        }
        if(_databasePersisted!=null){
            _databasePersisted.close();
        }
    }

    /**
     * Performs a select query against the database.
     * @param dbType the connection option.
     * @param distinct distinct query flag
     * @param tableName the table name.
     * @param  columnNames the table columen name.
     * @return a cursor wih the result of the select query.
     */
    public Cursor select(@Nullable DBType dbType, boolean distinct, String tableName, String[] columnNames) {
        Cursor results_Reader = null;
        SQLiteDatabase database = getDatabase(dbType);
        // Reads the path before the try, so a missing database throws rather than returning null.
        logger.debug("DBType is '{}'. Select from database '{}'. ", dbType, database.getPath());
        try {
            logger.debug("select {} from {}", columnNames, tableName);
            // select distinct items.
            results_Reader = database.query(distinct, tableName, columnNames, null, null, null, null, null, null);
            logger.debug("The number of rows is '{}'", results_Reader.getCount());
        } catch (Throwable e) {
            logger.error("select query failed: " ,e);
            results_Reader = null;
        }
        return results_Reader;
    }

    /**
     * Insert the item into the database.
     * @param dbType the connection option.
     * @param tableName the table name.
     * @param  item the item to be inserted.
     * @return true if the insert execute correctly, false otherwise.
     */
    public boolean insert(@Nullable DBType dbType, String tableName, Entity item) {
        boolean result = false;
        SQLiteDatabase database = getDatabase(dbType);
        logger.debug("insert {} to database ", item);
        try {
            logger.debug("insert into {} values {}", tableName, item.getContentValues());
            // get the new generierte item id.
            int rowid = (int) database.insert(tableName, null, item.getContentValues());
            //update the item's id
            if (rowid != -1) {
                item.setId(rowid);
            }
            logger.debug("insert id is:{}:",rowid);
            result = (rowid != -1);
        } catch (Throwable e) {
            logger.error("insert item to database failed: ",e);
        }

        return result;
    }

    /**
     * Insert follows rows into the database.
     * @param dbType the connection option.
     * @param  rows the rows to be inserted.
     * @return true if the insert execute correctly, false otherwise.
     */
    public boolean insertMultipleRows(@Nullable DBType dbType, List<String> rows) {

        boolean result = false;
        SQLiteDatabase database = getDatabase(dbType);

        try {
            logger.debug("insertMultipleRows rows:{}:",rows);

            // All statements commit together or none do; one failing row rolls back the whole
            // batch.
            database.beginTransaction();
            try {
                for (int i=0; i<rows.size(); i++){

                    database.execSQL(rows.get(i));
                }
                database.setTransactionSuccessful();
            } finally {
                // always close the transaction, also when a row fails
                database.endTransaction();
            }
            result = true;

        } catch (Throwable e) {
            logger.error("insert item to database failed: ", e);
        }
        return result;
    }

    /**
     * Update the item to the database.
     * @param dbType the connection option.
     * @param tableName the table name.
     * @param  item the item to be updated.
     * @return true if the update executed correctly, false otherwise.
     */
    public boolean update(@Nullable DBType dbType, String tableName, Entity item) {
        boolean result = false;
        SQLiteDatabase database = getDatabase(dbType);
        try {
            logger.debug("update {} set {}", item);

            // Unsaved items return false without touching the database.
            if (item.getId() != -1) {//if the item have been persisted
                logger.debug("update item id is:{}:",item.getId());

                String whereClause = "_id=" + String.valueOf(item.getId());
                //update item
                int row_count = database.update(tableName, item.getContentValues(), whereClause, null);
                // Zero matched rows counts as failure, e.g. a row already deleted elsewhere.
                result = !(row_count == 0);
            }
        } catch (Throwable e) {
            logger.error("update query failed: ", e);
        }

        return result;
    }

    /**
     * Delete the item from the database.
     * @param dbType the connection option.
     * @param tableName the table name.
     * @param  item the item to be deleted.
     * @return true if the delete executed correctly, false otherwise.
     */
    public boolean delete(@Nullable DBType dbType, String tableName, Entity item) {
        boolean result = false;
        SQLiteDatabase database = getDatabase(dbType);
        try {

            logger.debug("delete from {} where item is:{}:", tableName, item);

            if (item.getId() == -1) // check is valid.
            {
                logger.debug("item id is invalid. cannot delete item.");
                // if the given id is not persisted.
                return false;
            }

            String whereClause = "_id=" + String.valueOf(item.getId());
            int row_count = database.delete(tableName, whereClause, null);
            logger.debug("'{}' rows affected.", row_count);
            result = !(row_count == 0);
        } catch (Throwable e) {
            logger.error("delete item failed:" , e);
        }

        return result;

    }

    /**
     * delete the data from the database table.
     * @param dbType the connection option.
     * @param tableName the table name.
     * @return  true if the delete executed correctly, false otherwise.
     */
    public boolean delete(@Nullable DBType dbType, String tableName) {
        boolean result = false;
        SQLiteDatabase database = getDatabase(dbType);
        try {
            logger.debug("DELETE FROM [\"{}\"];", tableName);
            // Removes all rows but keeps the table.
            database.execSQL("DELETE FROM [" + tableName + "];");
            result = true;
        } catch (Throwable e) {
            logger.error("delete database failed:",e);
        }
        return result;
    }

    /**
     * A null type follows the current session: user/password login uses the login database,
     * everything else the card one.
     */
    private SQLiteDatabase getDatabase(DBType dbType){
        SQLiteDatabase database = null;
        // Without an explicit type, pick the database of the current session.
        if (dbType == null) {
            if(Session.getCurrent() == null){
                database = _databaseCardLogin;
            }else if(Session.SessionType.UserPasswordLogin.equals(Session.getCurrent().getSessionType())){
                database = _databaseUserPassLogin;
            }else{
                database = _databaseCardLogin;
            }
        }      else if (DBType.LOGIN.equals(dbType)) {
            database = _databaseUserPassLogin;
        } else if (DBType.PERSISTED.equals(dbType)) {
            // Any other type, including CARD, uses the card database.
            database = _databasePersisted;
        }else {
            database = _databaseCardLogin;
        }
        return database;
    }


}
