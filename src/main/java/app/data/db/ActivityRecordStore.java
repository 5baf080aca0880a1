package app.data.db;

import android.content.Context;
import android.database.Cursor;

import app.data.SmartWatchDbHelper;

import app.util.Logger;

import com.hp.models.dtos.ActivityRecordDto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ActivityRecordStore {
	// A reference to the database used by this application/object
	public SQLiteDatabase database;

	public ActivityRecordStore(Context context, String password) {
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
			Logger.logError(e, Logger.builder("executeCommand.Exception = "), "DataService.ActivityRec");
			return false;
		}

	}


	/**
	 * Performs a query on the database.
	 * 
	 * @param command
	 *            The query command
	 * @return A list of ActivityRecord that matches the query criteria
	 */
	public final List<ActivityRecordDto> queryActivityRecords(String command) {

		List<ActivityRecordDto> list = new ArrayList<>();
		Cursor c = null;

		try {

			c = database.rawQuery(command, null);
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {

				ActivityRecordDto record = new ActivityRecordDto();

				record.setIdentifier(c.getLong(0));
				record.setEventTime(c.getLong(1));
				record.setStepCount(c.getLong(2));
				record.setUploadTime(c.getLong(3));
				record.setUploaded(c.getLong(4) == 0 ? false : true);
				record.setReference(c.getString(5));
				record.setAccount(c.getString(6));
				record.setDevice(c.getString(7));
				record.setHashKey(c.getString(8));
				record.setPostTime(c.getLong(9));
				record.setPosted(c.getLong(10) == 0 ? false : true);
				record.setTemp(c.getLong(11) == 0 ? false : true);

				list.add(record);
				c.moveToNext();

			}

		} catch (Exception e) {
			Logger.logError(e, Logger.builder("performQuery.Exception = "), "DataService.ActivityRec");
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;

	}


}
