/*
 * Each click on the attached view calls finishIfBluetoothEnabled on the Bluetooth-off activity;
 * the clicked view itself is ignored and nothing else happens.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.BluetoothOffActivity;

public final class BluetoothOffClickListener
  implements View.OnClickListener
{
  public final BluetoothOffActivity activity;

  public BluetoothOffClickListener(BluetoothOffActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.finishIfBluetoothEnabled();
  }
}
