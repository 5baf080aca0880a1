/*
 * Pushes the phone-side watch preferences in WatchPrefs to the connected watch as a main-looper
 * state machine driven by the step field and syncRunnable. Steps run in the order brightness,
 * clock format, do-not-disturb, activity tracking and daily goal. A step whose feature id is
 * missing from WatchConfig.defaults.preferenceFeatureIds is skipped at once. A supported step
 * sends its value, registers the reply listener for its request, and reposts itself after
 * RETRY_DELAY as a retry. Reply listeners cancel that pending retry and post a task with the
 * reply, as ActivitySyncCallback does. SyncFailed and SyncCompleted both reset the machine with
 * resetSync and then notify the ServiceStateListeners.
 */
package app.sync;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ble.callback.EntryListener;
import app.ble.control.NormalModeController;
import app.device.command2.AppConfig;
import app.device.command2.BaseObj;
import app.device.command2.GoalEntry;
import app.device.command2.SysConfig;
import app.event.codec.CommandBuilder;
import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;

import com.hp.controller.MainService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PreferenceSyncService {

    private static final String TAG = "PreferenceSyncService";
    /**
     * Limits the sends per step when no reply cancels the retry: sends go out at 0, 5, 10, 15 and
     * 20 seconds, and the sixth run at 25 seconds finds retryCount 6 and fails.
     */
    private static final int MAX_RETRY = 5;
    /**
     * Delay in milliseconds between attempts of one step, and also the delay before a disconnected
     * step reports failure.
     */
    private static final int RETRY_DELAY = 5000;
    /**
     * Cleared by resetSync. While false, SyncCompleted also marks the preferences as not uploaded
     * and stamps lastChangeTime.
     */
    public boolean busy = false;
    public MainService service;
    public WatchPrefs settings;
    public List<ServiceStateListener> syncListeners;
    /**
     * Shared by all steps. It is reset to 0 when a step gives up and by resetSync, so a step that
     * moves on without a reset would start counting from the previous step's count.
     */
    public int retryCount = 0;
    /**
     * Every run of syncRunnable, listener change and sync start is posted here, so the state
     * fields are touched from the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The skip branches visit the first five constants in declaration order. SyncFailed and
     * SyncCompleted are terminal, and Idle is the resting state set by resetSync.
     */
    public enum SyncStep {
        SyncBrightness, SyncClockFormat, SyncDoNotDisturb, SyncActivityTracking, SyncActivityGoal,
        SyncFailed, SyncCompleted, Idle
    }

    public SyncStep step = SyncStep.Idle;

    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the previous attempt's request for this step first. The step branch starts the
            // request again just before resending, so a retry does not stack registrations.
            updateSyncStep(false, step);
            switch (step) {
                case SyncBrightness:
                    boolean support = isTypeSupported(PreferenceSyncService.this, 0);
                    if (support) {
                        retryCount++;
                        if (retryCount <= MAX_RETRY) {
                            // When the watch is disconnected, the step becomes SyncFailed but is
                            // still reached through the delayed post, so failure is reported
                            // RETRY_DELAY later.
                            if (service.isBleConnected()) {
                                updateSyncStep(true, SyncStep.SyncBrightness);
                                // System config id 3 carries the brightness. The byte cast keeps
                                // only the low 8 bits, so 200 is sent as the bits of -56.
                                service.setSystemConfig((byte) 3, (byte) settings.brightness);
                            } else {
                                Log.e(TAG, "Device not connected. Ignore.");
                                step = SyncStep.SyncFailed;
                            }
                            handler.postDelayed(syncRunnable, RETRY_DELAY);
                        } else {
                            Log.e(TAG, "Reach max retry number.");
                            retryCount = 0;
                            step = SyncStep.SyncFailed;
                            // Once retries are exhausted, failure is handled on the next handler
                            // message rather than after a delay.
                            handler.post(syncRunnable);
                        }
                    } else {
                        // An unsupported step moves on without sending or counting a retry.
                        step = SyncStep.SyncClockFormat;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncClockFormat:
                    support = isTypeSupported(PreferenceSyncService.this, 1);
                    if (support) {
                        retryCount++;
                        if (retryCount <= MAX_RETRY) {
                            if (service.isBleConnected()) {
                                updateSyncStep(true, SyncStep.SyncClockFormat);
                                // System config id 8 carries 1 for the 24-hour clock and 0 for the
                                // 12-hour clock.
                                service.setSystemConfig((byte) 8, settings.clockFormat24H ? (byte) 0x01 : 0x00);
                            } else {
                                Log.e(TAG, "Device not connected. Ignore.");
                                step = SyncStep.SyncFailed;
                            }
                            handler.postDelayed(syncRunnable, RETRY_DELAY);
                        } else {
                            Log.e(TAG, "Reach max retry number.");
                            retryCount = 0;
                            step = SyncStep.SyncFailed;
                            handler.post(syncRunnable);
                        }
                    } else {
                        step = SyncStep.SyncDoNotDisturb;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncDoNotDisturb:
                    support = isTypeSupported(PreferenceSyncService.this, 2);
                    if (support) {
                        retryCount++;
                        if (retryCount <= MAX_RETRY) {
                            if (service.isBleConnected()) {
                                updateSyncStep(true, SyncStep.SyncDoNotDisturb);
                                int startHour = settings.dndStartHour;
                                int endHour = settings.dndEndHour;
                                boolean isAllDay = false;
                                // Identical start and end times mean an all-day window. The value
                                // sent is 0 when the feature is off, 1 for all day and 2 for a
                                // bounded window.
                                if (startHour == endHour && settings.dndStartMinute == settings.dndEndMinute) {
                                    isAllDay = true;
                                }
                                int value = 0;
                                if (settings.dndEnabled) {
                                    value = isAllDay ? 1 : 2;
                                }
                                int startMinute = settings.dndStartMinute;
                                int endMinute = settings.dndEndMinute;
                                // Send the do-not-disturb window (in minutes of the day) through the controller.
                                if (service.bleController != null && service.isBleConnected()) {
                                    // Built directly on the NormalModeController so the window can
                                    // be attached as minutes of the day. For example, 22:30 to
                                    // 07:00 gives startMinute 1350 and endMinute 420.
                                    SysConfig sysConfig = new SysConfig((byte) 1, (byte) value);
                                    sysConfig.startMinute = startHour * 60 + startMinute;
                                    sysConfig.endMinute = endHour * 60 + endMinute;
                                    ((NormalModeController) service.bleController).setSystemConfig(sysConfig);
                                } else {
                                    // A missing controller only logs. The retry below still fires,
                                    // so this counts as a used attempt.
                                    Log.e("MainService", "setSystemConfig.NotConnected");
                                }
                            } else {
                                Log.e(TAG, "Device not connected. Ignore.");
                                step = SyncStep.SyncFailed;
                            }
                            handler.postDelayed(syncRunnable, RETRY_DELAY);
                        } else {
                            Log.e(TAG, "Reach max retry number.");
                            retryCount = 0;
                            step = SyncStep.SyncFailed;
                            handler.post(syncRunnable);
                        }
                    } else {
                        step = SyncStep.SyncActivityTracking;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncActivityTracking:
                    support = isTypeSupported(PreferenceSyncService.this, 3);
                    if (support) {
                        retryCount++;
                        if (retryCount <= MAX_RETRY) {
                            if (service.isBleConnected()) {
                                updateSyncStep(true, SyncStep.SyncActivityTracking);
                                boolean trackingEnabled = settings.activityTrackingEnabled;
                                if (service.bleController != null && service.isBleConnected()) {
                                    // App config id 2 with the tracking flag is encoded by the
                                    // CommandBuilder as command 4 and written straight to the GATT
                                    // controller, matching the request 4 that
                                    // activityTrackingListener listens on.
                                    AppConfig appConfig = new AppConfig((byte) 2, trackingEnabled);
                                    NormalModeController controller = (NormalModeController) service.bleController;
                                    if (controller.isConnected()) {
                                        byte[] data = ((CommandBuilder) controller.mCodec).encode((byte) 4, appConfig);
                                        controller.mGattController.sendCommand(data);
                                    } else {
                                        Log.e("NormalModeController", "setAppConfig.NotConnected");
                                    }
                                } else {
                                    Log.e("MainService", "setAppConfig.NotConnected");
                                }
                            } else {
                                Log.e(TAG, "Device not connected. Ignore.");
                                step = SyncStep.SyncFailed;
                            }
                            handler.postDelayed(syncRunnable, RETRY_DELAY);
                        } else {
                            Log.e(TAG, "Reach max retry number.");
                            retryCount = 0;
                            step = SyncStep.SyncFailed;
                            handler.post(syncRunnable);
                        }
                    } else {
                        step = SyncStep.SyncActivityGoal;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncActivityGoal:
                    support = isTypeSupported(PreferenceSyncService.this, 4);
                    if (support) {
                        retryCount++;
                        if (retryCount <= MAX_RETRY) {
                            if (service.isBleConnected()) {
                                updateSyncStep(true, SyncStep.SyncActivityGoal);
                                long dailyGoal = settings.dailyGoalStep;
                                if (service.bleController != null && service.isBleConnected()) {
                                    // The daily goal is encoded as command 18, the same id
                                    // goalListener is registered for.
                                    GoalEntry goalEntry = new GoalEntry(dailyGoal);
                                    NormalModeController controller = (NormalModeController) service.bleController;
                                    if (controller.isConnected()) {
                                        byte[] data = ((CommandBuilder) controller.mCodec).encode((byte) 18, goalEntry);
                                        controller.mGattController.sendCommand(data);
                                    } else {
                                        Log.e("NormalModeController", "setGoalEntry.NotConnected");
                                    }
                                } else {
                                    Log.e("MainService", "setGoalEntry.NotConnected");
                                }
                            } else {
                                Log.e(TAG, "Device not connected. Ignore.");
                                step = SyncStep.SyncFailed;
                            }
                            handler.postDelayed(syncRunnable, RETRY_DELAY);
                        } else {
                            Log.e(TAG, "Reach max retry number.");
                            retryCount = 0;
                            step = SyncStep.SyncFailed;
                            handler.post(syncRunnable);
                        }
                    } else {
                        // When the goal feature is unsupported, the sync completes here.
                        step = SyncStep.SyncCompleted;
                        handler.post(syncRunnable);
                    }
                    break;
                case SyncFailed:
                    Log.e(TAG, "===== Sync Preference failed =====");
                    // Resetting before notifying means listeners see step Idle and busy false, so
                    // they can start a new sync from their callback.
                    resetSync(PreferenceSyncService.this);
                    notifyListeners(false);
                    break;
                case SyncCompleted:
                    if (!busy) {
                        settings.hasUploaded = false;
                        settings.lastChangeTime = System.currentTimeMillis();
                    }
                    // Cleared and persisted only on completion, so a failed sync leaves the
                    // needs-sync flag as it was.
                    settings.needSyncToWatch = false;
                    settings.savePreferences();
                    resetSync(PreferenceSyncService.this);
                    notifyListeners(true);
                    break;
            }
        }
    };


    /**
     * Linear search of the feature ids from WatchConfig.defaults. Ids 0 to 4 correspond to the
     * five sync steps in order. The service argument is only null-checked.
     */
    public static boolean isTypeSupported(PreferenceSyncService syncService, int targetFeature) {
        Objects.requireNonNull(syncService);
        for (int feature : WatchConfig.defaults.preferenceFeatureIds) {
            if (feature == targetFeature) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by brightness, clock format and do-not-disturb, which all use request 15.
     */
    public EntryListener configListener = new WatchEventForwarder(this);

    public EntryListener activityTrackingListener = new ActivitySyncCallback(this);

    /**
     * Reply listener of the activity-tracking step (command 4).
     */
    public static final class ActivitySyncCallback implements EntryListener {
        public final PreferenceSyncService owner;

        public ActivitySyncCallback(PreferenceSyncService owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(final BaseObj baseObj) {
            // Cancels the pending retry or failure post, so the posted task, with the reply in
            // hand, decides the next step.
            owner.handler.removeCallbacks(owner.syncRunnable);
            owner.handler.post(new SyncActivityTrackingTask(this, baseObj));
        }
    }

    public EntryListener goalListener = new DataCallbackRelay(this);

    /**
     * Preferences are loaded once here; later changes must be written into settings before a sync
     * picks them up.
     */
    public PreferenceSyncService(MainService mainService) {
        this.service = mainService;
        settings = new WatchPrefs(mainService.getApplicationContext());
        settings.loadPreferences();
        syncListeners = new ArrayList<>();
    }

    /**
     * Returns the count before the increment: with retryCount 2 it returns 2 and leaves 3.
     */
    public static int incrementRetry(PreferenceSyncService syncService) {
        return syncService.retryCount++;
    }

    public void addSyncListener(final ServiceStateListener listener) {
        handler.post(new AddListenerTask(this, listener));
    }

    /**
     * Maps a step to its request id: 15 for the first three steps, 4 for activity tracking and 18
     * for the goal. Other steps and a null service do nothing.
     */
    public final void updateSyncStep(boolean add, final SyncStep step) {

        if (service != null) {
            if (step == SyncStep.SyncBrightness || step == SyncStep.SyncClockFormat || step == SyncStep.SyncDoNotDisturb) {
                if (add) {
                    service.startBleRequest((byte) 15, configListener);
                } else {
                    service.stopBleRequest((byte) 15, configListener);
                }
            } else if (step == SyncStep.SyncActivityTracking) {
                if (add) {
                    service.startBleRequest((byte) 4, activityTrackingListener);
                } else {
                    service.stopBleRequest((byte) 4, activityTrackingListener);
                }
            } else if (step == SyncStep.SyncActivityGoal) {
                if (add) {
                    service.startBleRequest((byte) 18, goalListener);
                } else {
                    service.stopBleRequest((byte) 18, goalListener);
                }
            }
        }
    }

    public void removeSyncListener(final ServiceStateListener listener) {
        handler.post(new RemoveListenerTask(this, listener));
    }

    /**
     * Runs on the thread of the caller, which is the main looper when called from syncRunnable.
     */
    public final void notifyListeners(boolean success) {
        if (syncListeners != null && syncListeners.size() > 0) {
            for (ServiceStateListener listener : syncListeners) {
                listener.onStateChanged(success);
            }
        }
    }

    /**
     * Ends all three requests whatever the current step was, so a failure mid-sync leaves no reply
     * listener registered.
     */
    public static void resetSync(PreferenceSyncService syncService) {
        syncService.retryCount = 0;
        syncService.step = SyncStep.Idle;
        syncService.busy = false;
        // Remove ble listeners.
        syncService.service.stopBleRequest((byte) 15, syncService.configListener);
        syncService.service.stopBleRequest((byte) 4, syncService.activityTrackingListener);
        syncService.service.stopBleRequest((byte) 18, syncService.goalListener);
    }

    /**
     * Only forwards the values to a StartPreferenceSyncTask on the handler; nothing is checked
     * here.
     */
    public void postStatus(boolean needToSync, int step, int minStep, int hourStep, int dayOfWeek) {
        handler.post(new StartPreferenceSyncTask(this, needToSync, step, minStep, hourStep, dayOfWeek));
    }
}
