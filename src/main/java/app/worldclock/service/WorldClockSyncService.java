/*
 * Sends a list of world clocks to the watch as BLE command 6 and, once the watch confirms, saves
 * them to the world_clock_list table. SyncStartRun registers connectionListener, builds
 * pendingData and posts pollRunnable on the main-looper handler; pollRunnable sends the payload
 * and reschedules itself every five seconds. A reply cancels the retry and either posts
 * onConnectedRunnable, which stores the clocks and reports true, or retries at once. Running out
 * of attempts or losing the connection resets state and reports false, and reset clears all sync
 * state so a new sync can start.
 */
package app.worldclock.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.database.SQLException;

import app.ble.control.NormalModeController;
import app.ble.callback.EntryListener;
import app.ble.control.ActivityTracker;
import app.data.DatabaseHolder;
import app.event.codec.CommandBuilder;
import app.device.command2.BaseObj;
import app.device.command2.WorldClock;
import app.worldclock.callback.ConnectionListener;

import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;
import java.util.List;

public class WorldClockSyncService {
    /**
     * Created lazily by the three database methods when first needed.
     */
    public DatabaseHolder storage;
    public Context context;
    public ActivityTracker bleController;

    /**
     * Main-looper handler that pollRunnable, onConnectedRunnable and listener removals are posted
     * to.
     */
    public Handler handler;
    public List<ConnectionListener> listeners;
    /**
     * True from SyncStartRun until reset; a second start while it is true is ignored.
     */
    public boolean started;
    public long syncTimestamp;
    /**
     * Service-owned copy of the clocks being synced; saved on success and cleared by reset.
     */
    public List<WorldClockDto> clocks;
    /**
     * Names and offsets resent on each attempt; null means nothing to send, which ends the sync.
     */
    public WorldClock pendingData;
    /**
     * Incremented at the start of each poll run and zeroed by reset.
     */
    public int retryCount;

    /**
     * Timing: runs 1 to 5 each send and reschedule after 5000 ms, and run 6 pushes the count to 6
     * and gives up, about 25 seconds after the first send if no reply arrives.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // give up after five attempts or when the watch is no longer connected
            if ((++retryCount > 5) || pendingData == null || bleController == null || !((NormalModeController) bleController).isConnected()) {

                // Resetting before notifying means a listener reacting to false sees started
                // cleared and can start a new sync.
                WorldClockSyncService.reset(WorldClockSyncService.this);

                WorldClockSyncService.this.notifyListeners(false);
                return;
            }
            WorldClock data = pendingData;
            ArrayList<String> clocks = data.names;
            ArrayList<Integer> offsets = data.offsets;
            if ((bleController == null || !((NormalModeController) bleController).isConnected()) ? false : true) {
                WorldClock request = new WorldClock(clocks, offsets);
                NormalModeController controller = (NormalModeController) bleController;
                if (controller.isConnected()) {
                    // Encoded under command id 6, the same id connectionListener is registered
                    // for.
                    byte[] payload = ((CommandBuilder) controller.mCodec).encode((byte) 6, request);
                    controller.mGattController.sendCommand(payload);
                } else {
                    Log.e("NormalModeController", "setWorldClock.NotConnected");
                }
            } else {
                Log.e("WorldClockSyncService", "setWorldClock.NotConnected");
            }
            // Reschedules even when the send was skipped, so that attempt still counts toward the
            // limit.
            handler.postDelayed(pollRunnable, 5 * 1000L);
        }
    };

    /**
     * Reply handler for command 6, registered by SyncStartRun and removed by reset.
     */
    public EntryListener connectionListener = new EntryListener() {
        @Override
        public void onReceive(BaseObj response) {
            // Cancels the scheduled retry so the reply does not cause a second, overlapping poll.
            handler.removeCallbacks(pollRunnable);
            if (response.ok) {
                handler.post(onConnectedRunnable);
            } else {
                // A rejected reply retries immediately and still counts toward the five-attempt
                // limit.
                handler.post(pollRunnable);
            }
        }
    };

    /**
     * Replaces the stored list with the synced clocks; the insert must come before reset, which
     * clears clocks. An empty list leaves the table empty, since insertClocks returns false for
     * it.
     */
    public Runnable onConnectedRunnable = new Runnable() {
        @Override
        public void run() {
            deleteAllClocks();
            insertClocks(clocks);
            reset(WorldClockSyncService.this);
            notifyListeners(true);
        }
    };

    /**
     * Null arguments leave handler, listeners and clocks null, so the object cannot run a sync.
     */
    public WorldClockSyncService(Context context2, ActivityTracker bleController2) {
        if (context2 == null || bleController2 == null) {
            Log.e("WorldClockSyncService", "WorldClockSyncService.Context|BleNormalModeController.Null");
            return;
        }
        this.context = context2;
        this.bleController = bleController2;
        this.handler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList();
        this.started = false;
        this.clocks = new ArrayList();
        this.pendingData = null;
        this.retryCount = 0;
    }

