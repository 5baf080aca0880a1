/*
 * Hands onSysAtt a SysAttribute: the input itself if it is exactly that class, a logged copy made
 * with copyFrom if not, and a fresh default instance when the input is null.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysAttribute;

public abstract class SysAttributeListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		SysAttribute obj = new SysAttribute();

		if (aObject == null) {
			Log.e("CMD.Listener.SysAtt", "onReceive.Null");
		} else if (aObject.getClass() != SysAttribute.class) {
			Log.e("CMD.Listener.SysAtt", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (SysAttribute) aObject;
		}

		onSysAtt(obj);
	}

	public abstract void onSysAtt(SysAttribute aEntry);
}
