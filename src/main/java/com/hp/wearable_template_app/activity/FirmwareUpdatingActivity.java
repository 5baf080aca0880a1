package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.callbacks.FirmwareUpdatingBluetoothListener;
import app.activity.callbacks.FirmwareProgressResetRunnable;
import app.activity.callbacks.FirmwareProgressUpdateRunnable;
import app.activity.callbacks.FirmwareUpdatingCallbackHolder;
import app.ble.callback.StatusListener;
import app.ble.control.BluetoothStateMonitor;
import app.decommission.LocationPermissionActivity;
import app.location.TimeOutHelper;
import app.settings.AppUtils;
import app.status.ResultCode;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.ringpiechart.RingPieChart;
import com.hp.wearable.tommy.R;

/**
 * This Activity displays the progress and status of a watch firmware update.
 * This activity does not provide any control to the update. It is updated by events from the
 * MainService, which does the actual update.
 */
public class FirmwareUpdatingActivity extends LocationPermissionActivity {

    public MainService mainService;
    /**
     * Progress uses a 0 to 100 scale, matching the chart goal set in onCreate.
     */
    public static final int INITIAL_PROGRESS = 0;

    /**
     * The layout container for the "done" button.
     */
    public LinearLayout doneButtonContainer;

    /**
     * Status view for the progress animation
     */
    public RingPieChart progressChart;

    /**
     * Status view for progress text
     */
    public TextView progressLabel;

    /**
     * Status view for progress Description
     */
    public TextView descriptionView;

