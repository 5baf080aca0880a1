/*
 * Reports an operation's final ResultCode and its progress as an integer percent.
 */
package app.ble.callback;

import app.status.ResultCode;

public interface StatusListener {
	void onResult(ResultCode aResult);
	void onProgress(int aPercent);
}
