/*
 * Turns whatever object arrives through onReceive into a SysConfig and passes it on to the
 * subclass's onSysCfg.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysConfig;

/**
 * Typed adapter for SysConfig. onSysCfg always gets a non-null SysConfig instance.
 */
public abstract class SysConfigListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		SysConfig obj = new SysConfig();

		// A null input is logged, and a fresh, unfilled SysConfig goes on; another class is copied
		// into one with copyFrom.
		if (aObject == null) {
			Log.e("CMD.Listener.SysCfg", "onReceive.Null");
		} else if (aObject.getClass() != SysConfig.class) {
			Log.e("CMD.Listener.SysCfg", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (SysConfig) aObject;
		}

		onSysCfg(obj);
	}

	public abstract void onSysCfg(SysConfig aEntry);
}
