/*
 * Starts with setup preferences already written and no location permission granted, then waits for
 * the permission request screen. Two OK taps, each answered with a denial, keep that screen in
 * front. A third OK then shows the go-to-settings message, and its settings button sends the
 * app-details settings intent for this package.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.hp.wearable.tommy.R;
import host.Phone;

/** The location permission, denied: asked again, then, once Android no longer asks, in the app's settings. */
@RunWith(Phone.Runner.class)
public class RequestLocationPermissionActivityTest {
    Application app = Phone.app();

    @Test
    public void deniedTwiceTheLocationIsToBeAllowedInTheAppSettings() throws Exception {
        Phone.installSignature();
        Phone.bluetoothOn();
        // Both preference files are written before launch, so startup reads them and goes on to
        // the location step.
        app.getSharedPreferences("first_install_preferences", Context.MODE_PRIVATE).edit().putInt("first_install", 406).apply();
        app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).edit().putBoolean("legal_docs_accepted", true).apply();
        Phone.launch();
        Phone.runUntil(() -> Phone.shown() instanceof RequestLocationPermissionActivity, 10000);

        Ui.tap(app.getString(R.string.btn_OK));
        // Denies the prompt the OK tap raised; after the second denial, Android no longer asks.
        Phone.answerPermissions(false);
        Ui.tap(app.getString(R.string.btn_OK));
        Phone.answerPermissions(false);
        assertEquals(RequestLocationPermissionActivity.class, Phone.shown().getClass());

        // Android no longer asks: the app says where to allow it.
        Ui.tap(app.getString(R.string.btn_OK));
        assertTrue(Ui.visible(android.widget.TextView.class).stream().anyMatch(text -> text.getText().toString()
                .endsWith(app.getString(R.string.runtime_permission_go_to_settings, "Location"))));
        Ui.tap(app.getString(R.string.btn_settings));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Phone.outside.getAction());
        // The intent's data is a package: URI whose scheme-specific part must be this app's
        // package name.
        assertEquals(app.getPackageName(), Phone.outside.getData().getSchemeSpecificPart());
    }
}
