/*
 * Supplies a bundled city database by copying the world_cities.db asset into the app's files
 * directory when no file of that name exists there yet. Version is fixed at 1 and the create and
 * upgrade callbacks do nothing, so all schema and data come from the copied asset.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WorldCitiesDb extends SQLiteOpenHelper {
    public static WorldCitiesDb instance;

    private static final String DB_NAME = "world_cities.db";

    public static String databasePath;
    public final Context context;
    public SQLiteDatabase db;

    public WorldCitiesDb(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
        // Static, so each new instance overwrites it; the trailing separator lets DB_NAME be
        // appended directly.
        databasePath = this.context.getFilesDir().getAbsolutePath()
                + File.separator;
        try {
            this.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public final void copyDatabaseFromAssets() throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        InputStream in = null;
        OutputStream out = null;
        in = context.getAssets().open(DB_NAME);
        out = new FileOutputStream(databasePath + DB_NAME);
        // read returns -1 at end of stream, ending the loop, and each pass writes only the bytes
        // actually read.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.flush();
        out.close();
        in.close();
    }

    @Override
    public synchronized void close() {
        if (db != null)
            db.close();
        super.close();
    }

    public void prepareDatabase() throws IOException {
        String dbFile = databasePath + DB_NAME;
        File file = new File(dbFile);
        if (!file.exists()) {
            // Opens the base helper's database before the copy starts.
            this.getReadableDatabase();
            try {
                this.copyDatabaseFromAssets();
            } catch (IOException e) {
                // Error is unchecked, so it escapes the constructor's IOException catch and
                // reaches whoever constructed the helper.
                throw new Error("Error copying database");
            }
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Returns the cached db when it is set, otherwise defers to the base helper.
        if (db != null) {
            return db;
        } else {
            return super.getReadableDatabase();
        }
    }
}
