/*
 * Receives connection and pairing flags, a ready signal, and WatchFailure errors with an int code.
 */
package app.ble.callback;

import app.status.WatchFailure;

public interface DeviceListener {
	void onConnected(boolean aIsConnected);
	void onPaired(boolean aIsPaired);
	void onReady();

	void onDeviceError(WatchFailure aFailure, int aError);
}