    /**
     * Unregisters the reply listener and clears the payload, clocks, started flag and retry count,
     * readying the service for another start.
     */
    public static void reset(WorldClockSyncService s) {
        EntryListener connectionListener2 = s.connectionListener;
        if (s.bleController != null) {
            ((NormalModeController) s.bleController).removeCommandListener((byte) 6, connectionListener2);
        }
        s.pendingData = null;
        if (s.clocks != null) {
            s.clocks.clear();
        }
        s.started = false;
        s.retryCount = 0;
    }

    public void removeListener(ConnectionListener listener) {
        this.handler.post(new RemoveListenerRun(this, listener));
    }

    /**
     * Empties world_clock_list and returns false when the database handle is null or the statement
     * throws.
     */
    public boolean deleteAllClocks() {
        if (this.storage == null) {
            Log.e("WorldClockSyncService", " IDataService.Stub, deleteAllWorldClocks() m_dataStorage is null");
            this.storage = new DatabaseHolder(this.context);
        }
        if (this.storage.worldClockStore.database == null) {
            Log.e("WorldClockDao", "deleteAllWorldClocks.mSqlDb.null");
            return false;
        }
        String.format("deleteAllWorldClocks() = {%s}", new Object[]{""});
        try {
            this.storage.worldClockStore.database.execSQL("DELETE FROM world_clock_list;");
            return true;
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            return false;
        }
    }

    /**
     * Writes all clocks in one multi-row INSERT: each clock adds a group of eight placeholders and
     * eight bind values, with groups joined by commas, so two clocks give two groups and 16
     * arguments. A null or empty list returns false without touching the database.
     */
    public boolean insertClocks(List<WorldClockDto> worldClockDtos) {
        if (this.storage == null) {
            Log.e("WorldClockSyncService", " IDataService.Stub, insertWorldClocks() m_dataStorage is null");
            this.storage = new DatabaseHolder(this.context);
        }
        if (this.storage.worldClockStore.database == null) {
            Log.e("WorldClockDao", "insertWorldClocks.mSqlDb.null");
            return false;
        } else if (worldClockDtos == null || worldClockDtos.size() == 0) {
            return false;
        } else {
            String query = "";
            List<Object> bindArgs = new ArrayList<>();
            int count = 0;
            for (WorldClockDto clock : worldClockDtos) {
                count++;
                query = query + "(? , ? , ? , ? , ? , ? , ? , ?)";
                bindArgs.add(String.valueOf(clock.getId()));
                // String.valueOf stores a null city, state or country as the text null.
                bindArgs.add(String.valueOf(clock.getCity()));
                bindArgs.add(String.valueOf(clock.getState()));
                bindArgs.add(String.valueOf(clock.getCountry()));
                bindArgs.add(clock.getRawOffset());
                bindArgs.add(clock.getDstOffset());
                bindArgs.add(clock.getDstStart());
                bindArgs.add(clock.getDstEnd());
                // Adds the separator only between groups, never after the last one.
                if (count < worldClockDtos.size()) {
                    query = query + " , ";
                }
            }
            String query2 = String.format("INSERT INTO world_clock_list (world_clock_id , world_clock_city , world_clock_state , world_clock_country , raw_offset , dst_offset , dst_start , dst_end ) VALUES %s", new Object[]{query}) + ";";
            String.format("insertWorldClocks(%s) = {%s}", new Object[]{worldClockDtos, ""});
            try {
                this.storage.worldClockStore.database.execSQL(query2, bindArgs.toArray());
                return true;
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reads every row by column position, so the table's column order must match id, city, state,
     * country, raw offset, DST offset, DST start and DST end. Returns null, never an empty list,
     * when the database is missing, the query fails or the table is empty.
     */
    public List<WorldClockDto> selectAllClocks() {
        if (this.storage == null) {
            Log.e("WorldClockSyncService", " IDataService.Stub, selectAllWorldClocks() m_dataStorage is null");
            this.storage = new DatabaseHolder(this.context);
        }
        if (this.storage.worldClockStore.database != null) {
            Cursor cursor = null;
            try {
                cursor = this.storage.worldClockStore.database.rawQuery("SELECT * FROM world_clock_list", null);
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            }
            List<WorldClockDto> products = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    products = new ArrayList<>();
                    cursor.moveToFirst();
                    do {
                        products.add(new WorldClockDto(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            String.format("selectAllWorldClocks() = {%s}", new Object[]{products});
            return products;
        } else {
            Log.e("WorldClockDao", "selectAllWorldClocks.mSqlDb.null");
        }
        return null;
    }

    /**
     * Reports the outcome to each listener: true after saving, false after giving up.
     */
    public final void notifyListeners(boolean success) {
        if (this.listeners != null && this.listeners.size() > 0) {
            for (ConnectionListener listener : this.listeners) {
                listener.onConnectionChanged(success);
            }
        }
    }
}
