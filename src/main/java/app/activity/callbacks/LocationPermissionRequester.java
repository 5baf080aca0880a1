/*
 * Click handler that asks the system for the location permission only while it is not granted. An
 * already granted permission makes the click do nothing.
 */
package app.activity.callbacks;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.hp.wearable_template_app.activity.RequestLocationPermissionActivity;

import c.d.i.permission.AppPermission;

public final class LocationPermissionRequester
  implements View.OnClickListener
{
  public final RequestLocationPermissionActivity owner;

  public LocationPermissionRequester(RequestLocationPermissionActivity owner)
  {
    this.owner = owner;
  }

  public final void onClick(View v)
  {
    RequestLocationPermissionActivity activity = this.owner;
    AppPermission[] permissions = new AppPermission[1];

    permissions[0] = AppPermission.LOCATION;
    if (!AppPermission.areAllGranted(activity, permissions))
    {
      // The Integer request code is unboxed for requestPermissions; the system hands the same code
      // back with the result, so the activity can match the answer to this request.
      final Integer pcode = permissions[0].getRequestCode();
      ActivityCompat.requestPermissions(activity, new String[] { permissions[0].getPermissionString() }, pcode.intValue());
    }
  }
}
