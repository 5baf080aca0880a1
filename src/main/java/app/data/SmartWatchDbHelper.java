/*
 * Opens and versions the SQLCipher database smartwatch.db and builds its activity, user profile,
 * world clock, system attribute, favorite list and access token tables. getDatabase keeps one open
 * handle in a static field and opens a new one with the given key only when that handle is null or
 * closed. Every schema statement runs through executeSqlCommand, which logs a failure and returns
 * false instead of throwing, so one failed statement does not stop the rest.
 */
package app.data;

import android.content.Context;
import android.content.ContextWrapper;

import app.data.constants.AccessTokenSql;
import app.data.constants.ActivityRecordSql;
import app.data.constants.UserProfileSql;
import app.util.Logger;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SmartWatchDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "smartwatch.db";

    /**
     * Static, so every caller of getDatabase shares one handle until it is closed.
     */
    public static SQLiteDatabase sharedDatabase;

    public SmartWatchDbHelper(Context context) {
        // The wrapper's getDatabasePath only defers to the wrapped context, so the file sits at
        // the default database path.
        super(new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath(name);
            }
        }, DATABASE_NAME
              , null
              , DATABASE_VERSION);
    }

    /**
     * Returns true on success and false after logging on any Exception; schema steps use this to
     * go on past errors.
     */
    public static boolean executeSqlCommand(SQLiteDatabase db, String sql) {
        boolean result;
        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            final String fun = "executeSqlCommand";
            final String FORMAT = fun + ".Exception = ";
            Logger.logError(e, Logger.builder(FORMAT), "DataService.SqlHelper");
            result = false;
        }
        return result;
    }

    public static SQLiteDatabase getDatabase(final Context context, final String key) {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            // SQLCipher's native libraries must be loaded before a helper can open the file.
            SQLiteDatabase.loadLibs(context);
            SQLiteOpenHelper helper = new SmartWatchDbHelper(context);
            // Opening with the key runs onCreate for a new file or onUpgrade when the stored
            // version is below 6.
            sharedDatabase = helper.getWritableDatabase(key);
        }
        return sharedDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeSqlCommand(db, ActivityRecordSql.createTableQuery);
        executeSqlCommand(db, UserProfileSql.createTableQuery);
        // IF NOT EXISTS lets onCreate run again safely, which onUpgrade depends on after
        // rebuilding the activity table.
        executeSqlCommand(db, "CREATE TABLE IF NOT EXISTS"
                                    + " world_clock_list ("
                                    + "world_clock_id TEXT NOT NULL"
                                    + ", world_clock_city TEXT NOT NULL"
                                    + ", world_clock_state TEXT NOT NULL"
                                    + ", world_clock_country TEXT NOT NULL"
                                    + ", raw_offset INTEGER NOT NULL"
                                    + ", dst_offset INTEGER NOT NULL"
                                    + ", dst_start INTEGER NOT NULL"
                                    + ", dst_end INTEGER NOT NULL"
                                    + " )");
        executeSqlCommand(db, "CREATE TABLE IF NOT EXISTS"
                                    + " system_attributes_table ("
                                    + "system_attribute_id INTEGER NOT NULL"
                                    + ", system_attribute_value TEXT NOT NULL"
                                    + " )");
        executeSqlCommand(db, "CREATE TABLE IF NOT EXISTS"
                                    + " favorite_list ("
                                    + "favorite_list_caller_id TEXT NOT NULL"
                                    + ", favorite_list_name TEXT NOT NULL"
                                    + " )");
        executeSqlCommand(db, AccessTokenSql.createTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String message = String.format("onUpgrade(%d to %d)", oldVersion, newVersion);

        // Acts only when the new version is higher; any other call changes nothing.
        if (newVersion > oldVersion) {

            // The steps run in order: rename the current activity table, create the new one, copy
            // the rows back, and then drop the old table.
            executeSqlCommand(db, ActivityRecordSql.renameToUpgradeTableQuery);
            executeSqlCommand(db, ActivityRecordSql.createTableQuery);
            // A table from before the other columns has only those of copyToUpgradeTableQuery.
            if (executeSqlCommand(db, ActivityRecordSql.copyAllToUpgradeTableQuery)
                    || executeSqlCommand(db, ActivityRecordSql.copyToUpgradeTableQuery)) {
                // The second copy runs only if the first fails, because || short-circuits. The old
                // table is dropped only after a copy succeeds, so its rows remain if both copies
                // fail.
                executeSqlCommand(db, ActivityRecordSql.dropUpgradeTableQuery);
            }
            executeSqlCommand(db, AccessTokenSql.createTableQuery);
            // Recreates any table still missing; the inline CREATE statements leave existing
            // tables and their rows in place.
            onCreate(db);
        }
    }
}
