/*
 * Turns any BaseObj into an AnalyticEntry for onAnaEntry. A matching object is reused, and any
 * other class, subclasses included, is logged and copied into a fresh instance. Null yields an
 * empty default.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.AnalyticEntry;
import app.device.command2.BaseObj;

public abstract class AnalyticEntryListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		AnalyticEntry obj = new AnalyticEntry();

		if (aObject == null) {
			Log.e("CMD.Listener.AnaEntry", "onReceive.Null");
		} else if (aObject.getClass() != AnalyticEntry.class) {
			Log.e("CMD.Listener.AnaEntry", "onReceive.NotAnalyticEntryClass");
			obj.copyFrom(aObject);
		} else {
			obj = (AnalyticEntry) aObject;
		}

		onAnaEntry(obj);
	}

	public abstract void onAnaEntry(AnalyticEntry aEntry);
}
