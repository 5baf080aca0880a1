/*
 * Listens to BluetoothStateMonitor for the connect-watch screen and reacts only when Bluetooth
 * goes off. It first lets the activity handle the loss through onBluetoothDisabled and then opens
 * the Bluetooth-off screen from the activity context; an enabled state is ignored.
 */
package app.activity.callbacks;

import android.content.Intent;

import app.ble.control.BluetoothStateMonitor;

import com.hp.wearable_template_app.activity.BluetoothOffActivity;
import com.hp.wearable_template_app.activity.ConnectYourWatchActivity;

public final class BluetoothStateHandler
  implements BluetoothStateMonitor.StateListener
{
  public final ConnectYourWatchActivity activity;

  public BluetoothStateHandler(ConnectYourWatchActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onStateChanged(boolean enabled)
  {
    ConnectYourWatchActivity activity = this.activity;
    if (!enabled) {
      activity.onBluetoothDisabled();
      activity.startActivity(new Intent(activity, BluetoothOffActivity.class));
    }
  }
}
