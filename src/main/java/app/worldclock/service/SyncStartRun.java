/*
 * Starts one world clock sync on the service and does nothing while a sync is already in progress.
 * It zeroes the retry count, registers the service's reply listener for command 6, copies the
 * given clocks into the service, builds a payload of city names and offsets, and posts the poll
 * runnable that sends it.
 */
package app.worldclock.service;

import app.ble.control.NormalModeController;
import app.ble.callback.EntryListener;
import app.ble.control.ActivityTracker;
import app.device.command2.WorldClock;

import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyncStartRun implements Runnable {
    public final WorldClockSyncService service;
    public final List clocks;

    @Override
    public final void run() {
        WorldClockSyncService service = this.service;
        List clocks2 = this.clocks;
        if (!service.started) {
            service.started = true;
            service.retryCount = 0;
            EntryListener listener = service.connectionListener;
            ActivityTracker controller = service.bleController;
            if (controller != null) {
                ((NormalModeController) controller).addCommandListener((byte) 6, listener);
            }
            ArrayList<String> cities = new ArrayList<>();
            ArrayList<Integer> offsets = new ArrayList<>();
            if (clocks2 != null && clocks2.size() > 0) {
                // The service keeps its own copy, so reset clearing it leaves the caller's list
                // intact; a null or empty input still sends empty name and offset lists.
                ArrayList copy = new ArrayList<>();
                service.clocks = copy;
                copy.addAll(clocks2);
                Collections.copy(service.clocks, clocks2);
                for (WorldClockDto clock : service.clocks) {
                    cities.add(clock.getCity());
                    // The offset is raw plus DST while the clock reports daylight time, e.g. 3600
                    // + 3600 = 7200; otherwise it is just the raw 3600.
                    offsets.add(Integer.valueOf(clock.inDaylightTime() ? clock.getRawOffset() + clock.getDstOffset() : clock.getRawOffset()));
                }
            }
            service.pendingData = new WorldClock(cities, offsets);
            service.handler.post(service.pollRunnable);
        }
    }

    public SyncStartRun(WorldClockSyncService worldClockSyncService, List list) {
        this.service = worldClockSyncService;
        this.clocks = list;
    }
}
