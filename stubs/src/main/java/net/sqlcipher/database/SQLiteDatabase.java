/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the calls the app makes, handed
 * on to the framework's android.database.sqlite.SQLiteDatabase. There is no encryption: the
 * passphrase given to SQLiteOpenHelper.getWritableDatabase is accepted and not used, and
 * loadLibs has no native library to load.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            database.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return database.rawQuery(sql, selectionArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }
}
