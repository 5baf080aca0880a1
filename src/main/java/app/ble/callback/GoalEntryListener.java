/*
 * Feeds onGoalEntry a GoalEntry in every case. The input is reused when its class matches exactly,
 * copied with copyFrom after a logged mismatch, or replaced by a new default instance after a
 * logged null.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.GoalEntry;

public abstract class GoalEntryListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		GoalEntry obj = new GoalEntry();

		if (aObject == null) {
			Log.e("CMD.Listener.GoalEntry", "onReceive.Null");
		} else if (aObject.getClass() != GoalEntry.class) {
			Log.e("CMD.Listener.GoalEntry", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (GoalEntry) aObject;
		}

		onGoalEntry(obj);
	}

	public abstract void onGoalEntry(GoalEntry aEntry);
}
