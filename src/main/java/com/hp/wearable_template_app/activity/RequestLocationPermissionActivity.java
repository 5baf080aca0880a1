/*
 * Asks the user for location permission and closes itself as soon as all location permissions are
 * granted. The grant is checked on resume, on back and after each permission result. That way the
 * screen closes whether the grant comes from this screen's request or from elsewhere before the
 * user returns.
 */
package com.hp.wearable_template_app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;
import app.settings.AppUtils;
import c.d.i.permission.AppPermission;
import app.activity.callbacks.LocationPermissionClickListener;
import app.activity.callbacks.LocationPermissionRequester;
import app.decommission.DecommissionActivity;
import app.permission.PermissionHelper;

import com.hp.wearable.tommy.R;

public class RequestLocationPermissionActivity extends DecommissionActivity {

    /**
     * Back closes the screen only when location is already granted; otherwise it stays open.
     */
    @Override
    public void onBackPressed() {
        finishIfLocationGranted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_location_permission);
        AppUtils.setupToolbar(this, getString(R.string.pairing_navtitle), new LocationPermissionClickListener(this), true);

        Button okBtn = findViewById(R.id.give_permission_btn);
        okBtn.setOnClickListener(new LocationPermissionRequester(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        finishIfLocationGranted();
    }

    public final void finishIfLocationGranted() {
        boolean isGranted = AppPermission.areAllGranted(this, AppPermission.LOCATION);
        if (isGranted) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AnalyticsLogger.Companion analyticsLogger = AnalyticsLogger.Companion;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //If request is cancelled, the result arrays are empty.
        if (permissions.length == 0) {
            return;
        }

        // Only the first entry is used for the analytics event, while all entries are passed to
        // PermissionHelper below.
        AppPermission permission = AppPermission.fromPermission(permissions[0]);
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if(granted) {
            AppUtils.logPermission(analyticsLogger, this, AnalyticsEvent.PERMISSION_GRANTED, permission);
        } else {
            AppUtils.logPermission(analyticsLogger, this, AnalyticsEvent.PERMISSION_DENIED, permission);
        }

        // Denials are handled before the final check, which closes the screen if location is now
        // granted.
        PermissionHelper.handleDeniedPermissions(this, permissions, grantResults);

        finishIfLocationGranted();
    }
}
