/*
 * Creates and rebuilds the app's SQLite schema from SQL script assets, choosing the scripts by the
 * DBType given at construction. onCreate runs persisted.sql for PERSISTED databases, and
 * gartavex.sql then map_datas.sql otherwise. onUpgrade drops every user table and view and then
 * calls onCreate, so a version change discards all stored data. execSqlFile parses an asset under
 * sql/ into statements and runs them in order, stopping at the first failure.
 */
package net.gartavex.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import net.gartavex.data.DataContext;
import net.gartavex.utility.SqlParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so execSqlFile can open the script assets.
     */
    private Context context;
    /**
     * Chooses which script set onCreate runs.
     */
    private DataContext.DBType dbType;

    public SQLiteDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version, DataContext.DBType dbType) {
        super(context, name, factory, version);
        this.context = context;
        this.dbType = dbType;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            logger.info("create database");
            // Calling equals on the constant means a null dbType falls through to the else branch.
            if (DataContext.DBType.PERSISTED.equals(dbType)) {
                execSqlFile("persisted.sql", db);
            } else {
                execSqlFile("gartavex.sql", db);
                // Runs after gartavex.sql, so its statements see whatever that script created.
                execSqlFile("map_datas.sql", db);
            }
        } catch (IOException exception) {
            // Both failure kinds are wrapped in RuntimeException, so whoever opens the database
            // gets an unchecked error.
            logger.error("Database creation failed:", exception);
            throw new RuntimeException("Database creation failed", exception);
        } catch (SQLException exception) {
            logger.warn("Database creation failed:", exception);
            throw new RuntimeException("Database SQLException", exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.info("upgrade database from '{}' to '{}'", oldVersion, newVersion);
        // Equal versions leave the database untouched.
        if (oldVersion != newVersion) {
            try {
                // Lists all tables and views except SQLite's internal ones and android_metadata.
                Cursor cursor = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view')"
                        + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
                try {
                    while (cursor.moveToNext()) {
                        // Builds DROP TABLE or DROP VIEW from the type column and double-quotes
                        // the name with inner quotes doubled; example: view my"v becomes DROP VIEW
                        // IF EXISTS "my""v".
                        db.execSQL("DROP " + cursor.getString(0).toUpperCase() + " IF EXISTS \""
                                + cursor.getString(1).replace("\"", "\"\"") + "\"");
                    }
                } finally {
                    // The cursor is closed even when a drop fails partway.
                    cursor.close();
                }
                logger.info("create database");
                // Recreates the schema through the same path as a fresh install.
                onCreate(db);
            } catch (SQLException exception) {
                logger.warn("upgrade failed:", exception);
                throw new RuntimeException("Database SQLException", exception);
            }
        }
    }

    public void execSqlFile(String fileName, SQLiteDatabase db) throws SQLException, IOException {
        logger.info("exec sql file:'{}' ", fileName);

        // Statements run in the order SqlParser returns them from the file.
        for (String instruction : SqlParser.parseSqlFile("sql/" + fileName, context.getAssets())) {
            logger.trace("sql instruction:'{}'", instruction);
            try {
                db.execSQL(instruction);
            } catch (SQLException exception) {
                logger.warn("execute sql instruction failed:", exception);
                // Rethrowing stops the remaining statements in this file and in any script after
                // it.
                throw exception;
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(SQLiteDatabaseHelper.class);
}
