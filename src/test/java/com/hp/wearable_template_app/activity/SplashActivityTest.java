/*
 * Checks where a launch of the app lands. A fresh install opens the sign-in screen, and a stored
 * pairing with the watch opens Home, showing the connection and the battery level the watch
 * reports. Before each test the app signature is installed, Bluetooth is turned on, and a new
 * Watch for the app advertises.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.sync.SettingsSyncTest;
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
        // The check compares classes exactly, so a subclass of the sign-in activity would fail it.
        Phone.runUntilChecked(() -> assertEquals(LoginWithSocialActivity.class, Phone.shown().getClass()), 10000);
    }

    @Test
    public void withThePairedWatchTheAppReachesHomeConnectedWithTheWatchBattery() throws Exception {
        // What an earlier setup left: the watch bonded and stored, the legal documents accepted,
        // location allowed.
        SettingsSyncTest.paired(app, watch);
        // Home's battery label must then read 57 followed directly by the battery label text, with
        // nothing between them.
        watch.batteryLevel = 57;

        Phone.launch();
        Phone.runUntilChecked(() -> {
            HomeActivity home = (HomeActivity) Phone.shown();
            assertEquals(app.getString(R.string.home_connected_label), home.connectionStatusLabel.getText().toString());
            assertEquals("57" + app.getString(R.string.home_menu_battery_label), home.batteryStatusLabel.getText().toString());
        }, 15000);
    }
}
