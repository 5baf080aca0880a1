/*
 * Delivers a SysStatus to onSysSts on every call. It passes the same object when its class is
 * exactly SysStatus, a copyFrom-filled new instance for other classes, and a default instance
 * after logging a null input.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysStatus;

public abstract class BleConnectCallback implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		SysStatus obj = new SysStatus();

		if (aObject == null) {
			Log.e("CMD.Listener.SysSts", "onReceive.Null");
		} else if (aObject.getClass() != SysStatus.class) {
			Log.e("CMD.Listener.SysSts", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (SysStatus) aObject;
		}

		onSysSts(obj);
	}

	public abstract void onSysSts(SysStatus aEntry);
}
