/*
 * Forwards every broadcast it receives to the service in the static ServiceHolder, asking it to
 * schedule a listener refresh. Broadcasts are ignored while the holder is null, and exceptions
 * from the call are printed rather than thrown.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.service.listener.ServiceHolder;

public class EventReceiver extends BroadcastReceiver {
    public static ServiceHolder listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            try {
                String.format("(%s)", intent);
                listener.service.scheduleListenerRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
