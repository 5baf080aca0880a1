/*
 * Holds one scanned BLE device with its advertisement data, creation time and a queue of RSSI
 * samples. Entries sort strongest-first by average RSSI and count as equal when their device
 * addresses match.
 */
package app.sync;

import android.bluetooth.BluetoothDevice;

import java.util.LinkedList;
import java.util.Queue;

public class DeviceRssiEntry  implements Comparable {

    public static final int DEFAULT_PRIORITY = 0;
    public static final long TIMEOUT_MS = Math.round(7000d);

    public BluetoothDevice device;
    public byte[] data;
    public Queue<Integer> rssiSamples;
    public long timestamp;

    public DeviceRssiEntry(BluetoothDevice device, int rssi, byte[] data) {
        rssiSamples = new LinkedList<>();
        this.device = device;
        this.data = data;
        rssiSamples.add(rssi);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(Object another) {
        // Subtracting this average from the other's puts higher averages first, so -50 sorts
        // before -70.
        return ((DeviceRssiEntry)another).averageRssi() - averageRssi();
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof DeviceRssiEntry
                && device.getAddress().equals(
                        ((DeviceRssiEntry)another).device.getAddress()
        );
    }

    public int averageRssi() {
        // -127 is returned when there are no samples. Integer division truncates toward zero, so
        // samples -60 and -61 average to -60.
        int avgRssi = -127;
        if (!rssiSamples.isEmpty()) {
            int sumRssi = 0;
            for (Integer rssi : rssiSamples) {
                sumRssi += rssi;
            }
            avgRssi = sumRssi / rssiSamples.size();
        }
        return avgRssi;
    }
}
