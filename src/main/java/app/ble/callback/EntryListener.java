/*
 * Receives BaseObj entries; each typed abstract listener here implements it.
 */
package app.ble.callback;

import app.device.command2.BaseObj;

public interface EntryListener {
	void onReceive(BaseObj aObject);
}
