/*
 * Tracks BLE signal strength per device from scan results and pushes sorted snapshots to
 * listeners. scanCallback drops readings outside -127..0, merges valid ones through recordReading,
 * then builds a snapshot and notifies listeners on the callback's thread. Every result, valid or
 * not, reschedules timeoutRunnable, a RefreshTask, on the main looper. All access to readings
 * synchronizes on the list itself; nested locks on it work because Java monitors are reentrant.
 */
package app.sync;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.ble.callback.ScanListener;
import app.model.config.WatchConfig;

import com.hp.controller.MainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Proximity distance tracker.
 */
public class ProximityTracker {
    /**
     * Guarded by its own monitor; entries expire after DeviceRssiEntry.TIMEOUT_MS unless purging
     * is disabled.
     */
    public final List<DeviceRssiEntry> readings;

    public final List<ProximityListener> listeners;

    public Handler handler;

    public ScanListener scanCallback;

    public Runnable timeoutRunnable;

    public MainService service;

    public ProximityTracker(MainService svc) {
        this.readings = new ArrayList();
        this.listeners = new ArrayList();
        this.handler = new Handler(Looper.getMainLooper());
        this.scanCallback = new ScanListener() {
            @Override
            public final void onScanResult(BluetoothDevice device, byte[] data, int rssi, Map<UUID, byte[]> serviceData) {
                boolean isValid;
                // Inclusive range: values of -127 and 0 are kept, while 1 or -128 are dropped.
                if (rssi >= -127 && rssi <= 0) {
                    isValid = true;
                } else {
                    isValid = false;
                }

                if (!isValid) {
                    String.format("Invalid proximity (RSSI:%d, Address:%s)", new Object[]{Integer.valueOf(rssi), device.getAddress()});
                }
                if (isValid) {
                    synchronized (ProximityTracker.this.readings) {
                        ProximityTracker.recordReading(ProximityTracker.this, new DeviceRssiEntry(device, rssi, data));
                    }
                    ProximityTracker.this.notifyListeners(ProximityTracker.this.buildSnapshot());
                }

                Handler handler = ProximityTracker.this.handler;
                // Removing before posting keeps at most one pending timeout, and each result
                // pushes it back. Math.round(1000.0) is 1000, so the delay is TIMEOUT_MS plus one
                // second.
                handler.removeCallbacks(ProximityTracker.this.timeoutRunnable);
                Handler delayHandler = ProximityTracker.this.handler;
                Runnable runnable = ProximityTracker.this.timeoutRunnable;
                long timeout = DeviceRssiEntry.TIMEOUT_MS;
                double x = 1000.0d;
                delayHandler.postDelayed(runnable, Math.round(x) + timeout);
            }

            @Override
            public void onScanStop() {
            }
        };
        this.timeoutRunnable = new RefreshTask(this);
        this.service = svc;
    }

    /** Merges a new reading into an existing entry for the same device, or adds it. */
    public static void recordReading(ProximityTracker tracker, DeviceRssiEntry entry) {
        List readings = tracker.readings;
        int index;
        synchronized (readings) {
            // indexOf relies on DeviceRssiEntry.equals to find the same device. On a match, the
            // new entry's average becomes one sample, the head sample is dropped first once seven
            // are held, and timestamp and device are refreshed; the stored data is kept.
            index = readings.indexOf(entry);
            if (index != -1) {
                DeviceRssiEntry deviceRssiEntry = tracker.readings.get(index);
                int rssiValue = entry.averageRssi();
                if (deviceRssiEntry.rssiSamples.size() == 7) {
                    deviceRssiEntry.rssiSamples.remove();
                }
                deviceRssiEntry.rssiSamples.add(rssiValue);
                long nowTimestamp = System.currentTimeMillis();
                deviceRssiEntry.timestamp = nowTimestamp;
                deviceRssiEntry.device = entry.device;
            } else {
                tracker.readings.add(entry);
            }
            // Purging after every reading removes expired devices even when nobody asks for a
            // snapshot.
            tracker.purgeStaleReadings();
        }
    }

    /** Drops timed-out readings, except on API 21 or on devices whose model matches a configured keyword. */
    public final void purgeStaleReadings() {
        // Purging is skipped on API 21 and when Build.MODEL contains any bleScanningDeviceList
        // keyword, compared case-insensitively. A null model or an empty list means the readings
        // are purged. The do-while stops at the first match, so model "ABC-1" with keyword "abc"
        // disables purging.
        boolean isPurgeDisabled;
        String deviceModel = Build.MODEL;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion != android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (deviceModel != null) {
                Iterator iterator = WatchConfig.defaults.bleScanningDeviceList.iterator();
                String keyword;
                isPurgeDisabled = true;
                do {
                    if (!iterator.hasNext()) {
                        isPurgeDisabled = false;
                        break;
                    }
                    keyword = (String) iterator.next();
                } while (!deviceModel.toLowerCase().contains(keyword.toLowerCase()));
            } else {
                isPurgeDisabled = false;
            }
        } else {
            isPurgeDisabled = true;
        }
        if (!isPurgeDisabled) {
            List list = this.readings;
            synchronized (list) {
                Iterator iterator3 = this.readings.iterator();
                while (iterator3.hasNext()) {
                    Object obj = iterator3.next();
                    long now = System.currentTimeMillis();
                    DeviceRssiEntry entry = (DeviceRssiEntry) obj;
                    // The comparison is strictly greater, so an entry exactly TIMEOUT_MS old
                    // survives this pass.
                    if ((now - entry.timestamp) > DeviceRssiEntry.TIMEOUT_MS) {
                        iterator3.remove();
                    }
                }
            }
        }
    }

    public final List<ProximityReading> buildSnapshot() {
        ArrayList<ProximityReading> snapshot = new ArrayList<>();
        List lock = this.readings;
        synchronized (lock) {
            // Purging and sorting in place under one lock leaves the snapshot with only live
            // entries, in DeviceRssiEntry's natural order.
            this.purgeStaleReadings();
            Collections.sort(this.readings);

            Iterator i = this.readings.iterator();
            while (i.hasNext()) {
                Object item = i.next();
                // Each entry becomes a separate ProximityReading with its averaged RSSI, so
                // listeners never hold the live list.
                snapshot.add(new ProximityReading(((DeviceRssiEntry) item).device, ((DeviceRssiEntry) item).averageRssi(), ((DeviceRssiEntry) item).data));
            }

            return snapshot;
        }
    }

    /**
     * Runs each listener in list order on the caller's thread; an exception from one skips those
     * after it.
     */
    public final void notifyListeners(List<ProximityReading> readings) {
        Iterator i = this.listeners.iterator();
        while (i.hasNext()) {
            ((ProximityListener) i.next()).onReadings(readings);
        }
    }
}
