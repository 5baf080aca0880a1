/*
 * Receives each accepted scan with its service data, which is null when no UUID filter is set,
 * plus the RSSI and all parsed UUIDs, and a stop notice.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import java.util.Map;
import java.util.UUID;

public interface ScanListener {
	void onScanResult(BluetoothDevice aDevice, byte[] aServiceData, int aRssi, Map<UUID, byte[]> aAllServiceData);
	void onScanStop();
}
