/*
 * Converts each received BaseObj into a SystemEvent for onSysEvent. The class check is exact, so
 * even a SystemEvent subclass is logged and copied into a new instance, while null becomes a
 * default one.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SystemEvent;

public abstract class BleListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		SystemEvent obj = new SystemEvent();

		if (aObject == null) {
			Log.e("CMD.Listener.SysEvent", "onReceive.Null");
		} else if (aObject.getClass() != SystemEvent.class) {
			Log.e("CMD.Listener.SysEvent", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (SystemEvent) aObject;
		}

		onSysEvent(obj);
	}

	public abstract void onSysEvent(SystemEvent aEntry);
}
