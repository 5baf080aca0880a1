package app.data.constants;

public class UserProfileSql {

	public static final String createTableQuery = String
			.format("CREATE TABLE IF NOT EXISTS %s ( %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s ) ; ",
					// CREATE TABLE IF NOT EXISTS
					"user_profile_table",
					// Columns
					"user_profile_column_time_event",
					"INTEGER NOT NULL",
					"user_profile_column_time_insert",
					"INTEGER NOT NULL",
					"user_profile_column_time_post", "INTEGER",
					"user_profile_column_ref", "TEXT",
					"user_profile_column_account", "TEXT",
					"user_profile_column_device", "TEXT",
					"user_profile_column_scope", "TEXT",
					"user_profile_column_key", "TEXT",
					"user_profile_column_value", "TEXT",
					"user_profile_column_type", "TEXT",
					"user_profile_column_temp_flag",
					"INTEGER NOT NULL");

	public static final String insertProfileQuery = String
			.format("INSERT INTO %s ( %s , %s , %s , %s , %s , %s , %s , %s , %s , %s , %s ) VALUES ( %%d , %%d , %%d , '%%s' , '%%s' , '%%s' , '%%s' , '%%s' , '%%s' , '%%s' , %%d ) ; ",
					// INSERT INTO
					"user_profile_table",
					// Columns
					"user_profile_column_time_event",
					"user_profile_column_time_insert",
					"user_profile_column_time_post",
					"user_profile_column_ref",
					"user_profile_column_account",
					"user_profile_column_device",
					"user_profile_column_scope",
					"user_profile_column_key",
					"user_profile_column_value",
					"user_profile_column_type",
					"user_profile_column_temp_flag");

	public static final String updateProfileQuery = String
			.format("UPDATE %s SET %s = %%d , %s = '%%s' , %s = '%%s' , %s = '%%s' , %s = '%%s' , %s = '%%s' , %s = '%%s' , %s = %%d WHERE %s = %%d AND %s = '%%s' ; ",
					// UPDATE
					"user_profile_table",
					// SET
					"user_profile_column_time_post",
					"user_profile_column_ref",
					"user_profile_column_account",
					"user_profile_column_device",
					"user_profile_column_scope",
					"user_profile_column_key",
					"user_profile_column_type",
					"user_profile_column_temp_flag",
					// WHERE
					"user_profile_column_time_event",
					"user_profile_column_value");

	public static final String updateTempFlagQuery = String.format(
			"UPDATE %s SET %s = %d WHERE %s = %d ; ", "user_profile_table",
			// SET
			"user_profile_column_temp_flag", 0,
			// WHERE
			"user_profile_column_temp_flag", 1);

	public static final String selectByIdentityQuery = String
			.format("SELECT * FROM %s WHERE %s = %%d AND %s = '%%s' AND %s = '%%s' AND %s = '%%s' ; ",
					// SELECT * FROM
					"user_profile_table",
					// WHERE
					"user_profile_column_time_event",
					"user_profile_column_ref",
					"user_profile_column_account",
					"user_profile_column_device");

	public static final String selectByPostTimeRangeQuery = String
			.format("SELECT * FROM %s WHERE %s >= %%d AND %s <= %%d ; ",
					// SELECT * FROM
					"user_profile_table",
					// WHERE
					"user_profile_column_time_post",
					"user_profile_column_time_post");


	// The SELECT the oldest query (result unused)
	static {
		String
			.format("SELECT * FROM %s ORDER BY %s ASC LIMIT %%d ;",
					// SELECT * FROM
					"user_profile_table",
					// ORDER BY columnEventTime ASC
					"user_profile_column_time_event");
	}

	// The SELECT the latest query (result unused)
	static {
		String
			.format("SELECT * FROM %s ORDER BY %s DESC LIMIT %%d ;",
					// SELECT * FROM
					"user_profile_table",
					// ORDER BY columnEventTime DESC
					"user_profile_column_time_event");
	}

	// The SELECT by device, scope and key query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' AND %s = '%%s' AND %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_device",
			"user_profile_column_scope",
			"user_profile_column_key");
	}

	// The SELECT by device and scope query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' AND %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_device",
			"user_profile_column_scope");
	}

	// The SELECT by device and key query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' AND %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_device",
			"user_profile_column_key");
	}

	// The SELECT by scope and key query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' AND %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_scope",
			"user_profile_column_key");
	}

	// The SELECT by device query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_device");
	}

	// The SELECT by scope query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_scope");
	}

	// The SELECT by key query (result unused)
	static {
		String.format(
			"SELECT * FROM %s WHERE %s = '%%s' ; ",
			// SELECT * FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_key");
	}

	// The SELECT all query (result unused)
	static {
		String.format(
			"SELECT * FROM %s ; ",
			// SELECT * FROM
			"user_profile_table");
	}

	public static final String deleteByEventTimeQuery = String
			.format("DELETE FROM %s WHERE %s = %%d AND %s = '%%s' ; ",
					// DELETE FROM
					"user_profile_table",
					// WHERE
					"user_profile_column_time_event",
					"user_profile_column_value");

	// The DELETE by reference query (result unused)
	static {
		String.format(
			"DELETE FROM %s WHERE %s = '%%s' ; ",
			// DELETE FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_ref");
	}

	public static final String deleteTempFlaggedQuery = String.format(
			"DELETE FROM %s WHERE %s = %%d ; ",
			// DELETE FROM
			"user_profile_table",
			// WHERE
			"user_profile_column_temp_flag");

	// The DELETE all query (result unused)
	static {
		String.format(
			"DELETE FROM %s ; ",
			//DELETE * FROM
			"user_profile_table");
	}

	// The DROP table query (result unused)
	static {
		String.format(
			"DROP TABLE IF EXISTS %s ; ",
			//DROP * FROM
			"user_profile_table");
	}


}
