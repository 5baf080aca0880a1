/*
 * Shows the notification settings screen, with one row per notification category. Each row has a
 * switch, an optional edit button and an icon. onCreate binds MainService. The connection callback
 * queues app-list refresh tasks for categories whose permissions are missing, marks the watch
 * profile as changed and starts a profile sync, then binds every row. Row switches and listeners
 * start permission requests through a PermissionQueue held in permissionRequest.
 * onRequestPermissionsResult walks that queue, including follow-up requests for the rest of a
 * permission group. When everything is granted, it runs the category's stored callback; on a
 * denial, it unchecks the category's switch.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import analytics.AnalyticsLogger;
import analytics.AnalyticsEvent;
import app.model.filter.EventCategory;
import app.model.filter.FilterType;
import app.model.config.WatchPrefs;
import app.model.config.WatchConfig;
import c.d.i.permission.AppPermission;
import app.data.DatabaseHolder;
import app.data.WearablePrefs;
import app.data.db.AccessTokenStore;
import app.data.db.AccountStore;
import app.data.db.ActivityRecordStore;
import app.data.db.DeviceStore;
import app.data.db.ScopeStore;
import app.data.db.UserProfileStore;
import app.storage.filter.CalendarNotificationFilter;
import app.storage.filter.CategoryNotificationFilter;
import app.sync.AppListManager;
import app.sync.ListUpdateTask;
import app.sync.ServiceRefreshRunnable;
import app.activity.callbacks.NotificationCheckedChangeListener;
import app.activity.callbacks.NotificationCloseClickListener;
import app.activity.callbacks.NotificationItemClickListener;
import app.activity.callbacks.NotificationTypeClickListener;
import app.decommission.LocationPermissionActivity;
import app.permission.PermissionGroup;
import app.permission.PermissionHelper;
import app.permission.PermissionQueue;
import app.settings.AppUtils;
import app.notification.NotificationSourceManager;
import app.util.Logger;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationActivity extends LocationPermissionActivity {
    public static final int defaultCode = 0;
    /**
     * Read from the "NAVIGATION_STRATEGY_HOME" extra. When set, the edit title is shown and the
     * bottom button is hidden; when unset, the setup title is shown and the bottom button leads to
     * the tutorial.
     */
    public boolean isHomeNavigation;
    public MainService mainService;
    /**
     * Holds the permission flow in progress, if any. onRequestPermissionsResult acts on a result
     * only while this is non-null, and setCategoryUnchecked clears it.
     */
    public PermissionQueue permissionRequest;
    /**
     * Each value pairs a category's switch (first) with the runnable to run once its permissions
     * are granted (second). Both helpers below need an entry for the category.
     */
    public Map<EventCategory, Pair<SwitchCompat, Runnable>> notificationCallbacks = new HashMap<>();
    /**
     * The rows are bound only after the service connects, so until then the layout shows rows with
     * no text, state or listeners.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MainService service = ((MainService.LocalBinder) iBinder).getService();
            NotificationActivity.this.mainService = service;
            // A category triggers both tasks only when it needs at least one permission and some
            // of those permissions are not yet granted. Categories with an empty permission list
            // are skipped.
            for (EventCategory category : EventCategory.values()) {
                List permissions = AppPermission.permissionsFor(category);
                if (!permissions.isEmpty() && !AppPermission.areAllGranted(service, (AppPermission[]) permissions.toArray(new AppPermission[0]))) {
                    AppListManager.getInstance(service).executor.execute(new ServiceRefreshRunnable(service, category));
                    AppListManager appListManager = AppListManager.getInstance(service);
                    appListManager.executor.execute(new ListUpdateTask(appListManager, category, service, false));
                }
            }
            // The stored profile state is loaded before the two fields are changed and saved. The
            // sync is started only after the save, so it sees a fresh change time with hasUploaded
            // false.
            WatchPrefs profileStatePreferenceHelper = new WatchPrefs(service.getApplicationContext());
            profileStatePreferenceHelper.loadPreferences();
            profileStatePreferenceHelper.hasUploaded = false;
            profileStatePreferenceHelper.lastChangeTime = System.currentTimeMillis();
            profileStatePreferenceHelper.savePreferences();
            service.startProfileSync();
            // Rows for calls, calendar, messaging, email, social and other are always bound. Calls
            // gets no target activity, so its row has no edit button.
            bindNotificationRow((RelativeLayout) findViewById(R.id.call_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_calls_itemtext), null, EventCategory.CALL));
            bindNotificationRow((RelativeLayout) findViewById(R.id.calendar_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_calendar_itemtext), NotificationCalendarsActivity.class, EventCategory.CALENDAR));
            bindNotificationRow((RelativeLayout) findViewById(R.id.messaging_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_messaging_itemtext), NotificationPickerActivity.class, EventCategory.MESSAGING));
            bindNotificationRow((RelativeLayout) findViewById(R.id.email_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_email_itemtext), NotificationPickerActivity.class, EventCategory.EMAIL));
            bindNotificationRow((RelativeLayout) findViewById(R.id.social_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_social_itemtext), NotificationPickerActivity.class, EventCategory.SOCIAL));
            bindNotificationRow((RelativeLayout) findViewById(R.id.other_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_other_itemtext), NotificationPickerActivity.class, EventCategory.OTHERS));
            // The favorites row exists only when the config enables it. Otherwise the row and its
            // description are set to GONE.
            if (WatchConfig.defaults.favoriteContactEnabled) {
                bindNotificationRow((RelativeLayout) findViewById(R.id.favoriteContact_ctn), new NotificationItem(NotificationActivity.this.getString(R.string.notifications_favorites_itemtext), NotificationFavoriteContactsActivity.class, EventCategory.FAVORITES));
                return;
            }
            ((RelativeLayout) NotificationActivity.this.findViewById(R.id.favoriteContact_ctn)).setVisibility(View.GONE);
            ((FrameLayout) NotificationActivity.this.findViewById(R.id.favorite_contacts_description)).setVisibility(View.GONE);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            NotificationActivity.this.mainService = null;
        }
    };

    /**
     * Called when a permission is denied. It drops the whole pending permission flow, not just the
     * current request, and turns the category's switch off.
     */
    public final void setCategoryUnchecked(EventCategory category) {
        this.permissionRequest = null;
        this.notificationCallbacks.get(category).first.setChecked(false);
    }

    /**
     * Runs the action queued for a category once all its permissions are granted. It throws
     * IllegalStateException when the category has no entry or the entry holds no runnable.
     */
    public final void runCategoryCallback(EventCategory category) {
        Pair<SwitchCompat, Runnable> callback = this.notificationCallbacks.get(category);
        if (callback != null) {
            Runnable runnable = callback.second;
            if (runnable != null) {
                runnable.run();
                return;
            }
            throw new IllegalStateException("Runnable from Callback cannot be null");
        }
        throw new IllegalStateException("Callback cannot be null");
    }

    /**
     * Fills one row from the item. Its icon is looked up by name, its switch state comes from the
     * current filter list, its label comes from the item's title, and listeners are attached to
     * the edit button and the switch.
     */
    public final void bindNotificationRow(RelativeLayout relativeLayout, NotificationItem notificationItem) {
        int identifier;
        TextView textView = (TextView) relativeLayout.findViewById(R.id.notification_lbl);
        ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.notification_img);
        Resources resources = getApplicationContext().getResources();
        // The icon is picked by the category's ordinal and resolved by name at run time, so a
        // drawable that is renamed or missing is handled below rather than failing to compile.
        switch (notificationItem.category.ordinal()) {
            case 0:
                identifier = resources.getIdentifier("ic_notifications_calls", "drawable", getPackageName());
                break;
            case 1:
                identifier = resources.getIdentifier("ic_notifications_calendar", "drawable", getPackageName());
                break;
            case 2:
                identifier = resources.getIdentifier("ic_notifications_email", "drawable", getPackageName());
                break;
            case 3:
                identifier = resources.getIdentifier("ic_notifications_messaging", "drawable", getPackageName());
                break;
            case 4:
                identifier = resources.getIdentifier("ic_notifications_other", "drawable", getPackageName());
                break;
            case 5:
                identifier = resources.getIdentifier("ic_notifications_social", "drawable", getPackageName());
                break;
            default:
                identifier = resources.getIdentifier("", "drawable", getPackageName());
                break;
        }
        // getIdentifier returns 0 when no drawable has that name, and the image is then hidden
        // instead of showing an empty or stale picture.
        if (identifier > 0) {
            imageView.setImageResource(identifier);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView editButton = (TextView) relativeLayout.findViewById(R.id.notificationEdit_btn);
        SwitchCompat switchCompat = (SwitchCompat) relativeLayout.findViewById(R.id.notification_swt);
        String networkName = WatchConfig.defaults.databaseKey;
        new WearablePrefs(this);
        new ActivityRecordStore(this, networkName);
        new UserProfileStore(this, networkName);
        new ScopeStore(this, networkName);
        new AccountStore(this, networkName);
        new AccessTokenStore(this, networkName);
        new DeviceStore(this, networkName);
        // The returned set is copied because a set from getStringSet must not be modified.
        SharedPreferences sharedPreferences = getSharedPreferences("notification_calendar_filter", Context.MODE_MULTI_PROCESS);
        HashSet<String> calendarFilterSet = new HashSet<>(sharedPreferences.getStringSet("notification_filter_set", new HashSet<>()));
        CategoryNotificationFilter categoryNotificationFilter = new CategoryNotificationFilter(this);
        // The filter type is always looked up with code 0. A null type is logged, and no category
        // is then treated as filtered. Ordinal 0 reads the category filter snapshot, while ordinal
        // 1 uses the copied calendar filter set.
        FilterType filterType = FilterType.fromCode(0);
        List filteredCategories;
        if (filterType == null) {
            Log.e("DataService", "getFilterList.filterType.null");
            filteredCategories = new ArrayList<>();
        } else {
            int filterOrdinal = filterType.ordinal();
            if (filterOrdinal != 0) {
                if (filterOrdinal != 1) {
                    filteredCategories = null;
                } else {
                    LinkedList<String> calendarFilters = new LinkedList<>();
                    filteredCategories = calendarFilters;
                    calendarFilters.addAll(calendarFilterSet);
                }
            } else {
                filteredCategories = categoryNotificationFilter.snapshot();
            }
        }
        // A category is enabled unless it is on the filter list
        boolean enabled = !filteredCategories.contains(notificationItem.category.name());
        // The switch and the edit button share one enabled state, so a filtered category shows an
        // inactive edit button.
        switchCompat.setChecked(enabled);
        editButton.setEnabled(enabled);
        textView.setText(notificationItem.title);
        // A null target means the category has no detail screen, as for calls, so its edit button
        // is hidden rather than wired.
        if (notificationItem.targetActivity == null) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setOnClickListener(new NotificationTypeClickListener(this, notificationItem));
        }
        // The listener gets the switch and the edit button, so it can update both when the user
        // toggles the row.
        switchCompat.setOnCheckedChangeListener(new NotificationCheckedChangeListener(this, notificationItem, switchCompat, editButton));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showLoadingOverlay();
        // Decides the title, the toolbar's fourth argument and whether the bottom button is
        // visible. The layout is set after the loading overlay is shown.
        this.isHomeNavigation = getIntent().getBooleanExtra("NAVIGATION_STRATEGY_HOME", false);
        setContentView(R.layout.activity_notification);
        AppUtils.setupToolbar(this, getString(this.isHomeNavigation ? R.string.edit_notifications_titletext : R.string.setup_notifications_titletext), new NotificationCloseClickListener(this), this.isHomeNavigation);
        ((RelativeLayout) findViewById(R.id.container_bottom_button)).setVisibility(this.isHomeNavigation ? View.GONE : View.VISIBLE);
        Intent intent = new Intent(this, MainService.class);
        // The bind is asynchronous, and row binding waits for the connection callback.
        getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        DatabaseHolder databaseHolder = new DatabaseHolder(this);
        CalendarNotificationFilter calendarNotificationFilter = new CalendarNotificationFilter(this);
        CategoryNotificationFilter categoryNotificationFilter = new CategoryNotificationFilter(this);
        WearablePrefs wearablePrefs = databaseHolder.sharedPreferencesHelper;
        if (wearablePrefs == null) {
            throw Logger.createException("DataService", "DataStorage, getFirstRunCompleted() mSharedPreferencesHelper is null", "DataService DataStorage, getFirstRunCompleted() mSharedPreferencesHelper is null");
        }
        // Missing preference storage throws in either case. If the first run is completed, the
        // cached set of installed packages is rebuilt; otherwise onCreate ends without touching
        // it.
        if (wearablePrefs.sharedPreferences != null) {
            if (wearablePrefs.sharedPreferences.getBoolean("isFirstRunCompleted", false)) {
                // Drop the cached package set and load it again
                NotificationSourceManager sourceManager = NotificationSourceManager.getInstance();
                // The cache is cleared, nulled and reloaded while holding the manager's lock, so
                // other code synchronizing on the manager cannot observe it half-rebuilt.
                synchronized (sourceManager) {
                    Set<String> cachedPackages = sourceManager.installedPackages;
                    if (cachedPackages != null) {
                        cachedPackages.clear();
                        sourceManager.installedPackages = null;
                    }
                    sourceManager.getInstalledPackages(this);
                }
                return;
            }
            return;
        }
        throw Logger.createException("DataService", "SharedPreferencesHelper, getFirstRunCompleted() mSharedPreferences is null", "DataService SharedPreferencesHelper getFirstRunCompleted() mSharedPreferences is null");
    }

    @Override
    public void onDestroy() {
        // Unbinds through the application context, the same context used in onCreate.
        getApplicationContext().unbindService(this.serviceConnection);
        super.onDestroy();
    }

    public void onFinishClicked(View view) {
        startActivity(new Intent(this, TutorialActivity.class));
    }

    /**
     * Handles each permission answer in a category flow. It may request the rest of a permission
     * group under code 8999, move to the next queued permission, run the category callback or
     * uncheck the category.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AnalyticsLogger.Companion tracker = AnalyticsLogger.Companion;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with no flow in progress, or with empty arrays, as Android gives when the
        // request is cancelled, unchecks the category mapped from the request code and does
        // nothing else.
        if (this.permissionRequest != null && permissions.length != 0) {
            // Only the first permission of the result is examined, matching requests that ask for
            // one permission at a time.
            AppPermission permission = AppPermission.fromPermission(permissions[0]);
            // Only the first result is read.
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                AppUtils.logPermission(tracker, this, AnalyticsEvent.PERMISSION_GRANTED, permission);
            } else {
                AppUtils.logPermission(tracker, this, AnalyticsEvent.PERMISSION_DENIED, permission);
            }
            if (granted) {
                // Request code 8999 marks follow-up requests for the rest of a permission group
                boolean requestSameGroup;
                findGroup:
                {
                    // For a fresh grant, the permission groups are scanned, and if several contain
                    // the permission, the last one wins. A match stores the whole group list,
                    // which includes the permission just granted, and the permission's own request
                    // code, then asks for the first entry of that list.
                    if (requestCode != 8999) {
                        PermissionQueue queue = this.permissionRequest;
                        PermissionGroup matchingGroup = PermissionGroup.NONE;
                        for (PermissionGroup group : PermissionGroup.values()) {
                            if (Arrays.asList(group.getPermissions()).contains(permission)) {
                                matchingGroup = group;
                            }
                        }
                        if (matchingGroup != PermissionGroup.NONE) {
                            queue.sameGroupPermissions = new ArrayList<>(Arrays.asList(matchingGroup.getPermissions()));
                            queue.originalRequestCode = permission.getRequestCode();
                            requestSameGroup = true;
                            break findGroup;
                        }
                    }
                    // For a follow-up grant, the next request goes out while entries remain.
                    // Example with two remaining entries: the first is removed and requested,
                    // leaving one; its grant requests the last one; that grant finds the list
                    // empty and falls through to finish the group.
                    if (requestCode == 8999) {
                        List<AppPermission> sameGroupPermissions = this.permissionRequest.sameGroupPermissions;
                        requestSameGroup = sameGroupPermissions == null || !sameGroupPermissions.isEmpty();
                    } else {
                        requestSameGroup = false;
                    }
                }
                if (requestSameGroup) {
                    List<AppPermission> sameGroupPermissions = this.permissionRequest.sameGroupPermissions;
                    if (sameGroupPermissions == null) {
                        throw new IllegalStateException("Cannot call getNextSameGroupPermission() with sameGroupPermissions null");
                    }
                    // Each follow-up request removes one entry from the front of the list, so the
                    // group shrinks by one per round trip and the flow ends once it is empty.
                    AppPermission nextInGroup = sameGroupPermissions.remove(0);
                    Integer nextRequestCode = 8999;
                    ActivityCompat.requestPermissions(this, new String[]{nextInGroup.getPermissionString()}, nextRequestCode);
                    return;
                }
            }
            // Once the group list is empty, or a queued follow-up is denied, the request code that
            // started the group is restored so the category lookup uses it. For example, a grant
            // under code X followed by grants under 8999 resolves back to X, and the group state is
            // then cleared.
            List<AppPermission> sameGroupPermissions = this.permissionRequest.sameGroupPermissions;
            if (sameGroupPermissions != null && (sameGroupPermissions.isEmpty() || !granted)) {
                requestCode = this.permissionRequest.originalRequestCode;
                PermissionQueue queue = this.permissionRequest;
                queue.sameGroupPermissions = null;
                queue.originalRequestCode = null;
            }
            // The category comes from the request code, which by now is the original code when a
            // group has just finished.
            EventCategory category = AppPermission.fromRequestCode(requestCode);
            if (granted) {
                AppPermission nextPermission;
                // Permissions already granted are skipped. The next missing one is requested with
                // a rationale; when none remain, the queue is exhausted and the category's action
                // runs.
                do {
                    nextPermission = this.permissionRequest.next();
                } while (nextPermission != null && AppPermission.areAllGranted(this, nextPermission));
                if (nextPermission != null) {
                    PermissionHelper.requestPermissionWithRationale(this, new NotificationItemClickListener(this, category), nextPermission);
                } else {
                    runCategoryCallback(category);
                }
            } else {
                setCategoryUnchecked(category);
            }
            // Every requested permission and its result are passed on, including on the grant
            // path. The early return above skips this call for follow-up group requests.
            PermissionHelper.handleDeniedPermissions(this, permissions, grantResults);
            return;
        }
        // Reached when there is no flow in progress or the result arrays are empty.
        setCategoryUnchecked(AppPermission.fromRequestCode(requestCode));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop finishes this activity, so it does not stay in the back stack, and coming back
        // creates and binds a fresh instance.
        finish();
    }

    /**
     * One row's data: its label, the detail screen opened by the edit button (null means no edit
     * button), and the category used for icons, filters and permissions.
     */
    public class NotificationItem {
        public Class<?> targetActivity;
        public String title;
        public EventCategory category = null;

        public NotificationItem(String title, Class<?> targetActivity, EventCategory category) {
            this.title = title;
            this.targetActivity = targetActivity;
            this.category = category;
        }
    }
}
