/*
 * Runs the app against a fake watch and checks that settings, time, zone, locale and calendar
 * events reach it. Before each test, the setup fixes the default zone at local noon and pairs the
 * watch through paired. It also installs the in-memory Calendar provider with two calendars and
 * one event in each, and connects the notification listener. start launches the app and waits
 * until the watch has reconnected. The tests then read what the watch stored: time, zone in
 * quarter hours, sysConfig entries keyed by id, goal and calendar event ids. paired is public
 * static and is reused by NotificationForwardingTest.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.data.DataService;
import app.device.command2.SysAttribute;
import app.service.receiver.GattStatusReceiver;
import com.hp.controller.MainService;
import com.hp.android.notificationsdk.listener.ListenerService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;
import com.hp.wearable_template_app.activity.MessageDialogActivity;
import com.hp.wearable_template_app.activity.NotificationCalendarsActivity;
import com.hp.wearable_template_app.activity.Ui;
import host.Phone;
import host.Watch;

/** The app's settings, time and calendar reaching the paired watch. */
@RunWith(Phone.Runner.class)
public class SettingsSyncTest {
    Application app;
    Watch watch;
    /**
     * Taken once, so every event time and the local-minute computation in the zone loop measure
     * from the same instant.
     */
    long now = System.currentTimeMillis();
    // Taken once: zoneAt rounds to a quarter hour, so a later call can give the next zone.
    TimeZone noon = Phone.zoneAt(12);

    @Before
    public void thePairedWatchAndThePhoneCalendar() throws Exception {
        app = Phone.app();
        // Local noon, set again near the checks of the zone: no time is sent to the watch from 23:50 to 00:10.
        TimeZone.setDefault(noon);
        // The certificate is needed before anything loads the encrypted configuration.
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
        paired(app, watch);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Registers the provider class below under the calendar authority, so the app's calendar
        // queries reach its in-memory tables.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        calendar(1, "me@work", "Work");
        calendar(2, "me@home", "Holidays");
        // Event 11 in calendar 1 starts two hours ahead; event 12 in calendar 2 starts three hours
        // ahead.
        event(11, 1, "Standup", 2);
        event(12, 2, "Flight", 3);
        // With notification access, the system connects the app's notification listener.
        Robolectric.buildService(ListenerService.class).create().get().onListenerConnected();
    }

