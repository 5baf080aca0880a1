/*
 * Parses BLE advertisement bytes into a map from service UUID to service data. It checks each
 * advertiser against an optional service UUID, a two-byte vendor id at the start of that UUID's
 * data, and a device, then passes matches to the registered ScanListeners. runScannerCore only
 * looks up the adapter here; a subclass uses it to run the scan. The listener list is guarded by
 * lock, and listener callbacks run while lock is held.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.ble.callback.ScanListener;

import app.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BaseBleScanner {

	/**
	 * Guards scanListeners; the add, remove and both notify methods synchronize on it.
	 */
	public final Object lock;
	public Context context;
	public Handler handler;
	public boolean scanning;

	public BluetoothAdapter adapter;

	public UUID filterUuid;
	public short vendorId;
	public BluetoothDevice deviceFilter;

	public List<ScanListener> scanListeners;

	public BaseBleScanner(Context aContext) {
		deviceFilter = null;
		context = aContext;
		// The no-argument Handler binds to the Looper of the thread that builds the scanner, so
		// that thread needs one; delayed stop tasks run there.
		handler = new Handler();
		lock = new Object();
		scanListeners = new ArrayList<>();
		scanning = false;

		setFilter(null, (short) 0x0000);
	}

	public void addScanResultListener(ScanListener aListener) {
		try {
			synchronized (lock) {
				if (!scanListeners.contains(aListener)) {
					scanListeners.add(aListener);
				}
			}
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("addScanResultListener.Exception = "), "BaseBleScanner");
		}
	}

	public void processScanResult(BluetoothDevice aDevice, int aRssi, byte[] aScanRecord) {
		if (aDevice != null) {
			String s = "";

			byte[] data = null;
			UUID key;
			Map<UUID, byte[]> serviceData = new HashMap<>();

			if ((aScanRecord != null) && (aScanRecord.length > 0)) {
				ByteBuffer buffer = ByteBuffer.wrap(aScanRecord).order(ByteOrder.LITTLE_ENDIAN);
				// Each AD structure is one length byte, one type byte and length minus one data
				// bytes, so at least two bytes must remain to read a header.
				while (buffer.remaining() >= 2) {
					int len = buffer.get() & 0xff;
					int value = buffer.get();
					// A zero length ends the meaningful part of the record, so trailing padding is
					// ignored.
					if (len == 0) break;
					// end is the offset just past this structure's data: bytes 03 03 0F 18 at
					// offset 0 give len 3, position 2 after the header, and end 4.
					int end = buffer.position() + len - 1;
					// A structure that claims more bytes than remain stops parsing, but entries
					// already collected are kept.
					if (end > buffer.limit()) break;
					// AD types: 0x02/0x03 16-bit UUIDs, 0x06/0x07 128-bit UUIDs, 0x21 128-bit UUID service data
					switch (value) {
						case 0x02:
						case 0x03:
							while (end - buffer.position() >= 2) {
								// Two little-endian bytes form a 16-bit UUID inside the Bluetooth
								// base UUID: 0F 18 reads as 0x180F, giving
								// 0000180f-0000-1000-8000-00805f9b34fb.
								key = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
								// List entries map to null and never replace an existing key, so
								// service data stored earlier survives.
								if (!serviceData.containsKey(key)) {
									serviceData.put(key, null);
								}
							}
							break;
						case 0x06:
						case 0x07:
							while (end - buffer.position() >= 16) {
								// The 128-bit UUID arrives least significant byte first, so the
								// first little-endian long is the low half.
								long lsb = buffer.getLong(), msb = buffer.getLong();
								key = new UUID(msb, lsb);
								if (!serviceData.containsKey(key)) {
									serviceData.put(key, null);
								}
							}
							break;
						case 0x21:
							if (end - buffer.position() >= 16) {
								long lsb = buffer.getLong(), msb = buffer.getLong();
								key = new UUID(msb, lsb);
								// Bytes after the UUID up to end are the service data. An entry
								// with no data bytes is not stored, and a later structure for the
								// same UUID overwrites it.
								len = end - buffer.position();
								if (len > 0) {
									data = new byte[len];
									for (int j = 0; j < len; j++) {
										data[j] = buffer.get();
									}
									serviceData.put(key, data);
								}
							}
							break;
						default:
							break;
					}
					// Jumping to end discards leftovers, such as an odd byte in a 16-bit list or
					// the payload of an unhandled type.
					buffer.position(end);
				}
			}

			// With no UUID filter every device is delivered with null service data; otherwise the
			// filter UUID must carry non-empty data.
			if (filterUuid != null) {
				if (serviceData.containsKey(filterUuid)) {
					data = serviceData.get(filterUuid);
					if ((data != null) && (data.length > 0)) {
						if (vendorId != 0) {
							// vendorId is compared little-endian: 0x1234 requires data[0] == 0x34
							// and data[1] == 0x12.
							if ((data.length > 1) && (data[0] == (byte) (vendorId & 0xff)) && (data[1] == (byte) (vendorId >> 8 & 0xff))) {
								if (deviceFilter != null) {
									if (deviceFilter.equals(aDevice)) {
										sendScanResult(aDevice, data, aRssi, serviceData);
										s = "FoundWithDeviceFilter ***";
									} else {
										s = Logger.builder("DeviceNotFound: ").append(deviceFilter).toString();
									}
								} else {
									sendScanResult(aDevice, data, aRssi, serviceData);
									s = "FoundWithVendorIdFilter ***";
								}
							} else {
								s = Logger.builder("VendorIdNotFound: ").append(vendorId).toString();
							}
						} else {
							sendScanResult(aDevice, data, aRssi, serviceData);
							s = "FoundWithoutVendorIdFilter ***";
						}
					} else {
						s = "ServiceDataNotFound ***";
					}
				} else {
					s = Logger.builder("ParseUuidNotFound: ").append(filterUuid).toString();
				}
			} else {
				sendScanResult(aDevice, null, aRssi, serviceData);
				s = "FoundWithoutUuidFilter ***";
			}

			String.format("(%s = %s, %d) = %s", aDevice.getName(), aDevice.getAddress(), aRssi, s);
		} else {
			Log.e("BaseBleScanner", "processScanResult.aDevice.Null");
		}
	}

	public void removeScanResultListener(ScanListener aListener) {
		try {
			synchronized (lock) {
				if (scanListeners.contains(aListener)) {
					scanListeners.remove(aListener);
				}
			}
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("removeScanResultListener.Exception = "), "BaseBleScanner");
		}
	}

	/**
	 * Both flags are ignored here. The adapter comes through BluetoothManager when a context
	 * exists, and the result is true only when the adapter is present and enabled.
	 */
	public boolean runScannerCore(boolean aStartScanning, boolean aSetTimeout) {
		boolean result = false;

		if (context == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = manager.getAdapter();
		}

		if ((adapter != null) && (adapter.isEnabled())) {
			result = true;
		}

		return result;
	}

	/**
	 * Listeners are called in registration order; an exception from one is logged, and the
	 * listeners after it are skipped.
	 */
	public void sendScanResult(BluetoothDevice aDevice, byte[] aServiceData, int aRssi, Map<UUID, byte[]> aServiceDataMap) {
		try {
			synchronized (lock) {
				if (scanListeners.size() > 0) {
					for (ScanListener listener : scanListeners) {
						listener.onScanResult(aDevice, aServiceData, aRssi, aServiceDataMap);
					}
				}
			}
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("sendScanResult.Exception = "), "BaseBleScanner");
		}
	}

	public void notifyScanStopped() {
		try {
			synchronized (lock) {
				if (scanListeners.size() > 0) {
					for (ScanListener listener : scanListeners) {
						listener.onScanStop();
					}
				}
			}
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("sendScanResult.Exception = "), "BaseBleScanner");
		}
	}

	/**
	 * Any filter change also clears deviceFilter, and a zero vendorId turns the vendor check off.
	 */
	public void setFilter(UUID aFilterUuid, short aVendorId) {
		filterUuid = aFilterUuid;

		vendorId = aVendorId;
		deviceFilter = null;
	}

	/**
	 * Clears the filters, then calls runScannerCore(false, false), which in PostBleScanner stops
	 * a running scan.
	 */
	public void reset() {
		setFilter(null, (short) 0x0000);
		runScannerCore(false, false);
	}
}
