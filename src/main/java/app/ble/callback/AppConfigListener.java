/*
 * Narrows onReceive to onAppCfg, which never gets null. A null input becomes a new AppConfig, a
 * non-AppConfig class is logged and copied in with copyFrom, and an exact AppConfig is forwarded
 * unchanged.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.AppConfig;
import app.device.command2.BaseObj;

public abstract class AppConfigListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		AppConfig obj = new AppConfig();

		if (aObject == null) {
			Log.e("CMD.Listener.AppCfg", "onReceive.Null");
		} else if (aObject.getClass() != AppConfig.class) {
			Log.e("CMD.Listener.AppCfg", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (AppConfig) aObject;
		}

		onAppCfg(obj);
	}

	public abstract void onAppCfg(AppConfig aEntry);
}
