/*
 * Guarantees onBattery a non-null BatteryInfo. Exact instances pass through unchanged, other
 * BaseObj classes are logged and copied into a new one, and null is logged and replaced by a
 * default instance.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.BatteryInfo;

public abstract class BatteryListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		BatteryInfo obj = new BatteryInfo();

		if (aObject == null) {
			Log.e("CMD.Listener.Battery", "onReceive.Null");
		} else if (aObject.getClass() != BatteryInfo.class) {
			Log.e("CMD.Listener.Battery", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (BatteryInfo) aObject;
		}

		onBattery(obj);
	}

	public abstract void onBattery(BatteryInfo aEntry);
}
