/*
 * Ends a timed PostBleScanner scan: it clears the scanning flag, stops the scan through the shared
 * callback, logs any exception, and then notifies scan listeners in every case.
 */
package app.ble;

import app.util.Logger;

public final class StopScanRunnable implements Runnable {
    public final PostBleScanner scanner;

    public StopScanRunnable(PostBleScanner postBleScanner) {
        this.scanner = postBleScanner;
    }

    @Override
    public final void run() {
		PostBleScanner bleScanner = this.scanner;
        bleScanner.scanning = false;
        try {
			bleScanner.leScanner.stopScan(bleScanner.scanCallback);
		} catch (Exception e) {
            Logger.logError(e, Logger.builder("runScannerCore.stopScan.Exception = "), "PostBleScanner");
        }
		bleScanner.notifyScanStopped();
    }
}
