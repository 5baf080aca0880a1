/*
 * Shows what a watch firmware update brings and lets the user start it only after a battery check.
 * onCreate caches the views, refreshes them whenever the package's ".SoftwareUpdate" broadcast
 * arrives, and binds MainService. Once the service is bound, a ReadBatteryInfoHelper reports
 * battery readings to BatteryCallback. A download click goes straight to FirmwareUpdatingActivity
 * when the watch is already in DFU. Otherwise it sets downloadRequested and asks for a poll, so
 * the next battery reading decides between the update screen and the low-battery prompt. onPause
 * and onResume stop and restart polling, and onDestroy tears everything down.
 */
package com.hp.wearable_template_app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.callbacks.FirmwareBatteryLowRunnable;
import app.activity.callbacks.FirmwareNewFeaturesRefreshRunnable;
import app.decommission.LocationPermissionActivity;
import app.settings.AppUtils;
import app.sync.ReadBatteryInfoHelper;
import app.util.Logger;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

/**
 * This class displays information about the firmware update, including
 * what's new, as well as providing functionality to update if the battery level is sufficient
 *
 */
public class FirmwareNewFeaturesActivity extends LocationPermissionActivity {

    /**
     * Main service object
     */
    public MainService mainService;

    /**
     * Controller for choosing if battery level is sufficient or insufficient
     */
    public ReadBatteryInfoHelper updateController;

