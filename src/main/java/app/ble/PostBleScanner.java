/*
 * Runs Android LE scanning for BaseBleScanner. A ScanCallback passes each result's raw
 * advertisement bytes and RSSI to processScanResult, and runScannerCore starts or stops the scan
 * with that same callback. Scans use low-latency mode with no hardware filters, so all filtering
 * happens in processScanResult.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import app.util.Logger;

public class PostBleScanner extends app.ble.BaseBleScanner {
    public BluetoothLeScanner leScanner;
    public ScanSettings scanSettings;

    public ScanCallback scanCallback;

    public PostBleScanner(Context aContext) {
        super(aContext);

        scanCallback = new ScanCallback() {
            public void onScanResult(int aCallbackType, ScanResult aScanResult) {
                super.onScanResult(aCallbackType, aScanResult);

                BluetoothDevice device = aScanResult.getDevice();
                ScanRecord scanRecord = aScanResult.getScanRecord();
                int rssi = aScanResult.getRssi();

                if (scanRecord != null) {
                    processScanResult(device, rssi, scanRecord.getBytes());
                } else {
                    Log.e("PostBleScanner", "mScanCallback.onScanResult.aScanRecord.Null");
                }
            }

            // Failures are only logged, and the scanning flag keeps its value.
            public void onScanFailed(int aErrorCode) {
                Log.e("PostBleScanner", "mScanCallback.onScanFailed.ErrorCode = " + aErrorCode);
            }
        };
    }

    @Override
    public boolean runScannerCore(boolean aStartScanning, boolean aSetTimeout) {
        boolean result = false;

        try {
            if (super.runScannerCore(aStartScanning, aSetTimeout)) {
                // The LE scanner and settings are fetched again on every call, after the base call
                // has refreshed adapter.
                leScanner = adapter.getBluetoothLeScanner();
                scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

                // True means only that the scanner and settings exist; if startScan or stopScan
                // then throws, the exception is logged and true is still returned.
                result = ((leScanner != null) && (scanSettings != null));

                if (result) {
                    if (aStartScanning) {
                        if (aSetTimeout) {
                            // stop the scan again after 20 seconds
                            handler.postDelayed(new StopScanRunnable(this), 20000);
                        }
                        scanning = true;
                        leScanner.startScan(null, scanSettings, scanCallback);
                    } else {
                        // Stopping here leaves any pending StopScanRunnable posted. When its delay
                        // ends, it stops whatever scan uses scanCallback at that moment and
                        // notifies listeners.
                        scanning = false;
                        leScanner.stopScan(scanCallback);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("runScannerCore.Exception = "), "PostBleScanner");
        }

        String.format("runScannerCore(%s, %s)@(%s, %s) = %s", aStartScanning, aSetTimeout, filterUuid, vendorId, result);

        return result;
    }
}
