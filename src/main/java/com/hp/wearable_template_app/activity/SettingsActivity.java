/*
 * Drives a watch settings screen through one flow. onCreate looks up views, hides rows by feature
 * id and binds the service. Once bound, connection events toggle the controls on and off. Each
 * edit reloads settingsStore, changes one field and posts a sync task to the device manager's
 * handler. Forgetting the watch or signing out runs in order: showRemoveWatchDialog, then
 * performUnpairAction chosen by unpairOption, then removeWatch, then handleUnpairChoice, then a
 * confirm dialog. Most service calls check mainService for null first, because it stays null until
 * the binder arrives and again after a disconnect.
 */
package com.hp.wearable_template_app.activity;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.activity.callbacks.ForgetDeviceDialogRunnable;
import app.activity.callbacks.ForgetDeviceRunnable;
import app.activity.callbacks.SettingsAdjustTask;
import app.activity.callbacks.SettingsLoadRunnable;
import app.activity.callbacks.SettingsRefreshRunnable;
import app.activity.callbacks.ReleaseTimeoutRunnable;
import app.activity.callbacks.SettingsRefreshTask;
import app.activity.callbacks.SettingsResetRunnable;
import app.activity.callbacks.SettingsRestartRunnable;
import app.activity.callbacks.SettingsTimeListener;
import app.activity.callbacks.SettingsTimeSetListener;
import app.activity.callbacks.SettingsToggleTask;
import app.activity.callbacks.SignOutDialogRunnable;
import app.decommission.LocationPermissionActivity;
import app.dialog.GoalDialogFragment;
import app.ble.control.NormalModeController;
import app.ble.control.ThreadCleanup;
import app.ble.callback.DeviceListener;
import app.ble.callback.EntryListener;
import app.ble.control.ActivityTracker;
import app.status.WatchFailure;
import app.settings.AppUtils;
import app.notification.NotificationSourceManager;
import app.location.LocaleHelper;
import app.device.command2.BaseObj;
import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;
import app.sync.ActivityTrackingSyncTask;
import app.sync.BrightnessSyncTask;
import app.sync.PreferenceSyncService;
import app.sync.RemoveListenerTask;
import app.sync.ServiceStateListener;
import app.sync.SyncClockFormatTask;
import app.sync.SyncGoalTask;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

import java.util.Calendar;

/**
 * Settings screen. It binds MainService and shows only the rows whose feature ids are in
 * WatchConfig.defaults.preferenceFeatureIds. Each change is pushed to the watch through the
 * service's PreferenceSyncService.
 */
