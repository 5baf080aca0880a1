/*
 * The screen binds MainService through the application context in onCreate. On connect it takes
 * the shared WorldClockController, adds itself to the controller's data listeners once, and
 * attaches the controller to the searcher's search and result lists. Key presses and item taps are
 * handled by listener objects that hold this activity. The controller's callbacks are posted to
 * the UI thread as runnables. onDestroy reverses the wiring: it detaches the controller from the
 * searcher only when no data listener is left, then unbinds.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.activity.callbacks.WorldClockItemClickListener;
import app.activity.callbacks.WorldClockResultsRunnable;
import app.activity.callbacks.WorldClockSearchKeyListener;
import app.activity.callbacks.WorldClockSearchStateRunnable;
import app.decommission.LocationPermissionActivity;
import app.dialog.WorldClockInfoDialogFragment;
import app.settings.AppUtils;
import app.worldclock.WorldClockController;
import app.worldclock.service.WorldClockSearcher;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;

/**
 * Searches the city list as the user types and adds the tapped city to the world clocks. The
 * controller stays null until the service binds.
 */
public class WorldClockAddActivity extends LocationPermissionActivity implements WorldClockController.WorldClockDataListener {
    public ArrayList<WorldClockDto> results = new ArrayList<>();
    public WorldClockController controller;
    public MainService mainService;
    public ListView listView;
    public TextView errorText;
    public ProgressBar progressBar;
    public EditText searchInput;
    /**
     * Records whether bindService returned true, so unbindService is only called after a bind that
     * succeeded, and only once.
     */
    private boolean serviceBound;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            WorldClockAddActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            WorldClockAddActivity.this.controller = WorldClockController.getInstance(WorldClockAddActivity.this.mainService);
            WorldClockController searchController = WorldClockAddActivity.this.controller;
            // The contains check keeps a reconnect from registering this screen twice.
            if (!searchController.dataListeners.contains(WorldClockAddActivity.this)) {
                searchController.dataListeners.add(WorldClockAddActivity.this);
            }
            // The controller hears the searcher while any add screen is open.
            WorldClockSearcher searcher = searchController.asyncService;
            // Only resultListeners is checked because both lists are always added to and removed
            // from together, here and in onDestroy.
            if (searcher != null && !searcher.resultListeners.contains(searchController)) {
                searcher.searchListeners.add(searchController);
                searcher.resultListeners.add(searchController);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After a disconnect both references are null, so onDestroy skips the listener
            // cleanup.
            WorldClockAddActivity.this.controller = null;
            WorldClockAddActivity.this.mainService = null;
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_world_clock_add);
        AppUtils.setupToolbar(this, getString(R.string.world_clock_add_title), null, true);
        this.searchInput = (EditText) findViewById(R.id.edit_text_search);
        this.listView = (ListView) findViewById(R.id.list_view_results);
        this.errorText = (TextView) findViewById(R.id.text_view_error);
        this.searchInput.setOnKeyListener(new WorldClockSearchKeyListener(this));
        this.listView.setOnItemClickListener(new WorldClockItemClickListener(this));
        // Bound on the application context, so the unbind in onDestroy must use that same context.
        this.serviceBound = getApplicationContext().bindService(new Intent(this, MainService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // The controller is null if the service never connected, and then there is nothing to
        // detach.
        WorldClockController worldClockController = this.controller;
        if (worldClockController != null) {
            worldClockController.dataListeners.remove(this);
            WorldClockSearcher searcher = worldClockController.asyncService;
            // When other add screens are still registered, the searcher stays attached for them;
            // only the last screen cancels the pending work and detaches the controller.
            if (searcher != null && worldClockController.dataListeners.isEmpty()) {
                searcher.cancelPending();
                searcher.searchListeners.remove(worldClockController);
                searcher.resultListeners.remove(worldClockController);
            }
        }
        if (this.serviceBound) {
            this.serviceBound = false;
            // Unbinding comes after the listener cleanup, which still needs the controller
            // reference.
            getApplicationContext().unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    public void onClickInfo(View view) {
        // The tag names the dialog in the fragment manager.
        new WorldClockInfoDialogFragment().show(getSupportFragmentManager(), "WorldClockInfoDialogFragment");
    }

    public final void hideProgress() {
        // The progress bar is looked up on the first search, so it may still be null.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWorldClocksUpdated(ArrayList<WorldClockDto> arrayList) {
        // The searcher reports from its own thread.
        runOnUiThread(new WorldClockResultsRunnable(this, arrayList));
    }

    @Override
    public void onStateChanged(WorldClockController.SearchState searchState) {
        runOnUiThread(new WorldClockSearchStateRunnable(this, searchState));
    }
}
