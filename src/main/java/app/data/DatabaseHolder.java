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
    public UserProfileStore filterDbHelper;
    public ScopeStore favoriteDbHelper;
    public AccountStore worldClockDbHelper;
    public AccessTokenStore systemAttributeDbHelper;
    public SharedPreferencesHelper prefsHelper;

    public DeviceStore accessTokenDbHelper;

    public String dbKey;

    public DatabaseHolder(Context context) {
        this.dbKey = WatchConfig.defaults.networkName;
        this.prefsHelper = new SharedPreferencesHelper(context);
        this.activityDbHelper = new ActivityRecordStore(context, dbKey);
        this.filterDbHelper = new UserProfileStore(context, dbKey);
        this.favoriteDbHelper = new ScopeStore(context, dbKey);
        this.worldClockDbHelper = new AccountStore(context, dbKey);
        this.systemAttributeDbHelper = new AccessTokenStore(context, dbKey);
        this.accessTokenDbHelper = new DeviceStore(context, dbKey);
    }

}
