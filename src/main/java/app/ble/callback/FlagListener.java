/*
 * Callback that delivers a single boolean flag value.
 */
package app.ble.callback;

public interface FlagListener {
	void onFlag(boolean aFlag);
}