    /**
     * The ServiceConnection object that communicates with the main service.
     * <p/>
     * Android fires an onServiceConnected event when our bindService() ends up finishing.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MainService.LocalBinder b = (MainService.LocalBinder) binder;
            FirmwareNewFeaturesActivity.this.mainService = b.getService();

            // The helper is only ever created here, so updateController stays null until the
            // service connects. onPause, onResume and onDestroy check it for null for that reason.
            updateController = new ReadBatteryInfoHelper(batteryListener);
            updateController.setArguments(1000, 10 * 60 * 1000, 30 * 1000, 10);
            updateController.setupStart(mainService);
            // Each new connection starts with no pending download request, so the first battery
            // reading only refreshes the views.
            downloadRequested = false;
            FirmwareNewFeaturesActivity.this.runOnUiThread(new FirmwareNewFeaturesRefreshRunnable(
                    FirmwareNewFeaturesActivity.this));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared here; updateController is not stopped until
            // onDestroy.
            mainService = null;
        }
    };

    /**
     * Our time to move forward with the firmware update.
     */
    public final void moveToFirmwareUpdate() {
        // Calendars are refreshed and the deferred task is cancelled before the screen switch. If
        // any step throws, the steps after it are skipped and the exception is only logged, so the
        // screen change may not happen.
        try {
            mainService.refreshCalendars();
            mainService.cancelDeferredTask();
            startActivity(new Intent(this, FirmwareUpdatingActivity.class));
            finish();
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("moveToFirmwareUpdatePage.Exception = "), "FRW010(WhatsNew)" /*localTag*/);
        }
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast only triggers a view refresh; it never reads or changes
            // downloadRequested.
            FirmwareNewFeaturesActivity.updateViews(FirmwareNewFeaturesActivity.this);
        }
    };
    // Receives the battery information read from the watch.
    public ReadBatteryInfoHelper.Callback batteryListener = new BatteryCallback();

    /**
     * Decides what a battery reading means. With a download pending, it either moves on to the
     * update or shows the low-battery prompt, then clears the request so that one click yields one
     * decision. Without a pending download, it just refreshes the views.
     */
    public final class BatteryCallback implements ReadBatteryInfoHelper.Callback {
        public final FirmwareNewFeaturesActivity activity = FirmwareNewFeaturesActivity.this;

        @Override
        public void onUpdate(final ReadBatteryInfoHelper.BatteryState state, int batteryLevel, long averageMs) {
            String.format("mBatteryInfoListener.onUpdate(%s, %d, %d)", state, batteryLevel, averageMs);
            if (downloadRequested) {
                // isReadyForFirmwareUpdate takes no arguments, so the batteryLevel passed to
                // onUpdate is not what this check reads here.
                if (updateController.isReadyForFirmwareUpdate()) {
                    moveToFirmwareUpdate();
                } else {
                    FirmwareNewFeaturesActivity.this.runOnUiThread(new FirmwareBatteryLowRunnable(this));
                }

                downloadRequested = false;
            } else {
                FirmwareNewFeaturesActivity.this.runOnUiThread(new FirmwareNewFeaturesRefreshRunnable(
                        FirmwareNewFeaturesActivity.this));
            }
        }
    }

    /**
     * Refreshes the displayed views on the UI thread.
     */
    public static void updateViews(FirmwareNewFeaturesActivity self) {
        self.runOnUiThread(new FirmwareNewFeaturesRefreshRunnable(self));
    }

    // The text UI
    public TextView versionView;
    public ListView newFeaturesList;
    public TextView descriptionLabel;
    //Download/install  button
    public Button downloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set our layout
        setContentView(R.layout.activity_firmware_new_features);
        // Set up our action bar
        AppUtils.setupToolbar(this, getString(
                R.string.firmware_update), null, true);

        // Cache our TextView variables
        versionView = (TextView) this.findViewById(R.id.tvUpdateVersion);
        descriptionLabel = (TextView) this.findViewById(R.id.updateDescription_lbl);
        newFeaturesList = (ListView) this.findViewById(R.id.newFeaturesListView);
        downloadButton = (Button) this.findViewById(R.id.btnDownloadInstall);
        runOnUiThread(new FirmwareNewFeaturesRefreshRunnable(this));

        // If registration throws, the failure is logged and the screen still opens, but it gets no
        // broadcast refreshes.
        try {
            registerReceiver(updateReceiver,
                    new IntentFilter(
                            this.getApplicationContext().getPackageName() + ".SoftwareUpdate"));
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("onCreate.registerReceiver.Exception = "), "FRW010(WhatsNew)" /*local_tag*/);
        }

        // Bind to the main service
        Intent intent = new Intent(this, MainService.class);
        // Bound through the application context so that the unbindService call in onDestroy, which
        // uses the same context, matches this binding.
        this.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // All teardown sits in one try block. An exception at any step skips the remaining steps
        // and is only logged before super.onDestroy runs.
        try {
            unregisterReceiver(updateReceiver);
            if (updateController != null) {
                updateController.stop();
            }
            // Nulling the helper makes the null checks elsewhere skip a helper that has already
            // been stopped.
            updateController = null;
            this.getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("onDestroy.Exception = "), "FRW010(WhatsNew)" /*local_tag*/);
        }

        super.onDestroy();
    }

    // If the user clicked DOWNLOAD
    public boolean downloadRequested;

    // When clicked, this will check the battery (maybe warn about low battery) and do
    //  firmware update
    public void onDownloadUpdateClick(View v) {
        try {
            // If the watch is already in MCU DFU mode or an update is running, the battery check
            // is skipped. Before the service connects, mainService is null and the resulting
            // exception is only logged, so the click has no effect.
            if (mainService.isMcuDfuMode() || mainService.isDfuInProgress()) {
                moveToFirmwareUpdate();
            } else {
                downloadRequested = true;
                // The outcome arrives later through BatteryCallback.onUpdate, which then sees
                // downloadRequested set.
                updateController.schedulePollNormal();
            }
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("onDownloadUpdateClick.Exception = "), "FRW010(WhatsNew)" /*local_tag*/);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (updateController != null) {
            // Polling stops while the screen is hidden, but the helper itself is kept so that
            // onResume can restart it.
            updateController.stopPolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is null until onServiceConnected runs, so a resume before that point skips
        // this call and relies on setupStart there.
        if (updateController != null) {
            updateController.schedulePollNormal();
        }
    }
}
