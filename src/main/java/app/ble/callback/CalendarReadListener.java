/*
 * Forwards calendar entries to onCalEntry. An exact CalendarEntry goes through untouched, a
 * mismatched class is logged and copied into a new CalendarEntry, and null is logged and sent as
 * an empty instance.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.CalendarEntry;

public abstract class CalendarReadListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		CalendarEntry obj = new CalendarEntry();

		if (aObject == null) {
			Log.e("CMD.Listener.CalEntry", "onReceive.Null");
		} else if (aObject.getClass() != CalendarEntry.class) {
			Log.e("CMD.Listener.CalEntry", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (CalendarEntry) aObject;
		}

		onCalEntry(obj);
	}

	public abstract void onCalEntry(CalendarEntry aEntry);
}
