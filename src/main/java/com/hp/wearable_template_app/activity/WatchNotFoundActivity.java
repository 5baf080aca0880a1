/*
 * Reads the attempt count from the launching intent in onCreate. retry passes the count plus one
 * to ConnectYourWatchActivity and then closes this screen.
 */
package com.hp.wearable_template_app.activity;

import android.content.Intent;
import android.os.Bundle;

import app.activity.callbacks.WatchNotFoundRetryListener;
import app.decommission.LocationPermissionActivity;
import app.settings.AppUtils;

import com.hp.wearable.tommy.R;

/**
 * Shown when a watch search timed out. Retry starts the search again, counting the attempt.
 */
public class WatchNotFoundActivity extends LocationPermissionActivity {
    public int searchAttempts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_not_found);
        AppUtils.setupToolbar(this, getString(R.string.pairing_navtitle), null, false);
        // The count defaults to 1 when the intent carries no extra.
        searchAttempts = getIntent().getIntExtra("SEARCH_ATTEMPTS", 1);
        findViewById(R.id.btn_retry_search).setOnClickListener(new WatchNotFoundRetryListener(this));
    }

    /**
     * Example: arriving with 2 sends 3. Calling finish() keeps Back from returning to this screen.
     */
    public void retry() {
        Intent intent = new Intent(this, ConnectYourWatchActivity.class);
        intent.putExtra("SEARCH_ATTEMPTS", searchAttempts + 1);
        startActivity(intent);
        finish();
    }
}