    /**
     * The ServiceConnection object that communicates with the main service.
     */
    private boolean serviceBound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mainService = ((MainService.LocalBinder) binder).getService();
            FirmwareUpdatingActivity context = FirmwareUpdatingActivity.this;
            // A binder that yields no service is treated as a failed update.
            if (mainService == null) {
                FirmwareUpdatingActivity.this.showFailure();
            } else {
                // isPaused is set before the update is launched and cleared in onDestroy. The two
                // must stay paired.
                mainService.isPaused = true;
                mainService.launchFirmwareUpdate(context, dfuListener);

                //KPI Log for firmware update start.
                Bundle bundle = new Bundle();
                // The start and failure KPI events share the event name "Watch" and differ only by
                // description.
                bundle.putString("description", "Firmware_Update_Start");
                FirebaseAnalytics.getInstance(context).logEvent("Watch", bundle);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainService = null;
        }
    };

    public BluetoothStateMonitor.StateListener sessionCallback = new FirmwareUpdatingBluetoothListener(this);
    public TimeOutHelper timeoutMonitor;
    public TimeOutHelper.Listener timeoutCallback = new FirmwareUpdatingCallbackHolder(this);

    /**
     * Monitors the Bluetooth state while the update runs.
     */
    public BluetoothStateMonitor updateSession;

    // Receives the progress and the result of the firmware update.
    public StatusListener dfuListener = new StatusListener() {
        @Override
        public void onProgress(int percent) {
            // timeoutMonitor is null before onCreate sets it and after cancelTimer, so every
            // access is guarded. startTime is restamped on each progress event.
            if (timeoutMonitor != null) {
                timeoutMonitor.startTime = System.currentTimeMillis();
            }
            FirmwareUpdatingActivity.this.runOnUiThread(new FirmwareProgressUpdateRunnable(FirmwareUpdatingActivity.this, percent));
        }

        @Override
        public void onResult(ResultCode code) {
            // The whole process either fail or succeed
            if (code == ResultCode.SuccessComplete) {
                // Show 100% progress
                if (timeoutMonitor != null) {
                    timeoutMonitor.startTime = System.currentTimeMillis();
                }
                FirmwareUpdatingActivity.this.runOnUiThread(new FirmwareProgressUpdateRunnable(FirmwareUpdatingActivity.this, 100));
                // The timer is cancelled and nulled before the completed state is shown, so later
                // progress calls skip the restamp.
                FirmwareUpdatingActivity.this.cancelTimer();

                // Show the completed state
                FirmwareUpdatingActivity.this.runOnUiThread(new FirmwareProgressResetRunnable(FirmwareUpdatingActivity.this));
            } else {
                // Any result other than SuccessComplete counts as a failure.
                FirmwareUpdatingActivity.this.showFailure();
            }
        }
    };

    private void cancelTimer() {
        if (timeoutMonitor != null) {
            timeoutMonitor.cancelTimer();
            timeoutMonitor = null;
        }
    }

    /**
     * Logs the failure KPI, opens the failure screen and finishes this one. onDestroy then hands
     * the service back.
     */
    public final void showFailure() {
        Bundle bundle = new Bundle();
        bundle.putString("description", "Firmware_Update_Fail");
        FirebaseAnalytics.getInstance(this).logEvent("Watch", bundle);

        startActivity(new Intent(this, FirmwareFailureActivity.class));
        finish();
    }


    /**
     * This function creates our Activity and other post-creation routines.
     *
     * @param savedInstanceState The saved state of the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set our layout
        setContentView(R.layout.activity_firmware_updating);

        // Set up our action bar
        AppUtils.setupToolbar(this,
                getString(R.string.updating_your_watch), null, true);

        // Created before the service binds, so the timer runs from the start of the screen. 20000
        // and 120000 are passed straight to the helper.
        timeoutMonitor = new TimeOutHelper();
        timeoutMonitor.launch(20000, 120000, timeoutCallback);

        updateSession = new BluetoothStateMonitor();
        updateSession.start(this, sessionCallback);
        // With Bluetooth off, the failure screen opens right away.
        if (!updateSession.isBluetoothEnabled()) {
            showFailure();
            return;
        }

        // Cache our pie chart
        progressChart = (RingPieChart) this.findViewById(R.id.progressPieChart);
        // A goal of 100 lets percent values drive the ring directly, so 100 fills it.
        progressChart.setGoal(100);

        // We will cache our status views
        progressLabel = (TextView) this.findViewById(R.id.progress_lbl);
        descriptionView = (TextView) this.findViewById(R.id.firmwareUpdatingDescriptionTextView);
        doneButtonContainer = (LinearLayout) this.findViewById(R.id.container_done_button);
        // The done button stays hidden while the update runs.
        doneButtonContainer.setVisibility(View.INVISIBLE);

        // startTime is stamped together with the 0% draw, before any progress arrives.
        if (timeoutMonitor != null) {
            timeoutMonitor.startTime = System.currentTimeMillis();
        }
        this.runOnUiThread(new FirmwareProgressUpdateRunnable(this, INITIAL_PROGRESS));

        // Bind to the main service
        Intent intent = new Intent(this, MainService.class);
        this.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;


    }

    /**
     * This function will finalize any destruction we want to happen
     */
    @Override
    public void onDestroy() {
        // Cleanup order: stop Bluetooth monitoring, cancel the timer, then hand the service back.
        // Handing it back clears isPaused, enables pairing mode, completes the update and
        // reconnects.
        if (updateSession != null) {
            updateSession.stop();
            updateSession = null;
        }

        if (timeoutMonitor != null) {
            timeoutMonitor.cancelTimer();
            timeoutMonitor = null;
        }

        // Tell the main service we're done
        if (mainService != null) {
            mainService.isPaused = false;
            mainService.setPairingMode(true);
            mainService.completeFirmwareUpdate();
            mainService.reconnect(false);
        }
        // Unbinding happens whenever a bind was requested in onCreate.
        if (serviceBound) {
            this.getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }

        super.onDestroy();
    }

    /**
     * This function is referenced in our layout XML file as the "onClick" function for the "Done" button.
     *
     * @param v Handle of the view
     */
    public void onDoneClick(View v) {
        // finish() leads to onDestroy, which releases the service.
        finish();
    }


}
