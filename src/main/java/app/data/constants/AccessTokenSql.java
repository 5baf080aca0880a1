/*
 * Builds SQL text for the access_token_table at class load, with table and column names filled in
 * by String.format. The table keeps one row per account_id, and the statements below read,
 * replace, blank or delete those rows.
 */
package app.data.constants;

public class AccessTokenSql {

	public static final String createTableQuery = String.format(
		"CREATE TABLE IF NOT EXISTS %s ( %s %s , %s %s , %s %s , %s %s , %s %s, %s %s) ; ",
		// Table
		"access_token_table",
		// Columns
		"account_id",
		"TEXT PRIMARY KEY",
		"access_token",
		"TEXT",
		"secret",
		"TEXT",
		"expires",
		"TEXT",
		"refresh",
		"TEXT",
		"is_anon",
		"INTEGER"
		);


	/**
	 * The six ? placeholders are bound in the column order listed; an existing row with the same
	 * account_id is replaced, not duplicated.
	 */
	public static final String insertQuery = String.format(
	    "INSERT OR REPLACE INTO %s (%s , %s , %s, %s, %s, %s ) VALUES ( ? , ? , ? , ?, ?, ? ) ; ",
	    // INSERT OR REPLACE INTO
		"access_token_table",
		"account_id",
		"access_token",
		"secret",
		"expires",
		"refresh",
		"is_anon"
		);

	/**
	 * LIMIT 1 returns at most one row, so callers see a single stored token.
	 */
	public static final String selectQuery = String.format(
		"SELECT %s, %s, %s, %s, %s, %s FROM %s LIMIT 1",
			"account_id",
			"access_token",
			"secret",
			"expires",
			"refresh",
			"is_anon",
			"access_token_table");


	public static final String deleteQuery = String.format(
		// DELETE FROM
		"DELETE FROM %s", "access_token_table" );


	/**
	 * Applies to every row: the token fields become null and is_anon becomes 0, while account_id
	 * is kept.
	 */
	public static final String clearQuery = String.format(
		"UPDATE %s SET %s = null , %s = null, %s = null, %s = null, %s = 0 ; ",
		// UPDATE
		"access_token_table",
		// SET
		"access_token",
		"secret",
		"expires",
		"refresh",
		"is_anon"
		);
}
