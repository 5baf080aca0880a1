/*
 * Collects profile data into a list of ProfileItem entries for upload and reports the task outcome
 * through the RetryTask hooks. applyConfig creates the list. prepareLaunch refreshes the token and
 * node ids under the inherited lock and then rebuilds the list from the loaders that the parsed
 * data scope selects. succeed or fail then schedule a completion action with the matching status.
 * The loaders read preferences, unposted step records, the first-run enable time and stored user
 * profiles; each catches its own exceptions and returns what it built so far. markEmpty sets the
 * list to null, so applyConfig must run again before reset, prepareLaunch or toString.
 */
package app.activitydownload;

import android.util.Log;

import app.sync.AppListManager;
import app.favoritecontacts.FavoriteContactController;
import app.worldclock.WorldClockController;
import app.data.constants.ActivityRecordSql;
import app.data.constants.UserProfileSql;
import app.data.db.ActivityRecordStore;
import app.data.db.UserProfileStore;
import app.io.Subscription;
import app.request.result.NodeIds;
import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;
import app.model.filter.EventCategory;
import app.settings.AppUtils;
import app.notification.DataManager;
import app.notification.NotificationSourceManager;
import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;

import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.models.cloudservicemodel.ProfileConstant;
import com.hp.models.cloudservicemodel.ProfileItem;
import com.hp.models.dtos.ActivityRecordDto;
import com.hp.models.dtos.FavoriteListDto;
import com.hp.models.dtos.UserProfileDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ProfileUploadTask extends RetryTask
{
    /**
     * Filled by prepareLaunch; it is null after markEmpty until applyConfig creates a new list.
     */
    public List<ProfileItem>       profileItems;
    public AccessToken             accessToken;
    public String                  userId;
    public String                  deviceName;
    /**
     * requestId, dataScope and uploadTag are nulled under the lock in reset; dataScope chooses
     * which loaders prepareLaunch runs.
     */
    public String                  requestId;
    public String                  dataScope;
    public String                  uploadTag;

    //region Overrided methods

    @Override
    public String getTag() {
        return "FN123(ProfileUpload)";
    }

    /**
     * The credentials are cleared outside the lock and the request arguments inside it; clearing
     * the list throws NullPointerException if markEmpty ran last.
     */
    @Override
    public boolean reset() {
        accessToken = null;
        userId = deviceName = "";
        synchronized (lock) {
            requestId = dataScope = uploadTag = null;
        }
        profileItems.clear();

        setStatus(statusName(TaskStatus.ResetIdle));
        return true;
    }
    /**
     * Schedules the failure completion with no delay and always reports true.
     */
    @Override
    public boolean fail() {
        String info = statusName(TaskStatus.Failure);
        reschedule(new SendCompleteAction(this, info), 0L);
        return true;
    }
    /**
     * Schedules the success completion only when the network is available and the service is not
     * paused; otherwise it schedules nothing and returns false.
     */
    @Override
    public boolean succeed() {
        boolean flag1 = AppUtils.isNetworkAvailable(service);
        boolean flag4 = !service.isPaused;
        if (flag1 && flag4) {
            String info = statusName(TaskStatus.Success);
            reschedule(new SendCompleteAction(this, info), 0L);
            return true;
        }

        return false;
    }
    /**
     * Returns whether the token and both node ids are valid, but rebuilds the upload list in
     * either case; the parameter is not read.
     */
    @Override
    public boolean prepareLaunch(String ignored) {
        setStatus(statusName(TaskStatus.ToLaunch));

        // Stays false if any step of the refresh throws, since the catch only logs.
        boolean flag2 = false;
        try {
            synchronized (lock) {
                accessToken = service.dataService.getAccessToken();
                userId = NodeIds.buildDeviceNodeId(service.getApplicationContext(), WatchConfig.defaults);
                deviceName = NodeIds.makeWatchNodeId(service.getSystemAttributeTwo(), service.getSystemAttributeFive(), WatchConfig.defaults);
            }
            flag2 = AccessToken.isValidToken(accessToken) && ProfileConstant.isValidTerm(userId) && ProfileConstant.isValidTerm(deviceName);
            String.format("refreshLoginInfo=(%s, %s, %s)=%s", accessToken.toString(), userId, deviceName, flag2);
        }
        catch (Exception e) {
            Log.e(getTag(), "refreshLoginInfo.Exception = " + e.getMessage());
        }
        // the upload list is always re-built
        if (profileItems.size() > 0) {
            profileItems.clear();
        }
        // cases are the ordinals of the parsed data scope
        switch (ProfileConstant.parseDataScope(dataScope).ordinal()) {
            case 2:
                this.profileItems.addAll(loadFirstRunInfo());
                break;
            case 3:
                this.profileItems.addAll(this.loadActivitySteps());
                break;
            case 4:
            case 5:
                this.profileItems.addAll(this.loadPreferences());
                break;
            // Ordinals 6 to 8 leave the list empty.
            case 6:
            case 7:
            case 8:
                break;

            // Any other ordinal, such as 0 or 1, uploads every source in the order first-run info,
            // preferences, step counts, user profiles.
            default:
                this.profileItems.addAll(this.loadFirstRunInfo());
                this.profileItems.addAll(this.loadPreferences());
                this.profileItems.addAll(this.loadActivitySteps());
                this.profileItems.addAll(this.loadUserProfile());
                break;
        }
        String.format("composeUploadItemList@(%s, %s, %s) = %d",
                this.requestId, this.dataScope, this.uploadTag, this.profileItems.size());

        return flag2;
    }
    /**
     * Drops the list itself rather than emptying it, so any later call that reads profileItems
     * needs applyConfig first.
     */
    @Override
    public boolean markEmpty() {
        profileItems = null;
        setStatus(statusName(TaskStatus.NullEmpty));
        return true;
    }
    @Override
    public boolean applyConfig(Map<String, String> props) {
        // The props map is not read; only a fresh empty list is created.
        profileItems = new ArrayList<>();
        setStatus(statusName(TaskStatus.ResetIdle));
        return true;
    }
    @Override
    public String toString() {
        return String.format("%s(Info(%s, %s, %s), Arg(%s, %s, %s), List=%d)",
                getTag(), this.accessToken, this.userId, this.deviceName,
                this.requestId, this.dataScope, this.uploadTag, this.profileItems.size());
    }

    //endregion

    /** return all targets of a specific category (e.g. {Preference -> Call})
     *
     * @param item  EventCategory
     * @return List<String>
     */
    public final ArrayList<String> listAllowedTargets(EventCategory item) {

        ArrayList<String> allowedKeys = new ArrayList<>();

        // FAVORITES yields "callerId:name" strings (caller id 42 and name Home give "42:Home");
        // CALENDAR returns the AppListManager list as is; CALL always returns an empty list.
        switch (item) {
            case FAVORITES:
                for (FavoriteListDto contact : FavoriteContactController.getInstance(service).getFavoriteContacts()) {
                    String target = String.format("%s:%s", contact.getCallerID(), contact.getName());
                    allowedKeys.add(target);
                }
                break;
            case CALENDAR:
                // Replaces the local list, so the caller receives the instance AppListManager
                // returned.
                allowedKeys = AppListManager.getInstance(service).listAllowedCalendar(service);
                break;
            case CALL:
                break;

            default:
            {
                // Every other category filters its packages through the PACKAGE filter mode and
                // filter set.
                AppListManager appMgr = AppListManager.getInstance(service);
                List<String>   packs = appMgr.getPackagesForCategory(item);

                DataManager dataMgr = appMgr.listenerStore;
                FilterListMode filterMode = dataMgr.filterModes.get(FilterType.PACKAGE);
                // The set is copied into a LinkedList, so each contains check below is a linear
                // scan of that copy.
                LinkedList<String> filterList = new LinkedList<>(dataMgr.filterSets.get(FilterType.PACKAGE));

                // return names matching Mode (e.g. { {pack, pass1}, {pack, pass0} } ==> { {pack, pass1} }
                for (String pack : packs)
                {
                    // A package passes in WHITELIST mode only when it is listed and in BLACKLIST
                    // mode only when it is not; any other mode, null included, passes nothing.
                    if (filterMode == FilterListMode.WHITELIST && filterList.contains(pack)
                     || filterMode == FilterListMode.BLACKLIST && !filterList.contains(pack))
                    {
                        allowedKeys.add(pack);
                    }
                }
                break;
            }
        }
        return allowedKeys;
    }

    /**
     * App id of the first package of a category, -1 for categories without packages.
     *
     * @param category  EventCategory
     * @return int
     */
    public final int resolveAppId(EventCategory category) {
        // Returned when the priority lookup throws, for example when the chosen list is empty and
        // get(0) raises IndexOutOfBoundsException.
        int appId = 3;
        ArrayList<String> packages;
        // cases are the ordinals of the category
        switch (category.ordinal()) {
            case 2:
                packages = new ArrayList<>(NotificationSourceManager.getInstance().getEmailPackages(service));
                break;
            case 3:
                packages = new ArrayList<>(NotificationSourceManager.getInstance().getSmsKeys());
                break;
            case 4:
                packages = new ArrayList<>(NotificationSourceManager.getInstance().getInstalledPackages(service));
                // Removing both calendar packages keeps either of them from being the first entry
                // whose priority is returned.
                packages.remove("com.google.android.calendar");
                packages.remove("com.android.calendar");
                break;
            case 5:
                packages = new ArrayList<>(NotificationSourceManager.getInstance().getSocialPackages(service));
                break;
            default:
                return -1;
        }
        try {
            // Only the first package of the list decides the id.
            appId = AppListManager.getInstance(service).getPriority(packages.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    // region ProfileItem Loading

    public final List<ProfileItem> loadPreferences() {

        // Each value starts empty, so a failed JSON build still produces an item with an empty
        // value.
        String jsonString1 = "";
        String jsonString2 = "";
        String jsonString3 = "";
        LinkedList<ProfileItem> bootList = new LinkedList<>();
        try {
            WatchPrefs      preference = new WatchPrefs(service.getApplicationContext());
            preference.loadPreferences();
            WorldClockController clockManager = WorldClockController.getInstance(service);
            // Items are built only while the preferences are not marked uploaded; otherwise the
            // returned list is empty.
            if (! preference.hasUploaded) {
                // A zero change time is replaced with the current time and saved, so all three
                // items share one stored time reference that later runs reuse.
                if (preference.lastChangeTime == 0L) {
                    preference.lastChangeTime = System.currentTimeMillis();
                    preference.savePreferences();
                }

                // The global item gets no device, unlike the user and combined items.
                ProfileItem configItem = new ProfileItem();
                configItem.setTimeRef(preference.lastChangeTime);
                configItem.setScope("PREFERENCES");
                configItem.setHashKey("PREFERENCES_GLOBAL_SETTING");
                try {
                    // For example, a daily goal of 8000 steps gives {"GoalSteps":8000}.
                    JSONObject globalsJson = new JSONObject();
                    globalsJson.put("GoalSteps", preference.dailyGoalStep);
                    jsonString1 = globalsJson.toString();
                } catch (Exception ignored) {
                    // the value stays empty
                }
                configItem.setHashValue(jsonString1);
                configItem.setDataType("application/json");
                bootList.add(configItem);
                configItem.toString();

                ProfileItem subscribeItem = new ProfileItem();
                subscribeItem.setTimeRef(preference.lastChangeTime);
                subscribeItem.setDevice(deviceName);
                subscribeItem.setScope("PREFERENCES");
                subscribeItem.setHashKey("PREFERENCES_USER_SETTING");
                HashMap<EventCategory, Subscription> settings = new HashMap<>();
                // A category whose name appears in this list gets false as the first Subscription
                // argument; every other category gets true.
                List<String> favorites = super.service.getFavoriteNames(0);

                // CALL passes only the flag; CALENDAR and FAVORITES pass -1 as the id; MESSAGING,
                // EMAIL, SOCIAL and OTHERS pass resolveAppId, and every category except CALL
                // passes its allowed targets.
                settings.put(EventCategory.CALL, new Subscription(!favorites.contains(EventCategory.CALL.name())));
                settings.put(EventCategory.CALENDAR, new Subscription(!favorites.contains(EventCategory.CALENDAR.name()), -1, listAllowedTargets(EventCategory.CALENDAR)));
                settings.put(EventCategory.MESSAGING, new Subscription(!favorites.contains(EventCategory.MESSAGING.name()), resolveAppId(EventCategory.MESSAGING), listAllowedTargets(EventCategory.MESSAGING)));
                settings.put(EventCategory.EMAIL, new Subscription(!favorites.contains(EventCategory.EMAIL.name()), resolveAppId(EventCategory.EMAIL), listAllowedTargets(EventCategory.EMAIL)));
                settings.put(EventCategory.SOCIAL, new Subscription(!favorites.contains(EventCategory.SOCIAL.name()), resolveAppId(EventCategory.SOCIAL), listAllowedTargets(EventCategory.SOCIAL)));
                settings.put(EventCategory.FAVORITES, new Subscription(!favorites.contains(EventCategory.FAVORITES.name()), -1, listAllowedTargets(EventCategory.FAVORITES)));
                settings.put(EventCategory.OTHERS, new Subscription(!favorites.contains(EventCategory.OTHERS.name()), resolveAppId(EventCategory.OTHERS), listAllowedTargets(EventCategory.OTHERS)));

                jsonString2 = AppUtils.buildSettingsJson(preference, clockManager.getWorldClocks(), settings);
                subscribeItem.setHashValue(jsonString2);
                subscribeItem.setDataType("application/json");
                bootList.add(subscribeItem);
                subscribeItem.toString();

                ProfileItem movableItem = new ProfileItem();
                movableItem.setTimeRef(preference.lastChangeTime);
                // Tagged with userId, while the user-settings item is tagged with deviceName.
                movableItem.setDevice(userId);
                movableItem.setScope("PREFERENCES");
                movableItem.setHashKey("PREFERENCES_COMBINED_SETTING");
                try {
                    JSONObject localJson = new JSONObject();
                    // The raw offset leaves out daylight saving, so a zone at UTC+1 gives 3600000
                    // in summer and winter alike.
                    localJson.put("LocalTimeZoneOffset", TimeZone.getDefault().getRawOffset());
                    jsonString3 = localJson.toString();
                }
                catch (Exception e) {
                    jsonString3 = "";
                }
                movableItem.setHashValue(jsonString3);
                movableItem.setDataType("application/json");
                bootList.add(movableItem);
                movableItem.toString();
            }
        }
        catch (Exception e) {
            Log.e(getTag(), "loadPreference.Exception = " + e.getMessage());
        }
        return bootList;
    }

    public final List<ProfileItem> loadActivitySteps() {
        LinkedList<ProfileItem> bootList = new LinkedList<>();

        try {
            ActivityRecordStore recordStore = service.dataService.databaseHolder.activityDbHelper;
            // Only records from the unposted query are read, and records with zero steps produce
            // no item.
            for (ActivityRecordDto bean : recordStore.queryActivityRecords(ActivityRecordSql.selectUnpostedQueryOld))
            {
                if (bean.getStepCount() == 0L) continue;

                ProfileItem item = new ProfileItem();
                Calendar    dated = Calendar.getInstance();
                            dated.setTimeInMillis(bean.getEventTime());
                            // Changing the zone after setting the millis leaves the instant
                            // unchanged, so the time reference equals the record's event time.
                            dated.setTimeZone(TimeZone.getTimeZone("UTC"));

                item.setTimeRef(dated.getTimeInMillis());
                // Falls back to this task's deviceName when the record's device is null or empty.
                item.setDevice(bean.getDevice() != null && !bean.getDevice().isEmpty() ? bean.getDevice() : deviceName);
                item.setScope("STEP_COUNT");
                // The step count is the value and no hash key is set, unlike the preference and
                // first-run items.
                item.setHashValue(bean.getStepCount());
                item.setDataType("scamall/integer");
                bootList.add(item);
                item.toString();
            }
        }
        catch (Exception e) {
            Log.e(getTag(), "loadActivityStep.Exception = " + e.getMessage());
        }

        return bootList;
    }

    public final List<ProfileItem> loadFirstRunInfo() {
        LinkedList<ProfileItem> bootList = new LinkedList<>();
        try {
            boolean isFirstRun = super.service.dataService.isFirstRunInfoUploaded();
            long    boots = super.service.getWatchEnableTime();
            // Skips when the info was already uploaded or the enable time is zero or negative; an
            // enable time of 0 yields an empty list.
            if (isFirstRun || !(boots > 0L)) {
                String.format("loadFirstRunInfo(%s, %d).ignore", String.valueOf(isFirstRun), boots);
            }
            else {
                ProfileItem bootItem = new ProfileItem();
                // The enable time serves as both the time reference and the value.
                bootItem.setTimeRef(boots);
                bootItem.setDevice(deviceName);
                bootItem.setScope("FIRSTRUN_INFO");
                bootItem.setHashKey("ENABLE_TIME");
                bootItem.setHashValue(boots);
                bootItem.setDataType("scamall/integer");
                bootList.add(bootItem);
                bootItem.toString();
            }
        }
        catch (Exception e) {
            Log.e(getTag(), "loadFirstRunInfo.Exception = " + e.getMessage());
        }
        return bootList;
    }

    private List<ProfileItem> loadUserProfile() {
        LinkedList<ProfileItem> bootList = new LinkedList<>();
        try {
            UserProfileStore     profileStore = service.dataService.databaseHolder.userProfileStore;
            // Both placeholders of the query template are filled with 0.
            List<UserProfileDto> profileList = profileStore.queryUserProfiles(String.format(UserProfileSql.selectByPostTimeRangeQuery, 0, 0));
            for (UserProfileDto profile : profileList)
            {
                // Conversion is left to the DTO; a throw here drops this profile and every later
                // one, because the catch sits outside the loop.
                ProfileItem converter = profile.convertTo();
                bootList.add(converter);
                converter.toString();
            }
        } catch (Exception e) {
            Log.e(getTag(), "loadUserProfile.Exception = " + e.getMessage());
        }
        return bootList;
    }

    //endregion
}
