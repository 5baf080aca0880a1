/*
 * Base activity that adds itself to ActivityHelper.activities and listens for a
 * ".DecommissionAlert" broadcast for its whole life, and it offers a loading overlay that
 * subclasses can show or hide. onCreate adds the activity and registers the receiver, and
 * onDestroy hides the overlay, unregisters the receiver and removes the activity, so those steps
 * must stay paired. setContentView binds the toolbar and the overlay view, so the overlay calls
 * only take effect once a layout holding R.id.loading_overlay has been set.
 */
package app.decommission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.ActivityHelper;

public class DecommissionActivity extends AppCompatActivity {
    public BroadcastReceiver decommissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("DecommissionWarningId", 0);
        }
    };
    public FrameLayout loadingOverlay;

    public void hideLoadingOverlay() {
        // Posting through runOnUiThread lets callers use this from any thread. The task reads
        // loadingOverlay only when it runs, and does nothing if the field is still null.
        runOnUiThread(new HideOverlayTask(this));
    }

    public void showLoadingOverlay() {
        runOnUiThread(new ShowOverlayTask(this));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityHelper.activities.add(this);
        // The action is built from the package name, so only broadcasts carrying this app's own
        // prefix match the filter.
        registerReceiver(this.decommissionReceiver, new IntentFilter(getApplicationContext().getPackageName() + ".DecommissionAlert"));
    }

    @Override
    public void onDestroy() {
        hideLoadingOverlay();
        // This must match the registration in onCreate, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(this.decommissionReceiver);
        ActivityHelper.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int i) {
        getDelegate().setContentView(i);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_widget);
        if (toolbar != null) {
            getDelegate().setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
        }
        this.loadingOverlay = (FrameLayout) findViewById(R.id.loading_overlay);
    }
}
