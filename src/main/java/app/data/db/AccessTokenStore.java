package app.data.db;

import android.content.Context;

import app.data.SmartWatchDbHelper;

import app.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class AccessTokenStore {
	// A reference to the database used by this application/object
	public SQLiteDatabase database;

	public AccessTokenStore(Context context, String password) {
		database = SmartWatchDbHelper.getDatabase(context, password);
	}

	/*
	 * ---------------------------------- Data Injection Methods
	 * ----------------------------------
	 */

	/**
	 * This method executes a command on the database
	 * 
	 * @param command
	 *            The command to be executed on the database
	 * @param bindArgs
	 *            The values of the command's ? parameters
	 * @return True if successful,otherwise false
	 */
	public final boolean executeCommand(String command, Object... bindArgs) {

		try {
			database.execSQL(command, bindArgs);
			return true;
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("executeCommand.Exception = "), "DataService.AccessToken");
			return false;
		}

	}


}
