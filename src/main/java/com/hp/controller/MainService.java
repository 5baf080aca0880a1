/*
 * Runs the app's long-lived background service, which owns the Bluetooth LE link to a paired watch
 * and coordinates the work around it. onCreate parses the watch configuration JSON into
 * WatchConfig.defaults, opens the data layer, migrates the old access token once, builds the
 * scanner and the connection controller, registers receivers and alarms, and starts the
 * process-wide notification GATT server; onDestroy releases the same pieces. Clients in the same
 * process bind through LocalBinder and call the public methods. These read and write preferences
 * and SQLite stores through dataService, and send encoded commands through bleController, cast to
 * NormalModeController. Because dataService and bleController are created in onCreate, most
 * methods here need onCreate to have run first, and after onDestroy the preference readers throw.
 */
package com.hp.controller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.Logger;
import app.ble.control.BleGattController;
import app.ble.control.BluetoothStateMonitor;
import app.ble.control.NormalModeController;
import app.ble.control.Reconnector;
import app.ble.callback.BleConnectCallback;
import app.ble.callback.BleListener;
import app.ble.callback.DeviceListener;
import app.ble.callback.EntryListener;
import app.ble.callback.FlagListener;
import app.ble.callback.ScanListener;
import app.ble.callback.StatusListener;
import app.ble.control.ActivityTracker;
import app.ble.BaseBleScanner;
import app.ble.PostBleScanner;
import app.calendar.CalendarReader;
import app.calendar.access2.CalendarAccess;
import app.calendar.access.ResolverCalendarAccess;
import app.data.DataService;
import app.data.DatabaseHolder;
import app.data.WearablePrefs;
import app.data.filter.SyncQueue;
import app.data.constants.AccessTokenSql;
import app.data.db.AccessTokenStore;
import app.data.db.AccountStore;
import app.data.db.ActivityRecordStore;
import app.data.db.ScopeStore;
import app.data.db.DeviceStore;
import app.data.db.UserProfileStore;
import com.hp.models.cloudservicemodel.FirmwareCheckJSON;
import app.location.LocaleHelper;
import app.location.ResourceResolver;
import app.event.CalendarInfo;
import app.event.codec.ByteUtils;
import app.event.codec.CommandBuilder;
import app.device.command2.DfuSwitch;
import app.device.command2.SysConfig;
import app.device.command2.SysStatus;
import app.device.command2.TimeConfig;
import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;
import app.model.filter.FilterType;
import app.settings.AppUtils;
import app.settings.bluetooth.NotificationGattServer;
import app.notification.NotificationSourceManager;
import app.sync.ActivityReadHelper;
import app.sync.BatteryNotificationController;
import app.sync.BatteryListener;
import app.sync.BtStatusListener;
import app.sync.CalendarSyncHelper;
import app.sync.TimerCancelTask;
import app.sync.ServiceFlagListener;
import app.sync.TrackerBase;
import app.sync.EventReceiver;
import app.sync.RemoveCalendarCallbackTask;
import app.sync.PreferenceSyncService;
import app.sync.ProximityTracker;
import app.sync.ReadBatteryInfoHelper;
import app.sync.ResetStateTask;
import app.sync.ServiceRetryTask;
import app.sync.WatchdogTask;
import app.sync.ServiceStateReceiver;
import app.sync.ServiceStateListener;
import app.sync.StepDataManager;
import app.sync.SyncAllConfigService;
import app.favoritecontacts.FavoriteContactController;
import app.dfu.DfuState;
import app.dfu.FirmwareCheckTask;
import app.dfu.MasterController;
import app.service.legal.TermsDataStorage;
import app.service.listener.ConnectionStatusListener;
import app.service.listener.DefaultProfileListener;
import app.service.listener.ProfileUploaderListener;
import app.service.listener.ServiceHolder;
import app.service.listener.SetTimeListener;
import app.service.listener.SystemEventListener;
import app.service.receiver.DaySwitchReceiver;
import app.service.receiver.GattStatusReceiver;
import app.service.receiver.ReconnectReceiver;
import app.service.receiver.StepCountReceiver;
import app.service.receiver.TimeChangeReceiver;
import app.activitydownload.ActivityDownloadController;
import app.activitydownload.ProfileDownloadTask;
import app.activitydownload.ProfileUploadTask;
import app.activitydownload.TaskListener;
import app.activitydownload.TimeSetTask;

import com.hp.android.notificationsdk.listener.ListenerService;
import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.models.cloudservicemodel.ProfileConstant;
import com.hp.models.dtos.FavoriteListDto;
import com.hp.models.dtos.SystemAttributeDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service class to perform services in background.
 */
public class MainService extends Service {

    /**
     * Returned from onBind, so a client bound in the same process gets this very instance through
     * getService and can call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    /**
     * Shared zero used as the reset value for stored times, the fallback model id and the no-delay
     * start of the upload task.
     */
    public static final int DEFAULT_ZERO = 0;
    /**
     * Bound to the main looper, so deferredTask, listenerRefreshTask and the watchdog removal all
     * act on the UI thread; the schedulers remove a task before posting it, so at most one copy
     * waits.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final IBinder binder = new LocalBinder();
    public BaseBleScanner scanManager;
    public DataService dataService;
    public SyncAllConfigService syncManager;
    public StepDataManager reminderHelper;
    public TimeSetTask syncTask;
    public ProfileUploadTask profileSyncTask;
    public ProfileDownloadTask dataTask;
    public ActivityDownloadController pollingTask;
    public PreferenceSyncService deviceManager;
    public CalendarSyncHelper listenerRefresher;
    public ActivityReadHelper refreshHelper;
    public MasterController dfuTask;
    public TermsDataStorage legalDocsManager;
    public CalendarReader calendarHelper;
    public ProximityTracker connectionHelper;
    public ReadBatteryInfoHelper scheduler;
    /**
     * Set once setupStepsAlarm has registered its receiver and alarm; nothing in this class clears
     * it, so later calls on the same instance skip that registration.
     */
    public boolean stepsAlarmScheduled = false;
    public DfuState dfuChecker;
    public ActivityTracker bleController;
    public TaskListener taskListener = new DefaultProfileListener();
    public SyncAllConfigService.ResultCallback resultCallback = ServiceFlagListener.instance;
    /**
     * Filled in from intent extras by onStartCommand; until then they are null and
     * updateForegroundNotification shows nothing for that state.
     */
    public Notification connectedNotification;
    public Notification notConnectedNotification;
    public Notification bluetoothOffNotification;
    public BleListener bleListener;
    public ConnectionStatusListener connectionStatusHandler;
    public EventReceiver calendarObserver;
    public TaskListener configListener;
    public TaskListener stepsListener;
    public ServiceHolder calendarListener;
    public BluetoothStateMonitor.StateListener scanCallback = new BtStatusListener(this);
    /**
     * Set in onCreate from the Bluetooth state monitor. When true, the Bluetooth-off notification
     * wins over any link state in both places that choose the foreground notification.
     */
    public boolean bluetoothDisabled = false;
    public ServiceStateListener dataCallback = new ServiceStateReceiver(this);
    public ReadBatteryInfoHelper.Callback timerListener = new BatteryListener(this);
    public BluetoothStateMonitor bleScanner;
    public BroadcastReceiver timeChangeReceiver;
    public BroadcastReceiver midnightAlarmReceiver;
    public BroadcastReceiver hourlyAlarmReceiver;
    public BroadcastReceiver stepsAlarmReceiver;
    /**
     * While true, startSyncIfEnabled does not start the time-set task, even with the watch enabled
     * and connected.
     */
    public boolean isPaused = false;

    /** Gatt Status Receiver */
    public BroadcastReceiver gattStatusReceiver;

    /**
     * One-shot handler for replies to request id 1, the same id onDestroy unsubscribes it from in
     * case no reply came.
     */
    public BleConnectCallback connectListener =
            new BleConnectCallback() {
                // Handles a single reply. It first cancels the watchdog on mainHandler and
                // unsubscribes itself, then may drop the link so that it is set up again with
                // auto-retry on.
                @Override
                public void onSysSts(SysStatus status) {

                    // Remove watchdog on connect.
                    mainHandler.removeCallbacks(watchdogTask);

                    stopBleRequest((byte)(1), connectListener);

                    // The link is dropped only when all of these hold: a controller exists, its
                    // mConnected field is true, the watch is enabled in preferences, and bit 128
                    // of the reported flags is clear. Otherwise the reply only cancels the
                    // watchdog.
                    if (bleController != null && isWatchReady()
                            && isWatchEnabled() && !SysStatus.hasFlag(status.flags, 128))
                    {
                        // mEnableAutoRetry is set before the disconnect and GATT close, the same
                        // field setPairingMode writes.
                        NormalModeController mgr = (NormalModeController) bleController;
                        mgr.mEnableAutoRetry = true;
                        mgr.disconnect();
                        ((NormalModeController) bleController).closeGatt();
                    }
                }
            };

    /**
     * Returns the paired model id as a short, or 0 when none can be found or parsed. A stored hex
     * string is used if present; otherwise it is rebuilt from system attribute 5 and cached.
     */
    public short getPairedWatchModelId() {

        // dataService must already exist. A null helper throws NullPointerException with the
        // message shown, and null preferences throw the exception that Logger builds.
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        Objects.requireNonNull(prefsHelper, "DataService getPairedWatchModelId() mSharedPreferencesHelper is null");
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null)
        {
            throw Logger.createException("SharedPreferencesHelper", "getPairedWatchModelId() mSharedPreferences is null",
                    "SharedPreferencesHelper getPairedWatchModelId() mSharedPreferences is null");
        }

        String pairedWatchModelIdString = preferences.getString("pairedWatchModelId", null);

        if (pairedWatchModelIdString == null)
        {
            // selectSystemAttribute returns "" rather than null for a missing row, so this check
            // passes for a missing row too. The empty string then gives fewer than four characters
            // below.
            String systemAttributeFiveForReverse = getSystemAttributeFive();

            if (systemAttributeFiveForReverse != null)
            {

                // Performing reverse on string of bytes.
                String tempModelId = "";
                // Reverses the order of the two-character pairs, walking from the end. For
                // "11220A01" the loop appends "01", "0A", "22", "11", giving "010A2211". With an
                // odd length the first character is never copied, because the loop never reaches
                // index 0.
                for (int i = systemAttributeFiveForReverse.length() - 2; i >= 0; i -= 2)
                {
                    tempModelId = Logger.builder(tempModelId).append(systemAttributeFiveForReverse.substring(i, i + 2)).toString();
                }

                // Get the model id string.
                if (tempModelId.length() >= 4)
                {
                    // Only the first four characters are kept, "010A" in the example. Shorter
                    // input, including the empty attribute, leaves the id null, so nothing is
                    // stored and 0 is returned.
                    pairedWatchModelIdString = tempModelId.substring(0, 4);
                }

                // Write the retrieved data to shared preferences.
                if (pairedWatchModelIdString != null)
                {
                    // Cached under the pairedWatchModelId key, so later calls skip the attribute
                    // lookup and the reversal.
                    dataService.setPairedWatchModelId(pairedWatchModelIdString);
                }
            }
        }

