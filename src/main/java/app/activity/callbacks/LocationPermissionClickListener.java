/*
 * Each click calls finishIfLocationGranted on the location-permission activity and leaves to that
 * method the choice of whether to close; the clicked view is unused.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.RequestLocationPermissionActivity;

public final class LocationPermissionClickListener
  implements View.OnClickListener
{
  public final RequestLocationPermissionActivity activity;

  public LocationPermissionClickListener(RequestLocationPermissionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.finishIfLocationGranted();
  }
}
