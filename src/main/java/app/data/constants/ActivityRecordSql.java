package app.data.constants;

public class ActivityRecordSql {

    /**
     * The CREATE TABLE query
     */
    public static final String createTableQuery = String.format(
            // CREATE TABLE IF NOT EXISTS
            "CREATE TABLE IF NOT EXISTS %s ( %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s , %s %s ) ;",
            "activity_record",
            // Columns
            "id", "INTEGER PRIMARY KEY AUTOINCREMENT",
            "time_stamp", "INTEGER NOT NULL",
            "steps", "INTEGER NOT NULL",
            "upload_time", "INTEGER",
            "uploaded", "INTEGER",
            "record_reference", "TEXT",
            "user_account", "TEXT",
            "node_id", "TEXT",
            "record_key", "TEXT",
            "post_time", "INTEGER",
            "posted", "INTEGER",
            "to_be_removed", "INTEGER");

    /**
     * The INSERT INTO query for a single record, its values bound as parameters
     */
    public static final String insertRecordQuery = String.format(
            // INSERT INTO
            "INSERT INTO %s ( %s , %s , %s , %s , %s , %s , %s , %s , %s , %s , %s ) VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? );",
            "activity_record",
            // Columns
            "time_stamp",
            "steps",
            "upload_time",
            "uploaded",
            "record_reference",
            "user_account",
            "node_id",
            "record_key",
            "post_time",
            "posted",
            "to_be_removed");

    /**
     * The INSERT INTO query, ending at VALUES
     */
    public static final String insertPrefixQuery = String.format(
            // INSERT INTO
            "INSERT INTO %s ( %s , %s , %s , %s , %s , %s , %s , %s , %s , %s , %s ) VALUES ",
            "activity_record",
            // Columns
            "time_stamp",
            "steps",
            "upload_time",
            "uploaded",
            "record_reference",
            "user_account",
            "node_id",
            "record_key",
            "post_time",
            "posted",
            "to_be_removed");

    // The UPDATE upload details query (result unused)
    static {
        String
            .format("UPDATE %s SET %s = %%d , %s = %%d WHERE %s = %%d AND %s = %%d ;",
                    "activity_record",
                    // Columns
                    "upload_time",
                    "uploaded",
                    // WHERE
                    "time_stamp",
                    "steps");
    }

    /**
     * The UPDATE full details query
     */
    public static final String updateDetailsQuery = String.format(
            // UPDATE
            "UPDATE %s SET %s = '%%s' , %s = %%d , %s = %%d , %s = '%%s' , %s = '%%s' WHERE %s = %%d AND %s = %%d ;",
            "activity_record",
            // Columns
            "record_reference",
            "post_time",
            "posted",
            "user_account",
            "node_id",
            // WHERE
            "time_stamp",
            "steps");

    /**
     * The UPDATE clearing the removal flag, for the full table
     */
    public static final String updateRemovalFlagQuery = String.format(
            //UPDATE
            "UPDATE %s SET %s = %d WHERE %s = %d ;",
            "activity_record",
            //SET
            "to_be_removed", 0,
            //WHERE
            "to_be_removed", 1);

    // The SELECT all query (result unused)
    static {
        String.format(
            //SELECT * FROM
            "SELECT * FROM %s ;",
            "activity_record");
    }

    // The SELECT by key query (result unused)
    static {
        String.format(
            //SELECT * FROM
            "SELECT * FROM %s WHERE ( %s = %%d AND %s = %%d AND %s = '%%s' AND %s = '%%s' "
                    + "AND %s = '%%s' ) ;",
            "activity_record",
            //WHERE ( columnEventTime = i && columnStepCount = j && columnReference = k
            //      && columnAccount = l && columnDevice = m ) ;
            "time_stamp",
            "steps",
            "record_reference",
            "user_account",
            "node_id");
    }

    // The SELECT by time stamp query (result unused)
    static {
        String.format(
            //SELECT * FROM
            "SELECT * FROM %s WHERE %s >= %%d AND %s <= %%d ;",
            "activity_record",
            //WHERE ( columnTimeStamp >= i AND columnTimeStamp <= j )
            "time_stamp",
            "time_stamp");
    }

    // The SELECT not uploaded query, by upload time and uploaded flag (result unused)
    static {
        String.format(
            //SELECT * FROM
            "SELECT * FROM %s WHERE %s IS NULL OR %s = %d OR %s IS NULL OR %s = %d ;",
            "activity_record",
            // (IS NULL OR IS FALSE)
            "upload_time",
            "upload_time", 0,
            "uploaded",
            "uploaded", 0);
    }

