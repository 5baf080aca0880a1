/*
 * Keeps the world clock list in memory and mirrors it to a SQLCipher-backed store through
 * WorldClockSyncService, loading it from the store on construction. It fans search results and
 * search, sync and connection events out to three listener lists. Sync and search work is posted
 * to the handlers of the sync service and the searcher. A single shared instance is created by the
 * first getInstance call. dirty records a local list change that has not yet been followed by a
 * reload or a successful sync.
 */
package app.worldclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.database.SQLException;

import app.ble.callback.DeviceListener;
import app.data.DatabaseHolder;
import app.status.WatchFailure;
import app.worldclock.callback.ConnectionListener;
import app.worldclock.callback.SearchResultListener;
import app.worldclock.callback.SearchStartListener;
import app.worldclock.service.SearchDelayedRun;
import app.worldclock.service.SyncStartRun;
import app.worldclock.service.WorldClockSearcher;
import app.worldclock.service.WorldClockSyncService;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Common place to get the list of world clocks and their updates.
 */
public class WorldClockController implements DeviceListener, ConnectionListener, SearchStartListener, SearchResultListener {

    /**
     * Set on the first getInstance call; the MainService passed on later calls is ignored.
     */
    public static WorldClockController instance;
    /**
     * Replaced as a whole by reload; setWorldClocks copies new entries into it.
     */
    public ArrayList<WorldClockDto> worldClocks = new ArrayList<>();
    public ArrayList<SyncListener> syncListeners = new ArrayList<>();
    public ArrayList<WorldClockDataListener> dataListeners = new ArrayList<>();
    public ArrayList<WorldClockListener> listeners = new ArrayList<>();
    /**
     * Set by a changed setWorldClocks; cleared by reload, by an unchanged setWorldClocks, and by
     * onConnectionChanged(true).
     */
    public boolean dirty;
    public WorldClockSearcher asyncService;
    public MainService service;
    public WorldClockSyncService dataService;
    /**
     * Every network broadcast it receives re-sends the current BLE connection state to the
     * WorldClockListeners.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyConnectionState();
        }
    };
    public BroadcastReceiver receiver;

    public WorldClockController(MainService mainService) {
        dirty = false;
        // With a null service, service, dataService and asyncService stay null and worldClocks
        // stays empty.
        if (mainService == null) {
            Log.e("WorldClockController", "WorldClockController.MainService.Null");
            return;
        }
        service = mainService;
        if (dataService == null) {
            dataService = new WorldClockSyncService(service.getApplicationContext(), service.bleController);
        }
        if (asyncService == null) {
            asyncService = new WorldClockSearcher(service);
        }
        // Must run after dataService is created, because loadWorldClocks reads through it.
        reload();
    }

    public static WorldClockController getInstance(MainService mainService) {
        if (instance == null) {
            instance = new WorldClockController(mainService);
        }
        return instance;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onPaired(boolean z) {
    }

    @Override
    public void onDeviceError(WatchFailure watchFailure, int i) {
    }

    /**
     * Search results go straight to the data listeners and do not change worldClocks.
     */
    @Override
    public void onResults(ArrayList<WorldClockDto> worldClocksUpdated) {
        for (WorldClockDataListener worldClockDataListener : dataListeners) {
            worldClockDataListener.onWorldClocksUpdated(worldClocksUpdated);
        }
    }

    @Override
    public void onConnected(boolean z) {
        notifyConnectionState();
    }

    @Override
    public void onSearchStart() {
        for (WorldClockDataListener onStateChanged : dataListeners) {
            onStateChanged.onStateChanged(SearchState.Searching);
        }
    }

    /**
     * Sync finished is always reported first; true then clears dirty, while false tells the sync
     * listeners a sync has started.
     */
    @Override
    public void onConnectionChanged(boolean z) {
        for (SyncListener onSyncStateChanged : syncListeners) {
            onSyncStateChanged.onSyncStateChanged(SyncState.SyncFinished);
        }
        if (z) {
            dirty = false;
            return;
        }
        for (SyncListener onSyncStarted : syncListeners) {
            onSyncStarted.onSyncStarted();
        }
    }

    public final void notifyConnectionState() {
        // Reports false when no service is set.
        boolean z = service != null && service.isBleConnected();
        for (WorldClockListener onConnectionChanged : listeners) {
            onConnectionChanged.onConnectionChanged(z);
        }
    }

