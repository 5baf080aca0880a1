/*
 * Runs DataService against smartwatch.db under Robolectric. It covers activity records (save,
 * unposted query, posting, step sums, removal), user profiles selected by post time, the access
 * token row's clear and delete, and emptying the system attributes. Two tests write a version-5
 * file before DataService opens it, to check what the upgrade keeps. The SQL constants are
 * String.format templates, filled in with the values each test passes.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.constants.AccessTokenSql;
import app.data.constants.ActivityRecordSql;
import app.data.constants.UserProfileSql;
import app.data.db.ActivityRecordStore;
import app.data.db.UserProfileStore;

import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.models.dtos.ActivityRecordDto;
import com.hp.models.dtos.UserProfileDto;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smartwatch.db stores as DataService opens them: their SQL round trips and the upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataServiceStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closes the static database handle an earlier test left open, so this test's DataService
     * opens the file again. The upgrade tests rely on that after writing the old file themselves.
     */
    @Before
    public void closeSharedDatabase() {
        if (SmartWatchDbHelper.sharedDatabase != null) {
            SmartWatchDbHelper.sharedDatabase.close();
        }
    }

    /**
     * Sets every column, with uploaded true, so a round trip can check each field.
     */
    private static ActivityRecordDto record(long time, long steps, boolean temp) {
        ActivityRecordDto dto = new ActivityRecordDto();
        dto.setEventTime(time);
        dto.setStepCount(steps);
        dto.setReference("ref");
        dto.setAccount("account");
        dto.setDevice("node");
        dto.setHashKey("key");
        dto.setUploaded(true);
        dto.setTemp(temp);
        return dto;
    }

    @Test
    public void activityRecordsAreSavedQueriedPostedSummedAndRemoved() {
        DataService service = new DataService(context);
        ActivityRecordStore store = service.databaseHolder.activityDbHelper;
        // With no records, getLastActivityTime gives 0.
        assertEquals(0, service.getLastActivityTime());
        assertTrue(service.saveActivityRecord(record(2000, 30, false)));
        assertTrue(service.saveActivityRecord(record(1000, 12, true)));

        assertEquals(2000, service.getLastActivityTime());
        // Both rows count as unposted even though uploaded is true, so the unposted query does not
        // go by that flag.
        List<ActivityRecordDto> unposted = store.queryActivityRecords(ActivityRecordSql.selectUnpostedQueryOld);
        assertEquals(2, unposted.size());
        ActivityRecordDto first = unposted.get(0);
        assertEquals(2000, first.getEventTime());
        assertEquals(30, first.getStepCount());
        assertTrue(first.isUploaded());
        assertEquals("ref", first.getReference());
        assertEquals("account", first.getAccount());
        assertEquals("node", first.getDevice());
        assertEquals("key", first.getHashKey());
        assertFalse(first.isTemp());
        assertTrue(unposted.get(1).isTemp());

        // Fills updateDetailsQuery with reference "posted-ref", post time 5000, flag 1, account
        // and device, and matches the row by time 2000 and steps 30. Only the 1000 row stays
        // unposted.
        assertTrue(store.executeCommand(String.format(ActivityRecordSql.updateDetailsQuery,
                "posted-ref", 5000L, 1, "account", "node", 2000L, 30L)));
        unposted = store.queryActivityRecords(ActivityRecordSql.selectUnpostedQueryOld);
        assertEquals(1, unposted.size());
        assertEquals(1000, unposted.get(0).getEventTime());

        // Over 0..2000 the sum is 30 + 12 = 42, so a row at the upper bound 2000 is included.
        Cursor sum = store.database.rawQuery(String.format(ActivityRecordSql.sumStepsQuery, 0L, 2000L), null);
        sum.moveToFirst();
        assertEquals(42, sum.getLong(0));
        sum.close();

        // Removal leaves one of the two rows, as the count of 1 shows.
        assertTrue(store.executeCommand(ActivityRecordSql.deleteRemovedQuery));
        assertEquals(1, store.queryActivityRecords(String.format(ActivityRecordSql.selectLastRecordsQuery, 10)).size());
        // An insert with only time_stamp is rejected, and executeCommand reports it as false
        // rather than throwing.
        assertFalse(store.executeCommand("INSERT INTO activity_record (time_stamp) VALUES (1)"));
        // A quote in a text is stored as it is.
        ActivityRecordDto quoted = record(4000, 1, false);
        quoted.setAccount("O'Neil");
        assertTrue(service.saveActivityRecord(quoted));
        // The apostrophe in O'Neil is stored and read back unchanged.
        assertEquals("O'Neil", store.queryActivityRecords(String.format(ActivityRecordSql.selectLastRecordsQuery, 1)).get(0).getAccount());
    }

    @Test
    public void userProfilesUnpostedAreSelectedUntilPostedAndTempRowsDeleted() {
        UserProfileStore store = new DataService(context).databaseHolder.userProfileStore;
        // The arguments are event time 100, insert time 101, post time 0, then reference, account,
        // device, scope, key, value, type and temp flag 1. The second row differs with post time
        // 300 and flag 0.
        assertTrue(store.executeCommand(String.format(UserProfileSql.insertProfileQuery,
                100L, 101L, 0L, "ref", "account", "node", "SCOPE", "KEY", "value", "text/plain", 1)));
        assertTrue(store.executeCommand(String.format(UserProfileSql.insertProfileQuery,
                200L, 201L, 300L, "ref2", "account", "node", "SCOPE", "KEY2", "other", "text/plain", 0)));

        // The range (0, 0) matches only post time 0, so the row posted at 300 is left out.
        List<UserProfileDto> unposted = store.queryUserProfiles(String.format(UserProfileSql.selectByPostTimeRangeQuery, 0, 0));
        assertEquals(1, unposted.size());
        UserProfileDto profile = unposted.get(0);
        assertEquals(Long.valueOf(100), profile.getEventTime());
        assertEquals(Long.valueOf(101), profile.getInsertTime());
        assertEquals("ref", profile.getReference());
        assertEquals("account", profile.getAccount());
        assertEquals("node", profile.getDevice());
        assertEquals("SCOPE", profile.getScope());
        assertEquals("KEY", profile.getKey());
        assertEquals("value", profile.getValue());
        assertEquals("text/plain", profile.getDataType());
        // Temp flag 1 reads back as isToBeRemoved true.
        assertTrue(profile.isToBeRemoved());

        // Sets post time 400 on the row matched by its fields, event time 100 and value. After
        // this the (0, 0) range finds no row.
        assertTrue(store.executeCommand(String.format(UserProfileSql.updateProfileQuery,
                400L, "ref", "account", "node", "SCOPE", "KEY", "text/plain", 1, 100L, "value")));
        assertTrue(store.queryUserProfiles(String.format(UserProfileSql.selectByPostTimeRangeQuery, 0, 0)).isEmpty());

        // Deleting rows flagged 1 removes the first profile. The 0..1000 range covers post time
        // 300, so only "other" is left.
        assertTrue(store.executeCommand(String.format(UserProfileSql.deleteTempFlaggedQuery, 1)));
        List<UserProfileDto> left = store.queryUserProfiles(String.format(UserProfileSql.selectByPostTimeRangeQuery, 0, 1000));
        assertEquals(1, left.size());
        assertEquals("other", left.get(0).getValue());
    }

    @Test
    public void accessTokenIsStoredClearedAndDeletedAndSystemAttributesEmptied() {
        DataService service = new DataService(context);
        DatabaseHolder holder = service.databaseHolder;
        assertTrue(holder.accessTokenDbHelper.executeCommand(AccessTokenSql.clearQuery));
        // The values are bound as arguments, so the apostrophe in O'Neil needs no escaping.
        assertTrue(holder.accessTokenDbHelper.executeCommand(AccessTokenSql.insertQuery,
                "O'Neil", "token", "secret", "expires", "refresh", 1));

        AccessToken token = service.getAccessToken();
        assertEquals("O'Neil", token.getAccountId());
        assertEquals("token", token.getAccessToken());
        assertEquals("secret", token.getSecret());
        assertEquals("expires", token.getExpires());
        assertEquals("refresh", token.getRefresh());
        assertEquals(1, token.getIsAnon());

        // clearQuery keeps the row and its account id but empties the token. deleteQuery removes
        // the row, after which getAccessToken still returns an object, with a null account id.
        assertTrue(holder.accessTokenDbHelper.executeCommand(AccessTokenSql.clearQuery));
        token = service.getAccessToken();
        assertEquals("O'Neil", token.getAccountId());
        assertNull(token.getAccessToken());
        assertTrue(holder.accessTokenDbHelper.executeCommand(AccessTokenSql.deleteQuery));
        assertNull(service.getAccessToken().getAccountId());

        // A raw attribute row, inserted so that deleteAllSystemAttributes has something to empty.
        holder.systemAttributeStore.database.execSQL(
                "INSERT INTO system_attributes_table (system_attribute_id, system_attribute_value) VALUES (?, ?)",
                new Object[] {3, "1.02"});
        assertTrue(service.deleteAllSystemAttributes());
        Cursor left = holder.systemAttributeStore.database.rawQuery("SELECT * FROM system_attributes_table", null);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void upgradeKeepsActivityCountsAndOtherTables() {
        // Writes a version-5 file with an extra old_column and no reference column. Opening it
        // with DataService runs the upgrade on this file.
        File path = context.getDatabasePath("smartwatch.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE activity_record (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp INTEGER NOT NULL,"
                + " steps INTEGER NOT NULL, uploaded INTEGER, old_column TEXT)");
        old.execSQL("INSERT INTO activity_record (id, time_stamp, steps, uploaded, old_column) VALUES (7, 1000, 55, 1, 'x')");
        old.execSQL("CREATE TABLE favorite_list (favorite_list_caller_id TEXT NOT NULL, favorite_list_name TEXT NOT NULL)");
        old.execSQL("INSERT INTO favorite_list VALUES ('1', 'Ann')");
        old.setVersion(5);
        old.close();

        DataService service = new DataService(context);

        List<ActivityRecordDto> records = service.databaseHolder.activityDbHelper
                .queryActivityRecords(String.format(ActivityRecordSql.selectLastRecordsQuery, 10));
        // The upgrade keeps id 7, time, steps and the uploaded flag, and leaves the new reference
        // column null. The favorite_list row survives, and a later save and last-time read work
        // against the upgraded table.
        assertEquals(1, records.size());
        assertEquals(7, records.get(0).getIdentifier());
        assertEquals(1000, records.get(0).getEventTime());
        assertEquals(55, records.get(0).getStepCount());
        assertTrue(records.get(0).isUploaded());
        assertNull(records.get(0).getReference());
        Cursor favorites = service.databaseHolder.favoriteListDao.database.rawQuery("SELECT * FROM favorite_list", null);
        assertEquals(1, favorites.getCount());
        favorites.close();
        assertTrue(service.saveActivityRecord(record(3000, 1, false)));
        assertEquals(3000, service.getLastActivityTime());
    }

    @Test
    public void upgradeOfTheWholeTableKeepsWhatWasPosted() {
        File path = context.getDatabasePath("smartwatch.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // This version-5 file already has the current table, with a row that counts as posted.
        // After the upgrade nothing shows up as unposted, and every column, including upload time
        // 900, is kept.
        old.execSQL(ActivityRecordSql.createTableQuery);
        old.execSQL("INSERT INTO activity_record VALUES (7, 1000, 55, 900, 1, 'ref', 'account', 'node', 'key', 5000, 1, 0)");
        old.setVersion(5);
        old.close();

        ActivityRecordStore store = new DataService(context).databaseHolder.activityDbHelper;

        assertTrue(store.queryActivityRecords(ActivityRecordSql.selectUnpostedQueryOld).isEmpty());
        ActivityRecordDto kept = store.queryActivityRecords(String.format(ActivityRecordSql.selectLastRecordsQuery, 10)).get(0);
        assertEquals("ref", kept.getReference());
        assertEquals("account", kept.getAccount());
        assertEquals("node", kept.getDevice());
        assertEquals("key", kept.getHashKey());
        assertEquals(900, kept.getUploadTime());
    }
}
