package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.DataService;
import app.model.config.WatchConfig;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;
import host.Phone;
import host.Watch;

/** The launcher's other branches: each state an earlier run leaves opens its own screen. */
@RunWith(Phone.Runner.class)
public class SplashRoutingTest {
    Application app = Phone.app();

    @Test
    public void eachSetupStateStartsOnItsScreen() throws Exception {
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(app);
        watch.advertise();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DataService data = new DataService(app);
        SharedPreferences legal = app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE);
        // The first start, then the second one with the terms still not accepted.
        Ui.restart();
        assertEquals(LoginWithSocialActivity.class, Ui.restart());

        legal.edit().putBoolean("legal_docs_accepted", true).apply();
        assertEquals(ConnectYourWatchActivity.class, Ui.restart());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(LocationPermissionRequestActivity.class, Ui.restart());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        // Set up once, the watch's address since cleared, the terms not accepted: the terms first.
        legal.edit().putBoolean("legal_docs_accepted", false).apply();
        data.setFirstRunCompleted(true);
        assertEquals(LegalDocumentsActivity.class, Ui.restart());

        legal.edit().putBoolean("legal_docs_accepted", true).putString("legal_docs_version", WatchConfig.defaults.legalDocsVersion)
                .putString("legal_docs_date", WatchConfig.defaults.legalDocsDate).apply();
        data.setBtAddress(Watch.ADDRESS);
        data.databaseHolder.sharedPreferencesHelper.sharedPreferences.edit().putBoolean("isForgetWatchNeeded", true).apply();
        assertEquals(ReconnectWatchActivity.class, Ui.restart());

        // The watch enabled, the setup left before its end: it goes on with the notifications.
        data.databaseHolder.sharedPreferencesHelper.sharedPreferences.edit().putBoolean("isForgetWatchNeeded", false).apply();
        data.setWatchEnabled(true);
        data.setFirstRunCompleted(false);
        assertEquals(NotificationActivity.class, Ui.restart());
        // Its end, past the tutorial, reaches Home, where later starts open.
        Ui.tap(app.getString(R.string.btn_done));
        Ui.tap(app.getString(R.string.btn_done));
        assertEquals(HomeActivity.class, Phone.shown().getClass());
        assertEquals(HomeActivity.class, Ui.restart());
    }
}
