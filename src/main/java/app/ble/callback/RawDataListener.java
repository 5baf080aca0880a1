/*
 * Callback that delivers a byte array as received, without decoding.
 */
package app.ble.callback;

public interface RawDataListener {
	void onData(byte[] aData);
}
