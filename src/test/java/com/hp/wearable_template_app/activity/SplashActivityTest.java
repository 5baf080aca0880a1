package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.DataService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;
import host.Phone;
import host.Watch;

/** The launcher: where the app starts, as Android starts it. */
@RunWith(Phone.Runner.class)
public class SplashActivityTest {
    Application app;
    Watch watch;

    @Before
    public void phoneWithTheWatchInRange() throws Exception {
        app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
    }

    @Test
    public void aFreshInstallStartsOnTheSignInScreen() throws Exception {
        Phone.launch();
        Phone.run(3000);

        assertEquals(LoginWithSocialActivity.class, Phone.shown().getClass());
    }

    @Test
    public void withThePairedWatchTheAppReachesHomeConnectedWithTheWatchBattery() throws Exception {
        // What an earlier setup left: the watch bonded and stored, the legal documents accepted,
        // location allowed.
        watch.bond();
        watch.batteryLevel = 57;
        DataService data = new DataService(app);
        data.setBtAddress(Watch.ADDRESS);
        data.setPairedWatchModelId2(String.format("%04X", watch.modelId));
        data.setWatchEnabled2(true);
        data.setFirstRunCompleted2(true);
        app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).edit().putBoolean("legal_docs_accepted", true).apply();
        app.getSharedPreferences("first_install_preferences", Context.MODE_PRIVATE).edit().putInt("first_install", 406).apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Phone.launch();
        Phone.run(5000);

        HomeActivity home = (HomeActivity) Phone.shown();
        assertEquals(app.getString(R.string.home_connected_label), home.connectionStatusLabel.getText().toString());
        assertEquals("57" + app.getString(R.string.home_menu_battery_label), home.batteryStatusLabel.getText().toString());
    }
}
