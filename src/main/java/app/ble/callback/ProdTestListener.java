/*
 * Maps onReceive onto onProdTest with a non-null ProdTest. Exact matches are passed along, other
 * classes are logged and copied into a new one, and null produces a default instance.
 */
package app.ble.callback;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.ProdTest;

public abstract class ProdTestListener implements EntryListener {
	@Override
	public void onReceive(BaseObj aObject) {
		ProdTest obj = new ProdTest();

		if (aObject == null) {
			Log.e("CMD.Listener.ProdTest", "onReceive.Null");
		} else if (aObject.getClass() != ProdTest.class) {
			Log.e("CMD.Listener.ProdTest", "onReceive.ClassMismatch");
			obj.copyFrom(aObject);
		} else {
			obj = (ProdTest) aObject;
		}

		onProdTest(obj);
	}

	public abstract void onProdTest(ProdTest aEntry);
}