        short pairedWatchModelIdValue = DEFAULT_ZERO;
        // Parsed as hexadecimal, so "010A" gives 266. A value above 7FFF, such as "CDAB", is
        // outside the short range: parseShort throws, the trace is printed and 0 is returned.
        if (pairedWatchModelIdString != null && !pairedWatchModelIdString.isEmpty())
        {
            try
            {
                pairedWatchModelIdValue = Short.parseShort(pairedWatchModelIdString, 16);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

        return pairedWatchModelIdValue;
    }

    /**
     * Returns true only when watchEnableTime was written to storage. Any exception from the data
     * layer is logged and returns false.
     */
    public boolean updateWatchEnableTime(long watchEnableTime) {

        boolean isMoreMinValidWkeTm = true;
        try
        {
            // Store watch enable time.
            long watchEnableTimeDb = dataService.getWatchEnableTime();
            long activityDownloadTime = dataService.getLastActivityTime();
            // The reference time is whatever chooseMinValidTime picks from the stored enable time
            // and the last activity download time.
            long minValidWkeTm = ProfileConstant.chooseMinValidTime(watchEnableTimeDb, activityDownloadTime);

            // With a valid reference of 5000, an input of 8000 is later, so nothing is stored and
            // the method returns false. An input of 3000 is stored and returns true. An invalid
            // reference makes the flag false, so any input is stored.
            isMoreMinValidWkeTm = ProfileConstant.isValidTime(minValidWkeTm) && (watchEnableTime > minValidWkeTm);
            String.format("updateWatchEnableTime.MinValid(%d, %d, %d) = %d",
                    watchEnableTime, watchEnableTimeDb, activityDownloadTime, isMoreMinValidWkeTm ? minValidWkeTm : watchEnableTime);

            // When the time is written, the first-run-info flag is also cleared, the same pairing
            // getWatchEnableTime and clearAllData use.
            if (!isMoreMinValidWkeTm)
            {
                // Set watch enable time.
                dataService.setWatchEnableTime(watchEnableTime);

                // Set activity upload flag.
                dataService.setFirstRunInfoUploaded(false);
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("updateWatchEnableTime.Exception = "), "MainService");
            return false;
        }

        return !isMoreMinValidWkeTm;
    }

    /**
     * Created on first use and subscribed to dataCallback then, once; later calls return the
     * cached instance, so the listener is never added twice.
     */
    public PreferenceSyncService getDeviceManager() {

        if (deviceManager == null) {

            // Initialize device manager.
            deviceManager = new PreferenceSyncService(this);

            // Subscribe.
            deviceManager.addSyncListener(dataCallback);
        }

        return deviceManager;
    }

    /**
     * Same as startProfileSyncInternal(true): the upload starts after the 10000 ms delay that true
     * selects.
     */
    public boolean startProfileSync() {
        return startProfileSyncInternal(true);
    }

    /**
     * Created lazily with retry settings (4, 60000 ms) and the shared taskListener; repeated calls
     * return the same instance.
     */
    public ActivityDownloadController getPollingTask() {
        // Intialize the task.
        if (pollingTask == null) {

            // Create data polling task.
            pollingTask = new ActivityDownloadController();
            pollingTask.setRetryPolicy(4, 60000L);
            pollingTask.setupConfig(this, "");

            pollingTask.addListener(taskListener);
        }
        return pollingTask;
    }

    /**
     * Starts the profile upload task, creating it on first use. Returns false when the terms gate
     * fails or the task is already running; otherwise it returns what launchStart reports.
     */
    public boolean startProfileSyncInternal(boolean dataOnly) {
        // Continues only when isTermsNotAccepted is true, which is when the legal docs manager's
        // newTermsAvailable flag is false. Otherwise nothing is created.
        if (!isTermsNotAccepted()) {
            return false;
        }

        // Intialize the task.
        if (profileSyncTask == null) {

            // Create data push task.
            profileSyncTask = new ProfileUploadTask();
            profileSyncTask.setRetryPolicy(5, 60000L);
            profileSyncTask.setupConfig(this, "");

            // configListener is built in onCreate, so the first creation of this task must happen
            // after onCreate to register the real listener.
            profileSyncTask.addListener(configListener);
        }

        // Start data upload job.
        ProfileUploadTask task = profileSyncTask;
        boolean result = false;
        // A task already in progress is left alone and false is returned, so overlapping calls do
        // not restart it.
        if (!task.isInProgress()) {
            // Build up scope.
            String scope = ProfileConstant.parseDataScope((ProfileConstant.DataScope) null);

            // The request id, scope and tag are written together under the task's own lock, so
            // code that reads them under that lock sees all three from the same request.
            synchronized (task.lock) {
                // Set configuration.
                task.requestId = null;
                task.dataScope = scope;
                task.uploadTag = null;
            }

            // dataOnly true delays the start by 10000 ms; false starts it with no delay.
            result = task.launchStart("", dataOnly ? 10000 : DEFAULT_ZERO);
        }

        return result;
    }

    /**
     * Same lazy pattern as getPollingTask, with retry settings (5, 60000 ms). Both download tasks
     * report to taskListener, which starts as a DefaultProfileListener.
     */
    public ProfileDownloadTask getDataTask() {
        // Intialize the task.
        if (dataTask == null) {

            // Create data poll task.
            dataTask = new ProfileDownloadTask();
            dataTask.setRetryPolicy(5, 60000L);
            dataTask.setupConfig(this, "");

            dataTask.addListener(taskListener);
        }

        return dataTask;
    }

    /**
     * Wrappers over selectSystemAttribute with fixed ids 1 and 5. A missing value comes back as an
     * empty string, never null.
     */
    public String getSystemAttributeOne() {
        return selectSystemAttribute(1);
    }

    public String getSystemAttributeFive() {
        return selectSystemAttribute(5);
    }

    /**
     * Created without a listener. startSyncIfEnabled adds stepsListener before each launch, and
     * onDestroy removes it and releases the task.
     */
    public TimeSetTask getSyncTask() {
        // Initialize the task.
        if (syncTask == null) {

            // Create watch configuration poll task.
            syncTask = new TimeSetTask();
            syncTask.setRetryPolicy(5, 60000L);
            syncTask.setupConfig(this, "");
        }

        return syncTask;
    }

    /**
     * onCreate assigns syncManager directly, so this only creates a manager when called before
     * that assignment.
     */
    public SyncAllConfigService getSyncManager() {
        // Initiate the config manager.
        if (syncManager == null) {

            // Create config manager.
            syncManager = new SyncAllConfigService(this, resultCallback);
        }

        return syncManager;
    }

    /**
     * Created on first use. onDestroy clears its terms and drops it, so a call after that builds a
     * fresh one.
     */
    public TermsDataStorage getLegalDocsManager() {
        // Initiate the legal docs manager.
        if (legalDocsManager == null) {
            legalDocsManager = new TermsDataStorage(this);
        }

        return legalDocsManager;
    }

    /**
     * Normalises the stored enable time and returns it. If chooseMinValidTime picks, say, 7000
     * while 9000 is stored, 7000 is written back and the first-run-info flag is cleared. Any
     * exception returns 0.
     */
    public long getWatchEnableTime() {

        long watchEnableTime = DEFAULT_ZERO;
        try
        {
            // Trying to obtain the watch enable time.
            long watchEnableTimeDb = dataService.getWatchEnableTime();
            long activityDownloadTime = dataService.getLastActivityTime();
            watchEnableTime = ProfileConstant.chooseMinValidTime(watchEnableTimeDb, activityDownloadTime);
            String.format("getWatchEnableTime.MinValid(%d, %d) = %d",
                    watchEnableTimeDb, activityDownloadTime, watchEnableTime);

            // If the stored watch enable time differs.
            if (watchEnableTime != watchEnableTimeDb)
            {
                // Set watch enable time.
                dataService.setWatchEnableTime(watchEnableTime);

                // Set activity upload flag.
                dataService.setFirstRunInfoUploaded(false);
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("getWatchEnableTime.Exception = "), "MainService");
            return 0L;
        }

        return watchEnableTime;
    }

    /**
     * Reads isWatchEnable straight from preferences and gives false when it was never written. A
     * missing helper or preferences object throws rather than falling back to a default.
     */
    public boolean isWatchEnabled() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, getWatchEnabled() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getWatchEnabled() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, getWatchEnabled() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getWatchEnabled() mSharedPreferences is null");
        }
        return preferences.getBoolean("isWatchEnable", false);
    }

    /**
     * Gives 0 when never stored; onCreate passes it to ResourceResolver.setIndex.
     */
    public int getWatchImageIndex() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, getWatchImageIndex() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getWatchImageIndex() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, getWatchImageIndex() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getWatchImageIndex() mSharedPreferences is null");
        }
        return preferences.getInt("watchImageIndex", 0);
    }

    /**
     * Reads the controller's mConnected field, while isBleConnected calls isConnected() instead.
     * Both cast bleController, so both throw NullPointerException before onCreate has built it.
     */
    public boolean isWatchReady() {
        return ((NormalModeController) bleController).mConnected;
    }

    public boolean isBleConnected() {
        return ((NormalModeController) bleController).isConnected();
    }

    /**
     * True when the stored legal docs version or date differs from the loaded config, or when
     * acceptance is false. Missing keys read as "" and false, so a fresh install with nothing
     * accepted reports outdated.
     */
    public boolean isLegalDocsOutdated() {
        TermsDataStorage legalDocs = getLegalDocsManager();
        String version = legalDocs.service.getApplicationContext().getSharedPreferences("legal_docs_preferences", 0)
                .getString("legal_docs_version", "");
        String date = legalDocs.service.getApplicationContext().getSharedPreferences("legal_docs_preferences", 0)
                .getString("legal_docs_date", "");
        boolean accepted = legalDocs.service.getApplicationContext().getSharedPreferences("legal_docs_preferences", 0)
                .getBoolean("legal_docs_accepted", false);
        WatchConfig config = WatchConfig.defaults;
        return !version.equals(config.legalDocsVersion) || !date.equals(config.legalDocsDate) || !accepted;
    }

    /**
     * Negates newTermsAvailable, read under the manager's lock. startProfileSyncInternal proceeds
     * only when this returns true.
     */
    public boolean isTermsNotAccepted() {

        TermsDataStorage accepter = getLegalDocsManager();
        synchronized (accepter.lock) {
            return !accepter.newTermsAvailable;
        }
    }

    /**
     * Reads the key that setMcuDfuModeStatus writes; false until written.
     */
    public boolean isMcuDfuMode() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, getMcuDfuModeStatus() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getMcuDfuModeStatus() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, getMcuDfuModeStatus() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getMcuDfuModeStatus() mSharedPreferences is null");
        }
        return preferences.getBoolean("isSmartWatchUnderMcuMode", false);
    }

    /**
     * Reads the key that setRadioDfuModeStatus writes; false until written.
     */
    public boolean isRadioDfuMode() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, getRadioDfuModeStatus() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getRadioDfuModeStatus() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, getRadioDfuModeStatus() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getTermOfUseConfirmed() mSharedPreferences is null");
        }
        return preferences.getBoolean("isSmartWatchUnderRadioMode", false);
    }

    /**
     * Looks up system_attributes_table by id, passing the id as a bound argument. Returns the
     * first row's value, or "" when the database is not open, the query throws or no row matches.
     */
    public String selectSystemAttribute(int attributeId) {
        DeviceStore attributeStore = dataService.databaseHolder.systemAttributeStore;
        SQLiteDatabase database = attributeStore.database;
        SystemAttributeDto data = null;
        // A closed database is only logged, so callers cannot tell it apart from a missing
        // attribute.
        if (database == null) {
            Log.e("SysAttDao", "selectSystemAttribute.mSqlDb.null");
        } else {
            String[] args = {Integer.toString(attributeId)};
            Cursor cursor;
            try {
                cursor = attributeStore.database.rawQuery("SELECT system_attribute_value FROM system_attributes_table WHERE system_attribute_id = ?",
                        args);
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
            List<SystemAttributeDto> list = new ArrayList<>();
            // A null cursor from a failed query leaves the list empty. A cursor that was opened is
            // closed after reading, whether or not it had rows.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        list.add(new SystemAttributeDto(attributeId, cursor.getString(0)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            String.format("selectSystemAttribute(%d) = {%s}", attributeId, list);
            int size = list.size();
            if (size != 0) {
                if (size != 1) {
                    data = list.get(0);
                } else {
                    data = list.get(0);
                }
            }
        }

        return data == null? "" : data.getValue();
    }

    /**
     * Sends command code 14 with no payload. It checks the link through isBleConnected and then
     * again on the same controller; failing either only logs, so the caller never learns the
     * command was not sent.
     */
    public void readBatteryInfo() {

        if (bleController != null && isBleConnected())
        {
            NormalModeController mgr = (NormalModeController) bleController;
            if (mgr.isConnected())
            {
                // Build command read.
                byte[] cmdData = ((CommandBuilder)mgr.mCodec).encode((byte)(14), null);

                // Send command.
                mgr.mGattController.sendCommand(cmdData);
            }
            else
            {
                Log.e("NormalModeController", "readBatteryInfo.NotConnected");
            }
        }
        else
        {
            Log.e("MainService", "readBatteryInfo.NotConnected");
        }
    }

    /**
     * Same guarded send as readBatteryInfo, with command code 19.
     */
    public void readGoalEntry() {

        if (bleController != null && isBleConnected())
        {
            NormalModeController mgr = (NormalModeController) bleController;
            if (mgr.isConnected())
            {
                // Build command read.
                byte[] cmdData = ((CommandBuilder)mgr.mCodec).encode((byte)(19), null);

                // Send command.
                mgr.mGattController.sendCommand(cmdData);
            }
            else
            {
                Log.e("NormalModeController", "readGoalEntry.NotConnected");
            }
        }
        else
        {
            Log.e("MainService", "readGoalEntry.NotConnected");
        }
    }

    /**
     * Same guarded send as readBatteryInfo, with command code 1.
     */
    public void readSystemStatus() {

        if (bleController != null && isBleConnected())
        {
            NormalModeController mgr = (NormalModeController) bleController;
            if (mgr.isConnected())
            {
                // Build command read.
                byte[] cmdData = ((CommandBuilder)mgr.mCodec).encode((byte)(1), null);

                // Send command.
                mgr.mGattController.sendCommand(cmdData);
            }
            else
            {
                Log.e("NormalModeController", "readSystemStatus.NotConnected");
            }
        }
        else
        {
            Log.e("MainService", "readSystemStatus.NotConnected");
        }
    }

    public void reconnect(final boolean resetAdapter)
    {
        // The stored address is null when never set and "" after clearAllData.
        // checkBluetoothAddress rejects both, and any string not in upper-case colon form, so the
        // method logs and returns.
        String bondAddress = getBtAddress();
        String.format("reconnect(), BtAddress=%s, ForceReset=%s", bondAddress, resetAdapter);

        // Check address correctness.
        if (!BluetoothAdapter.checkBluetoothAddress(bondAddress)) {
            Log.e("MainService", "reconnect(), invalid address");
            return;
        }

        // Check if bluetooth is disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, the request is dropped without a log line.
        if (adapter != null && adapter.isEnabled())
        {
            NormalModeController mgr = (NormalModeController) bleController;
            String.format("reconnect(%s, %s)@(%s)", bondAddress, resetAdapter, mgr.isConnected());

            // Schedule new task.
            if (bondAddress != null &&
                    BluetoothAdapter.checkBluetoothAddress(bondAddress)) {
                // The reconnect runs later on the controller's own main handler through a
                // Reconnector that carries the reset flag and the address, so this method returns
                // before any attempt is made.
                mgr.mMainHandler.post(new Reconnector(mgr, resetAdapter, bondAddress));
            } else {
                Log.e("NormalModeController", "reconnect() --> invalid address, ignore reconnect request");
            }
        }
    }

    /**
     * Picks one notification by priority: Bluetooth off, then connected, then not connected. It
     * posts it under the fixed id 101, so it replaces the current foreground notification. If the
     * notification for the chosen state is null, nothing changes; no other state's notification is
     * tried.
     */
    public void updateForegroundNotification() {

        if (bluetoothDisabled)
        {
            if (bluetoothOffNotification != null)
            {
                startForeground(101, bluetoothOffNotification);
            }
        }
        else if (isBleConnected())
        {
            if (connectedNotification != null)
            {
                startForeground(101, connectedNotification);
            }
        }
        else if (notConnectedNotification != null)
        {
            startForeground(101, notConnectedNotification);
        }
    }

    /**
     * Builds "versionName.versionCode", for example "2.1" and 45 giving "2.1.45", and caches it in
     * AppUtils. A missing package only logs.
     */
    public final void storeApplicationVersion() {

        try
        {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();

            String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            String appVersion = String.format(Locale.getDefault(), "%s.%s", versionName, versionCode);

            // Only the first value set in the process sticks; a later call leaves a non-empty
            // AppUtils.appVersion unchanged.
            if (AppUtils.appVersion == null || AppUtils.appVersion.equals(""))
            {
                AppUtils.appVersion = appVersion;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("MainService", "Failed to store the application version.", e.getCause());
        }
    }

    /**
     * Removes under the controller's mLock, the lock addConnectionStatusListener also takes, so
     * adds and removes on mConnectionListeners do not interleave. A missing controller or a null
     * listener is only logged.
     */
    public void removeConnectionStatusListener(FlagListener listener) {
        if (bleController == null)
        {
            Log.e("MainService", "removeBleConnectionStatusListener Failed");
            return;
        }
        NormalModeController controller = (NormalModeController) bleController;
        if (listener == null)
        {
            Log.e("NormalModeController", "removeBleConnectionStatusListener Failed");
        }
        else {
            synchronized (controller.mLock) {
                if (controller.mConnectionListeners.contains(listener)) {
                    controller.mConnectionListeners.remove(listener);
                }
            }
        }
    }

    /**
     * The contains check keeps the list free of duplicates: adding the same object twice leaves
     * one entry, and one remove then detaches it.
     */
    public void addConnectionStatusListener(FlagListener listener) {
        if (bleController == null)
        {
            Log.e("MainService", "addBleConnectionStatusListener Failed");
            return;
        }
        NormalModeController controller = (NormalModeController) bleController;
        if (listener == null)
        {
            Log.e("NormalModeController", "addBleConnectionStatusListener Failed");
        }
        else {
            synchronized (controller.mLock) {
                if (!controller.mConnectionListeners.contains(listener)) {
                    controller.mConnectionListeners.add(listener);
                }
            }
        }
    }

    /**
     * Uses mDeviceLock and mDeviceListeners, which are separate from the connection-status pair. A
     * listener registered on both, as connectionStatusHandler is in onCreate, has to be removed
     * from each.
     */
    public void removeCreateConnectionListener(DeviceListener listener) {
        if (bleController == null)
        {
            Log.e("MainService", "removeBleCreateConnectionStatusListener Failed");
            return;
        }
        NormalModeController controller = (NormalModeController) bleController;
        if (listener == null)
        {
            Log.e("NormalModeController", "removeBleCreateConnectionStatusListener Failed");
        }
        else {
            synchronized (controller.mDeviceLock) {
                if (controller.mDeviceListeners.contains(listener)) {
                    controller.mDeviceListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Same duplicate check as addConnectionStatusListener, applied to the device listener list.
     */
    public void addCreateConnectionListener(DeviceListener listener) {
        if (bleController == null)
        {
            Log.e("MainService", "addBleCreateConnectionStatusListener Failed");
            return;
        }
        NormalModeController controller = (NormalModeController) bleController;
        if (listener == null)
        {
            Log.e("NormalModeController", "addBleCreateConnectionStatusListener Failed");
        }
        else {
            synchronized (controller.mDeviceLock) {
                if (!controller.mDeviceListeners.contains(listener)) {
                    controller.mDeviceListeners.add(listener);
                }
            }
        }
    }

    /**
     * Drops the command listener for one request id. With no controller it does nothing, so
     * onDestroy can call it without checking.
     */
    public void stopBleRequest(byte requestId, EntryListener callback) {
        if (bleController != null) {
            ((NormalModeController) bleController).removeCommandListener(requestId, callback);
        }
    }

    /**
     * Registers a listener for one request id. It must follow creation of bleController, otherwise
     * the registration is skipped without a log line.
     */
    public void startBleRequest(byte requestId, EntryListener callback) {
        if (bleController != null) {
            ((NormalModeController) bleController).addCommandListener(requestId, callback);
        }
    }

    /**
     * Type codes map through FilterType: ordinal 0 is the category queue and ordinal 1 is the
     * calendar queue. Any other ordinal is ignored, and unknown codes are logged.
     */
    public void removeFilter(final int type, final long data) {
        DataService service = dataService;
        FilterType filterType = FilterType.fromCode(type);
        if (filterType == null) {
            Log.e("DataService", "removeFilter.filterType.null");
        } else {
            int ordinal = filterType.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    // The queue is used here without a null check, so it must exist; addFilter and
                    // applyFilterChanges skip a missing queue instead.
                    service.calendarFilter.push(data);
                }
            } else {
                service.categoryFilter.push(data);
            }
        }
    }

    /**
     * Counterpart of removeFilter: it removes the id from the queue picked by type instead of
     * pushing it. It skips a missing queue and logs an unknown type code.
     */
    public void addFilter(final int type, final long data) {
        DataService service = dataService;
        FilterType filterType = FilterType.fromCode(type);
        if (filterType == null) {
            Log.e("DataService", "addFilter.filterType.null");
        } else {
            int ordinal = filterType.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    SyncQueue calendarQueue = service.calendarFilter;
                    if (calendarQueue != null) {
                        calendarQueue.removeById(data);
                    }
                }
            } else {
                SyncQueue categoryQueue = service.categoryFilter;
                if (categoryQueue != null) {
                    categoryQueue.removeById(data);
                }
            }
        }
    }

    /**
     * Both scan-listener methods delegate to the scanner made in onCreate; before that they only
     * log.
     */
    public void removeScanResultListener(ScanListener listener) {
        if (scanManager == null)
        {
            Log.e("MainService", "removeScanResultListener Failed");
        }
        else {
            scanManager.removeScanResultListener(listener);
        }
    }

    public void addScanResultListener(ScanListener listener) {
        if (scanManager == null)
        {
            Log.e("MainService", "addScanResultListener Failed");
        }
        else {
            scanManager.addScanResultListener(listener);
        }
    }

    /**
     * Creates the calendar helper if needed and asks it to drop the listener. The result reflects
     * the list at the moment of the check, not after removal.
     */
    public boolean unregisterListener(CalendarSyncHelper.CalendarSyncListener listener) {
        if (listenerRefresher == null) {
            listenerRefresher = new CalendarSyncHelper(this);
        }

        CalendarSyncHelper helper = listenerRefresher;
        boolean result;
        try {

            // Remove the listener on the helper's thread.
            if (helper.mListeners.contains(listener)) {
                // Removal is posted to the helper's handler, so it happens on that handler's
                // thread after this check.
                helper.mHandler.post(new RemoveCalendarCallbackTask(helper, listener));
            }

            // Checked straight after posting, so a listener that was present may still be listed,
            // and the result is then false even though removal is queued. A listener that was
            // never registered gives true at once.
            result = !helper.mListeners.contains(listener);
        } catch (ConcurrentModificationException e) {
            // Reading and modifying the listener list at the same time.
            e.getMessage();
            // contains can throw ConcurrentModificationException if another thread changes the
            // list during the scan; that is reported as false.
            result = false;
        }

        return result;
    }

    /**
     * Calls flush on the queue chosen by type. A missing queue is skipped.
     */
    public void applyFilterChanges(int type) {
        DataService service = dataService;
        FilterType filterType = FilterType.fromCode(type);
        if (filterType == null) {
            Log.e("DataService", "applyFilterChanges.filterType.null");
        } else {
            // Ordinal 0 picks the category queue and 1 the calendar queue; any other ordinal does
            // nothing.
            int ordinal = filterType.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    SyncQueue calendarQueue = service.calendarFilter;
                    if (calendarQueue != null) {
                        calendarQueue.flush();
                    }
                }
            } else {
                SyncQueue categoryQueue = service.categoryFilter;
                if (categoryQueue != null) {
                    categoryQueue.flush();
                }
            }
        }
    }

    /**
     * Starts bonding at most once at a time: while controller.bonding is true, further calls do
     * nothing. It arms a 40000 ms bonding timeout and the 60000 ms connect timeout before the bond
     * request goes out.
     */
    public void requestPairing(String bondAddress) {
        if (bleController == null)
        {
            Log.e("MainService", "requestPairing Failed");
            return;
        }
        NormalModeController controller = (NormalModeController) bleController;
        if (!controller.bonding) {
            controller.bonding = true;
            controller.bondingHandler.postDelayed(controller.bondingTimeoutTask, 40000L);
            // An attempt the watch's key never confirms ends after 60 s, as the link check does,
            // with CreateConnectionTimeout. Subscription and reset remove it.
            controller.mTimeoutHandler.postDelayed(controller.mConnectTimeoutRunnable, 60000L);
            // The address is stored before createBond, and bondRemovalHandler later reads it to
            // find the device to unbond.
            controller.mDeviceAddress = bondAddress;
            controller.mGattController.createBond(bondAddress);
        }
    }

    /**
     * Needs all three: the watch enabled in preferences, isPaused false and a live link. The
     * time-set task then starts after 500 ms, reporting to stepsListener.
     */
    public void startSyncIfEnabled() {
        // Start sync if enabled.
        if (isWatchEnabled() && !isPaused && isBleConnected()) {
            getSyncTask().addListener(stepsListener);
            getSyncTask().launchStart("", 500L);
        }
    }

    /**
     * Hands the unpairing to bondRemovalHandler. The message carries no data, so each call runs
     * the full teardown once on that handler's looper.
     */
    public void triggerBondRemoval() {
        Message handlerMessage = new Message();
        bondRemovalHandler.sendMessage(handlerMessage);
    }

    /**
     * Creates the DFU check state lazily, with its own HandlerThread. If the thread fails to
     * start, the state is still built, with a null handler. Every call then resets pendingRequest
     * and sets registered under the state's lock, and posts the firmware check to its handler.
     */
    public void launchRefreshCheck(boolean register, boolean oneTimeOnly) {

        // Create check controller.
        if (dfuChecker == null)
        {
            DfuState checker = new DfuState();
            dfuChecker = checker;

            // Initialize controller.
            try {
                (checker.handlerThread = new HandlerThread("DfuCtrl.Check")).start();
                checker.handler = new Handler(checker.handlerThread.getLooper());
            } catch (Exception e) {
                // On failure the handler stays null, so later calls update the registration but
                // post no firmware check.
                Logger.logError(e, Logger.builder("initialize.Exception = "), "DfuCtrl.Check");
            }
            // Initial fields are set under the state's lock, the same lock the registration update
            // below takes; setInfo then starts all four values empty.
            synchronized (checker.lock) {
                checker.registered = false;
                checker.mainService = this;
                checker.tracker = new TrackerBase();
                checker.firmwareInfo = new FirmwareCheckJSON();
                checker.bleConnector = null;
            }
            checker.setInfo("", "", "", "");
            String.format("initialize@%s", checker.toString());
        }

        // Refresh registration.
        DfuState checker = dfuChecker;
        String.format("launchRefreshCheck(Reg=%s, Delay=%s)", register, oneTimeOnly);
        synchronized (checker.lock) {
            checker.registered = register;
            checker.bleConnector = null;
        }
        // With no handler the new registration is kept, but no check runs.
        if (checker.handler != null) {
            checker.handler.post(new FirmwareCheckTask(checker));
        }
    }

    /**
     * Built with the no-argument Handler constructor while the platform creates the service on the
     * main thread, so handleMessage runs on the main looper. It is the one place in this class
     * that removes the bond and clears mDeviceAddress.
     */
    public Handler bondRemovalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Before the bond is touched: calendars are refreshed, the pending deferredTask is
            // cancelled so it does not run after this teardown, the watch is marked disabled, and
            // the config sync manager is reset.
            refreshCalendars();
            cancelDeferredTask();
            // With false, handleSyncState only stores the disabled flag and schedules nothing.
            handleSyncState(false);

            refreshSyncManager();

            // Remove the current bond.
            NormalModeController mgr = (NormalModeController) bleController;
            BleGattController gatt = mgr.mGattController;
            String address = mgr.mDeviceAddress;
            if (address != null && !address.isEmpty()) {
                try {
                    BluetoothDevice remoteDevice = gatt.bluetoothAdapter.getRemoteDevice(address);
                    // removeBond is not part of the public BluetoothDevice API, so it is found and
                    // invoked through reflection. Any failure, including a missing method, is
                    // logged and the teardown continues.
                    remoteDevice.getClass().getMethod("removeBond", (Class<?>[]) null).invoke(remoteDevice, (Object[]) null);
                } catch (Exception e) {
                    Log.e("BLEGatt",
                            Logger.builder("removeCurrentBoundedDevice() --> Failed to remove bound, Exception = ")
                            .append(e.getMessage()).toString());
                    e.printStackTrace();
                }
            }
            // The address and the controller state are cleared whether or not removal worked or an
            // address was stored.
            mgr.mDeviceAddress = null;
            ((NormalModeController) bleController).reset();
        }
    };

    /**
     * Resets the stored pairing state to first-run values: both download times and the enable time
     * go to 0, the watch is disabled, the first-run and first-run-info flags are cleared, the
     * address becomes "" and all system attributes are deleted. The link itself is not touched.
     * Because the address becomes "" rather than null, callers of getBtAddress must check for
     * empty too, as onCreate does.
     */
    public void clearAllData()
    {
        WatchPrefs preferences = new WatchPrefs(this);
        preferences.savePreferences();

        // Update config in database.
        dataService.setLastActivityDownloadTime(DEFAULT_ZERO);
        dataService.setLastProfileDownloadTime(DEFAULT_ZERO);
        dataService.setFirstRunInfoUploaded(false);
        dataService.setWatchEnableTime(DEFAULT_ZERO);
        dataService.setWatchEnabled(false);
        dataService.setFirstRunCompleted(false);
        dataService.setBtAddress("");
        dataService.deleteAllSystemAttributes();
    }

    /**
     * Same guarded send as readBatteryInfo, with command code 35. It only sends the command; the
     * local link and stored data are left as they are.
     */
    public void clearConnection()
    {
        if (bleController != null && isBleConnected())
        {
            NormalModeController mgr = (NormalModeController) bleController;
            if (mgr.isConnected())
            {
                // Build command read.
                byte[] cmdData = ((CommandBuilder)mgr.mCodec).encode((byte)(35), null);

                // Send command.
                mgr.mGattController.sendCommand(cmdData);
            }
            else
            {
                Log.e("NormalModeController", "clearConnection.NotConnected");
            }
        }
        else
        {
            Log.e("MainService", "clearConnection.NotConnected");
        }
    }

    /**
     * The mask gives the short's unsigned 16-bit value before formatting, so 266 is stored as
     * "010A" and -13653 as "CAAB". The controller's passCode gets the raw short, so bleController
     * must already exist.
     */
    public void setPairedWatchModelId(short modelId) {

        // Pass code.
        NormalModeController controller = (NormalModeController) bleController;
        controller.mGattController.passCode = modelId;

        // Store into database.
        dataService.setPairedWatchModelId(String.format("%04X", modelId & 0xFFFF));
    }

    /**
     * Empties the whole queue picked by type. Like removeFilter, it expects that queue to exist.
     */
    public void clearFilter(int type) {
        DataService service = dataService;
        FilterType filterType = FilterType.fromCode(type);
        if (filterType == null) {
            Log.e("DataService", "clearFilter.filterType.null");
        } else {
            int ordinal = filterType.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    service.calendarFilter.clear();
                }
            } else {
                service.categoryFilter.clear();
            }
        }
    }

    /**
     * Writes the flag isMcuDfuMode reads; throws like the getters when the helper or the
     * preferences are missing.
     */
    public void setMcuDfuModeStatus(boolean dfuStatus) {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, setMcuDfuModeStatus() mSharedPreferencesHelper is null",
                    "DataService DataStorage, setMcuDfuModeStatus() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, setMcuDfuModeStatus() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper, setMcuDfuModeStatus() mSharedPreferences is null");
        }
        Logger.putBoolean(preferences, "isSmartWatchUnderMcuMode", dfuStatus);
    }

    /**
     * Update locale config.
     */
    public void updateLocaleConfig() {
        // Sends 0 for a US locale and 1 otherwise as system config parameter 9. While
        // disconnected, setSystemConfig only logs, so a locale change is not queued for later.
        byte locale = (byte) (!(LocaleHelper.getInstance().isUsLocale()) ? 1 : 0);
        setSystemConfig((byte) 9, locale);
    }

    /**
     * Writes the flag isRadioDfuMode reads; throws like the getters when the helper or the
     * preferences are missing.
     */
    public void setRadioDfuModeStatus(boolean dfuStatus) {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, setRadioDfuModeStatus() mSharedPreferencesHelper is null",
                    "DataService DataStorage, setRadioDfuModeStatus() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, setRadioDfuModeStatus() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper, setRadioDfuModeStatus() mSharedPreferences is null");
        }
        Logger.putBoolean(preferences, "isSmartWatchUnderRadioMode", dfuStatus);
    }

    /**
     * Deletes the favorite rows with the DTO's caller id, passed as a bound argument. Returns true
     * whenever the statement ran without SQLException, even if no row matched, because a DELETE
     * that matches nothing does not fail. A missing DAO or closed database gives false.
     */
    public boolean deleteFavorite(FavoriteListDto favoriteList)
    {
        boolean deleteResult = false;
        AccountStore dbHandler = dataService.databaseHolder.favoriteListDao;

        if (dbHandler == null)
        {
            Log.e("DataService", "mFavoriteListDao == null");
        }
        else if (dbHandler.database != null)
        {
            try
            {
                dbHandler.database.execSQL("DELETE FROM favorite_list WHERE favorite_list_caller_id = ?;",
                        new Object[]{favoriteList.getCallerID()});
                deleteResult = true;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        return deleteResult;
    }

    /**
     * There is no second isConnected check here, unlike the read helpers. The parameter and value
     * are wrapped in SysConfig and handed to the controller's own setter.
     */
    public void setSystemConfig(byte parameter, byte value)
    {
        if (bleController != null && isBleConnected())
        {
            // System command.
            SysConfig systemConfig = new SysConfig(parameter, value);

            // Send command.
            NormalModeController mgr = (NormalModeController) bleController;
            mgr.setSystemConfig(systemConfig);
        }
        else
        {
            Log.e("MainService", "setSystemConfig.NotConnected");
        }
    }

    public void setTimeConfig(TimeConfig timeConfig)
    {
        // Same connection handling as setSystemConfig; the reply comes back as command 3.
        if (bleController != null && isBleConnected())
        {
            // Encodes timeConfig as the payload of command code 3 and writes it straight through
            // the GATT controller, not through a controller-level setter.
            NormalModeController mgr = (NormalModeController) bleController;

            // Build command.
            byte[] cmdData = ((CommandBuilder)mgr.mCodec).encode((byte)(3), timeConfig);

            // Send command.
            mgr.mGattController.sendCommand(cmdData);
        }
        else
        {
            Log.e("MainService", "setTimeConfig.NotConnected");
        }
    }

    /**
     * Starts the firmware update that FirmwareUpdatingActivity shows. The controller is created
     * once and kept until completeFirmwareUpdate or onDestroy disposes of it.
     */
    public void launchFirmwareUpdate(Activity activity, StatusListener listener)
    {
        if (dfuTask == null) {
            dfuTask = new MasterController();
        }
        // Activity, listener and service are applied again on each call, so a second launch reuses
        // the existing controller with the new activity and listener.
        dfuTask.setActivity(activity);
        dfuTask.setListener(listener);
        dfuTask.setMainService(this);
        dfuTask.setupInit();
        dfuTask.launch();
    }

    public void completeFirmwareUpdate()
    {
        if (dfuTask != null)
        {
            dfuTask.dispose();
            dfuTask = null;
        }
    }

    /**
     * Only means a controller exists. It stays true from launchFirmwareUpdate until
     * completeFirmwareUpdate or onDestroy, whatever state the update itself is in.
     */
    public boolean isDfuInProgress() {
        return dfuTask != null;
    }

    /**
     * Disconnects and then closes the GATT, the same pair connectListener uses, but leaves
     * mEnableAutoRetry as it is.
     */
    public void restartConnection() {
        if (bleController != null)
        {
            NormalModeController manager = (NormalModeController) bleController;
            manager.disconnect();
            ((NormalModeController) bleController).closeGatt();
        }
    }

    /**
     * Stores the enabled flag. When enabling, it also restarts the 30000 ms deferredTask wait and
     * passes the current time to updateWatchEnableTime.
     */
    public void handleSyncState(boolean watchState) {
        // Update watch enabled state.
        dataService.setWatchEnabled(watchState);

        // Start sync if enabled.
        if (watchState) {

            // Schedule send data.
            scheduleDelayedTask();

            // Update watch enable time.
            updateWatchEnableTime(System.currentTimeMillis());
        }
    }

    /**
     * Registers the contact observer only when the config enables favorite contacts and
     * READ_CONTACTS is granted; otherwise it does nothing and does not ask for the permission.
     */
    public void syncContactsIfPermitted() {
        boolean hasPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
        if (WatchConfig.defaults.favoriteContactEnabled && hasPermission) {
            FavoriteContactController.getInstance(this).registerContactObserver();
        }
    }

    /**
     * The receiver is registered before the alarm is armed, so the first delivery cannot arrive
     * unheard. Exceptions are logged and the alarm is then left unset.
     */
    public void setupHourlyAlarm() {
        try {
            Calendar cal = Calendar.getInstance();
            // First delivery is five minutes from now, then every AlarmManager.INTERVAL_HOUR.
            long now = cal.getTimeInMillis() + 300000L; // 300s, 5mins

            // Register alarm event.
            getApplicationContext().registerReceiver(hourlyAlarmReceiver,
                    new IntentFilter(getApplicationContext().getPackageName() + ".HourlyAlarm"));

            // Create alarm manager intent.
            AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext().getPackageName() + ".HourlyAlarm");
            // FLAG_CANCEL_CURRENT with request code 4 replaces any earlier PendingIntent for this
            // action, so calling again reschedules one alarm instead of adding another. Codes 2
            // and 3 belong to the steps and midnight alarms, which keeps the three apart.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    4, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Schedule for set interval repeat.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, now, AlarmManager.INTERVAL_HOUR, alarmIntent);

            ByteUtils.formatTimestamp(cal.getTimeInMillis());
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("setupHourlyAlarm.Exception = "), "MainService");
        }
    }

    /**
     * Writes mEnableAutoRetry directly; bleController must exist.
     */
    public void setPairingMode(boolean pairing) {
        // Set pairing mode.
        ((NormalModeController)(bleController)).mEnableAutoRetry = pairing;
    }

    /**
     * Computes the next local midnight. Called at 22:15 on the 3rd, it adds a day and zeroes the
     * time fields, giving 00:00:00.000 on the 4th.
     */
    public void setupMidNightAlarm() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long midNight = cal.getTimeInMillis();

            // Create alarm manager intent.
            AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext().getPackageName() + ".MidNightAlarm");
            // set() is a one-shot alarm, and this method does not repeat it, so each midnight
            // needs a new call. Request code 3 keeps it apart from the other alarms.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    3, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Schedule for set interval.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, midNight, alarmIntent);

            // Register alarm event.
            getApplicationContext().registerReceiver(midnightAlarmReceiver,
                    new IntentFilter(getApplicationContext().getPackageName() + ".MidNightAlarm"));

            ByteUtils.formatTimestamp(midNight);

        } catch (Exception e) {
            Logger.logError(e, Logger.builder("setupMidNightAlarm.Exception = "), "MainService");
        }
    }

    /**
     * @return Returns the communication channel to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // Returns the same LocalBinder for every bind.
        return binder;
    }

    /**
     * Called when service is created
     */
    @Override
    public void onCreate() {

        // Initialize the receivers.
        gattStatusReceiver = new GattStatusReceiver(this);
        // Receivers and listeners are all built before any registration below, because the later
        // steps hand these objects to the controller and the context.
        stepsAlarmReceiver = new StepCountReceiver(this);
        midnightAlarmReceiver = new DaySwitchReceiver(this);
        timeChangeReceiver = new TimeChangeReceiver(this);
        hourlyAlarmReceiver = new ReconnectReceiver(this);

        // Initialize the listeners.
        configListener = new ProfileUploaderListener(this);
        stepsListener = new SetTimeListener(this);
        calendarListener = new ServiceHolder(this);
        bleListener = new SystemEventListener(this);
        connectionStatusHandler = new ConnectionStatusListener(this);

        // Locale access.
        Context context = getApplicationContext();
        // The LocaleHelper singleton gets the application context and location manager here,
        // before isUsLocale is first used below.
        LocaleHelper locale = LocaleHelper.getInstance();
        locale.context = context;
        locale.locationManager = (LocationManager) context.getSystemService("location");

        // Load watch features.
        WatchConfig config = WatchConfig.defaults;
        locale.isUsLocale();
        // A null text skips all parsing below and leaves WatchConfig.defaults as it was, with only
        // a log line.
        String configText = config.readConfigFile(context);
        if (configText == null) {
            Log.e("GlobalConfig", "Failed to load the config file.");
        } else {
            try {
                // getString, getInt, getBoolean and getJSONArray throw JSONException for a missing
                // key. That ends parsing at that key: fields already assigned keep their new
                // values and the rest keep their old ones.
                JSONObject object = new JSONObject(configText);
                // VendorId is a hex string turned into bytes and then a short; the raw string is
                // kept as well.
                config.vendorIdValue = config.bytesToShort(config.hexToBytes(object.getString("VendorId")));
                config.vendorId = object.getString("VendorId");
                config.brand = object.getString("Brand");
                object.getString("WatchDisplayName");
                JSONArray watchModels = object.getJSONArray("WatchModels");
                // Each model fills the same position in three parallel arrays: its ModelId as a
                // short in sensorIds, its ImagePrefix string in alarmTimes and its hardware
                // platform. An empty list leaves the previous arrays in place.
                if (watchModels != null && watchModels.length() > 0) {
                    config.sensorIds = new short[watchModels.length()];
                    config.alarmTimes = new String[watchModels.length()];
                    config.hwPlatforms = new String[watchModels.length()];
                    for (int index = 0; index < watchModels.length(); index++) {
                        config.sensorIds[index] = config.bytesToShort(config.hexToBytes(watchModels.getJSONObject(index).getString("ModelId")));
                        config.alarmTimes[index] = watchModels.getJSONObject(index).getString("ImagePrefix");
                        config.hwPlatforms[index] = watchModels.getJSONObject(index).getString("WatchHwPlatform");
                    }
                }
                config.watchImageHomeScreen = object.getBoolean("WatchImageHomeScreen");
                config.sfwPlatform = object.getString("WatchSfwPlatform");
                object.getString("ClientId");
                config.offlineTermsUrl = object.getString("OfflineTermsAndConditionsURL");
                config.legalDocsVersion = object.getString("LegalDocsVersion");
                config.legalDocsDate = object.getString("LegalDocsDate");
                config.googleClientId = object.getString("GoogleClientId");
                config.spec = object.getString("Spec");
                config.appHardwareType = object.getString("ApplicationHardwareType");
                config.watchHardwareType = object.getString("WatchHardwareType");
                config.catalog = object.getString("Catalog");
                config.productId = object.getString("ProductId");
                config.databaseKey = object.getString("DatabaseKey");
                object.getString("HpCidHeader");
                config.userAgentHeader = object.getString("HpUserAgentHeader");
                object.getString("HpGeoHeader");
                object.getString("HpMethodHeader");
                config.normalPrimaryServiceUuid = object.getString("NormalPrimaryServiceUUID");
                config.normalTxRxCharacteristicUuid = object.getString("NormalTxRxCharacteristicUUID");
                config.normalPairKeyCharacteristicUuid = object.getString("NormalPairKeyCharacteristicUUID");
                config.dfuBlePrimaryServiceUuid = object.getString("DfuBlePrimaryServiceUUID");
                object.getString("DfuBlePacketCharacteristicUUID");
                object.getString("DfuBleControlCharacteristicUUUID");
                config.dfuMcuPrimaryServiceUuid = object.getString("DfuMcuPrimaryServiceUUID");
                config.dfuMcuTxRxCharacteristicUuid = object.getString("DfuMcuTxRxCharacteristicUUID");
                config.clientCharacteristicConfigUuid = object.getString("ClientCharacteristicConfigDescriptorUUID");
                config.storageKey = object.getString("AnsServerServiceUUID");
                // The battery threshold for DFU is read as an integer, so a string value here
                // throws like a missing key.
                config.dfuBatteryMinRequiredLevel = object.getInt("DfuBatteryMinRequiredLevel");
                config.dfuExternalStorageDirectory = object.getString("DfuExternalStorageDirectory");
                object.getString("DfuEncryptionExtension");
                object.getString("DfuDecryptionAlgorithm");
                object.getString("DfuBleImageKeyword");
                // Every entry of DfuBleImageExtension is copied in order into a new list,
                // replacing any earlier one.
                JSONArray bleImageExtensions = object.getJSONArray("DfuBleImageExtension");
                config.dfuBleImageExtensions = new ArrayList<>();
                for (int index = 0; index < bleImageExtensions.length(); index++) {
                    config.dfuBleImageExtensions.add(bleImageExtensions.getString(index));
                }
                object.getString("DfuMcuImageKeyword");
                config.dfuMcuImageExtension = object.getString("DfuMcuImageExtension");
                config.brandUrl = object.getString("BrandURL");
                config.batteryLevelToNotify = object.getInt("BatteryLevelToNotify");
                config.supportInfoOfflineUrl = object.getString("SupportInfoOfflineUrl");
                // Each scanning-list entry must be an object with a Model string; only the names
                // are kept.
                JSONArray scanningDevices = object.getJSONArray("BleScanningSpecificDeviceList");
                config.bleScanningDeviceList = new ArrayList<>();
                if (scanningDevices != null && scanningDevices.length() > 0) {
                    for (int index = 0; index < scanningDevices.length(); index++) {
                        config.bleScanningDeviceList.add(scanningDevices.getJSONObject(index).getString("Model"));
                    }
                }
                JSONArray workaroundManufacturers = object.getJSONArray("PinDialogWorkaroundManufactureList");
                config.pinWorkaroundManufacturers = new ArrayList<>();
                if (scanningDevices != null && workaroundManufacturers.length() > 0) {
                    for (int index = 0; index < workaroundManufacturers.length(); index++) {
                        config.pinWorkaroundManufacturers.add(workaroundManufacturers.getJSONObject(index).getString("Name"));
                    }
                }
                JSONArray workaroundDevices = object.getJSONArray("PinDialogWorkaroundDeviceList");
                config.pinWorkaroundDevices = new ArrayList<>();
                if (scanningDevices != null && workaroundDevices.length() > 0) {
                    for (int index = 0; index < workaroundDevices.length(); index++) {
                        config.pinWorkaroundDevices.add(workaroundDevices.getJSONObject(index).getString("Model"));
                    }
                }
                String brand = config.brand;
                // A missing or empty brand becomes "Unknown" before the switch, because switching
                // on a null String throws NullPointerException. Three named brands get fixed MCU
                // and radio base versions; any other brand gets "1" for both.
                if (brand == null || brand.isEmpty()) {
                    config.brand = "Unknown";
                }

                // Base firmware versions per brand.
                switch (config.brand) {
                    case "Titan":
                        config.mcuBaseVersion = "0.22";
                        config.radioBaseVersion = "0.25";
                        break;
                    case "Movado":
                        config.mcuBaseVersion = "0.21";
                        config.radioBaseVersion = "0.17";
                        break;
                    case "Northbrook":
                        config.mcuBaseVersion = "1.02";
                        config.radioBaseVersion = "0.07";
                        break;
                    default:
                        config.mcuBaseVersion = "1";
                        config.radioBaseVersion = "1";
                        break;
                }
                object.getString("CloudServiceStatusCryptoAlgorithm");
                object.getString("CloudServiceStatusCryptoKey");
                object.getString("IdentityTokenKey");
                object.getString("IdentityTokenIV");
                config.firmwareFilePaths = new ArrayList<>();
                // The brand named in this condition needs three extra key sets, l1, l2 and t2,
                // each a path list plus MCU and radio version strings. Other brands read the
                // general set instead.
                if (config.brand.equals("Movado")) {
                    JSONArray l1Paths = object.getJSONArray("l1FirmwareFilePath");
                    config.l1FirmwareFilePaths = new ArrayList<>();
                    if (l1Paths.length() > 0) {
                        for (int index = 0; index < l1Paths.length(); index++) {
                            config.l1FirmwareFilePaths.add(l1Paths.getString(index));
                        }
                    }
                    config.l1McuVersion = object.getString("l1McuVersion");
                    config.l1RadioVersion = object.getString("l1RadioVersion");
                    JSONArray l2Paths = object.getJSONArray("l2FirmwareFilePath");
                    config.l2FirmwareFilePaths = new ArrayList<>();
                    if (l2Paths.length() > 0) {
                        for (int index = 0; index < l2Paths.length(); index++) {
                            config.l2FirmwareFilePaths.add(l2Paths.getString(index));
                        }
                    }
                    config.l2McuVersion = object.getString("l2McuVersion");
                    config.l2RadioVersion = object.getString("l2RadioVersion");
                    JSONArray t2Paths = object.getJSONArray("t2FirmwareFilePath");
                    config.t2FirmwareFilePaths = new ArrayList<>();
                    if (t2Paths.length() > 0) {
                        for (int index = 0; index < t2Paths.length(); index++) {
                            config.t2FirmwareFilePaths.add(t2Paths.getString(index));
                        }
                    }
                    config.t2McuVersion = object.getString("t2McuVersion");
                    config.t2RadioVersion = object.getString("t2RadioVersion");
                } else {
                    JSONArray firmwarePaths = object.getJSONArray("FirmwareFilePath");
                    if (firmwarePaths.length() > 0) {
                        for (int index = 0; index < firmwarePaths.length(); index++) {
                            config.firmwareFilePaths.add(firmwarePaths.getString(index));
                        }
                    }
                    config.mcuVersion = object.getString("McuVersion");
                    config.radioVersion = object.getString("RadioVersion");
                }
                // For every brand the general FirmwareFilePath list and McuVersion/RadioVersion
                // are read again into a fresh list. So those keys are required in every config
                // file, and this list replaces the one built above.
                JSONArray firmwarePaths = object.getJSONArray("FirmwareFilePath");
                config.firmwareFilePaths = new ArrayList<>();
                if (firmwarePaths.length() > 0) {
                    for (int index = 0; index < firmwarePaths.length(); index++) {
                        config.firmwareFilePaths.add(firmwarePaths.getString(index));
                    }
                }
                config.mcuVersion = object.getString("McuVersion");
                config.radioVersion = object.getString("RadioVersion");
            } catch (Exception e) {
                // Any parse error is printed and swallowed, and onCreate carries on with whatever
                // was filled.
                e.printStackTrace();
            }
        }

        // Create access object.
        calendarHelper = new CalendarReader(context);

        // Create database helper.
        dataService = new DataService(context);

        // Move the access token from shared preferences into the database once.
        DatabaseHolder holder = dataService.databaseHolder;
        // Runs after dataService exists, since it reads through its databaseHolder. The
        // sIsAccessTokenAlreadyMigrated flag makes it happen once until app data is cleared.
        SharedPreferences migrationPrefs = holder.sharedPreferencesHelper.sharedPreferences;
        if (migrationPrefs == null) {
            throw Logger.createException("DataService",
                    "SharedPreferencesHelper, getIsAccessTokenAlreadyMigrated() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getIsAccessTokenAlreadyMigrated() mSharedPreferences is null");
        }
        if (!migrationPrefs.getBoolean("sIsAccessTokenAlreadyMigrated", false)) {
            WearablePrefs prefsHelper = holder.sharedPreferencesHelper;
            if (prefsHelper.sharedPreferences == null) {
                throw Logger.createException("SharedPreferencesHelper", "getAccessToken() mSharedPreferences is null",
                        "SharedPreferencesHelper getAccessToken() mSharedPreferences is null");
            }
            // All six values come from the old preference keys; missing ones read as null, or as 0
            // for IsAnon.
            AccessToken token = new AccessToken();
            token.setToken(prefsHelper.sharedPreferences.getString("AccessToken", null));
            token.setSecret(prefsHelper.sharedPreferences.getString("Secret", null));
            token.setExpires(prefsHelper.sharedPreferences.getString("Expires", null));
            token.setRefresh(prefsHelper.sharedPreferences.getString("Refresh", null));
            token.setIsAnon(prefsHelper.sharedPreferences.getInt("IsAnon", 0));
            token.setAccountId(prefsHelper.sharedPreferences.getString("AccountId", null));
            try {
                // These getters are called in a try that swallows any exception, so a failing
                // getter does not stop the migration.
                token.getAccessToken();
                token.getSecret();
                token.getExpires();
                token.getRefresh();
                token.getAccountId();
            } catch (Exception e) {
                e.getMessage();
            }
            AccessTokenStore tokenStore = holder.accessTokenDbHelper;
            String accountId = token.getAccountId();
            String accessToken = token.getAccessToken();
            String secret = token.getSecret();
            String expires = token.getExpires();
            String refresh = token.getRefresh();
            int isAnon = token.getIsAnon();
            // Only a complete token is written: all five strings must be non-null. The table is
            // cleared first, and the insert runs only when the clear succeeded.
            if (accountId != null && accessToken != null && secret != null && expires != null && refresh != null) {
                if (tokenStore.executeCommand(AccessTokenSql.clearQuery)) {
                    tokenStore.executeCommand(AccessTokenSql.insertQuery, accountId, accessToken, secret, expires, refresh,
                            isAnon);
                }
            }
            // The old keys are removed and the flag is set even when nothing was inserted, so an
            // incomplete old token is not tried again on later starts.
            WearablePrefs removalHelper = holder.sharedPreferencesHelper;
            Logger.removeKey(removalHelper.sharedPreferences, "AccessToken");
            Logger.removeKey(removalHelper.sharedPreferences, "Secret");
            Logger.removeKey(removalHelper.sharedPreferences, "Expires");
            Logger.removeKey(removalHelper.sharedPreferences, "Refresh");
            Logger.removeKey(removalHelper.sharedPreferences, "IsAnon");
            SharedPreferences migratedPrefs = holder.sharedPreferencesHelper.sharedPreferences;
            if (migratedPrefs == null) {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, setIsAccessTokenAlreadyMigrated() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper setIsAccessTokenAlreadyMigrated() mSharedPreferences is null");
            }
            Logger.putBoolean(migratedPrefs, "sIsAccessTokenAlreadyMigrated", true);
        }

        // Create proximity helper.
        connectionHelper = new ProximityTracker(this);

        // Load watch features.
        short modelId = getPairedWatchModelId();
        // getPairedWatchModelId gives values from 0 to 7FFF hex, so features load only for a
        // stored id between 1 and 7FFF. Because it reads preferences, this must follow the
        // creation of dataService.
        if (modelId > 0) {
            config.loadWatchFeatures(context, modelId, locale.isUsLocale());
        }

        // Create scan controller.
        scanManager = new PostBleScanner(context);

        // Create BLE controller.
        bleController = new NormalModeController(context);

        // Set the service uuid in notification manager.
        String uuid = config.storageKey;
        // A non-empty AnsServerServiceUUID value, held in config.storageKey, is published under
        // service_uuid in the notification_settings preferences. A null value here would throw.
        if (!uuid.isEmpty()) {
            Objects.requireNonNull(NotificationSourceManager.getInstance());
            context.getSharedPreferences("notification_settings", MODE_MULTI_PROCESS)
                    .edit()
                    .putString("service_uuid", uuid)
                    .apply();
        }

        // Start notification GATT server.
        if (!NotificationGattServer.serverReady) {
            // serverReady is static, so the server and its two HandlerThreads are set up once per
            // process, even when the service is recreated. Existing threads are reused, and
            // exceptions during thread setup are ignored.
            NotificationGattServer.context = context.getApplicationContext();
            try {
                if (NotificationGattServer.callbackThread == null) {
                    (NotificationGattServer.callbackThread = new HandlerThread(NotificationGattServer.BluetoothStateReceiver.class.getSimpleName())).start();
                }
                NotificationGattServer.stateReceiver = new NotificationGattServer.BluetoothStateReceiver(NotificationGattServer.callbackThread.getLooper());
                if (NotificationGattServer.workerThread == null) {
                    (NotificationGattServer.workerThread = new HandlerThread(NotificationGattServer.NotificationSender.class.getSimpleName())).start();
                }
                NotificationGattServer.notificationSender = new NotificationGattServer.NotificationSender(NotificationGattServer.workerThread.getLooper());
            } catch (Exception e) {
            }
            NotificationGattServer.BluetoothStateReceiver stateReceiver = NotificationGattServer.stateReceiver;
            // With Bluetooth already on, the server start is scheduled before the receiver is
            // registered.
            if (stateReceiver.bluetoothEnabled) {
                stateReceiver.scheduleStart();
            }
            IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            NotificationGattServer.context.registerReceiver(NotificationGattServer.stateReceiver, bluetoothFilter);
            NotificationGattServer.serverReady = true;
        }

        // Register with Local broadcast manager.
        IntentFilter intentFilter = new IntentFilter();
        // These actions come through LocalBroadcastManager, so only broadcasts sent in this
        // process reach gattStatusReceiver. The two listener actions are also registered on the
        // context below, for listenerStatusReceiver.
        intentFilter.addAction("com.hp.android.notificationserver.gatt.STARTED");
        intentFilter.addAction("com.hp.android.notificationserver.gatt.STOPPED");
        intentFilter.addAction("com.hp.android.notificationserver.listener.RUNNING");
        intentFilter.addAction("com.hp.android.notificationserver.listener.NOT_RUNNING");
        LocalBroadcastManager.getInstance(context).registerReceiver(gattStatusReceiver, intentFilter);

        // Subscribe BLE handler.
        startBleRequest((byte) 2, bleListener);

        // Register connection status callback.
        addConnectionStatusListener(connectionStatusHandler);
        // connectionStatusHandler goes on both the connection-status and device lists, and
        // onDestroy removes it from both. These registrations, and the request-2 subscription
        // above, depend on bleController having been created earlier in this method.
        addCreateConnectionListener(connectionStatusHandler);

        // Create sync controller.
        syncManager = new SyncAllConfigService(this, resultCallback);

        // Create reminder helper.
        reminderHelper = getReminderHelper();

        // Create refresh task.
        refreshHelper = new ActivityReadHelper(this);

        // Register time / timezone change.
        IntentFilter timeFilter = new IntentFilter();
        // Covers both a time zone change and a manual clock change.
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(timeChangeReceiver, timeFilter);

        // Register provider.
        IntentFilter calendarFilter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
        // Matches provider-changed broadcasts for content URIs under the com.android.calendar
        // authority, which the calendar provider sends when its data changes.
        calendarFilter.addDataScheme("content");
        calendarFilter.addDataAuthority("com.android.calendar", null);
        calendarObserver = new EventReceiver();
        ServiceHolder observerListener = calendarListener;
        String.format("setListener(%s)", observerListener);
        // The listener is a static field on EventReceiver, set before the receiver is registered
        // and cleared again in onDestroy.
        EventReceiver.listener = observerListener;
        context.registerReceiver(calendarObserver, calendarFilter);

        // Create and start bluetooth state monitor.
        bleScanner = new BluetoothStateMonitor();
        // The monitor starts before bluetoothDisabled is read from it, so the first foreground
        // choice already sees the adapter state.
        bleScanner.start(context, scanCallback);

        // Set BLE state.
        bluetoothDisabled = !(bleScanner.isBluetoothEnabled());

        // For system language change.
        IntentFilter localeFilter = new IntentFilter();
        // Locale changes call updateLocaleConfig, which reaches the watch only while connected.
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(localeChangedReceiver, localeFilter);

        // For notification listener service state change
        IntentFilter listenerServiceStateFilter = new IntentFilter();
        // Registered on the context, so these listener-state broadcasts also arrive from outside
        // the local broadcast path.
        listenerServiceStateFilter.addAction("com.hp.android.notificationserver.listener.RUNNING");
        listenerServiceStateFilter.addAction("com.hp.android.notificationserver.listener.NOT_RUNNING");
        context.registerReceiver(listenerStatusReceiver, listenerServiceStateFilter);

        // Set notification source manager
        NotificationSourceManager.getInstance().loadConfig(context);

        // Check if reconnect is needed at launch.
        if (isWatchEnabled() && getBtAddress() != null && !getBtAddress().isEmpty() && !isWatchReady()) {
            // Connect to watch.
            reconnect(false);
        }

        // Create the controller.
        scheduler = new ReadBatteryInfoHelper(timerListener);

        // Set schedule timer.
        scheduler.setArguments(1000, 600000, 30000, 10);

        // Start the controller.
        scheduler.setupStart(this);

        // Initialize image resolver with model ids and image prefixes.
        ResourceResolver resolver = ResourceResolver.getInstance();
        // Both arrays come from the same WatchModels loop, so entries at the same position belong
        // to the same model. If parsing stopped earlier, the resolver gets whatever arrays
        // WatchConfig held before.
        short[] deviceIds = config.sensorIds;
        String[] prefixes = config.alarmTimes;
        resolver.codes = deviceIds;
        resolver.suffixes = prefixes;
        resolver.context = context;
        // Reads preferences through dataService, created earlier in this method.
        ResourceResolver.getInstance().setIndex(getWatchImageIndex());

        // Create alarm for data upload at midnight.
        setupMidNightAlarm();

        // Create hourly alarm.
        setupHourlyAlarm();

        // Create alarm for step count update.
        setupStepsAlarm();

        // Check DFU update on startup.
        launchRefreshCheck(true, true);

        // Store application version name.
        storeApplicationVersion();

        syncContactsIfPermitted();
    }

    /**
     * Tears down what onCreate and the lazy getters built. BLE subscriptions and listeners go
     * first, then tasks and helpers, then each database store. The process-wide notification
     * server is stopped next, and the context receivers are unregistered last, before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {

        // Unregister gatt state callback.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gattStatusReceiver);

        // Stop and unsubscribe BLE handler.
        stopBleRequest((byte) 1, connectListener);
        // connectListener normally removes itself on its reply; it and the handler's own request-1
        // listener are removed here in case no reply came.
        stopBleRequest((byte) 1, connectionStatusHandler.connectListener);
        stopBleRequest((byte) 2, bleListener);

        // Reset calendar listener.
        if (calendarObserver != null) {
            String.format("resetListener(%s)", EventReceiver.listener);
            // Clearing the static listener keeps provider-change callbacks from reaching this
            // instance, even before its receiver is unregistered below.
            EventReceiver.listener = null;
        }

        removeConnectionStatusListener(connectionStatusHandler);
        removeCreateConnectionListener(connectionStatusHandler);

        // Release BLE stuff.
        if (bleScanner != null) {

            // Stop bluetooth state monitor.
            bleScanner.stop();
            bleScanner = null;
        }

        if (syncTask != null)
        {
            // Unsubscribe & release sync task.
            syncTask.removeListener(stepsListener);
            syncTask.release();
            syncTask = null;
        }

        // The helper's two timeout tasks are cancelled and its request ids 8 and 9 unsubscribed
        // before its lists and state are cleared. Its mService is nulled, so it no longer calls
        // back into this service.
        CalendarSyncHelper helper = listenerRefresher;
        if (helper != null)
        {
            // Release listener helper.
            helper.mHandler.removeCallbacks(helper.mDeleteAllTimeoutTask);
            helper.mHandler.removeCallbacks(helper.mSetTimeoutTask);
            MainService service = helper.mService;
            if (service != null) {
                service.stopBleRequest((byte) 8, helper.mSetCalendarListener);
                helper.mService.stopBleRequest((byte) 9, helper.mReadCalendarListener);
                helper.mService = null;
            }
            helper.mListeners.clear();
            helper.mWatchEventCache.clear();
            helper.mPendingSetQueue.clear();
            helper.mTargetOutEntryList.clear();
            helper.resetState();
            listenerRefresher = null;
        }

        if (profileSyncTask != null)
        {
            // Unsubscribe & release data push task.
            profileSyncTask.removeListener(configListener);
            // Listeners are removed before release, the same order used for the sync task above
            // and the data task below.
            profileSyncTask.release();
            profileSyncTask = null;
        }

        if (dataTask != null)
        {
            // Unsubscribe & release data poll task.
            dataTask.removeListener(taskListener);
            dataTask.release();
            dataTask = null;
        }

        // DFU
        DfuState checker = dfuChecker;
        if (checker != null)
        {
            // Finalize controller.
            String.format("dispose@%s", checker.toString());
            // The check state is cleared under its lock, and its tracker is disposed, before the
            // thread stops.
            checker.setInfo("", "", "", "");
            synchronized (checker.lock) {
                checker.registered = false;
                checker.mainService = null;
                checker.firmwareInfo = null;
                checker.bleConnector = null;
            }
            TrackerBase checkHelper = checker.tracker;
            if (checkHelper != null) {
                checkHelper.dispose();
                checker.tracker = null;
            }
            try {
                // quitSafely lets messages already due finish and then stops the looper. Any
                // exception here is logged, and dfuChecker is still cleared below.
                checker.handlerThread.quitSafely();
                checker.handlerThread = null;
                checker.handler = null;
            } catch (Exception e) {
                Logger.logError(e, Logger.builder("dispose.Exception = "), "DfuCtrl.Check");
            }
            dfuChecker = null;
        }

        if (scheduler != null)
        {
            // Stop the controller.
            scheduler.stop();
            scheduler = null;
        }

        if (dfuTask != null)
        {
            // Disposed the same way completeFirmwareUpdate does it.
            dfuTask.dispose();
            dfuTask = null;
        }

        if (legalDocsManager != null)
        {
            // Release legal docs controller.
            legalDocsManager.clearTerms();
            legalDocsManager = null;
        }

        // Each store's database is closed and its holder field nulled; afterwards databaseHolder
        // itself is null. From then on, any method here that reads preferences through dataService
        // throws NullPointerException.
        DataService service = dataService;
        if (service != null)
        {
            DatabaseHolder holder = service.databaseHolder;
            if (holder != null) {
                ActivityRecordStore activityStore = holder.activityDbHelper;
                if (activityStore != null) {
                    try {
                        // The activity and profile stores close without a null check, but inside a
                        // try that logs the failure; the holder field is nulled either way.
                        activityStore.database.close();
                        activityStore.database = null;
                    } catch (Exception e) {
                        Logger.logError(e, Logger.builder("close.Exception = "), "DataService.ActivityRec");
                    }
                    holder.activityDbHelper = null;
                }
                UserProfileStore profileStore = holder.userProfileStore;
                if (profileStore != null) {
                    try {
                        profileStore.database.close();
                        profileStore.database = null;
                    } catch (Exception e) {
                        Logger.logError(e, Logger.builder("close.Exception = "), "DataService.UserProfile");
                    }
                    holder.userProfileStore = null;
                }
                ScopeStore extraStore = holder.worldClockStore;
                if (extraStore != null) {
                    SQLiteDatabase database = extraStore.database;
                    if (database != null) {
                        database.close();
                    }
                    holder.worldClockStore = null;
                }
                DeviceStore attributeStore = holder.systemAttributeStore;
                if (attributeStore != null) {
                    SQLiteDatabase database = attributeStore.database;
                    if (database != null) {
                        database.close();
                    }
                    holder.systemAttributeStore = null;
                }
                AccountStore favoriteStore = holder.favoriteListDao;
                if (favoriteStore != null) {
                    SQLiteDatabase database = favoriteStore.database;
                    if (database != null) {
                        database.close();
                    }
                    holder.favoriteListDao = null;
                }
                AccessTokenStore tokenStore = holder.accessTokenDbHelper;
                if (tokenStore != null) {
                    SQLiteDatabase database = tokenStore.database;
                    if (database != null) {
                        database.close();
                    }
                    holder.accessTokenDbHelper = null;
                }
                service.databaseHolder = null;
            }

            // Both queues are emptied and nulled. addFilter and applyFilterChanges then skip them,
            // while removeFilter and clearFilter expect them to exist.
            SyncQueue calendarQueue = service.calendarFilter;
            if (calendarQueue != null)
            {
                calendarQueue.clear();
                service.calendarFilter = null;
            }

            SyncQueue categoryQueue = service.categoryFilter;
            if (categoryQueue != null)
            {
                categoryQueue.clear();
                service.categoryFilter = null;
            }
        }

        // Stop notification GATT server.
        if (NotificationGattServer.serverReady) {
            // Resetting serverReady lets the next service instance build the server again in onCreate.
            NotificationGattServer.serverReady = false;
            NotificationGattServer.context.unregisterReceiver(NotificationGattServer.stateReceiver);
            NotificationGattServer.BluetoothStateReceiver stateReceiver = NotificationGattServer.stateReceiver;
            // The server is stopped here, whatever the Bluetooth state, rather than on the state
            // thread, because the sender its stop task cleans up is released right below.
            stateReceiver.bluetoothEnabled = false;
            stateReceiver.handler.removeCallbacks(NotificationGattServer.startTask);
            NotificationGattServer.stopTask.run();
            try {
                HandlerThread stateThread = NotificationGattServer.callbackThread;
                if (stateThread != null) {
                    // Both threads are quit and their fields nulled, so the next onCreate starts
                    // new threads.
                    stateThread.quitSafely();
                    NotificationGattServer.callbackThread = null;
                }
                NotificationGattServer.notificationSender = null;
                HandlerThread workerThread = NotificationGattServer.workerThread;
                if (workerThread != null) {
                    workerThread.quitSafely();
                    NotificationGattServer.workerThread = null;
                }
                NotificationGattServer.stateReceiver = null;
            } catch (Exception e) {
            }
            NotificationGattServer.context = null;
        }

        // Unregister receiver
        try {

            // These six registrations come from onCreate. They share one try, so an exception from
            // any of them skips the rest of the block; the two receivers that may not be
            // registered get their own inner try for that reason.
            getApplicationContext().unregisterReceiver(timeChangeReceiver);
            getApplicationContext().unregisterReceiver(midnightAlarmReceiver);
            getApplicationContext().unregisterReceiver(hourlyAlarmReceiver);
            getApplicationContext().unregisterReceiver(localeChangedReceiver);
            getApplicationContext().unregisterReceiver(calendarObserver);
            getApplicationContext().unregisterReceiver(listenerStatusReceiver);
            try
            {
                getApplicationContext().unregisterReceiver(stepsAlarmReceiver);
            }
            catch(IllegalArgumentException e)
            {
                // It is not registered until the watch has been paired.
            }

            try
            {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, which the inner catch absorbs.
                getApplicationContext().unregisterReceiver(connectionStatusHandler.watchDisconnectReceiver);
            }
            catch(IllegalArgumentException e)
            {
                // It might not have been registered.
            }

        } catch (Exception e) {
            Logger.logError(e, Logger.builder("onDestroy.unregisterReceiver.Exception = "), "MainService");
        }

        // Finalize super class.
        super.onDestroy();
    }

    /**
     * Called by the system when service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform passes a null intent when it restarts a sticky service after killing its
        // process. Nothing is done, and START_STICKY keeps that restart behaviour.
        if (intent == null)
        {
            return Service.START_STICKY;
        }

        String action = intent.getAction();
        // Only this action sets up the foreground state; any other action just returns
        // START_STICKY.
        if (action != null && action.equals("com.hp.action.startforeground"))
        {
            // Save the notifications.
            connectedNotification = intent.getParcelableExtra("foreground_service_notification_connected");
            // The fields are overwritten before the null check, so a partial set of extras still
            // replaces the stored notifications, and updateForegroundNotification later sees the
            // nulls.
            notConnectedNotification = intent.getParcelableExtra("foreground_service_notification_not_connected");
            bluetoothOffNotification = intent.getParcelableExtra("foreground_service_notification_bluetooth_off");

            // Check notification is valid.
            if (connectedNotification == null ||
                    notConnectedNotification == null ||
                    bluetoothOffNotification == null) {
                // Without all three notifications, the service does not enter the foreground on
                // this command.
                return Service.START_STICKY;
            }

            // Check Bluetooth disabled.
            if (bluetoothDisabled)
            {
                // Start foreground.
                startForeground(101, bluetoothOffNotification);
            }
            // Check BLE connected.
            else if (((NormalModeController) bleController).isConnected())
            {
                // Start foreground.
                startForeground(101, connectedNotification);
            }
            else
            {
                // Start foreground.
                startForeground(101, notConnectedNotification);
            }
        }

        // Every path returns START_STICKY.
        return Service.START_STICKY;
    }

    /**
     * Codes 0 to 7 follow declaration order, so each code equals its ordinal.
     */
    public enum ServiceEvent {
        START_SET_TIME_CONFIG(0),
        FINISH_SET_TIME_CONFIG(1),
        SET_TIME_CONFIG_ERROR(2),
        CONNECT_TO_WATCH_ERROR(3),
        START_TO_EXECUTE_BLE_COMMAND(4),
        FINISH_TO_EXECUTE_BLE_COMMAND(5),
        SESSION_EXPIRE(6),
        SERVICE_NOT_AVAILABLE(7);

        public final int code;

        ServiceEvent(int code) {
            this.code = code;
        }
    }

    /**
     * Delegates to dataService, so it needs onCreate to have run.
     */
    public AccessToken getAccessToken() {
        return dataService.getAccessToken();
    }

    public void setupStepsAlarm() {

        try {

            // Runs only for a paired watch and only once per instance. onDestroy's unregister
            // tolerates the case where it never ran.
            if (isWatchPaired() && !stepsAlarmScheduled) {

                Calendar cal = Calendar.getInstance();

                // Register alarm event.
                getApplicationContext().registerReceiver(stepsAlarmReceiver,
                        new IntentFilter(getApplicationContext().getPackageName() + ".StepsAlarm"));

                // Create alarm manager intent.
                AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                Intent intent = new Intent(getApplicationContext().getPackageName() + ".StepsAlarm");
                // RTC_WAKEUP takes wall-clock milliseconds, so the 5000 trigger time lies in the
                // past and the platform delivers the first alarm promptly. Repeats follow every
                // 600000 ms, which is 10 minutes. Request code 2 keeps it apart from the other
                // alarms.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Schedule for set interval repeat.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, 5000L, 600000L, alarmIntent);

                // Set only after the receiver and alarm are both in place; an exception before
                // this line leaves it false.
                stepsAlarmScheduled = true;

                // Log only.
                ByteUtils.formatTimestamp(cal.getTimeInMillis());
            }
        }
        catch (Exception ex) {
            Logger.logError(ex, Logger.builder("setupStepsAlarm.Exception = "), "MainService");
        }
    }

    /**
     * onCreate calls this and assigns the result to the same field, so one instance is created and
     * then reused.
     */
    public StepDataManager getReminderHelper() {
        if (reminderHelper == null) {
            reminderHelper = new StepDataManager(this);
        }

        return reminderHelper;
    }

    /**
     * Restarts the wait on each call: calls at 0 s and 20 s cancel the first post, so deferredTask
     * runs once, at 50 s.
     */
    public void scheduleDelayedTask()
    {
        // Remove any existing task.
        mainHandler.removeCallbacks(deferredTask);

        // Post task for later run.
        mainHandler.postDelayed(deferredTask, 30000L);
    }

    /**
     * connectListener removes watchdogTask from mainHandler when the status reply arrives.
     * deferredTask is posted by scheduleDelayedTask and removed by cancelDeferredTask and by
     * bondRemovalHandler.
     */
    public Runnable watchdogTask = new WatchdogTask(this);
    public Runnable deferredTask = new ServiceRetryTask(this);

    /**
     * Returns null, not an empty list, when the calendar access object is missing. The access is
     * cast to ResolverCalendarAccess, so any other CalendarAccess type throws ClassCastException.
     */
    public List<CalendarInfo> getAllCalendars() {

        List<CalendarInfo> calendars = null;

        // Check if helper is ready
        CalendarAccess access = calendarHelper.mCalendarAccess;
        if (access == null) {
            Log.e("DeviceService", "getAllCalendars.mCalendarAccess.null");
            return calendars;
        }

        // Read accounts.
        Cursor acc = null;
        ContentResolver cr = ((ResolverCalendarAccess)(access)).resolver;
        if (cr != null) {
            // Calendars are read in ascending _ID order, and the cursor is moved to its first row
            // before it is handed over. A null resolver or null query result passes null to
            // readCalendars.
            acc = cr.query(CalendarContract.Calendars.CONTENT_URI, ResolverCalendarAccess.CALENDAR_PROJECTION, null, null, CalendarContract.Calendars._ID + " ASC");
            if (acc != null) {
                acc.moveToFirst();
            }
        }

        // Convert to calendar list.
        calendars = calendarHelper.readCalendars(acc, Boolean.FALSE);

        return calendars;
    }

    /**
     * Posts a TimerCancelTask to refreshHelper's handler; refreshHelper is created in onCreate, so
     * this needs onCreate first.
     */
    public void refreshCalendars() {

        // Schedule refresh task.
        ActivityReadHelper helper = refreshHelper;
        helper.handler.post(new TimerCancelTask(helper));
    }

    /**
     * Id 4; the value is also cached in AppUtils.radVersion.
     */
    public String getSystemAttributeFour() {

        // Each call also refreshes the copy cached in AppUtils.radVersion.
        AppUtils.radVersion = selectSystemAttribute(4);
        return AppUtils.radVersion;
    }

    /**
     * False when never written.
     */
    public boolean isForgetWatchNeeded() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, getForgetWatch() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getForgetWatch() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, getForgetWatch() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getForgetWatch() mSharedPreferences is null");
        }
        return preferences.getBoolean("isForgetWatchNeeded", false);
    }

    /**
     * Returns -1 when never stored, which keeps the unset case apart from a real count of 0.
     */
    public long getLastDaySteps() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        if (prefsHelper == null) {
            throw Logger.createException("DataService", "DataStorage, getLastDaySteps() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getLastDaySteps() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, getLastDaySteps() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getLastDaySteps() mSharedPreferences is null");
        }
        return preferences.getLong("lastDaySteps", -1L);
    }

    public List<String> getFavoriteNames(int type) {
        return dataService.getFilterList(type);
    }

    /**
     * Id 3; the value is also cached in AppUtils.mcuVersion.
     */
    public String getSystemAttributeThree() {

        // Each call also refreshes the copy cached in AppUtils.mcuVersion.
        AppUtils.mcuVersion = selectSystemAttribute(3);
        return AppUtils.mcuVersion;
    }

    /**
     * Same guarded send as readBatteryInfo, with command code 112 and a DfuSwitch payload carrying
     * the mode byte.
     */
    public void switchDfuMode(byte mode) {

        if (bleController != null && isBleConnected())
        {
            DfuSwitch dfuMode = new DfuSwitch(mode);
            NormalModeController mgr = (NormalModeController) bleController;
            if (mgr.isConnected())
            {
                // Build command read.
                byte[] cmdData = ((CommandBuilder)mgr.mCodec).encode((byte)(112), dfuMode);

                // Send command.
                mgr.mGattController.sendCommand(cmdData);
            }
            else
            {
                Log.e("NormalModeController", "switchDFUMode.NotConnected");
            }
        }
        else
        {
            Log.e("MainService", "switchDFUMode.NotConnected");
        }
    }

    /**
     * Sets a flag on the battery notification singleton; nothing here clears it.
     */
    public void enableDataFlag() {
        BatteryNotificationController.getInstance().enabled = true;
    }

    /**
     * Paired means the first-run-completed flag is set; clearAllData clears it.
     */
    public boolean isWatchPaired() {
        return dataService.isFirstRunCompleted();
    }

    /**
     * Compares the installed versionCode with the one dataService stored. For example, installed
     * 46 against stored 45 on a paired watch starts a full config sync. This method does not write
     * the stored code. Exceptions, including a missing package, are only logged.
     */
    public void syncConfigOnAppUpdate() {
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            int latestVersionCode = dataService.getAppVersionCode();
            String.format("mSyncAllConfigWhenAppIsUpdatedRunnable. versionCode=%s, latestVersionCode=%s", versionCode, latestVersionCode);

            if (versionCode != latestVersionCode && isWatchPaired()) {

                // Start config sync.
                getSyncManager().startSync();
            }
        }
        catch (Exception ex)
        {
            Log.e("MainService", "Failed to get the application version. ", ex.getCause());
        }
    }

    /**
     * Registered in onCreate for locale changes; it only calls updateLocaleConfig.
     */
    public BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLocaleConfig();
        }
    };

    /** Receives notification listener state change */
    public BroadcastReceiver listenerStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListenerState();
        }

    };

    /**
     * Creates the calendar helper if needed, then passes true to deleteAll exactly when the static
     * ListenerService.running flag is false.
     */
    public void refreshListenerState() {
        if (listenerRefresher == null) {
            listenerRefresher = new CalendarSyncHelper(MainService.this);
        }

        boolean listenerRunning = ListenerService.running;
        listenerRefresher.deleteAll(!listenerRunning);
    }

    /**
     * Cancels a pending sync run, unregisters everything, then posts a ResetStateTask to the
     * manager's own handler, so the reset happens after any work already queued there.
     */
    public void refreshSyncManager()
    {
        SyncAllConfigService configManager = getSyncManager();
        configManager.handler.removeCallbacks(configManager.syncRunnable);
        configManager.unregisterAll();
        configManager.handler.post(new ResetStateTask(configManager));
    }

    /**
     * Returns null when no address was ever stored and "" after clearAllData; callers must handle
     * both.
     */
    public String getBtAddress() {
        WearablePrefs prefsHelper = dataService.databaseHolder.sharedPreferencesHelper;
        Objects.requireNonNull(prefsHelper, "DataService getBtAddressFromDatabase() mSharedPreferencesHelper is null");
        SharedPreferences preferences = prefsHelper.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("SharedPreferencesHelper", "getBtAddressFromDatabase() mSharedPreferences is null",
                    "SharedPreferencesHelper getBtAddressFromDatabase() mSharedPreferences is null");
        }
        return preferences.getString("btAddress", null);
    }

    /**
     * Counterpart of scheduleDelayedTask; it is harmless when nothing is pending.
     */
    public void cancelDeferredTask()
    {
        // Remove any existing task.
        mainHandler.removeCallbacks(deferredTask);
    }

    /**
     * Calls at 0, 50 and 90 ms each restart the 100 ms wait, so refreshListenerState runs once, at
     * 190 ms.
     */
    public void scheduleListenerRefresh() {
        // Refresh the listener state later.
        mainHandler.removeCallbacks(listenerRefreshTask);
        mainHandler.postDelayed(listenerRefreshTask,
                100L);
    }

    public Runnable listenerRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshListenerState();
        }
    };

    /**
     * Id 2, with the same empty-string fallback as the other attribute getters.
     */
    public String getSystemAttributeTwo() {
        return selectSystemAttribute(2);
    }

    /**
     * Resets the scanner; any exception from reset is printed and not passed on. With no scanner
     * it only logs.
     */
    public void stopBleScan() {
        if (scanManager == null)
        {
            Log.e("MainService", "stopBleScan Failed");
        }
        else
        {
            try {
                scanManager.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
