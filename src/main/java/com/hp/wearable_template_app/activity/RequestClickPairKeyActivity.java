/*
 * Shows the pairing instructions while a watch connection is being created, and closes once the
 * watch connects. After MainService binds, pairKeyListener is registered for connection events and
 * a PairingVideoFragment holding the same service is added. The listener shows a loading overlay
 * on onReady. On onConnected it posts EnableWatchTask to the sync manager unless the service is
 * paused, then finishes. Back resets the connection and clears tasks, and onDestroy removes the
 * listener before unbinding.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentTransaction;

import app.ble.callback.DeviceListener;
import app.status.WatchFailure;
import app.settings.AppUtils;
import app.sync.EnableWatchTask;
import app.sync.SyncAllConfigService;
import app.activity.callbacks.BackClickListener;
import app.decommission.LocationPermissionActivity;
import app.pairing.PairingVideoFragment;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

public class RequestClickPairKeyActivity extends LocationPermissionActivity {
    public PairingVideoFragment pairKeyFragment;
    public MainService service;

    /**
     * Back does not simply finish: the connection is cleared, restarted and the sync manager
     * refreshed, then ActivityHelper.clearTasks is called even when the service is not bound.
     */
    @Override
    public void onBackPressed() {
        if (service != null) {
            service.clearConnection();
            service.restartConnection();
            service.refreshSyncManager();
        }
        ActivityHelper.clearTasks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_click_pair_key);

        AppUtils.setupToolbar(this, getString(R.string.pairing_navtitle), new BackClickListener(this), true);

        Intent intent = new Intent();
        intent.setClass(this, MainService.class);
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        // The listener is removed while the service reference is still valid, before unbinding,
        // and super.onDestroy runs last.
        if (service != null) {
            service.removeCreateConnectionListener(pairKeyListener);
        }
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // The fragment was handed the same service reference, so it is cleared there as well.
            if (pairKeyFragment != null) {
                pairKeyFragment.watchService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainService.LocalBinder binder = (MainService.LocalBinder) service;
            RequestClickPairKeyActivity.this.service = binder.getService();

            if (RequestClickPairKeyActivity.this.service != null) {
                RequestClickPairKeyActivity.this.service.addCreateConnectionListener(pairKeyListener);

                // The fragment is created only after binding because it is given the service
                // directly.
                pairKeyFragment = new PairingVideoFragment();
                pairKeyFragment.watchService = RequestClickPairKeyActivity.this.service;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.frame_pairing_fragment, pairKeyFragment);
                transaction.commit();
            }
        }

    };

    public DeviceListener pairKeyListener = new DeviceListener() {

        @Override
        public void onReady() {
            showLoadingOverlay();
        }

        @Override
        public void onPaired(boolean reset) {
        }

        @Override
        public void onConnected(boolean reconnector) {
            // EnableWatchTask is skipped when the service is gone or paused, but the activity
            // finishes either way. finish goes through runOnUiThread so it runs on the UI thread
            // whatever thread calls onConnected.
            if (service != null && !service.isPaused) {
                SyncAllConfigService syncService = service.getSyncManager();
                syncService.handler.post(new EnableWatchTask(syncService));
            }
            runOnUiThread(() -> finish());
        }

        @Override
        public void onDeviceError(WatchFailure errorMsg, int errorCode) {
        }
    };
}
