package app.permission;

import android.view.View;

import c.d.i.permission.AppPermission;

public final class PermissionRequestListener implements View.OnClickListener {
    public final b.b.c.h_2 host;
    public final AppPermission permission;

    public PermissionRequestListener(b.b.c.h_2 host, AppPermission permission) {
        super();
        this.host = host;
        this.permission = permission;
    }

    @Override
    public final void onClick(View view) {
        b.b.c.h_2 activity = this.host;
        AppPermission appPermission = this.permission;
        // Requests just this one permission; its request code lets the result callback tell which
        // permission was asked.
        b.g.b.a_2.b(activity, new String[]{appPermission.getPermissionString()}, appPermission.getRequestCode());
    }
}
