/*
 * Gives one access point to stored app data. Activity records, system attributes and the access
 * token come from stores reached through a DatabaseHolder. Filter lists come from two SyncQueue
 * objects, and settings come from the SharedPreferences held by WearablePrefs. The constructor
 * builds the holder and both filters, and every other method depends on them. Each preference
 * method first checks that the helper and its SharedPreferences exist, and throws if either is
 * missing. It then reads or writes a single key, and a getter returns -1, 0 or false when its key
 * was never stored.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import app.data.constants.AccessTokenSql;
import app.data.constants.ActivityRecordSql;
import app.data.db.DeviceStore;
import app.data.filter.SyncQueue;
import app.model.filter.FilterType;
import app.storage.filter.CalendarNotificationFilter;
import app.storage.filter.CategoryNotificationFilter;
import app.util.Logger;

import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.models.dtos.AccessTokenDto;
import com.hp.models.dtos.ActivityRecordDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DataService {
    public Context context;
    public DatabaseHolder databaseHolder;
    /**
     * Two separate queues, one per filter type; getFilterList picks one by the numeric type code.
     */
    public SyncQueue  calendarFilter;
    public SyncQueue categoryFilter;

    public DataService(Context context) {
        this.context = context;
        this.databaseHolder = new DatabaseHolder(this.context);
        this.calendarFilter = new CalendarNotificationFilter(this.context);
        this.categoryFilter = new CategoryNotificationFilter(this.context);
    }

    // Last Activity Time
    public long getLastActivityTime(){
        // Fills the query's format placeholder with 1 and keeps only the first row's event time,
        // so the result is whatever the query orders first.
        ArrayList<ActivityRecordDto> activityList =
        (ArrayList<ActivityRecordDto>) this.databaseHolder.activityDbHelper.queryActivityRecords(
                String.format(ActivityRecordSql.selectLastRecordsQuery, 1));
        // No stored record yields 0, so callers cannot tell "no activity" from an event time of 0.
        if(activityList.size() == 0)
            return 0;
        return activityList.get(0).getEventTime();
    }

    public boolean saveActivityRecord(ActivityRecordDto activityRecord){
        // Passes eleven values in the order the insert statement's placeholders expect. The three
        // booleans are stored as 1 or 0 integers. The method returns whatever executeCommand
        // reports, so a failed insert shows up as false rather than an exception.
        return this.databaseHolder.activityDbHelper.executeCommand(ActivityRecordSql.insertRecordQuery
                , activityRecord.getEventTime(), activityRecord.getStepCount()
                , activityRecord.getUploadTime(), activityRecord.isUploaded() ? 1 : 0
                , activityRecord.getReference(), activityRecord.getAccount()
                , activityRecord.getDevice(), activityRecord.getHashKey()
                , activityRecord.getPostTime(), activityRecord.isPosted() ? 1 : 0
                , activityRecord.isTemp() ? 1 : 0);
    }

    /*Delete*/
    public boolean deleteAllSystemAttributes(){
        // Returns true only when the store's database is non-null and the DELETE runs without an
        // SQLException; a null database or a failed statement gives false.
        DeviceStore store = this.databaseHolder.systemAttributeStore;
        SQLiteDatabase database = store.database;
        if (database != null) {
            String.format("deleteAllSystemAttribute() = {%s}", "");
            try {
                // Removes every row of the table with no WHERE clause.
                store.database.execSQL("DELETE FROM system_attributes_table;");
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public AccessToken getAccessToken(){
        AccessTokenDto accessTokenDto = null;
        // A failed query is treated like an empty result, so the method still returns a token
        // object.
        Cursor cursor;
        try {
            cursor = this.databaseHolder.accessTokenDbHelper.database.rawQuery(AccessTokenSql.selectQuery, null);
        } catch (SQLException e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            // With no rows, the cursor is closed and the DTO stays null, leaving the returned
            // token empty.
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                // Only the first row is read; columns 0 to 4 are strings and column 5 an int, in
                // the order the AccessTokenDto constructor takes them.
                cursor.moveToFirst();
                String column0 = cursor.getString(0);
                String column1 = cursor.getString(1);
                String column2 = cursor.getString(2);
                String column3 = cursor.getString(3);
                String column4 = cursor.getString(4);
                int column5 = cursor.getInt(5);
                // The cursor is closed before the DTO is built, so it is released on both
                // branches.
                cursor.close();
                accessTokenDto = new AccessTokenDto(column0, column1, column2, column3, column4, column5);
            }
        }
        // A token object is returned even with no row or a failed query, never null; callers must
        // check its fields, not the reference.
        AccessToken accessToken = new AccessToken();
        if (accessTokenDto != null){
            accessToken.setToken(accessTokenDto.getAccessToken());
            accessToken.setSecret(accessTokenDto.getSecret());
            accessToken.setExpires(accessTokenDto.getExpires());
            accessToken.setRefresh(accessTokenDto.getRefresh());
            accessToken.setIsAnon(accessTokenDto.getIsAnon());
            accessToken.setAccountId(accessTokenDto.getAccountId());
        }

        return accessToken;
    }

    public List<String> getFilterList(int type){
        // An unknown code logs and returns an empty list. A known type that has no case below
        // returns null, so callers can see two different empty results.
        FilterType filterType = FilterType.fromCode(type);
        if(filterType == null){
            Log.e("DataService", "getFilterList.filterType.null");
            return new ArrayList<>();
        }
        switch(filterType) {
            case CATEGORY_FILTER:
                // Returns whatever snapshot the queue gives for the current contents.
                return this.categoryFilter.snapshot();
            case CALENDAR_FILTER:
                return this.calendarFilter.snapshot();
            default:
                return null;
        }
    }

    /**
     * Returns -1 when no version code has been stored yet.
     */
    public int getAppVersionCode() {
        final String fun = "getAppVersionCode";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            // The exception from Logger.createException is thrown, so a missing helper stops the
            // call instead of returning a default.
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper " + fun + "() mSharedPreferences is null");
        }

        // Read by this key only; no method in this class writes it.
        int result = preferences.getInt("AppVersionCode", -1);
        return result;
    }

    /**
     * Returns 0 when setWatchEnableTime has never run; both methods use the key EnableTime.
     */
    public long getWatchEnableTime() {
        final String fun = "getWatchEnableTime";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "Stamp() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper " + fun + "Stamp() mSharedPreferences is null");
        }

        long result = preferences.getLong("EnableTime", 0L);
        return result;
    }

    /**
     * Reads the same key that setFirstRunCompleted writes; it is false until that setter stores
     * true.
     */
    public boolean isFirstRunCompleted() {
        final String fun = "getFirstRunCompleted";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper " + fun + "() mSharedPreferences is null");
        }

        boolean result = preferences.getBoolean("isFirstRunCompleted", false);
        return result;
    }

    /**
     * Shares the key FirstRunInfoUploaded with setFirstRunInfoUploaded and defaults to false.
     */
    public boolean isFirstRunInfoUploaded() {
        final String fun = "isFirstRunInfoUploaded";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper " + fun + "() mSharedPreferences is null");
        }

        boolean result = preferences.getBoolean("FirstRunInfoUploaded"
                                                , false);
        return result;
    }

    /**
     * A missing helper raises the NullPointerException from requireNonNull rather than a Logger
     * exception. A missing SharedPreferences object still throws through Logger.
     */
    public void setBtAddress(final String btAddress) {
        final WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        Objects.requireNonNull(helper, "DataService setBtAddressToDatabase() mSharedPreferencesHelper is null");
        final SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("SharedPreferencesHelper"
                    , "setBtAddressToDatabase() mSharedPreferences is null"
                    , "SharedPreferencesHelper setBtAddressToDatabase() mSharedPreferences is null");
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this call does not report a failure.
        preferences.edit().putString("btAddress", btAddress).apply();
    }

    /**
     * Writes through Logger.putBoolean rather than an editor here, so how the value is committed
     * depends on that helper.
     */
    public void setFirstRunCompleted(final boolean isFirstTimeCompleted) {
        final String fun = "setFirstRunCompleted";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper, " + fun + "() mSharedPreferences is null");
        }

        // Must match the key that isFirstRunCompleted reads, or the flag is never seen.
        final String key = "isFirstRunCompleted";

        Logger.putBoolean(preferences, key, isFirstTimeCompleted);
    }

    public void setFirstRunInfoUploaded(final boolean isFirstRunInfoUploaded) {
        final String fun = "setFirstRunInfoUploaded";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper " + fun + "() mSharedPreferences is null");
        }

        final String key = "FirstRunInfoUploaded";

        Logger.putBoolean(preferences, key, isFirstRunInfoUploaded);
    }

    /**
     * Stores the time under ActivityDownloadTime; this class has no getter for it.
     */
    public void setLastActivityDownloadTime(final long time) {
        final String fun = "setLastActivityDownloadTime";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper, " + fun + "() mSharedPreferences is null");
        }

        // The value is written through Logger.putLong, as with the other long setters here.
        final String key = "ActivityDownloadTime";

        Logger.putLong(preferences, key, time);
    }

    /**
     * Same checks as the activity setter; the value goes under ProfileDownloadTime.
     */
    public void setLastProfileDownloadTime(final long time) {
        final String fun = "setLastProfileDownloadTime";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper, " + fun + "() mSharedPreferences is null");
        }

        final String key = "ProfileDownloadTime";

        Logger.putLong(preferences, key, time);
    }

    /**
     * Follows the same pattern as setBtAddress: requireNonNull for the helper, a Logger exception
     * for missing preferences, and then apply().
     */
    public void setPairedWatchModelId(final String pairedWatchModelId) {
        final WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        Objects.requireNonNull(helper, "DataService setPairedWatchModelId() mSharedPreferencesHelper is null");
        final SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("SharedPreferencesHelper"
                    , "setPairedWatchModelId() mSharedPreferences is null"
                    , "SharedPreferencesHelper setPairedWatchModelId() mSharedPreferences is null");
        }
        preferences.edit().putString("pairedWatchModelId", pairedWatchModelId).apply();
    }

    /**
     * Writes the key EnableTime that getWatchEnableTime reads back, with 0 as its default.
     */
    public void setWatchEnableTime(long time) {
        final String fun = "setWatchEnableTime";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "Stamp() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper, " + fun + "Stamp() mSharedPreferences is null");
        }

        final String key = "EnableTime";

        Logger.putLong(preferences, key, time);
    }

    /**
     * Stores the flag under isWatchEnable; no getter for it appears in this class.
     */
    public void setWatchEnabled(boolean isWatchEnable) {
        final String fun = "setWatchEnabled";

        WearablePrefs helper = databaseHolder.sharedPreferencesHelper;
        if (helper == null) {
            throw Logger.createException("DataService"
                    , "DataStorage, " + fun + "() mSharedPreferencesHelper is null"
                    , "DataService DataStorage, " + fun + "() mSharedPreferencesHelper is null");
        }

        SharedPreferences preferences = helper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService"
                    , "SharedPreferencesHelper, " + fun + "() mSharedPreferences is null"
                    , "DataService SharedPreferencesHelper, " + fun + "() mSharedPreferences is null");
        }

        final String key = "isWatchEnable";

        Logger.putBoolean(preferences, key, isWatchEnable);
    }
}
