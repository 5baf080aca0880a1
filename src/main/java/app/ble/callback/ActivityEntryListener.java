/*
 * Adapts EntryListener deliveries to onActEntry. An exact ActivityEntry is passed through, another
 * BaseObj class is logged and copied into a new ActivityEntry with copyFrom, and null is logged
 * and replaced by a default instance.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.ActivityEntry;
import app.device.command2.BaseObj;

public abstract class ActivityEntryListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		ActivityEntry obj = new ActivityEntry();

		if (aObject == null) {
			Log.e("CMD.Listener.ActEntry", "onReceive.Null");
		} else if (aObject.getClass() != ActivityEntry.class) {
			Log.e("CMD.Listener.ActEntry", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (ActivityEntry) aObject;
		}

		onActEntry(obj);
	}

	public abstract void onActEntry(ActivityEntry aEntry);
}