    @Test
    public void theWatchResetGetsTheSettingsTimeAndEventsOfTheAllowedCalendars() throws Exception {
        // Brightness 2, 24-hour clock, DND from 22:30 to 6:00, tracking off and a goal of 8000
        // steps; the asserts after start read these back from the watch.
        app.getSharedPreferences("PrefCfgStoreSharedPreference", Context.MODE_PRIVATE).edit()
                .putInt("PrefCfgStoreBrightnessValue", 2).putBoolean("PrefCfgStoreIsClockFormat24H", true)
                .putBoolean("PrefCfgStoreIsDndEnabled", true).putInt("PrefCfgStoreDndStartHour", 22).putInt("PrefCfgStoreDndStartMinute", 30)
                .putInt("PrefCfgStoreDndEndHour", 6).putInt("PrefCfgStoreDndEndMinute", 0)
                .putBoolean("PrefCfgStoreIsActivityTrackingEnabled", false).putLong("PrefCfgStoreDailyGoalStep", 8000).apply();
        // The app is not new to this watch: only the watch's reset asks for the sync.
        app.getSharedPreferences("wearables", Context.MODE_PRIVATE).edit()
                .putInt("AppVersionCode", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).apply();
        watch.statusFlags = 256; // SystemReset

        start();

        // Within 30 s of the phone's clock, counted in seconds since the epoch.
        assertEquals(System.currentTimeMillis() / 1000, watch.time, 30);
        // The zone is sent as whole quarter hours: for example, a +5:30 offset of 19800000 ms
        // gives 22.
        assertEquals(noon.getRawOffset() / 900000, watch.zone);
        assertArrayEquals(new byte[] {9, 1, 0}, watch.sysConfig.get(9)); // date format of en-US
        // Each sysConfig entry holds its id, a length and the value; here the value is brightness
        // 2.
        assertArrayEquals(new byte[] {3, 1, 2}, watch.sysConfig.get(3));
        // The 24-hour clock setting is on, sent as 1.
        assertArrayEquals(new byte[] {8, 1, 1}, watch.sysConfig.get(8));
        // Both times go as minutes of the day in little-endian 16 bits. 22:30 = 1350 = 0x0546
        // gives 0x46, 0x05, and 6:00 = 360 = 0x0168 gives 0x68, 0x01.
        assertArrayEquals(new byte[] {1, 5, 2, (byte) 0x46, 5, (byte) 0x68, 1}, watch.sysConfig.get(1)); // 22:30 to 6:00
        assertEquals(Integer.valueOf(0), watch.appConfig.get(2));
        assertEquals(8000, watch.goal);
        // Both calendars are allowed at first, so the events of both reach the watch.
        assertEquals(Arrays.asList(11L, 12L), watch.calendarIds);

        // The user leaves the holidays out of the watch's calendar, then adds an event at work.
        Phone.start(new Intent(app, NotificationCalendarsActivity.class));
        Phone.run(1000);
        ListView list = Phone.shown().findViewById(R.id.list_view_calendars);
        // Builds each row's view from the adapter and clicks the box tagged with calendar id 2,
        // which turns the holidays calendar off.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox_enable);
            if (box != null && Long.valueOf(2).equals(box.getTag())) {
                box.performClick();
            }
        }
        Phone.run(2000);
        assertEquals(Arrays.asList(11L), watch.calendarIds);
        // The provider's insert broadcasts PROVIDER_CHANGED, and the app then resends the events,
        // now including 13.
        event(13, 1, "Review", 5);
        Phone.run(2000);
        assertEquals(Arrays.asList(11L, 13L), watch.calendarIds);
    }

    @Test
    public void theTimeGoesHourlyAndOnAZoneChangeWithDaylightSavingButNotAroundMidnightAndTheLocaleOnItsChange() throws Exception {
        start();
        assertEquals(noon.getRawOffset() / 900000, watch.zone);

        // Around midnight the watch keeps its time.
        TimeZone.setDefault(Phone.zoneAt(0));
        // The default is now a zone at local midnight, inside the 23:50 to 00:10 window in which
        // no time is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Phone.run(2000);
        assertEquals(noon.getRawOffset() / 900000, watch.zone);

        // A zone now in daylight saving goes with its saving.
        for (String id : new String[] {"Europe/Paris", "Australia/Sydney", "America/Santiago"}) {
            TimeZone zone = TimeZone.getTimeZone(id);
            // Local minute of the day: 13:05 gives 785. floorMod keeps the result in 0..1439 even
            // when the offset is negative.
            int minute = (int) Math.floorMod((now + zone.getOffset(now)) / 60000, 1440);
            // Takes the first zone that is in saving time now and at least 10 minutes clear of the
            // midnight window on either side.
            if (zone.inDaylightTime(new Date(now)) && minute > 10 && minute < 23 * 60 + 50) {
                TimeZone.setDefault(zone);
                break;
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Phone.run(2000);
        // The sent zone is the raw offset plus the one-hour saving, which is 4 quarter hours.
        assertEquals(TimeZone.getDefault().getRawOffset() / 900000 + 4, watch.zone);

        // The hourly alarm sets the time again.
        watch.time = 0;
        // After time is set to 0, this fires the app's scheduled hourly alarm by its action suffix
        // instead of waiting an hour.
        fire(app, ".HourlyAlarm");
        Phone.run(2000);
        assertEquals(System.currentTimeMillis() / 1000, watch.time, 5);

        // A watch that refuses the time: once the retries (a minute apart) are spent, the user is
        // told, and may retry.
        watch.refused.add(3);
        fire(app, ".HourlyAlarm");
        // Runs the phone until the error dialog is shown, with 420 as the limit, so the one-minute
        // retries can be spent.
        Phone.passUntil(() -> Phone.shown() instanceof MessageDialogActivity, 420);
        List<String> texts = new ArrayList<>();
        // Collects the visible texts so that a failing assert prints what the dialog did show.
        for (TextView text : Ui.visible(TextView.class)) {
            texts.add(text.getText().toString());
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(app.getString(R.string.command_response_action_error_type), app.getString(R.string.btn_retry))));
        // Closed so the dialog is not left on top during the locale step.
        Phone.shown().finish();
        Phone.run(500);

        // The phone's language changes: the watch's date format follows.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // Qualifiers switch the runtime locale to French; the broadcast is what tells the app.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Phone.run(500);
        // fr-FR gives date format 1, where en-US gave 0 after the reset sync.
        assertArrayEquals(new byte[] {9, 1, 1}, watch.sysConfig.get(9));
    }

    /**
     * What an earlier setup left: the watch bonded and stored with the attributes read from it,
     * the legal documents accepted, location allowed.
     */
    public static DataService paired(Application app, Watch watch) {
        watch.bond();
        DataService data = new DataService(app);
        data.setBtAddress(Watch.ADDRESS);
        // The model id in four uppercase hex digits, so 0x0B21 is stored as "0B21".
        data.setPairedWatchModelId(String.format("%04X", watch.modelId));
        data.setWatchEnabled(true);
        data.setFirstRunCompleted(true);
        // Each attribute the fake watch holds is stored as a read one would be: the id as a
        // decimal string, and the value as SysAttribute formats the raw bytes.
        for (Map.Entry<Integer, byte[]> attribute : watch.attributes.entrySet()) {
            SysAttribute read = new SysAttribute();
            read.setAttribute((byte) (int) attribute.getKey(), attribute.getValue());
            data.databaseHolder.systemAttributeStore.database.execSQL("INSERT INTO system_attributes_table (system_attribute_id, system_attribute_value) VALUES (?, ?)",
                    new Object[] {attribute.getKey().toString(), read.formatValue()});
        }
        app.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).edit().putBoolean("legal_docs_accepted", true).apply();
        app.getSharedPreferences("first_install_preferences", Context.MODE_PRIVATE).edit().putInt("first_install", 406).apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return data;
    }

    /**
     * The launcher. The phone's notification server opens 5 to 10 s after the start, dropping the
     * link so that the watch reconnects and subscribes to it: this returns once the watch is back.
     */
    public static MainService start() throws Exception {
        Phone.launch();
        // Three seconds for the launcher to reach HomeActivity, whose mainService is read next.
        Phone.run(3000);
        MainService service = ((HomeActivity) Phone.shown()).mainService;
        // Polls in 500 ms steps, up to 15 s, while the receiver's last GATT action still ends in
        // STOPPED. At the limit the loop ends without failing.
        for (int i = 0; i < 30 && ((GattStatusReceiver) service.gattStatusReceiver).lastGattAction.endsWith("STOPPED"); i++) {
            Phone.run(500);
        }
        Phone.run(1000);
        // Then waits up to another 15 s until the service reports the BLE link connected. Nothing
        // asserts here either, so a missing reconnect shows up as a failed check later.
        for (int i = 0; i < 30 && !service.isBleConnected(); i++) {
            Phone.run(500);
        }
        // A last 1.5 s lets the sends made after connection reach the watch before the caller
        // reads it.
        Phone.run(1500);
        return service;
    }

    /**
     * Fires the first scheduled alarm whose intent action ends with the given suffix, so callers
     * pass ".HourlyAlarm" without a package prefix. With no match it fails the test.
     */
    static void fire(Application app, String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(action)) {
                alarms.fireAlarm(alarm);
                return;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    /**
     * Inserts one visible calendar row under the given id, account and display name; the insert
     * also sends the provider-changed broadcast.
     */
    void calendar(long id, String account, String name) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("account_name", account);
        row.put("account_type", "com.example");
        row.put("calendar_displayName", name);
        row.put("ownerAccount", account);
        row.put("visible", 1);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, row);
    }

    /** An event of the calendar starting in the given hours, with a reminder 15 minutes before. */
    void event(long id, long calendarId, String title, int hours) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("eventStatus", 1);
        // With hours 2 the event begins 7200000 ms after now; every event lasts 30 minutes.
        row.put("begin", now + hours * 3600000L);
        row.put("end", now + hours * 3600000L + 1800000L);
        row.put("event_id", id);
        row.put("title", title);
        row.put("eventLocation", "Room " + id);
        row.put("calendar_id", calendarId);
        row.put("visible", 1);
        app.getContentResolver().insert(CalendarContract.Instances.CONTENT_URI, row);
        // A matching reminder row, keyed by the event id, with method 1, 15 minutes ahead.
        ContentValues reminder = new ContentValues();
        reminder.put("event_id", id);
        reminder.put("minutes", 15);
        reminder.put("method", 1);
        app.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * The phone's calendar provider: calendars, event instances and reminders in tables of their
     * own, named by the first segment of the content URI. Each change is announced as the
     * provider announces it.
     */
    public static class Calendar extends ContentProvider {
        /**
         * Owned by this provider instance and created in onCreate.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider set up in the tests
            // starts with empty tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, calendar_displayName TEXT, ownerAccount TEXT, visible INTEGER)");
            // Columns such as eventTimezone, description and calendar_displayName are left unset
            // by event, so they read back null.
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, eventStatus INTEGER, begin INTEGER, end INTEGER, event_id INTEGER, title TEXT, eventLocation TEXT,"
                    + " eventTimezone TEXT, description TEXT, calendar_id INTEGER, calendar_displayName TEXT, visible INTEGER)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            // The first path segment names the table. Instances.CONTENT_URI ends in
            // instances/when, so it maps to the instances table.
            query.setTables(uri.getPathSegments().get(0));
            return query.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            // Sent after every insert, whether calendar, event or reminder; the tests rely on it
            // to make the app resend events.
            getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
            // The new row id appended to the URI, as content providers return it.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes change nothing and report 0 rows, because the tests only insert.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
