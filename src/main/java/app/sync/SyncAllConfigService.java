/*
 * Pushes configuration to a connected watch as a state machine driven by one syncRunnable, which
 * is reposted on a main-looper handler after each transition. Each step registers its reply
 * listener through setListening and issues a request. It then either waits for that listener,
 * which cancels the pending runnable and posts a follow-up task, or retries after 5 seconds. Steps
 * whose feature flag is off are skipped, as is the world clock step when its manager is missing.
 * SyncCompleted and SyncFailed both notify every ResultCallback, drop all listeners through
 * unregisterAll and return to Idle. startSync begins a run by posting SyncTimeConfigTask.
 */
package app.sync;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import app.ble.callback.EntryListener;
import app.data.WearablePrefs;
import app.model.config.WatchConfig;
import app.device.command2.BaseObj;
import app.activitydownload.TaskListener;
import app.worldclock.WorldClockController;
import app.worldclock.callback.ConnectionListener;
import app.worldclock.service.AddListenerRun;
import app.worldclock.service.WorldClockSyncService;
import app.worldclock.service.SyncStartRun;
import app.util.Logger;

public class SyncAllConfigService {

    /**
     * Idle has no case in syncRunnable, and setListening has no case for it either, so a post
     * while Idle does nothing.
     */
    public enum SyncState {
        EnableWatch, SetTimeConfig, SetDateFormat,
        SyncCalendar, SyncWorldClock, SyncPreference, SyncCompleted, SyncFailed,
        Idle
    }

    /**
     * Called with true after SyncCompleted and false after SyncFailed.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Each listener is built once per instance, so the same object is passed to the add and remove
     * calls in setListening and unregisterAll.
     */
    public EntryListener bleListener = new TimeConfigListener(this);

    /** Reply listener of the EnableWatch step (command 15). */
    public static final class TimeConfigListener implements EntryListener {
        public final SyncAllConfigService syncAll;

        public TimeConfigListener(SyncAllConfigService syncAll) {
            this.syncAll = syncAll;
        }

        @Override
        public void onReceive(BaseObj baseObj) {
            // Replies arriving after the machine has left EnableWatch are dropped. Removing
            // syncRunnable cancels the 5-second retry, so it cannot fire on top of
            // TimeConfigResultTask.
            if (syncAll.state == SyncState.EnableWatch) {
                syncAll.handler.removeCallbacks(syncAll.syncRunnable);
                syncAll.handler.post(new TimeConfigResultTask(this, baseObj));
            }
        }
    }

    public TaskListener syncTaskListener = new SyncSetupTask(this);

    /** Listener of the time-set task in the SetTimeConfig step. */
    public static final class SyncSetupTask implements TaskListener {
        public final SyncAllConfigService owner;

        public SyncSetupTask(SyncAllConfigService owner) {
            this.owner = owner;
        }

        /**
         * Progress text is unused; only completion moves the step on.
         */
        @Override
        public void onProgress(String str) {
            // do nothing
        }

        @Override
        public void onComplete(String str) {
            // Completion reported outside SetTimeConfig is ignored. Otherwise the pending retry is
            // cancelled before DateFormatSyncTask is queued with the completion text.
            if (owner.state == SyncState.SetTimeConfig) {
                owner.handler.removeCallbacks(owner.syncRunnable);
                owner.handler.post(new DateFormatSyncTask(this, str));
            }
        }
    }
    public CalendarSyncHelper.CalendarSyncListener calendarListener = new CalendarCallback(this);
    public ConnectionListener connectionListener = new WorldClockCallback(this);
    public ServiceStateListener stateListener = new PreferenceCallback(this);

    /**
     * When null, the three retried steps only repost themselves every 5 seconds until the retry
     * limit fails the run.
     */
    public MainService service;
    /**
     * Filled in the constructor and notified in list order.
     */
    public List<ResultCallback> callbacks;
    /**
     * May be null; the world clock step is then skipped and its listener calls do nothing.
     */
    public WorldClockSyncService worldClockManager;

