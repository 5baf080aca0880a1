/*
 * Click handler that opens the system's application details settings screen for the host
 * activity's own package, where the user can change the app's permissions.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class AppSettingsClickListener implements View.OnClickListener {
    public final AppCompatActivity host;

    public AppSettingsClickListener(AppCompatActivity host) {
        super();
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.host;
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme URI carrying the app's package name selects which app's details
        // page the settings screen shows.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