public class SettingsActivity extends LocationPermissionActivity implements GoalDialogFragment.GoalSelectionListener, ServiceStateListener {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Code that reaches the
     * service checks it for null, since clicks and callbacks can come before binding finishes.
     */
    public MainService mainService;
    /**
     * Each handler calls loadPreferences before changing one field, so the fields it reads are
     * fresh rather than stale from onCreate.
     */
    public WatchPrefs settingsStore;
    /**
     * While false, both switch listeners return at once. A setChecked call made before this flag
     * is set therefore neither logs an event nor pushes a value to the watch.
     */
    public boolean initialized;
    /**
     * Set only after the status receiver is registered, so onDestroy unregisters it only if
     * registration happened; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean connectionReceiverRegistered;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, after the
     * code that posted it has returned.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Listeners and receivers are registered only once the binder is in hand. onDestroy
            // removes the same set, the service listeners only while mainService is non-null.
            SettingsActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            if (SettingsActivity.this.mainService != null) {
                SettingsActivity.this.mainService.addCreateConnectionListener(SettingsActivity.this.connectStatusListener);
                SettingsActivity.this.getApplication().registerReceiver(SettingsActivity.this.connectionStatusReceiver, new IntentFilter(SettingsActivity.this.getApplicationContext().getPackageName() + ".ConnectionStatusChange"));
                SettingsActivity.this.connectionReceiverRegistered = true;
                // The request code and listener passed here must match the pair given to
                // stopBleRequest in onDestroy, or the listener stays attached to the service.
                SettingsActivity.this.mainService.startBleRequest((byte) 35, SettingsActivity.this.deviceDataListener);
                SettingsActivity.this.mainService.getDeviceManager().addSyncListener(SettingsActivity.this);
                SettingsActivity settingsActivity = SettingsActivity.this;
                // Makes the controls match the link state right away, without waiting for the
                // first connection event.
                settingsActivity.setControlsEnabled(settingsActivity.mainService.isBleConnected());
                return;
            }
            Log.e("PRF010(Preference)", "ServiceConnection.onServiceConnected.NullController");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // onDestroy and every click handler test this field, so after a disconnect they skip
            // all service calls.
            SettingsActivity.this.mainService = null;
        }
    };


    public static final int DEFAULT_INDEX = 0;
    public Button brightnessButton;
    public TextView brightnessText;
    public TextView activityTrackingText;
    public SwitchCompat activityTrackingSwitch;
    public RelativeLayout activityTrackingContainer;
    public Button setGoalButton;
    public RelativeLayout activityGoalContainer;
    public Button silenceEndButton;
    public TextView silenceEndText;
    public RelativeLayout endTimeContainer;
    public RelativeLayout startTimeContainer;
    public Button silenceStartButton;
    public TextView silenceStartText;
    public RelativeLayout silencePeriodContainer;
    public SwitchCompat silencePeriodSwitch;
    public TextView silencePeriodText;
    public Button dateFormatButton;
    public TextView dateFormatText;
    public RelativeLayout dateFormatContainer;
    public LinearLayout settingsContainer;
    public TextView setGoalText;



    public RelativeLayout brightnessContainer;
    public CompoundButton.OnCheckedChangeListener silencePeriodListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
            String.format("(%s)@%s", new Object[]{Boolean.valueOf(z), Boolean.valueOf(SettingsActivity.this.initialized)});
            // Unlike the activity-tracking switch, this switch also needs a bound service, because
            // it calls the device manager directly.
            if (SettingsActivity.this.initialized && SettingsActivity.this.mainService != null) {
                SettingsActivity settingsActivity = SettingsActivity.this;
                String str = z ? "On" : "Off";
                Bundle bundle = new Bundle();
                bundle.putString("Silence_Watch", str);
                FirebaseAnalytics.getInstance(settingsActivity).logEvent("Feature_Toggle", bundle);
                // The reload comes before the overwrite, so the four time fields sent next are the
                // stored ones and only dndEnabled changes.
                SettingsActivity.this.settingsStore.loadPreferences();
                SettingsActivity.this.settingsStore.dndEnabled = z;
                PreferenceSyncService deviceManager = SettingsActivity.this.mainService.getDeviceManager();
                WatchPrefs watchPrefs = SettingsActivity.this.settingsStore;
                // The flag and the whole start/end window go out in one call, even when only the
                // flag changed.
                deviceManager.postStatus(watchPrefs.dndEnabled, watchPrefs.dndStartHour, watchPrefs.dndStartMinute, watchPrefs.dndEndHour, watchPrefs.dndEndMinute);
            }
        }
    };
    public CompoundButton.OnCheckedChangeListener activityTrackingListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
            String.format("mActivityTrackingCheckChangeListener.onCheckedChanged(%s)@%s", new Object[]{Boolean.valueOf(z), Boolean.valueOf(SettingsActivity.this.initialized)});
            // The service null check is done inside applyActivityTracking, so the analytics event
            // is logged even while unbound.
            if (SettingsActivity.this.initialized) {
                SettingsActivity settingsActivity = SettingsActivity.this;
                String str = z ? "On" : "Off";
                Bundle bundle = new Bundle();
                bundle.putString("Activity_Tracking", str);
                FirebaseAnalytics.getInstance(settingsActivity).logEvent("Feature_Toggle", bundle);
                if (z) {
                    SettingsActivity.applyActivityTracking(SettingsActivity.this, true);
                } else {
                    SettingsActivity.applyActivityTracking(SettingsActivity.this, false);
                }
            }
        }
    };
    /**
     * Registered on the application context in onServiceConnected. It ignores the boolean extra
     * and reads isBleConnected from the service again; with no service bound, the controls are
     * disabled.
     */
    public BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String.format("mConnectionStatusChangeReceiver.onReceive(%s)", new Object[]{Boolean.valueOf(intent.getBooleanExtra("ConnectionStatusChange", false))});
            MainService mainService = SettingsActivity.this.mainService;
            SettingsActivity.this.setControlsEnabled(mainService != null ? mainService.isBleConnected() : false);
        }
    };
    /**
     * Added to the service in onServiceConnected and removed in onDestroy.
     */
    public DeviceListener connectStatusListener = new SettingsDeviceListener();

    public final class SettingsDeviceListener implements DeviceListener {
        public final SettingsActivity activity = SettingsActivity.this;

        @Override
        public void onConnected(boolean bl) {
            MainService mainService = SettingsActivity.this.mainService;
            boolean isConnected = mainService != null ? mainService.isBleConnected() : false;
            SettingsActivity.this.runOnUiThread(new SettingsToggleTask(this, isConnected));
            SettingsActivity.this.refreshUi();
        }

        @Override
        public void onDeviceError(WatchFailure watchFailure, int n) {
            String.format("mCreateConnectStatusListener.onCreateConnectionFailed: %s", new Object[]{watchFailure});
        }


        @Override
        public void onPaired(boolean bl) {

        }

        @Override
        public void onReady() {

        }
    }

    /**
     * Attached through startBleRequest. Each object it receives posts a SettingsRefreshTask to the
     * main handler, so the refresh runs on the UI thread whatever thread delivered the data.
     */
    public EntryListener deviceDataListener = new SettingsEntryListener();

    public final class SettingsEntryListener implements EntryListener {
        public final SettingsActivity activity = SettingsActivity.this;

        @Override
        public void onReceive(BaseObj baseObj) {
            handler.post(new SettingsRefreshTask(this));
        }
    }
    /**
     * Posted by removeWatch with a 10 s delay after a connected watch has its link cleared.
     */
    public Runnable releaseTimeoutTask = new ReleaseTimeoutRunnable(this);

    /**
     * Does nothing if the service is unbound or the stored value already equals z. For example,
     * stored true with z true sends nothing. Stored false with z true sets the field and posts an
     * ActivityTrackingSyncTask carrying true.
     */
    public static void applyActivityTracking(final SettingsActivity settingsActivity, final boolean z) {
        if (settingsActivity.mainService != null) {
            settingsActivity.settingsStore.loadPreferences();
            WatchPrefs watchPrefs = settingsActivity.settingsStore;
            if (watchPrefs.activityTrackingEnabled != z) {
                watchPrefs.activityTrackingEnabled = z;
                if (!z) {
                    PreferenceSyncService deviceManager = settingsActivity.mainService.getDeviceManager();
                    boolean z2 = settingsActivity.settingsStore.activityTrackingEnabled;
                    deviceManager.handler.post(new ActivityTrackingSyncTask(deviceManager, z2));
                } else {
                    PreferenceSyncService deviceManager = settingsActivity.mainService.getDeviceManager();
                    boolean z2 = settingsActivity.settingsStore.activityTrackingEnabled;
                    deviceManager.handler.post(new ActivityTrackingSyncTask(deviceManager, z2));
                }
            }
        }
    }


    /**
     * Starts as None. The sign-out and forget paths read it later, so it must be set before
     * showRemoveWatchDialog or performUnpairAction runs.
     */
    public UnpairOption unpairOption = UnpairOption.None;

    public enum UnpairOption {
        None,
        OnlyRelease,
        OnlySignOut,
        SignOutAndRelease
    }

    /**
     * Always hides the loading overlay first. It then either posts a plain UI update (for None) or
     * shows a confirm dialog whose runnable matches the option that was chosen.
     */
    public final void handleUnpairChoice() {
        hideLoadingOverlay();
        switch (this.unpairOption) {
            case None:
                postUiUpdate();
                return;
            case OnlyRelease:
                showConfirmDialog(getString(R.string.forget_device_title_forget), new SettingsRestartRunnable(this));
                return;
            case OnlySignOut:
                showConfirmDialog(getString(R.string.signed_out_title), new SettingsLoadRunnable(this));
                return;
            case SignOutAndRelease:
                showConfirmDialog(getString(R.string.forget_device_title_sign_out), new SettingsAdjustTask(this));
                return;
            default:
                postUiUpdate();
                return;
        }
    }


    /**
     * The dialog is built in a posted runnable, so this method returns before the dialog is shown.
     */
    public void showConfirmDialog(String title, Runnable onComplete) {
        handler.post(new ForgetDeviceRunnable(this, title, onComplete));
    }

    /**
     * Code 1 opens social login and code 2 opens ConnectYourWatchActivity; any other code,
     * including 0, reopens this screen. NEW_TASK together with CLEAR_TASK makes the target the
     * only activity in a new task, and finish closes this one as well.
     */
    public final void openScreen(int i) {
        String.format("openActivity(%d)", i);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (i != 1) {
            if (i != 2) {
                intent.setClass(this, SettingsActivity.class);
            } else {
                intent.setClass(this, ConnectYourWatchActivity.class);
            }
        } else {
            intent.setClass(this, LoginWithSocialActivity.class);

        }
        startActivity(intent);
        finish();
    }


    public BroadcastReceiver decommissionReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };


    /**
     * Only the hour and minute of the current time are replaced. For example, (22, 5) is formatted
     * by LocaleHelper in 24h or 12h style according to the reloaded clockFormat24H, and the same
     * text is both shown on the button and returned for the summary line.
     */
    public final String setTimeButtonText(Button button, int hour, int minute) {
        settingsStore.loadPreferences();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        String formatTime = LocaleHelper.getInstance().formatTime(instance.getTime(), settingsStore.clockFormat24H);
        button.setText(formatTime);
        return formatTime;
    }

    /**
     * Scans the whole configured list without stopping early and returns true if any entry equals
     * i. An empty list hides every feature, and duplicate ids change nothing.
     */
    public final boolean hasFeature(int i) {
        boolean z = false;
        for (Integer featureId : WatchConfig.defaults.preferenceFeatureIds) {
            if (featureId.intValue() == i) {
                z = true;
            }
        }
        return z;
    }


    public final void postUiUpdate() {
        handler.post(new SettingsResetRunnable(this));
    }

    /**
     * All toggles, buttons and their labels follow one flag. A disabled row still shows its value
     * but takes no input while the watch is unreachable.
     */
    public final void setControlsEnabled(boolean z) {
        this.dateFormatText.setEnabled(z);
        this.dateFormatButton.setEnabled(z);
        this.silencePeriodSwitch.setEnabled(z);
        this.silencePeriodText.setEnabled(z);
        this.silenceStartButton.setEnabled(z);
        this.silenceEndButton.setEnabled(z);
        this.activityTrackingSwitch.setEnabled(z);
        this.activityTrackingText.setEnabled(z);
        this.setGoalButton.setEnabled(z);
        this.silenceStartText.setEnabled(z);
        this.silenceEndText.setEnabled(z);
        this.setGoalText.setEnabled(z);
        this.dateFormatText.setEnabled(z);
        this.dateFormatButton.setEnabled(z);
        this.brightnessText.setEnabled(z);
        this.brightnessButton.setEnabled(z);
    }




    /**
     * With no service bound, nothing is removed and the overlay is hidden. When connected, the link is cleared and releaseTimeoutTask
     * runs 10000 ms (10 s) later. When not connected, device state is cleared and the choice is
     * handled at once.
     */
    public final void removeWatch() {
        Bundle bundle = new Bundle();
        bundle.putString("description", "Removed");
        FirebaseAnalytics.getInstance(this).logEvent("Watch", bundle);
        if (this.mainService == null) {
            hideLoadingOverlay();
            return;
        }
        if (this.mainService.isBleConnected()) {
            this.mainService.clearConnection();
            this.handler.postDelayed(this.releaseTimeoutTask, 10000);
            return;
        }
        refreshDevice();
        handleUnpairChoice();
    }

    /**
     * The message depends on whether the watch is connected right now. The dismiss button reads
     * "skip" only for OnlySignOut and "cancel" for every other option.
     */
    public final void showRemoveWatchDialog() {
        String str;
        if (this.mainService != null && this.mainService.isBleConnected()) {
            str = getResources().getString(R.string.preferences_release_watch_connected);
        } else {
            str = getResources().getString(R.string.preferences_release_watch_disconnected);
        }
        handler.post(new ForgetDeviceDialogRunnable(this, str, getString(this.unpairOption == UnpairOption.OnlySignOut ? R.string.btn_skip : R.string.btn_cancel)));
    }

    /**
     * Safe to call from BLE or service callbacks, since the refresh is forwarded to the UI thread.
     */
    public final void refreshUi() {
        runOnUiThread(new SettingsRefreshRunnable(this));
    }

    /**
     * Does nothing when feature 2 is absent. When silence is off, the time rows are hidden. When
     * it is on, both buttons are reformatted, and their texts fill the summary string, for example
     * start 22:00 and end 07:00.
     */
    public final void updateSilencePeriodView() {
        if (hasFeature(2)) {
            WatchPrefs watchPrefs = this.settingsStore;
            boolean z = watchPrefs.dndEnabled;
            if (!z) {
                this.silencePeriodText.setText(getString(R.string.settings_silence_period_specific_item));
                this.startTimeContainer.setVisibility(View.GONE);
                this.endTimeContainer.setVisibility(View.GONE);
            } else if (z) {
                String startTime = setTimeButtonText(this.silenceStartButton, watchPrefs.dndStartHour, watchPrefs.dndStartMinute);
                String endTime = setTimeButtonText(this.silenceEndButton, this.settingsStore.dndEndHour, this.settingsStore.dndEndMinute);
                this.silencePeriodText.setText(String.format(getString(R.string.settings_silence_period_concrete_item), new Object[]{startTime, endTime}));
                this.startTimeContainer.setVisibility(View.VISIBLE);
                this.endTimeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each active option shows the loading overlay, and a later handleUnpairChoice hides it again.
     * If the service is unbound, the overlay is hidden at once and nothing else happens.
     */
    public final void performUnpairAction() {
        switch (unpairOption) {
            case None:
                handleUnpairChoice();
                return;
            case OnlyRelease:

                showLoadingOverlay();
                if (this.mainService != null) {
                    this.mainService.enableDataFlag();
                }
                removeWatch();
                return;
            case OnlySignOut:
                showLoadingOverlay();
                if (this.mainService != null) {
                    // Sign-out alone never touches the watch link, so the confirm step runs at
                    // once instead of through removeWatch.
                    this.mainService.startProfileSyncInternal(false);
                    this.mainService.enableDataFlag();
                    this.mainService.getPollingTask().cancelStop();
                    this.mainService.getLegalDocsManager().clearTerms();
                    handleUnpairChoice();
                    Bundle bundle = new Bundle();
                    bundle.putString("description", "Sign_Out");
                    FirebaseAnalytics.getInstance(this).logEvent("Login", bundle);
                    return;
                }
                hideLoadingOverlay();
                return;
            case SignOutAndRelease:
                showLoadingOverlay();
                if (this.mainService != null) {
                    this.mainService.startProfileSyncInternal(false);
                    this.mainService.enableDataFlag();
                    this.mainService.getPollingTask().cancelStop();
                    this.mainService.getLegalDocsManager().clearTerms();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("description", "Sign_Out");
                    FirebaseAnalytics.getInstance(this).logEvent("Login", bundle2);
                    // Unlike OnlySignOut, the confirm step waits for removeWatch, which handles it
                    // directly when disconnected or after the delayed task when connected.
                    removeWatch();
                    return;
                }
                hideLoadingOverlay();
                return;
            default:
                handleUnpairChoice();
                return;
        }


    }

    @Override
    public void onStateChanged(boolean z) {
        refreshUi();
    }

    /**
     * The cast assumes the service's controller is a NormalModeController, and any other
     * ActivityTracker throws ClassCastException. Thread cleanup is posted, not run, so it may
     * still be pending when bond removal and data clearing begin.
     */
    public final void refreshDevice() {
        MainService mainService = this.mainService;
        if (mainService != null) {
            ActivityTracker bleController = mainService.bleController;
            if (bleController != null) {
                NormalModeController normalModeController = (NormalModeController) bleController;
                normalModeController.mMainHandler.post(new ThreadCleanup(normalModeController));
            }
            this.mainService.triggerBondRemoval();
            this.mainService.clearAllData();
        }
    }



    /**
     * Toggles between only two levels. A stored value equal to the maximum becomes the minimum,
     * and any other value, including one in between, becomes the maximum. The button label changes
     * before the sync task is posted.
     */
    public void onClickBrightness(View view) {
        if (this.mainService == null) {
            return;
        }
        settingsStore.loadPreferences();
        if (settingsStore.brightness == WatchConfig.defaults.brightnessMax) {
            this.settingsStore.brightness = WatchConfig.defaults.brightnessMin;
            this.brightnessButton.setText(getString(R.string.notifications_vibrationstyle_low_itemtext));
        } else {
            this.settingsStore.brightness = WatchConfig.defaults.brightnessMax;
            this.brightnessButton.setText(getString(R.string.notifications_vibrationstyle_high_itemtext));
        }
        PreferenceSyncService deviceManager = this.mainService.getDeviceManager();
        int i = settingsStore.brightness;
        deviceManager.handler.post(new BrightnessSyncTask(deviceManager, i));
    }

    public void onClickEditNotification(View view) {
        NotificationSourceManager.getInstance();
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    public void onClickHelp(View view) {
        startActivity(new Intent(this, HelpActivity.class));
        Bundle bundle = new Bundle();
        bundle.putString("description", "Help");
        FirebaseAnalytics.getInstance(this).logEvent("Screen_Access", bundle);

    }

    public void onClickRemoveWatch(View view) {
        showRemoveWatchDialog();
    }

    /**
     * The stored long is narrowed to int for the dialog argument. The chosen value comes back
     * through onGoalSelected.
     */
    public void onClickSetGoalStep(View view) {
        settingsStore.loadPreferences();
        int i = (int) settingsStore.dailyGoalStep;
        GoalDialogFragment goalDialogFragment = new GoalDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Current_Goal", i);
        goalDialogFragment.setArguments(bundle);
        goalDialogFragment.show(getSupportFragmentManager(), "GoalTracker_fragment");
    }

    public void onClickSignOut(View view) {
        handler.post(new SignOutDialogRunnable(this));
    }

    public void onClickSilenceEnd(View view) {
        settingsStore.loadPreferences();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the dialog first opens at the
        // current time. updateTime then moves it to the stored end time, and the 12h/24h style
        // follows the saved clock format.
        TimePickerDialog dialog = new TimePickerDialog(this, new SettingsTimeSetListener(this), Calendar.getInstance().get(11), Calendar.getInstance().get(12), settingsStore.clockFormat24H);
        dialog.updateTime(this.settingsStore.dndEndHour, this.settingsStore.dndEndMinute);
        dialog.show();
    }

    public void onClickSilenceStart(View view) {
        settingsStore.loadPreferences();
        // Same as the end picker, but it starts from the stored start time and returns through a
        // different listener.
        TimePickerDialog dialog = new TimePickerDialog(this, new SettingsTimeListener(this), Calendar.getInstance().get(11), Calendar.getInstance().get(12), settingsStore.clockFormat24H);
        dialog.updateTime(this.settingsStore.dndStartHour, this.settingsStore.dndStartMinute);
        dialog.show();
    }

    /**
     * After flipping and syncing the format, the silence-period times are redrawn so they use the
     * new format.
     */
    public void onClickTimeFormat(View view) {
        if (this.mainService == null) {
            return;
        }
        settingsStore.loadPreferences();
        if (this.settingsStore.clockFormat24H) {
            this.settingsStore.clockFormat24H = false;
            this.dateFormatButton.setText(getString(R.string.settings_label_12h_text));
        } else {
            this.settingsStore.clockFormat24H = true;
            this.dateFormatButton.setText(getString(R.string.settings_label_24h_text));
        }
        PreferenceSyncService deviceManager = this.mainService.getDeviceManager();
        boolean clockFormat24H = settingsStore.clockFormat24H;
        deviceManager.handler.post(new SyncClockFormatTask(deviceManager, clockFormat24H));
        updateSilencePeriodView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        AppUtils.setupToolbar(this, getString(R.string.settings_title), null, true);
        this.silencePeriodContainer = (RelativeLayout) findViewById(R.id.container_silence_period);
        this.silencePeriodSwitch = (SwitchCompat) findViewById(R.id.switch_silence_period);
        // Listeners are attached while initialized is still false, so any check change before that
        // point is ignored.
        this.silencePeriodSwitch.setOnCheckedChangeListener(this.silencePeriodListener);
        this.silencePeriodText = (TextView) findViewById(R.id.textview_silence_period);
        this.startTimeContainer = (RelativeLayout) findViewById(R.id.container_start_time);
        this.silenceStartButton = (Button) findViewById(R.id.button_silence_start);
        this.endTimeContainer = (RelativeLayout) findViewById(R.id.container_end_time);
        this.silenceEndButton = (Button) findViewById(R.id.button_silence_end);
        this.activityTrackingContainer = (RelativeLayout) findViewById(R.id.container_activity_tracking);
        this.activityTrackingSwitch = (SwitchCompat) findViewById(R.id.switch_activity_tracking);
        this.activityTrackingSwitch.setOnCheckedChangeListener(this.activityTrackingListener);
        this.activityTrackingText = (TextView) findViewById(R.id.textview_activity_tracking);
        this.activityGoalContainer = (RelativeLayout) findViewById(R.id.container_activity_goal);
        this.setGoalButton = (Button) findViewById(R.id.button_set_goal);
        this.silenceStartText = (TextView) findViewById(R.id.textview_silence_start);
        this.silenceEndText = (TextView) findViewById(R.id.textview_silence_end);
        this.setGoalText = (TextView) findViewById(R.id.setGoalTextView);
        this.dateFormatContainer = (RelativeLayout) findViewById(R.id.container_select_date_format);
        this.dateFormatText = (TextView) findViewById(R.id.textview_select_date_format);
        this.dateFormatButton = (Button) findViewById(R.id.button_select_date_format);
        this.brightnessContainer = (RelativeLayout) findViewById(R.id.container_select_brightness);
        this.brightnessText = (TextView) findViewById(R.id.textview_select_brightness);
        this.brightnessButton = (Button) findViewById(R.id.button_select_brightness);
        this.settingsContainer = (LinearLayout) findViewById(R.id.container_tralee_settings);
        this.settingsStore = new WatchPrefs(getApplicationContext());
        // Feature ids map to rows: 0 for brightness, 1 for date format, 2 for the silence period,
        // 3 for activity tracking, 4 for the goal.
        boolean hasFeature = hasFeature(1);
        RelativeLayout relativeLayout = this.dateFormatContainer;
        int i = View.GONE;
        relativeLayout.setVisibility(hasFeature ? View.VISIBLE : View.GONE);
        boolean hasFeature2 = hasFeature(2);
        this.silencePeriodContainer.setVisibility(hasFeature2 ? View.VISIBLE : View.GONE);
        this.startTimeContainer.setVisibility(hasFeature2 ? View.VISIBLE : View.GONE);
        this.endTimeContainer.setVisibility(hasFeature2 ? View.VISIBLE : View.GONE);
        boolean hasFeature3 = hasFeature(3);
        this.activityTrackingContainer.setVisibility(hasFeature3 ? View.VISIBLE : View.GONE);
        boolean hasFeature4 = hasFeature(4);
        this.activityGoalContainer.setVisibility(hasFeature4 ? View.VISIBLE : View.GONE);
        boolean hasFeature5 = hasFeature(0);
        this.brightnessContainer.setVisibility(hasFeature5 ? View.VISIBLE : View.GONE);
        // The outer container depends on brightness and date format only. For example, with ids
        // {2, 3} the container stays GONE even though the silence and tracking rows are set
        // VISIBLE.
        if (hasFeature5 || hasFeature) {
            i = View.VISIBLE;
        }
        this.settingsContainer.setVisibility(i);
        refreshUi();
        Intent intent = new Intent(this, MainService.class);
        // The bind goes through the application context, so
        // onDestroy must unbind through that same context. Every view above must be looked up
        // before this point, because onServiceConnected calls setControlsEnabled.
        getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        // Registered on the activity context rather than the application context, so onDestroy
        // unregisters it through the activity too.
        registerReceiver(this.decommissionReceiver2, new IntentFilter(getApplicationContext().getPackageName() + ".DecommissionOfflineState"));
    }

    /**
     * Teardown mirrors onServiceConnected: data request, connection listener, sync listener,
     * status receiver and the binding. The service listeners are skipped while the service is unbound.
     */
    @Override
    public void onDestroy() {
        // Runs unconditionally because registration in onCreate always happens.
        unregisterReceiver(this.decommissionReceiver2);
        if (this.mainService != null) {
            this.mainService.stopBleRequest((byte) 35, this.deviceDataListener);
            this.mainService.removeCreateConnectionListener(this.connectStatusListener);
            PreferenceSyncService deviceManager = this.mainService.getDeviceManager();
            // Removal of the sync listener is posted to the manager's handler, so it runs after
            // this activity has finished destroying.
            deviceManager.handler.post(new RemoveListenerTask(deviceManager, this));
        }
        if (this.connectionReceiverRegistered) {
            // Cleared before unregistering, so a second pass cannot try to unregister twice.
            this.connectionReceiverRegistered = false;
            getApplicationContext().unregisterReceiver(this.connectionStatusReceiver);
        }
        getApplicationContext().unbindService(this.serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainService mainService = this.mainService;
        if (mainService != null) {
            setControlsEnabled(mainService.isBleConnected());
        }
    }

    @Override
    public void onGoalSelected(int i) {
        if (this.mainService != null) {
            settingsStore.loadPreferences();
            this.settingsStore.dailyGoalStep = (long) i;
            PreferenceSyncService deviceManager = this.mainService.getDeviceManager();
            long j = this.settingsStore.dailyGoalStep;
            deviceManager.handler.post(new SyncGoalTask(deviceManager, j));
        }
    }
}
