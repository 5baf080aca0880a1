package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.DataService;
import app.sync.SettingsSyncTest;
import com.hp.wearable.tommy.R;
import host.Phone;
import host.Watch;

/** The firmware update: offered for an older watch, the watch switched to its update modes and given the images. */
@RunWith(Phone.Runner.class)
public class FirmwareUpdateTest {
    Application app;
    Watch watch;
    DataService data;

    /** What the pairing left: the watch bonded and stored, with the attributes it read (older firmware). */
    @Before
    public void pairedWatchWithOlderFirmware() throws Exception {
        app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
        watch.attributes.put(3, "0.1".getBytes());
        watch.attributes.put(4, "0.1".getBytes());
        watch.batteryStatus = 1; // charging
        data = SettingsSyncTest.paired(app, watch);
    }

    @Test
    public void installUpdatesTheRadioThenTheMcuAndHomeNoLongerOffersIt() throws Exception {
        Phone.launch();
        Phone.run(3000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.firmware_notification_title),
                shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Phone.pass(40); // the notification server comes up and the watch reconnects to subscribe to it
        HomeActivity home = (HomeActivity) Phone.shown();
        assertEquals(View.VISIBLE, home.firmwareUpdateButtonContainer.getVisibility());

        home.findViewById(R.id.installFw_btn).performClick();
        Phone.run(1000);
        ((FirmwareNewFeaturesActivity) Phone.shown()).downloadButton.performClick();
        // The radio image through Nordic's DFU service, then the MCU pages after the first 128
        // (16 KiB) of its image; the watch starts each image and reports its version.
        Phone.passUntil(() -> ((FirmwareUpdatingActivity) Phone.shown()).doneButtonContainer.getVisibility() == View.VISIBLE, 600);
        assertEquals(View.VISIBLE, ((FirmwareUpdatingActivity) Phone.shown()).doneButtonContainer.getVisibility());
        assertEquals("1.02", new String(watch.attributes.get(4)));
        assertEquals("1.02", new String(watch.attributes.get(3)));
        assertEquals(0, watch.dfuMode);
        byte[] image = asset("firmware/demo_mcu.bin");
        assertEquals((image.length - 16384) / 128, watch.mcuPages.size());
        for (Map.Entry<Integer, byte[]> page : watch.mcuPages.entrySet()) {
            int start = 16384 + 128 * page.getKey();
            assertArrayEquals(Arrays.copyOfRange(image, start, start + 128), page.getValue());
        }

        Ui.tap(app.getString(R.string.btn_done));
        assertEquals(HomeActivity.class, Phone.shown().getClass());
        home = (HomeActivity) Phone.shown();
        assertEquals(View.GONE, home.firmwareUpdateButtonContainer.getVisibility());
        assertEquals(View.GONE, home.firmwareUpdateContainer.getVisibility());
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void aWatchThatStaysInNormalModeEndsOnTheFailureScreenWhoseRetryStartsAgain() throws Exception {
        watch.updates = false;
        Phone.launch();
        Phone.pass(40);
        ((HomeActivity) Phone.shown()).findViewById(R.id.installFw_btn).performClick();
        Phone.run(1000);
        ((FirmwareNewFeaturesActivity) Phone.shown()).downloadButton.performClick();
        Phone.pass(60);
        // Two minutes on the phone's wall clock, which the screen's timer reads (checked every 20 s).
        ((FirmwareUpdatingActivity) Phone.shown()).timeoutMonitor.startTime -= 120000;
        Phone.runUntil(() -> Phone.shown() instanceof FirmwareFailureActivity, 25000);
        assertEquals(FirmwareFailureActivity.class, Phone.shown().getClass());

        Ui.tap(app.getString(R.string.btn_retry));
        assertEquals(FirmwareUpdatingActivity.class, Phone.shown().getClass());
    }

    byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
