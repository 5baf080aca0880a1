/*
 * Builds the preferences helper and six database stores from one Context, and hands every store
 * the same key taken from the WatchConfig defaults. DataService creates one holder and reaches the
 * stores through these public fields.
 */
package app.data;

import android.content.Context;

import app.data.db.AccessTokenStore;
import app.data.db.AccountStore;
import app.data.db.ActivityRecordStore;
import app.data.db.DeviceStore;
import app.data.db.ScopeStore;
import app.data.db.UserProfileStore;
import app.model.config.WatchConfig;

public class DatabaseHolder {
    public ActivityRecordStore activityDbHelper;
    public UserProfileStore userProfileStore;
    public ScopeStore worldClockStore;
    public AccountStore favoriteListDao;
    public AccessTokenStore accessTokenDbHelper;
    public WearablePrefs sharedPreferencesHelper;

    public DeviceStore systemAttributeStore;

    public String dbKey;

    public DatabaseHolder(Context context) {
        // Set first because each store constructor below takes it; changing it alters the key that
        // every store is opened with.
        this.dbKey = WatchConfig.defaults.databaseKey;
        this.sharedPreferencesHelper = new WearablePrefs(context);
        this.activityDbHelper = new ActivityRecordStore(context, dbKey);
        this.userProfileStore = new UserProfileStore(context, dbKey);
        this.worldClockStore = new ScopeStore(context, dbKey);
        this.favoriteListDao = new AccountStore(context, dbKey);
        this.accessTokenDbHelper = new AccessTokenStore(context, dbKey);
        this.systemAttributeStore = new DeviceStore(context, dbKey);
    }

}
