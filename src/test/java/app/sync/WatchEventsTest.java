package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.constants.ActivityRecordSql;
import app.model.config.WatchConfig;
import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;
import host.Phone;
import host.Watch;

/** What the watch counts and reports reaching the app: steps, goal, activity, battery. */
@RunWith(Phone.Runner.class)
public class WatchEventsTest {
    @Test
    public void stepsAlarmGoalActivityBatteryAndPingEventsOfAnEveningAndTheDaySwitch() throws Exception {
        // 21:00 here: low battery is told in the evening.
        long now = System.currentTimeMillis();
        TimeZone.setDefault(Phone.zoneAt(21));
        Application app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(app);
        watch.advertise();
        SettingsSyncTest.paired(app, watch);
        MainService service = SettingsSyncTest.start();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every 10 minutes the app reads today's steps.
        watch.steps = 4321;
        SettingsSyncTest.fire(app, ".StepsAlarm");
        Phone.run(1000);
        assertEquals(4321, service.getReminderHelper().getDailySteps());

        // The goal is reached: the app reads the steps and the activity, and tells the user.
        watch.steps = 10000;
        watch.activity.add(new int[] {(int) (now / 1000) - 600, 700});
        watch.activity.add(new int[] {(int) (now / 1000) - 300, 900});
        watch.event(1);
        Phone.run(2000);
        assertEquals(10000, service.getReminderHelper().getDailySteps());
        assertEquals(app.getString(R.string.activity_reach_goal_notification_title),
                shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, service.dataService.databaseHolder.activityDbHelper.queryActivityRecords(String.format(ActivityRecordSql.selectLastRecordsQuery, 9)).size());
        assertEquals((now / 1000 - 300) * 1000, service.dataService.getLastActivityTime());
        assertTrue(broadcast(app, ".ActivityDataAvailable"));

        // The battery runs low: after its event the app reads the level and, in the evening,
        // tells the user once.
        watch.batteryLevel = WatchConfig.defaults.batteryLevelToNotify - 1;
        watch.event(5);
        Phone.run(1000);
        Phone.pass(10);
        assertEquals(app.getString(R.string.notification_battery_level_ticket_subtitle),
                shadowOf(notifications).getNotification(390).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Its tap opens Home.
        Activity before = Phone.shown();
        shadowOf(notifications).getNotification(390).contentIntent.send();
        Phone.run(1000);
        assertNotSame(before, Phone.shown());
        assertEquals(HomeActivity.class, Phone.shown().getClass());

        watch.event(7); // ping
        Phone.run(500);
        assertEquals(3, watch.eventsAcked);

        // At midnight the day's steps become yesterday's.
        SettingsSyncTest.fire(app, ".MidNightAlarm");
        Phone.run(500);
        assertEquals(10000, service.getLastDaySteps());
        assertEquals(0, service.getReminderHelper().getDailySteps());
    }

    static boolean broadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + action).equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
