package app.data.db;

import android.content.Context;

import app.data.SmartWatchDbHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class DeviceStore {


	// A reference to the database used by this application/object
	public SQLiteDatabase database;

	public DeviceStore(Context context, String password) {
		database = SmartWatchDbHelper.getDatabase(context, password);
	}



}