    /**
     * All steps run on the main looper, so state and retryCount change on one thread inside
     * syncRunnable.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public SyncState state = SyncState.Idle;
    /**
     * Attempt counter for the current retried step. SetDateFormat resets it when it advances, and
     * both end states reset it.
     */
    public int retryCount = 0;
    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // The current step's listener is dropped first, so each attempt starts without it and
            // re-registers it once just before sending.
            setListening(false, state);
            switch (state) {
                case EnableWatch:
                    // incrementRetry post-increments, so the first run sees retryCount 1. Attempts
                    // 1 to 5 send the command; the sixth run sees 6 and fails the sync.
                    incrementRetry(SyncAllConfigService.this);
                    if (retryCount <= 5) {
                        String.format("-Retry count: %d/%d", retryCount, 5);
                        if (service != null) {
                            if (service.isBleConnected()) {
                                setListening(true, SyncState.EnableWatch);
                                // The reply to command 15 comes back through bleListener, which
                                // removes the delayed post below.
                                service.setSystemConfig((byte) 4, (byte) 1);
                            }
                            else {
                                Log.e(SyncAllConfigService.class.getSimpleName(), "Device not connected. Ignore.");
                                // The failure case only runs when the delayed post below fires, 5
                                // seconds later.
                                state = SyncState.SyncFailed;
                            }
                        }
                        // Serves as both retry timer and reply timeout.
                        handler.postDelayed(syncRunnable, 5000L);
                        break;
                    }
                    // Sixth attempt: reset the counter and run the failure case at once.
                    Log.e(SyncAllConfigService.class.getSimpleName(), "Reach max retry number.");
                    retryCount = 0;
                    state = SyncState.SyncFailed;
                    handler.post(syncRunnable);
                    break;
                case SetTimeConfig:
                    incrementRetry(SyncAllConfigService.this);
                    if (retryCount <= 5) {
                        String.format("--Retry count: %d/%d", retryCount, 5);
                        if (service != null) {
                            if (service.isBleConnected()) {
                                setListening(true, SyncState.SetTimeConfig);
                                // Completion comes back through syncTaskListener.onComplete, which
                                // cancels the retry below.
                                service.getSyncTask().launchStart("", 500L);
                            }
                            else {
                                Log.e(SyncAllConfigService.class.getSimpleName(), "Device not connected. Ignore.");
                                // As in EnableWatch, failure is reported only when the delayed
                                // post fires.
                                state = SyncState.SyncFailed;
                            }
                        }
                        handler.postDelayed(syncRunnable, 5000L);
                        break;
                    }
                    Log.e(SyncAllConfigService.class.getSimpleName(), "Reach max retry number.");
                    retryCount = 0;
                    state = SyncState.SyncFailed;
                    handler.post(syncRunnable);
                    break;
                case SetDateFormat:
                    incrementRetry(SyncAllConfigService.this);
                    if (retryCount <= 5) {
                        String.format("---Retry count: %d/%d", retryCount, 5);
                        if (service != null) {
                            if (service.isBleConnected()) {
                                // No reply is awaited here, so go straight on to the next step
                                service.updateLocaleConfig();
                                retryCount = 0;
                                state = SyncState.SyncCalendar;
                                handler.post(syncRunnable);
                            }
                            else {
                                Log.e(SyncAllConfigService.class.getSimpleName(), "Device not connected.");
                                // Unlike the other steps, a disconnect here does not fail at once.
                                // It spends the retry budget, so after 5 disconnected attempts the
                                // sixth run fails.
                                handler.postDelayed(syncRunnable, 5000L);
                            }
                        }
                        else {
                            handler.postDelayed(syncRunnable, 5000L);
                            break;
                        }
                        break;
                    }
                    Log.e(SyncAllConfigService.class.getSimpleName(), "Reach max retry number.");
                    retryCount = 0;
                    state = SyncState.SyncFailed;
                    handler.post(syncRunnable);
                    break;
                case SyncCalendar:
                    // No counter or timer here. When connected, nothing reposts syncRunnable, so
                    // the step waits on calendarListener.
                    if (WatchConfig.defaults.calendarFeatureEnabled) {
                        if (service != null) {
                            if (service.isBleConnected()) {
                                setListening(true, SyncState.SyncCalendar);
                                service.refreshListenerState();
                            }
                            else {
                                Log.e(SyncAllConfigService.class.getSimpleName(), "Device not connected. Ignore.");
                                state = SyncState.SyncFailed;
                                handler.post(syncRunnable);
                            }
                        }
                    }
                    else {
                        state = SyncState.SyncWorldClock;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncWorldClock:
                    if (WatchConfig.defaults.worldClockEnabled) {
                        if (service != null) {
                            if (service.isBleConnected()) {
                                // setListening posts AddListenerRun on manager.handler before
                                // SyncStartRun is posted to the same handler, so the listener is
                                // added first.
                                setListening(true, SyncState.SyncWorldClock);
                                WorldClockSyncService manager = worldClockManager;
                                if (manager != null) {
                                    List<WorldClockDto> worldClocks = manager.selectAllClocks();
                                    manager.syncTimestamp = System.currentTimeMillis();
                                    manager.handler.post(new SyncStartRun(manager, worldClocks));
                                }
                                else {
                                    // No manager: skip to preferences rather than failing.
                                    state = SyncState.SyncPreference;
                                    handler.post(syncRunnable);
                                }
                            }
                            else {
                                Log.e(SyncAllConfigService.class.getSimpleName(), "Device not connected. Ignore.");
                                state = SyncState.SyncFailed;
                                handler.post(syncRunnable);
                            }
                        }
                    }
                    else {
                        state = SyncState.SyncPreference;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncPreference:
                    if (WatchConfig.defaults.preferenceFeatureEnabled) {
                        if (service != null) {
                            if (service.isBleConnected()) {
                                setListening(true, SyncState.SyncPreference);
                                PreferenceSyncService deviceManager = service.getDeviceManager();
                                // stateListener is added directly before StartBrightnessSyncTask
                                // is queued on the device manager's handler. PreferenceSyncDone
                                // later moves the machine to SyncCompleted.
                                deviceManager.handler.post(new StartBrightnessSyncTask(deviceManager));
                            }
                            else {
                                Log.e(SyncAllConfigService.class.getSimpleName(), "Device not connected. Ignore.");
                                state = SyncState.SyncFailed;
                                handler.post(syncRunnable);
                            }
                        }
                    }
                    else {
                        // Feature off: complete without syncing preferences.
                        state = SyncState.SyncCompleted;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncCompleted: {
                    // Stays 0 if the package lookup fails, and 0 is then stored.
                    int versionCode = 0;
                    try {
                        PackageInfo packageInfo = service.getPackageManager().getPackageInfo(service.getPackageName(), 0);
                        versionCode = packageInfo.versionCode;
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Store the app version code
                    WearablePrefs preferencesHelper = service.dataService.databaseHolder.sharedPreferencesHelper;
                    // Both checks throw via Logger.createException rather than skip the write.
                    if (preferencesHelper == null) {
                        throw Logger.createException("DataService",
                                "DataStorage, setAppVersionCode() mSharedPreferencesHelper is null",
                                "DataService DataStorage, setAppVersionCode() mSharedPreferencesHelper is null");
                    }
                    SharedPreferences preferences = preferencesHelper.sharedPreferences;
                    if (preferences == null) {
                        throw Logger.createException("DataService",
                                "SharedPreferencesHelper, setAppVersionCode() mSharedPreferences is null",
                                "DataService SharedPreferencesHelper setAppVersionCode() mSharedPreferences is null");
                    }
                    // apply updates memory at once and writes to disk in the background.
                    preferences.edit().putInt("AppVersionCode", versionCode).apply();
                    // Callbacks hear true first. Then every listener is removed, the counter is
                    // cleared and the machine returns to Idle.
                    notifyCallbacks(SyncAllConfigService.this, true);
                    unregisterAll();
                    retryCount = 0;
                    state = SyncState.Idle;
                }
                break;
                case SyncFailed: {
                    // Mirrors completion but reports false and stores no version code.
                    Log.e(SyncAllConfigService.class.getSimpleName(), "===== Sync all config failed =====");
                    notifyCallbacks(SyncAllConfigService.this, false);
                    unregisterAll();
                    retryCount = 0;
                    state = SyncState.Idle;
                }
                break;
            }
        }
    };

    public SyncAllConfigService(MainService service, ResultCallback callback) {
        this.service = service;
        callbacks = new ArrayList<>();
        // contains on the new, empty list is always false, so the given callback is always added,
        // even when null.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // Taken from the controller singleton's dataService and may be null.
        worldClockManager = WorldClockController.getInstance(service).dataService;
    }

    /**
     * Returns the value before the increment; callers ignore it and read retryCount afterwards.
     */
    public static int incrementRetry(SyncAllConfigService service) {
        return service.retryCount++;
    }

    public static void notifyCallbacks(SyncAllConfigService service, boolean result) {
        // Calls each callback on the calling thread; the isEmpty check only skips the loop.
        if (!service.callbacks.isEmpty()) {
            for (ResultCallback callback : service.callbacks) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Adds or removes the one listener tied to a step. SetDateFormat, SyncCompleted, SyncFailed
     * and Idle match no case, and nothing happens while service is null.
     */
    public final void setListening(boolean start, SyncState state) {
        if (service != null) {
            switch (state) {
                case EnableWatch:
                    if (start) {
                        service.startBleRequest((byte) 15, bleListener);
                    }
                    else {
                        service.stopBleRequest((byte) 15, bleListener);
                    }
                    break;
                case SetTimeConfig:
                    if (start) {
                        service.getSyncTask().addListener(syncTaskListener);
                    }
                    else {
                        service.getSyncTask().removeListener(syncTaskListener);
                    }
                    break;
                case SyncCalendar:
                    if (start) {
                        MainService mainService = service;
                        CalendarSyncHelper.CalendarSyncListener listener = calendarListener;
                        // The calendar helper is created lazily and kept on MainService, so later
                        // runs reuse it.
                        if (mainService.listenerRefresher == null) {
                            mainService.listenerRefresher = new CalendarSyncHelper(mainService);
                        }
                        CalendarSyncHelper calendarSyncService = mainService.listenerRefresher;
                        try {
                            // The add is posted to the helper's own handler and skipped when the
                            // listener is already present. A ConcurrentModificationException
                            // raised while reading mListeners is caught and ignored.
                            if (!calendarSyncService.mListeners.contains(listener)) {
                                calendarSyncService.mHandler.post(new AddCalendarCallbackTask(calendarSyncService, listener));
                            }
                            calendarSyncService.mListeners.contains(listener);
                        }
                        catch (ConcurrentModificationException e) {
                            e.getMessage();
                        }
                    }
                    else {
                        // Removal goes through MainService rather than through the helper.
                        service.unregisterListener(calendarListener);
                    }
                    break;
                case SyncWorldClock:
                    if (worldClockManager != null) {
                        if (start) {
                            // Adding is queued on the manager's handler, while removal happens at
                            // once.
                            worldClockManager.handler.post(new AddListenerRun(worldClockManager, connectionListener));
                        }
                        else {
                            worldClockManager.removeListener(connectionListener);
                        }
                    }
                    break;
                case SyncPreference: {
                    PreferenceSyncService deviceManager = service.getDeviceManager();
                    if (start) {
                        deviceManager.addSyncListener(stateListener);
                    }
                    else {
                        deviceManager.removeSyncListener(stateListener);
                    }
                }
                break;
            }
        }
    }

    /**
     * Removes all five listeners regardless of the current step; the world clock listener only
     * when its manager exists.
     */
    public final void unregisterAll() {
        if (service != null) {
            service.stopBleRequest((byte) 15, bleListener);
            service.getSyncTask().removeListener(syncTaskListener);
            service.unregisterListener(calendarListener);
            service.getDeviceManager().removeSyncListener(stateListener);
        }
        if (worldClockManager != null) {
            worldClockManager.removeListener(connectionListener);
        }
    }

    public void startSync() {
        // The run starts on a later main-looper turn, not inside this call.
        handler.post(new SyncTimeConfigTask(this));
    }
}
