/*
 * Keeps the user on a location-permission screen until device location is on, then sends them to
 * the next screen of setup. onCreate binds MainService. The connection callback stores the
 * service, registers locationReceiver on it for location provider changes, and hands the service
 * to locationStatusHelper. Both onResume and that receiver call routeToNextScreen. It reads login,
 * location, watch address and pairing state from the shared mainService field, starts the matching
 * activity and finishes this one. onDestroy unregisters the receiver, unbinds and disconnects the
 * helper.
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

import app.location.QuotaTracker;
import app.decommission.DecommissionActivity;
import app.notification.access.NotificationAccessController;
import app.settings.AppUtils;

import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

public class LocationPermissionRequestActivity extends DecommissionActivity {
    public static final int defaultCode = 0;
    public NotificationAccessController locationStatusHelper;
    public MainService mainService;
    /**
     * Each location provider change re-runs the routing, except while QuotaTracker reports its
     * limit reached. In that case the broadcast is ignored and the screen stays.
     */
    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!QuotaTracker.getInstance().isLimitReached()) {
                LocationPermissionRequestActivity.this.routeToNextScreen();
            }
        }
    };
    /**
     * Once connected, the service reference is shared by the routing method, the receiver
     * registration and locationStatusHelper. On disconnect both references are cleared, so routing
     * becomes a no-op until a later reconnect.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LocationPermissionRequestActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            LocationPermissionRequestActivity.this.mainService.registerReceiver(LocationPermissionRequestActivity.this.locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            LocationPermissionRequestActivity locationPermissionRequestActivity = LocationPermissionRequestActivity.this;
            locationPermissionRequestActivity.locationStatusHelper.service = locationPermissionRequestActivity.mainService;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LocationPermissionRequestActivity.this.mainService = null;
            LocationPermissionRequestActivity.this.locationStatusHelper.service = null;
        }
    };

    /**
     * The checks run in a fixed order and the first failing one picks the target: login, then
     * location enabled, then a saved watch address, then the forget-watch flag, then watch enabled
     * and paired. Home is reached only when all of them pass. Nothing happens while mainService is
     * null.
     */
    public final void routeToNextScreen() {
        MainService mainService = this.mainService;
        if (mainService != null) {
            AccessToken accessToken = mainService.getAccessToken();
            String btAddress = this.mainService.getBtAddress();
            boolean hasWatchAddress = false;
            // getAccessToken() must return an object here; only its token string is tested for
            // null.
            boolean isLoggedIn = accessToken.getAccessToken() != null;
            if (btAddress != null && !btAddress.isEmpty()) {
                hasWatchAddress = true;
            }
            Intent intent = new Intent();
            if (!isLoggedIn) {
                intent.setClass(this, LoginWithSocialActivity.class);
            } else if (!AppUtils.isLocationEnabled(getContentResolver())) {
                intent.setClass(this, LocationPermissionRequestActivity.class);
                // An existing instance of this screen is reused instead of being stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (!hasWatchAddress) {
                intent.setClass(this, ConnectYourWatchActivity.class);
            } else if (this.mainService.isForgetWatchNeeded()) {
                intent.setClass(this, ReconnectWatchActivity.class);
            } else if (!this.mainService.isWatchEnabled() || !this.mainService.isWatchPaired()) {
                // This branch starts no activity. The helper is asked to connect, and this screen
                // finishes from its callback, so the early return skips the startActivity/finish
                // pair below.
                this.locationStatusHelper.connectAndThen(new Runnable() {
                    @Override
                    public final void run() {
                        LocationPermissionRequestActivity.this.finish();
                    }
                });
                return;
            } else {
                intent.setClass(this, HomeActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the system location settings. When the user comes back, onResume runs the routing
     * again with the new setting.
     */
    public void onClickEnable(View view) {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_location_permission_request);
        AppUtils.setupToolbar(this, getString(R.string.permission_request), null, true);
        this.locationStatusHelper = new NotificationAccessController(this);
        Intent intent = new Intent(this, MainService.class);
        // The service is started if it is not already running.
        getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only registered once the service has connected
        if (this.mainService != null) {
            this.mainService.unregisterReceiver(this.locationReceiver);
        }
        // Unbinding goes through the application context, the same context used for bindService in
        // onCreate.
        getApplicationContext().unbindService(this.serviceConnection);
        this.locationStatusHelper.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bind in onCreate is asynchronous, and the connection callback does not route by
        // itself. On the first resume this call does nothing, so routing then depends on a later
        // resume or a provider-change broadcast.
        routeToNextScreen();
        this.locationStatusHelper.tryConnect();
    }
}
