/*
 * Shows a reconnect screen that lets the user forget the paired watch and then moves on to
 * ConnectYourWatchActivity. onCreate binds MainService. Once it is bound, forgetWatchListener is
 * registered through startBleRequest with request code 35. onDestroy undoes this with
 * stopBleRequest, drops the pending timeout and unbinds. Tapping forget either clears a live BLE
 * connection and schedules forgetTimeoutRunnable after 10 seconds, or, with no connection, tears
 * down the controller and bond and shows a dialog. When the listener receives a reply it posts
 * ReconnectTimeoutTask to the UI thread and navigates on, clearing the stored isForgetWatchNeeded
 * flag first.
 */
package com.hp.wearable_template_app.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import app.util.Logger;
import app.ble.control.NormalModeController;
import app.ble.control.ThreadCleanup;
import app.ble.callback.EntryListener;
import app.settings.AppUtils;
import app.data.WearablePrefs;
import app.device.command2.BaseObj;
import app.location.ResourceResolver;
import app.activity.callbacks.CancelReconnectClickListener;
import app.activity.callbacks.ReconnectRefreshTask;
import app.activity.callbacks.ReconnectTimeoutTask;
import app.decommission.LocationPermissionActivity;
import app.dialog.MessageDialog;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

public class ReconnectWatchActivity extends LocationPermissionActivity {

    /**
     * Set when the binding completes and reset to null on disconnect; each method here checks it
     * for null because binding is asynchronous and may not have finished yet.
     */
    public MainService service;
    /**
     * Created in onCreate with no looper argument, so it is tied to the thread running onCreate
     * and forgetTimeoutRunnable runs on the main thread.
     */
    public Handler handler;
    public static final int defaultCode = 0;

    /**
     * Left empty so the back button does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reconnect_watch);
        ImageView imgWatch = findViewById(R.id.imageview_watch);
        AppUtils.setupToolbar(this, getString(R.string.pairing_navtitle), null, false);
        handler = new Handler();

        Intent intent = new Intent();
        intent.setClass(this, MainService.class);
        // Bound through the application context, so onDestroy must unbind with that same context
        // and the same serviceConnection object.
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        ResourceResolver resolver = ResourceResolver.getInstance();
        final int drawable = resolver.getDrawableId("_background", resolver.index, getPackageName());
        // A result of 0 is treated as no drawable, leaving the layout's own image in place.
        if (0 != drawable) {
            imgWatch.setImageResource(drawable);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only needed when the service was bound: the pending timeout is removed first so it
        // cannot run after the activity is gone, then the listener registered in
        // onServiceConnected is released with the same request code 35.
        if (service != null) {
            if (handler != null) {
                handler.removeCallbacks(forgetTimeoutRunnable);
            }
            service.stopBleRequest((byte) 35, forgetWatchListener);
        }
        // Unbinding happens even when service is null, since bindService was called
        // unconditionally in onCreate.
        getApplicationContext().unbindService(serviceConnection);

    }

    /**
     * Does nothing until the service is bound. With a live BLE link, the connection is cleared and
     * forgetTimeoutRunnable is scheduled for 10000 ms later, while a reply to forgetWatchListener
     * leads to navigateToConnectWatch, which finishes the activity. Without a link, the controller
     * and bond are torn down directly and the dialog is shown at once.
     */
    public void onForgetDeviceClick(View v) {
        if (service != null) {
            if (service.isBleConnected()) {
                showLoadingOverlay();
                service.clearConnection();
                handler.postDelayed(forgetTimeoutRunnable, 10000);
            } else {
                disconnectWatch();
                showForgetDeviceDialog();
            }
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The parameter named service shadows the field, which is why the field is written as
            // ReconnectWatchActivity.this.service below.
            MainService.LocalBinder binder = (MainService.LocalBinder) service;
            ReconnectWatchActivity.this.service = binder.getService();

            if (ReconnectWatchActivity.this.service != null) {
                ReconnectWatchActivity.this.service.startBleRequest((byte) 35, forgetWatchListener);
            }
        }

    };

    public EntryListener forgetWatchListener = new ConnectionListener();

    /**
     * getActivity returns the enclosing activity to whatever holds the listener;
     * ReconnectTimeoutTask is constructed with the listener itself, not the activity.
     */
    public final class ConnectionListener implements EntryListener {

        public ReconnectWatchActivity getActivity() {
            return ReconnectWatchActivity.this;
        }

        @Override
        public void onReceive(BaseObj obj) {
            // Only the task is queued on the UI thread; navigateToConnectWatch runs directly on
            // whatever thread delivers onReceive.
            runOnUiThread(new ReconnectTimeoutTask(this));
            navigateToConnectWatch();
        }
    }


    /**
     * Clears the forget flag when the service is bound, then starts ConnectYourWatchActivity and
     * finishes this one. If service is null the flag is left unchanged but navigation still
     * happens. A null preferences helper or SharedPreferences object is thrown as an exception
     * built by Logger rather than skipped.
     */
    public final void navigateToConnectWatch() {
        if (service != null) {
            // Clear the stored "forget watch needed" flag
            WearablePrefs prefsHelper = service.dataService.databaseHolder.sharedPreferencesHelper;
            if (prefsHelper == null) {
                throw Logger.createException("DataService", "DataStorage, setForgetWatch() mSharedPreferencesHelper is null",
                        "DataService DataStorage, setForgetWatch() mSharedPreferencesHelper is null");
            }
            SharedPreferences preferences = prefsHelper.sharedPreferences;
            if (preferences == null) {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, setForgetWatch() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper, setForgetWatch() mSharedPreferences is null");
            }
            Logger.putBoolean(preferences, "isForgetWatchNeeded", false);
        }
        Intent intent = new Intent();
        intent.setClass(this, ConnectYourWatchActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Scheduled 10000 ms after a forget request on a connected watch and removed in onDestroy.
     */
    public Runnable forgetTimeoutRunnable = new ReconnectRefreshTask(this);

    /**
     * Used when no BLE link is up, so both the controller cleanup and the bond removal are
     * requested here. Because the cleanup is only posted, triggerBondRemoval may run before it.
     */
    public final void disconnectWatch() {
        if (service != null) {
            if (service.bleController != null) {
                // The cast assumes bleController is a NormalModeController. Cleanup is posted to
                // its main handler.
                NormalModeController controller = (NormalModeController) service.bleController;
                controller.mMainHandler.post(new ThreadCleanup(controller));
            }
            service.triggerBondRemoval();
        }
    }

    public final void showForgetDeviceDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.forget_device_title));
        dialog.setMessage(getString(R.string.forget_device_description));
        // The OK button gets CancelReconnectClickListener, which receives both the activity and
        // the dialog; the other two arguments are passed as null.
        dialog.setButtons(
                getString(R.string.btn_OK),
                new CancelReconnectClickListener(this, dialog),null, null);
        dialog.show();
    }

    /**
     * Checked on every resume: with no Bluetooth adapter or with Bluetooth off,
     * BluetoothOffActivity is started on top. This activity is not finished, so on return it
     * resumes and the check repeats.
     */
    @Override
    public void onResume() {
        super.onResume();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent();
                intent.setClass(this, BluetoothOffActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, BluetoothOffActivity.class);
            startActivity(intent);
        }
    }
}