    /**
     * ArrayList.equals compares element by element, so an equal list leaves the store untouched. A
     * changed list replaces the stored clocks with a delete-all followed by an insert.
     */
    public void setWorldClocks(ArrayList<WorldClockDto> arrayList) {
        if (worldClocks.equals(arrayList)) {
            dirty = false;
            return;
        }
        dirty = true;
        worldClocks.clear();
        worldClocks.addAll(arrayList);
        dataService.deleteAllClocks();
        dataService.insertClocks(worldClocks);
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this controller's list.
     */
    public ArrayList<WorldClockDto> getWorldClocks() {
        if (worldClocks == null) {
            worldClocks = loadWorldClocks();
            dirty = false;
        }
        return worldClocks;
    }

    /**
     * Reads the row count first and loads all clocks only when it is non-zero. Because i starts at
     * -1, a missing database or a failed query still leads to selectAllClocks; only a count of 0
     * returns a new empty list.
     */
    public ArrayList<WorldClockDto> loadWorldClocks() {
        int i = -1;
        WorldClockSyncService worldClockSyncService = dataService;
        if (worldClockSyncService.storage == null) {
            Log.e("WorldClockSyncService", " IDataService.Stub, getWorldClockCount() m_dataStorage is null");
            // Creates the store lazily when the sync service has none.
            worldClockSyncService.storage = new DatabaseHolder(worldClockSyncService.context);
        }
        SQLiteDatabase database = worldClockSyncService.storage.worldClockStore.database;
        if (database == null) {
            Log.e("WorldClockDao", "getCount.mSqlDb.null");
        } else {
            Cursor rawQuery;
            try {
                rawQuery = database.rawQuery("SELECT COUNT(world_clock_id) FROM world_clock_list WHERE world_clock_id IS NOT NULL", null);
            } catch (SQLException e) {
                e.printStackTrace();
                rawQuery = null;
            }
            if (rawQuery != null) {
                // A COUNT query always returns exactly one row, so moving to the first row is
                // enough.
                rawQuery.moveToFirst();
                i = rawQuery.getInt(0);
                rawQuery.close();
            }
            String.format("getCount() = {%d}", new Object[]{Integer.valueOf(i)});
        }
        if (i != 0) {
            return (ArrayList) dataService.selectAllClocks();
        }
        return new ArrayList();
    }

    /**
     * Syncing is reported even when dataService is null and nothing is posted.
     */
    public void requestSync() {
        for (SyncListener onSyncStateChanged : syncListeners) {
            onSyncStateChanged.onSyncStateChanged(SyncState.Syncing);
        }
        if (dataService != null) {
            ArrayList<WorldClockDto> arrayList = worldClocks;
            dataService.syncTimestamp = System.currentTimeMillis();
            // Posts the live list together with a fresh sync timestamp; the sync runs later on the
            // service's handler.
            dataService.handler.post(new SyncStartRun(dataService, arrayList));
        }
    }

    public void postEvent(String str, int i) {
        if (asyncService != null) {
            WorldClockSearcher worldClockSearcher = asyncService;
            long j = (long) i;
            // Posts while holding the searcher's monitor, with the int widened to long for
            // SearchDelayedRun.
            synchronized (worldClockSearcher) {
                worldClockSearcher.handler.post(new SearchDelayedRun(worldClockSearcher, str, j));
            }
        }
    }

    /**
     * Listeners are notified only after the list has been replaced and dirty cleared.
     */
    public void reload() {
        worldClocks = loadWorldClocks();
        dirty = false;
        for (WorldClockListener worldClockListener : listeners) {
            worldClockListener.onReloaded();
        }
    }

    public interface WorldClockListener {
        void onBroadcast(Intent intent);

        void onReloaded();

        void onConnectionChanged(boolean z);
    }

    public interface WorldClockDataListener {
        void onWorldClocksUpdated(ArrayList<WorldClockDto> arrayList);

        void onStateChanged(SearchState searchState);
    }

    public interface SyncListener {
        void onSyncStarted();

        void onSyncStateChanged(SyncState syncState);
    }

    public enum SearchState {
        Searching,
        SearchFinished
    }

    public enum SyncState {
        Syncing,
        SyncFinished
    }
}
