/*
 * Watches adapter state broadcasts and forwards only settled on or off changes. start stores the
 * context and listener, and registers the receiver on that context. stop clears both again.
 * isBluetoothEnabled asks the default adapter directly and works without start.
 */
package app.ble.control;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Reports Bluetooth being switched on or off to one StateListener, from start until stop.
 */
public class BluetoothStateMonitor {

    public interface StateListener {
        void onStateChanged(boolean on);
    }

    public Context context;
    public StateListener listener;
    /**
     * Only the settled states are reported; TURNING_ON and TURNING_OFF are ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Copying listener into a local keeps the null check and the call on the same
            // reference.
            StateListener l = listener;
            if (l == null) {
                return;
            }
            if (state == BluetoothAdapter.STATE_ON) {
                l.onStateChanged(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                l.onStateChanged(false);
            }
        }
    };

    public BluetoothStateMonitor() {
    }

    public void start(Context context, StateListener listener) {
        this.context = context;
        this.listener = listener;
        // Nothing guards a second start; the context stored last is the one stop unregisters from.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Unregisters the receiver; calling it twice, or before start, only logs.
     */
    public void stop() {
        // The listener is cleared first, so a broadcast handled after stop reaches no callback.
        listener = null;
        if (context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e("BluetoothStateMonitor", "stop.NotRegistered");
            }
            context = null;
        }
    }
}
