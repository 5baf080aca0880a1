/*
 * Checks MainService on the simulated phone of host.Phone with a simulated Watch: its foreground
 * notification and alarms after the app starts, its return after the boot broadcast, and the loss
 * and regain of the watch link. Each test begins from the state of the @Before method, a paired
 * watch advertising with Bluetooth on. The tests then drive the phone's queued work with Phone's
 * run and pass helpers, several of which poll a condition or an assertion up to a limit before
 * failing.
 */
package com.hp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.sync.SettingsSyncTest;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;
import host.Phone;
import host.Watch;

/** The service behind every job: started with the app, kept in the foreground, holding the watch's link. */
@RunWith(Phone.Runner.class)
public class MainServiceTest {
    Application app;
    Watch watch;

    /**
     * Leaves a stored pairing with the watch advertising, so a service started in a test has a
     * watch in range to reconnect to.
     */
    @Before
    public void phoneWithThePairedWatchInRange() throws Exception {
        app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
        SettingsSyncTest.paired(app, watch);
    }

    @Test
    public void theAppStartsTheServiceInTheForegroundWithItsAlarmsAndTheWatchReconnected() throws Exception {
        Phone.launch();
        // Polls until Home's bound service reports the watch connected, failing after the limit;
        // only then are the notification and alarms read.
        Phone.runUntil(() -> ((HomeActivity) Phone.shown()).mainService.isBleConnected(), 15000);
        MainService service = ((HomeActivity) Phone.shown()).mainService;
        // The notification shows the link to the stored watch up again.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.foreground_service_notification_connected),
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Maps each scheduled alarm's action, with the package name prefix removed, to its repeat
        // interval, so ".StepsAlarm" keys 600000 ms, ten minutes; a second alarm with the same
        // action would overwrite the first.
        Map<String, Long> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction().replace(app.getPackageName(), ""), alarm.interval);
        }
        assertEquals(Long.valueOf(AlarmManager.INTERVAL_HOUR), alarms.get(".HourlyAlarm"));
        // An interval of 0 means the midnight alarm is set without repeating.
        assertEquals(Long.valueOf(0), alarms.get(".MidNightAlarm"));
        assertEquals(Long.valueOf(600000), alarms.get(".StepsAlarm"));
    }

    @Test
    public void afterTheBootTheServiceRunsInTheForegroundAgain() throws Exception {
        // Only the boot broadcast is sent and the app is never launched, so the service found
        // below must come from handling that broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.run(1000);
        MainService[] service = new MainService[1];
        // BIND_AUTO_CREATE creates the service if it is not running; the one-slot array lets the
        // callback hand the bound instance out of the anonymous class.
        app.bindService(new Intent(app, MainService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((MainService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Phone.run(100);

        // Re-runs both assertions until they pass or 15000 elapses, since the link after boot
        // comes back at no fixed point.
        Phone.runUntilChecked(() -> {
            assertEquals(101, shadowOf(service[0]).getLastForegroundNotificationId());
            assertEquals(app.getString(R.string.foreground_service_notification_connected),
                    shadowOf(service[0]).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }, 15000);
    }

    @Test
    public void theWatchOutOfRangeShowsNotConnectedADayLaterTheUserIsToldAndBackInRangeItReconnectsOnce() throws Exception {
        // Collects exceptions thrown on any thread; the last check expects none across the drop
        // and the reconnection.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Phone.launch();
        Phone.runUntil(() -> ((HomeActivity) Phone.shown()).mainService.isBleConnected(), 15000);
        HomeActivity home = (HomeActivity) Phone.shown();
        // The link's GATT object before the drop; a different object later shows a new connection
        // rather than the old one kept.
        BluetoothGatt before = watch.gatt;

        long left = System.currentTimeMillis();
        watch.leaveRange();
        Phone.runUntilChecked(() -> assertEquals(app.getString(R.string.home_not_connected_label), home.connectionStatusLabel.getText().toString()), 5000);

        // The service sets the notice's alarm a day ahead once it hears of the drop.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One-slot array so the polling lambda can store what it finds; if several alarms match,
        // the last one seen wins.
        ScheduledAlarm[] notice = new ScheduledAlarm[1];
        Phone.runUntil(() -> {
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(".WatchDisconnectAlarm")) {
                    notice[0] = alarm;
                }
            }
            return notice[0] != null;
        }, 5000);
        // The trigger must lie one day after some moment between the drop and now: a drop at t
        // checked at t + 3000 allows t + 86400000 up to t + 86403000.
        assertTrue(notice[0].triggerAtTime >= left + AlarmManager.INTERVAL_DAY && notice[0].triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // Firing the alarm by hand stands in for the day passing, and is what brings up notice
        // 391.
        alarms.fireAlarm(notice[0]);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Phone.runUntilChecked(() -> assertEquals(app.getString(R.string.connection_disabled),
                shadowOf(notifications).getNotification(391).extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 5000);

        // Back in range, the reconnect loop (every 30 s) finds the watch, then stops.
        watch.inRange = true;
        // Polls up to 60 until all three hold at once: a new GATT, the connected label and notice
        // 391 removed.
        Phone.passUntil(() -> watch.gatt != before && home.connectionStatusLabel.getText().toString().equals(app.getString(R.string.home_connected_label))
                && shadowOf(notifications).getNotification(391) == null, 60);
        BluetoothGatt after = watch.gatt;
        assertNotSame(before, after);
        assertEquals(app.getString(R.string.home_connected_label), home.connectionStatusLabel.getText().toString());
        // The battery label is the watch's level followed by the label text, so it proves data was
        // read over the new link.
        Phone.runUntilChecked(() -> assertEquals(watch.batteryLevel + app.getString(R.string.home_menu_battery_label), home.batteryStatusLabel.getText().toString()), 5000);
        assertNull(shadowOf(notifications).getNotification(391));
        // After 60 more, the same GATT object shows the reconnect loop stopped instead of
        // connecting again.
        Phone.pass(60);
        assertSame(after, watch.gatt);
        assertEquals("[]", uncaught.toString());
    }
}
