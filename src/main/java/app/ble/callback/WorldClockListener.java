/*
 * Passes a WorldClock to onWorldClock on each receive. It sends the input when it is exactly a
 * WorldClock; otherwise it sends a new instance filled by copyFrom after a logged mismatch, or
 * left default after a logged null.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.WorldClock;

public abstract class WorldClockListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		WorldClock obj = new WorldClock();

		if (aObject == null) {
			Log.e("CMD.Listener.WorldClock", "onReceive.Null");
		} else if (aObject.getClass() != WorldClock.class) {
			Log.e("CMD.Listener.WorldClock", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (WorldClock) aObject;
		}

		onWorldClock(obj);
	}

	public abstract void onWorldClock(WorldClock aEntry);
}
