package com.hp.wearable_template_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.decommission.LocationPermissionActivity;
import app.settings.AppUtils;

import com.hp.wearable.tommy.R;

/**
 * The screen that is displayed when a firmware update fails.
 */
public class FirmwareFailureActivity extends LocationPermissionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set our layout
        setContentView(R.layout.activity_firmware_update_failure);

        AppUtils.setupToolbar(this,
                getString(R.string.error_updating_watch), null, true);
    }

    /**
     * This method is used for the XML event callback
     *
     * @param v Handle of the view
     */
    public void onRetryClick(View v) {
        // Retry opens a fresh updating screen, which binds to the service and launches the update
        // again. finish() keeps this failure screen off the back stack.
        Intent intent = new Intent();
        intent.setClass(this, FirmwareUpdatingActivity.class);
        startActivity(intent);
        finish();
    }
}
