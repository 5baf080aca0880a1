/*
 * Drives the setup's watch search screens on the simulated phone, with one or more simulated Watch
 * objects advertising. The cases are a search that finds nothing, a watch of another model, two
 * watches at different signal strengths, a pairing whose key press comes late, and a stored watch
 * the phone no longer bonds with. Each test starts from @Before with Bluetooth on, location
 * permission granted and the setup preferences written. Screens are read through Phone.shown and
 * the text helper, and taps go through Ui by the visible label.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.DataService;
import app.model.config.WatchConfig;
import com.hp.wearable.tommy.R;
import host.Phone;
import host.Watch;

/** The watch search of the setup: found, paired and enabled; or not found, of another model, or cut short. */
@RunWith(Phone.Runner.class)
public class ConnectYourWatchActivityTest {
    Application app = Phone.app();

    @Before
    public void signedInWithTheTermsAccepted() throws Exception {
        Phone.installSignature();
        Phone.bluetoothOn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Writes the first-install marker and the accepted terms straight into shared preferences;
        // 406 is used as it stands.
        app.getSharedPreferences("first_install_preferences", Context.MODE_PRIVATE).edit().putInt("first_install", 406).apply();
        app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).edit().putBoolean("legal_docs_accepted", true).apply();
    }

    @Test
    public void theSearchTimesOutRejectsAnotherModelAndPairsTheNearestWatch() throws Exception {
        // With no watch advertising the search runs out and Watch Not Found shows; Retry brings
        // the search screen back, so its attempt count reads 2.
        Phone.launch();
        Phone.run(3000);
        Phone.pass(20);
        assertEquals(WatchNotFoundActivity.class, Phone.shown().getClass());
        Ui.tap(app.getString(R.string.btn_retry));
        ConnectYourWatchActivity screen = (ConnectYourWatchActivity) Phone.shown();
        assertEquals(2, screen.searchFragment.searchAttempts);

        // A watch of the next model id comes in range.
        Watch other = new Watch(app, "C0:FF:EE:00:00:03");
        // Raising byte 2 of the service data by one advertises the next model id, so the message
        // names modelId + 1 as four uppercase hex digits, for example 0x1A2B + 1 giving "1A2C".
        other.serviceData[2]++;
        other.advertise();
        Phone.run(4000);
        assertEquals(app.getString(R.string.could_not_connect_title), text(R.id.text_watch_connect_result));
        assertEquals(app.getString(R.string.could_not_connect_wrong_model, String.format("%04X", WatchConfig.defaults.vendorIdValue),
                String.format("%04X", other.modelId + 1)), text(R.id.text_connect_result_descr));

        // Back to the search, two watches of the model in range; Bluetooth goes off and on again.
        other.inRange = false;
        Phone.run(2000); // its last reading ages out (5 s) before the next search ends
        Watch far = new Watch(app, "C0:FF:EE:00:00:02");
        // At -80 this watch reads weaker than the one built next with the default strength, so the
        // search should pick that one.
        far.rssi = -80;
        far.advertise();
        Watch near = new Watch(app);
        near.advertise();
        // Back returns to the search; Bluetooth off shows the Bluetooth Off screen, and once it is
        // on again Retry starts a fresh search.
        screen.onBackPressed();
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertEquals(BluetoothOffActivity.class, Phone.shown().getClass());
        bluetooth(BluetoothAdapter.STATE_ON);
        Ui.tap(app.getString(R.string.btn_retry));
        Phone.run(4000);
        // The label shows more than one matching watch was seen; the chosen one is the stronger,
        // near.
        assertEquals(View.VISIBLE, screen.searchFragment.multipleFoundLabel.getVisibility());
        assertEquals(near.device, screen.watch.device);

        Ui.tap(app.getString(R.string.watch_found_button));
        Phone.run(5000);
        assertEquals(app.getString(R.string.connect_success_title), text(R.id.text_watch_connect_result));
        // Only the chosen watch is bonded, and the stored address, model id and serial come from
        // it.
        assertEquals(BluetoothDevice.BOND_BONDED, near.device.getBondState());
        assertEquals(BluetoothDevice.BOND_NONE, far.device.getBondState());
        assertEquals(Watch.ADDRESS, screen.service.getBtAddress());
        assertEquals(near.modelId, screen.service.getPairedWatchModelId());
        assertEquals("SN0001", screen.service.getSystemAttributeOne());

        // Next enables the watch (system config 4 on), then asks for the notification access.
        Ui.tap(app.getString(R.string.btn_next));
        Phone.run(2000);
        assertArrayEquals(new byte[] {4, 1, 1}, near.sysConfig.get(4));
        assertTrue(screen.service.isWatchEnabled());
        // Phone.outside holds the intent the app sent outside itself, here the notification
        // listener settings.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", Phone.outside.getAction());

        // Location goes off: the screen asking for it comes up.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // The broadcast makes the app check the location mode written just above.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Phone.run(1000);
        assertEquals(LocationPermissionRequestActivity.class, Phone.shown().getClass());
    }

    @Test
    public void aFirstPairingTheWatchKeyNeverConfirmsFailsAndRetryPairsIt() throws Exception {
        Watch watch = new Watch(app);
        // With the key never pressed the pairing cannot confirm, so after Phone.pass(70) the
        // attempt has ended on the failure title.
        watch.keyPressed = false;
        watch.advertise();
        Phone.launch();
        Phone.runUntil(() -> Ui.visible(TextView.class).stream().anyMatch(v -> v.getText().toString().equals(app.getString(R.string.watch_found_button))), 15000);
        Ui.tap(app.getString(R.string.watch_found_button));
        Phone.pass(70);
        Phone.run(1000);
        assertEquals(app.getString(R.string.could_not_connect_title), text(R.id.text_watch_connect_result));

        // The failure stays; the user presses the key and touches Retry.
        watch.keyPressed = true;
        // Retry with the key now pressed bonds the same watch.
        Ui.tap(app.getString(R.string.btn_retry));
        Phone.runUntil(() -> app.getString(R.string.connect_success_title).equals(text(R.id.text_watch_connect_result)), 15000);
        assertEquals(app.getString(R.string.connect_success_title), text(R.id.text_watch_connect_result));
        assertEquals(BluetoothDevice.BOND_BONDED, watch.device.getBondState());
    }

    @Test
    public void aPairedWatchTheHostNoLongerBondsWithAsksForItsKey() throws Exception {
        // The watch set up before; the phone has lost its bond, and the watch waits for its key.
        Watch watch = new Watch(app);
        watch.advertise();
        watch.keyPressed = false;
        // A separate DataService writes the stored pairing: the address, the model id as four hex
        // digits, enabled and first run done; the phone holds no bond for the watch.
        DataService data = new DataService(app);
        data.setBtAddress(Watch.ADDRESS);
        data.setPairedWatchModelId(String.format("%04X", watch.modelId));
        data.setWatchEnabled(true);
        data.setFirstRunCompleted(true);
        Phone.launch();
        // The service asks once it has read the key unbonded. (The splash may open Home over that
        // request; the service asks again when it renews the link, 5 to 10 s after the start.)
        Phone.runUntil(() -> Phone.shown() instanceof RequestClickPairKeyActivity, 15000);
        assertEquals(RequestClickPairKeyActivity.class, Phone.shown().getClass());

        watch.keyPressed = true;
        // Waits for Home with no key request left among the phone's screens, since a second
        // request can come up when the service renews the link.
        Phone.runUntil(() -> Phone.shown() instanceof HomeActivity && !askingForTheKey(), 15000);
        assertEquals(BluetoothDevice.BOND_BONDED, watch.device.getBondState());
        assertEquals(HomeActivity.class, Phone.shown().getClass());
        assertFalse(askingForTheKey());
    }

    /**
     * Looks at every screen Phone still holds, not only the shown one, so a request under Home
     * counts too.
     */
    static boolean askingForTheKey() {
        return Phone.screens.stream().anyMatch(screen -> screen.get() instanceof RequestClickPairKeyActivity);
    }

    /**
     * Sets the shadow adapter's state and enabled flag together, then sends the state-change
     * broadcast and runs 1000 so the app can react.
     */
    void bluetooth(int state) throws InterruptedException {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(state);
        shadowOf(adapter).setEnabled(state == BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        Phone.run(1000);
    }

    /**
     * Reads the text of a view on the screen now shown; an id that is missing there, or not a
     * TextView, throws.
     */
    static String text(int id) {
        return ((TextView) Phone.shown().findViewById(id)).getText().toString();
    }
}
