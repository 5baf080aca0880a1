/*
 * Wraps the SQLCipher database returned by SmartWatchDbHelper for the given password and runs
 * user-profile SQL on it. Commands are complete strings with no bind arguments. Failures are
 * logged under "DataService.UserProfile" and do not throw, so callers get false or an empty or
 * partial list.
 */
package app.data.db;

import android.content.Context;
import android.database.Cursor;

import app.data.SmartWatchDbHelper;

import app.util.Logger;

import com.hp.models.dtos.UserProfileDto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserProfileStore {
	// A reference to the database used by this application/object
	public SQLiteDatabase database;

	public UserProfileStore(Context context, String password) {
		database = SmartWatchDbHelper.getDatabase(context, password);
	}

	/**
	 * Returns true only if execSQL finished without throwing.
	 */
	public final boolean executeCommand(String command) {

		try {
			database.execSQL(command);
			return true;
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("executeCommand.Exception = "), "DataService.UserProfile");
			return false;
		}

	}


	public final List<UserProfileDto> queryUserProfiles(String command) {

		List<UserProfileDto> list = new ArrayList<>();

		try {

			Cursor c = database.rawQuery(command, null);
			try {
			// On an empty result moveToFirst fails and getCount is 0, so the loop never runs and
			// an empty list is returned.
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {

				UserProfileDto record = new UserProfileDto();

				// Columns are read by position 0 to 10, matching the column order of the
				// user_profile_table create statement, so the query must return those columns in
				// that order, as SELECT * does.
				record.setEventTime(c.getLong(0));
				record.setInsertTime(c.getLong(1));
				record.setPostTime(c.getLong(2));
				record.setReference(c.getString(3));
				record.setAccount(c.getString(4));
				record.setDevice(c.getString(5));
				record.setScope(c.getString(6));
				record.setKey(c.getString(7));
				record.setValue(c.getString(8));
				record.setDataType(c.getString(9));
				// Any nonzero temp flag maps to true.
				record.setToBeRemoved(c.getLong(10) == 0 ? false : true);

				list.add(record);
				c.moveToNext();

			}
			} finally {
				// Closes the cursor even if mapping a row throws; the outer catch then logs and
				// returns the rows collected so far.
				c.close();
			}

		} catch (Exception e) {
			Logger.logError(e, Logger.builder("performQuery.Exception = "), "DataService.UserProfile");
		}

		return list;

	}


}
