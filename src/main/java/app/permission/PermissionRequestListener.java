/*
 * Click handler, used as a dialog's accept button, that makes the system runtime-permission
 * request for one AppPermission using its permission string and request code.
 */
package app.permission;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import c.d.i.permission.AppPermission;

public final class PermissionRequestListener implements View.OnClickListener {
    public final AppCompatActivity host;
    public final AppPermission permission;

    public PermissionRequestListener(AppCompatActivity host, AppPermission permission) {
        super();
        this.host = host;
        this.permission = permission;
    }

    @Override
    public final void onClick(View view) {
        AppCompatActivity activity = this.host;
        AppPermission appPermission = this.permission;
        // The result comes back to the host activity's permission-result callback, tagged with
        // this request code.
        ActivityCompat.requestPermissions(activity, new String[]{appPermission.getPermissionString()}, appPermission.getRequestCode());
    }
}
