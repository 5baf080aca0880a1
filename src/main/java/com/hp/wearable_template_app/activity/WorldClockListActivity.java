/*
 * Shows the user's world clocks in a list, lets them add, reorder and delete entries, and pushes
 * edits to the watch. onCreate builds the list and binds to MainService. The connection callback
 * then fetches the shared WorldClockController and registers this activity as both a sync listener
 * and a list listener, so the controller can call back onReloaded, onConnectionChanged,
 * onSyncStateChanged and onSyncStarted. Adding the activity as a list listener also has the
 * controller register its time-change and connection-status receivers. onDestroy reverses these
 * registrations, and tears the receivers down only when the last list listener leaves.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppUtils;
import app.worldclock.WorldClockController;
import app.worldclock.WorldClockReceiver;
import app.worldclock.service.AddListenerRun;
import app.worldclock.service.RemoveListenerRun;
import app.worldclock.service.WorldClockSyncService;
import app.model.config.WatchPrefs;
import app.activity.callbacks.TimeChangeReceiverTask;
import app.activity.callbacks.WorldClockDismissClickListener;
import app.activity.callbacks.WorldClockListDismissListener;
import app.activity.callbacks.WorldClockRefreshTask;
import app.decommission.LocationPermissionActivity;
import app.home.WorldClockListAdapter;
import app.worldclock.list.touch.DeletableItemCallback;
import app.worldclock.list.touch.DragStartListener;
import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;
import app.view.DividerItemDecoration;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class WorldClockListActivity extends LocationPermissionActivity implements WorldClockController.SyncListener, WorldClockController.WorldClockListener, WorldClockListAdapter.WorldClockHost, DragStartListener {
    /**
     * Stays null until the service connects, so every use outside the connection callback either
     * checks for null or relies on a connection having happened.
     */
    public WorldClockController controller;
    public MainService mainService;
    public Menu menu;
    public MessageDialog messageDialog;
    public RecyclerView recyclerView;
    /**
     * Created in onCreate but attached to the RecyclerView only while the adapter is in edit mode,
     * which is the only time drag and swipe gestures reach the adapter.
     */
    public ItemTouchHelper itemTouchHelper = null;
    public WorldClockListAdapter adapter = null;
    /**
     * The local UTC offset in milliseconds, handed to the adapter so each row can be shown
     * relative to local time.
     */
    public int localOffset = 0;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to MainService.LocalBinder, so this works only for the in-process
            // local binding made in onCreate.
            WorldClockListActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            if (WorldClockListActivity.this.mainService != null) {
                WorldClockListActivity worldClockListActivity = WorldClockListActivity.this;
                worldClockListActivity.controller = WorldClockController.getInstance(worldClockListActivity.mainService);
                WorldClockController syncController = WorldClockListActivity.this.controller;
                // The contains check keeps a reconnect from registering the same activity twice.
                if (!syncController.syncListeners.contains(WorldClockListActivity.this)) {
                    syncController.syncListeners.add(WorldClockListActivity.this);
                    WorldClockSyncService syncService = syncController.dataService;
                    if (syncService != null) {
                        // The controller is handed to the sync service on that service's handler
                        // thread, and only when this activity was newly added.
                        syncService.handler.post(new AddListenerRun(syncService, syncController));
                    }
                }
                WorldClockController listController = WorldClockListActivity.this.controller;
                if (!listController.listeners.contains(WorldClockListActivity.this)) {
                    listController.listeners.add(WorldClockListActivity.this);
                    // Fills the list right away; onReloaded posts the refresh to the UI thread.
                    WorldClockListActivity.this.onReloaded();
                    // The time receiver lives on the shared controller and is created only once.
                    // onDestroy nulls it again when the last listener leaves, so the next
                    // connection re-creates it.
                    if (listController.receiver == null) {
                        listController.receiver = new WorldClockReceiver(listController);
                        IntentFilter timeFilter = new IntentFilter();
                        timeFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
                        timeFilter.addAction("android.intent.action.TIME_SET");
                        timeFilter.addAction("android.intent.action.TIME_TICK");
                        BroadcastReceiver timeChangeReceiver = listController.receiver;
                        try {
                            listController.service.getApplicationContext().registerReceiver(timeChangeReceiver, timeFilter);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    if (listController.service != null) {
                        BroadcastReceiver connectionReceiver = listController.networkReceiver;
                        // The action is the application package name followed by
                        // ".ConnectionStatusChange", so only broadcasts built with the same
                        // package prefix match.
                        IntentFilter connectionFilter = new IntentFilter(listController.service.getApplicationContext().getPackageName()
                                + ".ConnectionStatusChange");
                        try {
                            listController.service.getApplicationContext().registerReceiver(connectionReceiver, connectionFilter);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        // The controller also receives the service's connection-creation callbacks
                        // until onDestroy removes it.
                        listController.service.addCreateConnectionListener(listController);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After a disconnect, code that null-checks controller or mainService treats the
            // service as unavailable.
            WorldClockListActivity.this.controller = null;
            WorldClockListActivity.this.mainService = null;
        }
    };

    @Override
    public void onBroadcast(Intent intent) {
        // The intent is wrapped in TimeChangeReceiverTask and run on the UI thread.
        runOnUiThread(new TimeChangeReceiverTask(this, intent));
    }

    // Adding is allowed while fewer than five clocks exist and the watch is connected.
    public final void updateAddButtonState(List<WorldClockDto> list) {
        MainService mainService = this.mainService;
        // For example, with four clocks and BLE connected the button is enabled. With five clocks,
        // a null list or no service, it is disabled.
        findViewById(R.id.button_add).setEnabled(list != null && list.size() < 5 && mainService != null && mainService.isBleConnected());
    }

    /**
     * There are three outcomes. While editing, a done icon is shown and enabled. With more than
     * one clock, the edit icon is enabled only when connected and otherwise shown greyed and
     * disabled. In every other case the item is hidden.
     */
    public final void updateEditMenuItem(boolean isEditing, boolean hasMultiple, boolean isConnected) {
        // menu is set in onCreateOptionsMenu, so this runs only after the options menu has been
        // created.
        MenuItem findItem = this.menu.findItem(R.id.action_edit_list);
        if (findItem != null) {
            if (isEditing) {
                findItem.setIcon(getResources().getDrawable(R.drawable.ic_done, null));
                findItem.setEnabled(true);
                findItem.setVisible(true);
            } else if (hasMultiple) {
                if (isConnected) {
                    findItem.setIcon(getResources().getDrawable(R.drawable.ic_edit, null));
                    findItem.setEnabled(true);
                } else {
                    findItem.setIcon(getResources().getDrawable(R.drawable.ic_edit_disabled, null));
                    findItem.setEnabled(false);
                }
                findItem.setVisible(true);
            } else {
                findItem.setEnabled(false);
                findItem.setVisible(false);
            }
        }
    }

    /**
     * Marks the stored watch preferences as not yet uploaded and stamps the change time, then
     * starts a profile sync. mainService must be connected.
     */
    public final void markWatchPrefsChanged() {
        WatchPrefs watchPrefs = new WatchPrefs(getApplicationContext());
        watchPrefs.loadPreferences();
        watchPrefs.hasUploaded = false;
        watchPrefs.lastChangeTime = System.currentTimeMillis();
        watchPrefs.savePreferences();
        this.mainService.startProfileSync();
    }

    public final void updateLocalOffset() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        TimeZone timeZone = gregorianCalendar.getTimeZone();
        // For example, a zone with a raw offset of +1h and a 1h DST saving gives 3,600,000 ms in
        // winter and 7,200,000 ms while daylight time applies.
        this.localOffset = timeZone.inDaylightTime(gregorianCalendar.getTime()) ? timeZone.getRawOffset() + timeZone.getDSTSavings() : timeZone.getRawOffset();
    }

    public final void refreshWorldClocks() {
        // A new list is handed to the adapter so that drags and deletes in edit mode do not alter
        // the controller's list. onOptionsItemSelected later compares the two to detect edits.
        ArrayList<WorldClockDto> arrayList = new ArrayList<>();
        arrayList.addAll(this.controller.getWorldClocks());
        WorldClockListAdapter worldClockAdapter = this.adapter;
        int offset = this.localOffset;
        worldClockAdapter.cities = arrayList;
        worldClockAdapter.localOffsetMillis = offset;
        // The adapter's host is cast back to this activity. invalidateOptionsMenu makes
        // onPrepareOptionsMenu re-evaluate the edit item for the new list size.
        WorldClockListActivity host = (WorldClockListActivity) worldClockAdapter.host;
        host.updateAddButtonState(arrayList);
        host.invalidateOptionsMenu();
        worldClockAdapter.notifyDataSetChanged();
        updateAddButtonState(this.controller.getWorldClocks());
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onSyncStarted() {
        // While a dialog is still referenced, further sync-start callbacks show nothing new.
        if (this.messageDialog != null) {
            return;
        }
        MessageDialog messageDialog = new MessageDialog(this);
        this.messageDialog = messageDialog;
        messageDialog.setMessage(getString(R.string.world_clock_list_message_content_send_error));
        // The retry and dismiss buttons are handled by the two listener classes, each given this
        // activity.
        this.messageDialog.setButtons(getString(R.string.btn_retry), new WorldClockDismissClickListener(this), getString(R.string.btn_dismiss), new WorldClockListDismissListener(this));
        this.messageDialog.show();
    }

    public void onClickAdd(View view) {
        startActivity(new Intent(this, WorldClockAddActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_world_clock_list);
        AppUtils.setupToolbar(this, getString(R.string.world_clock_list_title), null, true);
        updateLocalOffset();
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_world_clocks);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The activity serves the adapter in three roles, including host and drag-start listener,
        // and the adapter receives the offset computed just above.
        this.adapter = new WorldClockListAdapter(this, this, this, this.localOffset);
        // The delete and move callback acts on the adapter itself, so it changes the adapter's
        // list and not the controller's.
        this.itemTouchHelper = new ItemTouchHelper(new DeletableItemCallback(this.adapter));
        this.recyclerView.setAdapter(this.adapter);
        // Binding uses the application context, so onDestroy unbinds through the same context.
        getApplicationContext().bindService(new Intent(this, MainService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for updateEditMenuItem, which looks up the edit item in it.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_worldclock_list, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        WorldClockController worldClockController = this.controller;
        if (worldClockController != null) {
            if (worldClockController.syncListeners.contains(this)) {
                worldClockController.syncListeners.remove(this);
                // The sync service drops the controller only once no sync listeners remain, which
                // mirrors the add in onServiceConnected.
                if (worldClockController.dataService != null && worldClockController.syncListeners.isEmpty()) {
                    WorldClockSyncService syncService = worldClockController.dataService;
                    syncService.handler.post(new RemoveListenerRun(syncService, worldClockController));
                }
            }
            WorldClockController listController = this.controller;
            if (listController.listeners.contains(this)) {
                listController.listeners.remove(this);
                // The receivers and the connection listener are torn down only when no list
                // listener remains, so any other registered listener keeps getting updates.
                if (listController.listeners.isEmpty()) {
                    BroadcastReceiver connectionReceiver = listController.networkReceiver;
                    try {
                        listController.service.getApplicationContext().unregisterReceiver(connectionReceiver);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    MainService controllerService = listController.service;
                    if (controllerService != null) {
                        controllerService.removeCreateConnectionListener(listController);
                    }
                    BroadcastReceiver timeChangeReceiver = listController.receiver;
                    if (timeChangeReceiver != null) {
                        try {
                            listController.service.getApplicationContext().unregisterReceiver(timeChangeReceiver);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        // Nulling the field lets the next connection register a fresh time
                        // receiver.
                        listController.receiver = null;
                    }
                }
            }
        }
        // The binding is released even after a disconnect or before the first connect.
        try {
            getApplicationContext().unbindService(this.serviceConnection);
        } catch (Exception e) {
            e.getMessage();
        }
        DialogWrapper dialogWrapper = this.messageDialog;
        if (dialogWrapper != null) {
            // The dialog is cancelled so its window does not outlive the activity.
            dialogWrapper.dialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_edit_list) {
            return super.onOptionsItemSelected(menuItem);
        }
        // With no controller or no clocks, the edit item does nothing but still reports the
        // selection as handled.
        if (this.controller != null && this.controller.getWorldClocks().size() > 0) {
            // editMode holds the new state after toggling. When it is false, the user is leaving
            // edit mode.
            boolean editMode = !this.adapter.editMode;
            if (!editMode) {
                WorldClockController worldClockController = this.controller;
                // Compares the controller's list with the adapter's by equals. For example,
                // reordering [A, B] to [B, A] makes changed true, while entering and leaving edit
                // mode without moving anything leaves it false.
                boolean changed = (worldClockController == null || this.adapter == null || this.adapter.cities == null) ? false : !worldClockController.getWorldClocks().equals(this.adapter.cities);
                if (changed) {
                    ArrayList<WorldClockDto> arrayList = new ArrayList<>();
                    arrayList.addAll(this.adapter.cities);
                    WorldClockController worldClockController2 = this.controller;
                    if (worldClockController2 != null) {
                        // The edited list becomes the controller's list, then a sync is requested
                        // and the preferences are marked changed, so the profile sync sees the
                        // update.
                        worldClockController2.setWorldClocks(arrayList);
                        this.controller.requestSync();
                        markWatchPrefsChanged();
                    }
                }
            }
            WorldClockListAdapter editAdapter = this.adapter;
            editAdapter.editMode = editMode;
            int itemCount = editAdapter.getItemCount();
            // Every row is rebound so that each one reflects the new mode.
            editAdapter.notifyItemRangeChanged(0, itemCount);
            if (editMode) {
                this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
            } else {
                this.itemTouchHelper.attachToRecyclerView(null);
            }
            // The bottom add-button container is hidden while editing and shown again afterwards.
            findViewById(R.id.container_bottom_button).setVisibility(editMode ? View.GONE : View.VISIBLE);
            WorldClockListAdapter worldClockAdapter = this.adapter;
            updateEditMenuItem(worldClockAdapter != null && worldClockAdapter.editMode, worldClockAdapter != null && worldClockAdapter.getItemCount() > 1, this.mainService != null && this.mainService.isBleConnected());
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        WorldClockListAdapter worldClockAdapter = this.adapter;
        updateEditMenuItem(worldClockAdapter != null && worldClockAdapter.editMode, worldClockAdapter != null && worldClockAdapter.getItemCount() > 1, this.mainService != null && this.mainService.isBleConnected());
        return onPrepareOptionsMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        WorldClockController worldClockController = this.controller;
        // A sync is requested on resume only when the shared controller is flagged dirty.
        if (worldClockController == null || !worldClockController.dirty) {
            return;
        }
        this.controller.requestSync();
        markWatchPrefsChanged();
    }

    @Override
    public void onSyncStateChanged(WorldClockController.SyncState syncState) {
        String message = "onSyncStatusChanged, action: " + syncState;
        // Only Syncing and SyncFinished change the overlay. Any other state leaves it as it is.
        if (syncState == WorldClockController.SyncState.Syncing) {
            showLoadingOverlay();
        } else if (syncState == WorldClockController.SyncState.SyncFinished) {
            hideLoadingOverlay();
        }
    }

    @Override
    public void onReloaded() {
        // The controller can call this from outside the UI thread, so the refresh, which touches
        // views and the adapter, is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WorldClockListActivity.this.refreshWorldClocks();
            }
        });
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // A connection change reruns the refresh on the UI thread, which updates the add button
        // and edit item for the new connection state.
        runOnUiThread(new WorldClockRefreshTask(this));
    }
}