    /**
     * The SELECT unposted query (Only the posted and post time parameters, not the uploaded and
     * upload time, are taken into account here)
     */
    public static final String selectUnpostedQueryOld = String.format(
            //SELECT * FROM
            "SELECT * FROM %s WHERE %s IS NULL OR %s = %d OR %s IS NULL OR %s = %d ;",
            "activity_record",
            // IS NULL OR IS FALSE
            "post_time",
            "post_time", 0,
            "posted",
            "posted", 0);

    /**
     * The SELECT the oldest query
     */
    public static final String selectOldestFirstQuery = String.format(
            //SELECT * FROM
            "SELECT * FROM %s ORDER BY %s ASC LIMIT %%d ;",
            "activity_record",
            // ORDER BY columnTimeStamp ASC
            "time_stamp");

    // The SELECT the latest query
    public static final String selectLastRecordsQuery = String.format(
            //SELECT * FROM
            "SELECT * FROM %s ORDER BY %s DESC LIMIT %%d ;",
            "activity_record",
            // ORDER BY columnTimeStamp DESC
            "time_stamp");

    /**
     * The SUM between time stamp query
     */
    public static final String sumStepsQuery = String.format(
            //SELECT sum ( columnStepCount )
            "SELECT sum ( %s ) FROM %s WHERE ( %s >= %%d AND %s <= %%d ) ;",
            "steps",
            "activity_record",
            // FROM table WHERE ( columnTimeStamp >= i AND columnTimeStamp <= j )
            "time_stamp",
            "time_stamp");

    // The DELETE all query (result unused)
    static {
        String.format(
            //DELETE * FROM
            "DELETE FROM %s ;",
            "activity_record");
    }

    // The DROP ALL query (result unused)
    static {
        String.format(
            //DROP * FROM
            "DROP TABLE IF EXISTS %s ;",
            "activity_record");
    }

    /**
     * The DELETE posted and non null query
     */
    public static final String deletePostedQuery = String.format(
            //DELETE FROM
            "DELETE FROM %s WHERE %s IS NOT NULL AND %s > %d;",
            "activity_record",
            // IS NOT NULL AND IS TRUE
            "post_time",
            "post_time", 0);

    /**
     * The DELETE key query
     */
    public static final String deleteByIdentityQuery = String.format(
            //DELETE FROM
            "DELETE FROM %s WHERE %s = %%d AND %s = %%d ;",
            "activity_record",
            // WHERE columnEventTime = i AND columnStepCount = j
            "time_stamp",
            "steps");

    /**
     * The DELETE removal flags query
     */
    public static final String deleteRemovedQuery = String.format(
            //DELETE FROM
            "DELETE FROM %s WHERE %s = %d ;",
            "activity_record",
            //WHERE columnToBeRemoved = 1
            "to_be_removed", 1);

    // The DELETE event time query (result unused)
    static {
        String.format(
            //DELETE FROM
            "DELETE FROM %s WHERE %s <= %%d ;",
            "activity_record",
            // WHERE columnTimeStamp <= i
            "time_stamp");
    }

    // The DELETE reference query (result unused)
    static {
        String.format(
            //DELETE FROM
            "DELETE FROM %s WHERE %s = '%%s' ;",
            "activity_record",
            // WHERE columnReference = i
            "record_reference");
    }

    /**
     * The copy from upgrade table query
     */
    public static final String copyToUpgradeTableQuery = String.format(
            //INSERT INTO
            "INSERT INTO %s ( %s , %s , %s , %s ) SELECT %s , %s , %s , %s FROM %s ;",
            "activity_record",
            // ( columnId , columnEventTime , columnStepCount , columnUploaded )
            "id",
            "time_stamp",
            "steps",
            "uploaded",
            "id",
            "time_stamp",
            "steps",
            "uploaded",
            // FROM upgradeTable
            "activity_upgrade_temp");

    /**
     * The copy from upgrade table query for a table that has every column
     */
    public static final String copyAllToUpgradeTableQuery = String.format(
            //INSERT INTO
            "INSERT INTO %1$s ( %2$s ) SELECT %2$s FROM %3$s ;",
            "activity_record",
            // the columns of createTableQuery
            "id , time_stamp , steps , upload_time , uploaded , record_reference , user_account , node_id , record_key , post_time , posted , to_be_removed",
            // FROM upgradeTable
            "activity_upgrade_temp");

    /**
     * The rename to upgrade table query
     */
    public static final String renameToUpgradeTableQuery = String.format(
            //ALTER TABLE %s RENAME TO %s ;
            "ALTER TABLE %s RENAME TO %s ;",
            "activity_record",
            // ALTER TABLE table RENAME TO upgradeTable
            "activity_upgrade_temp");

    /**
     * The DROP upgrade table query
     */
    public static final String dropUpgradeTableQuery = String.format(
            //DROP * FROM
            "DROP TABLE IF EXISTS %s ;",
            "activity_upgrade_temp");

}
