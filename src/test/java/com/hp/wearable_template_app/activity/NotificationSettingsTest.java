/*
 * Sets up a paired phone with fake social apps, plus contacts and a calendar served by the
 * PhoneData provider. It opens Notifications from Home, flips switches, answers permission prompts
 * and uses each picker. After each step, new DataManager or DataService objects re-read storage to
 * check what was saved. Finally it builds the app's ListenerService directly, posts three
 * notifications, and checks on the simulated watch that one is forwarded and its title and text
 * read back. find locates rows by visible text, and post builds notifications naming a contact
 * through EXTRA_PEOPLE.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import app.data.DataService;
import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;
import app.filter.rule.OverrideType;
import app.notification.DataManager;
import app.sync.SettingsSyncTest;
import com.hp.android.notificationsdk.listener.ListenerService;
import com.hp.models.dtos.FavoriteListDto;
import com.hp.wearable.tommy.R;
import host.Phone;
import host.Watch;

/** The Notifications screen and its pickers, as the notification listener then reads them. */
@RunWith(Phone.Runner.class)
public class NotificationSettingsTest {
    Application app;
    Watch watch;

    @Test
    public void theScreenAndItsPickersSetWhatTheListenerForwards() throws Exception {
        // The paired phone (as SplashActivityTest) with notifications as pairing left them, the
        // calendar allowed, two social apps, two contacts and a calendar.
        app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
        SettingsSyncTest.paired(app, watch);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        for (String pkg : new String[] {"com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label drops the first four characters: "com.facebook.katana" is listed as
            // "facebook.katana" and "com.instagram.android" as "instagram.android", the text find
            // looks for later.
            info.applicationInfo.nonLocalizedLabel = pkg.substring(4);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Saved before launch as a package whitelist holding the app itself, WhatsApp and
        // "ans_sms", with four categories stored as on.
        DataManager filters = new DataManager(app);
        filters.filterModes.put(FilterType.PACKAGE, FilterListMode.WHITELIST);
        filters.filterSets.get(FilterType.PACKAGE).addAll(Arrays.asList(app.getPackageName(), "com.whatsapp", "ans_sms"));
        filters.save();
        app.getSharedPreferences("notification_category_filter", Context.MODE_MULTI_PROCESS).edit()
                .putStringSet("notification_filter_set", new HashSet<>(Arrays.asList("EMAIL", "SOCIAL", "OTHERS", "FAVORITES"))).apply();
        // One provider instance serves both authorities: it is created for contacts and registered
        // again for the calendar, so both read the same in-memory database.
        PhoneData phoneData = Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
        ShadowContentResolver.registerProviderInternal("com.android.calendar", phoneData);
        // The _id values 5, 6 and 7 set here are the ones post() and the calendar filter refer to
        // later.
        phoneData.add("contacts", "_id", 5, "display_name", "Ann", "has_phone_number", 1);
        phoneData.add("contacts", "_id", 6, "display_name", "Bob", "has_phone_number", 1);
        phoneData.add("calendars", "_id", 7, "account_name", "me@example.com", "account_type", "local", "calendar_displayName", "Work", "ownerAccount", "me", "visible", 1);
        Phone.launch();
        // Home, with the watch subscribed to the phone's notification server.
        Phone.runUntil(() -> Phone.shown() instanceof HomeActivity && (watch.statusFlags & 128) != 0, 20000);
        Ui.tap(app.getString(R.string.home_tiles_notifications_titletext));
        NotificationActivity screen = (NotificationActivity) Phone.shown();

        // Calls and messaging, whose permissions are missing, went off as the screen opened.
        // Social on (no permission needed), favorites on once contacts are allowed.
        screen.findViewById(R.id.social_ctn).findViewById(R.id.notification_swt).performClick();
        screen.findViewById(R.id.favoriteContact_ctn).findViewById(R.id.notification_swt).performClick();
        Phone.answerPermissions(true);
        // Messaging: contacts and reading SMS allowed (the group's follow-up asks for it again),
        // receiving SMS denied; messaging stays off.
        CompoundButton messaging = screen.findViewById(R.id.messaging_ctn).findViewById(R.id.notification_swt);
        messaging.performClick();
        for (boolean allow : new boolean[] {true, true, true, false}) {
            Phone.answerPermissions(allow);
        }
        assertFalse(messaging.isChecked());
        // A fresh DataManager reads the stored filters again, so the checks see what was saved,
        // not the object built at setup.
        filters = new DataManager(app);
        // Compared as sets, so the order in which the list was stored does not matter.
        assertEquals(new HashSet<>(Arrays.asList("CALL", "EMAIL", "MESSAGING", "OTHERS")), new HashSet<>(new DataService(app).getFilterList(0)));
        // Turning social on added both installed social packages to the package whitelist.
        assertTrue(filters.filterSets.get(FilterType.PACKAGE).containsAll(Arrays.asList("com.facebook.katana", "com.instagram.android")));
        assertEquals(FilterListMode.WHITELIST, filters.filterModes.get(FilterType.CONTACT));

        // Social's picker: one app unticked, vibration from high to low.
        screen.findViewById(R.id.social_ctn).findViewById(R.id.notificationEdit_btn).performClick();
        Phone.run(1000);
        // The row found by the label from setup is returned whole by find, so its checkbox can be
        // looked up inside it.
        NotificationPickerActivity picker = (NotificationPickerActivity) Phone.shown();
        ((CompoundButton) find(picker.listView, "instagram.android").findViewById(R.id.checkbox_enable)).performClick();
        picker.findViewById(R.id.textview_vibration_high).performClick();
        Phone.run(1000);
        filters = new DataManager(app);
        assertFalse(filters.filterSets.get(FilterType.PACKAGE).contains("com.instagram.android"));
        // After the vibration change, the priority override holds "1" for the app still ticked.
        assertEquals("1", filters.overrides.get(OverrideType.PRIORITY).get("com.facebook.katana"));

        // Back, then the calendars picker: the work calendar unticked.
        picker.onBackPressed();
        Phone.run(1000);
        Phone.shown().findViewById(R.id.calendar_ctn).findViewById(R.id.notificationEdit_btn).performClick();
        Phone.run(1000);
        // The calendars list is searched for the display name given to calendar 7 at setup.
        NotificationCalendarsActivity calendars = (NotificationCalendarsActivity) Phone.shown();
        ((CompoundButton) find(calendars.findViewById(R.id.list_view_calendars), "Work").findViewById(R.id.checkbox_enable)).performClick();
        calendars.onBackPressed();
        Phone.run(1000);
        // Filter list 1 holds calendar ids as strings; "7" is the id of the Work calendar added at
        // setup.
        assertEquals(Arrays.asList("7"), new DataService(app).getFilterList(1));

        // Favorites: Ann picked from the contacts, then shown and stored.
        Phone.shown().findViewById(R.id.favoriteContact_ctn).findViewById(R.id.notificationEdit_btn).performClick();
        Phone.run(1000);
        Ui.tap(app.getString(R.string.notifications_favorites_addnew_btntext));
        // The contacts are read on the app's own thread.
        Phone.runUntil(() -> find(Phone.shown().findViewById(R.id.list_view_contacts), "Ann") != null, 5000);
        ((CompoundButton) find(Phone.shown().findViewById(R.id.list_view_contacts), "Ann").findViewById(R.id.checkbox_enable)).performClick();
        Ui.tap(app.getString(R.string.btn_done));
        NotificationFavoriteContactsActivity favorites = (NotificationFavoriteContactsActivity) Phone.shown();
        assertEquals(1, favorites.adapter.getItemCount());
        // The favorites list numbers its entries, so Ann shows as "1. Ann".
        assertTrue(find(favorites.recyclerView, "1. Ann") != null);
        assertEquals(1, new DataManager(app).filterSets.get(FilterType.CONTACT).size());

        // What the listener forwards reaches the watch, which reads its title and text: the
        // social post naming the favorite, not one naming another contact, nor a message (off).
        ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();
        listener.onListenerConnected();
        // The first post names contact 6, who is not a favorite. The second comes from WhatsApp
        // with messaging off. Only the third, from Facebook naming Ann (5), is expected to reach
        // the watch.
        listener.onNotificationPosted(post("com.facebook.katana", 6, "Bob"));
        listener.onNotificationPosted(post("com.whatsapp", 5, "Ann"));
        listener.onNotificationPosted(post("com.facebook.katana", 5, "Ann"));
        Phone.run(1000);
        assertEquals(1, watch.phoneNotifications.size());
        // The notification id is a little-endian int starting at byte 1 of the first forwarded
        // packet.
        int id = ByteBuffer.wrap(watch.phoneNotifications.get(0)).order(ByteOrder.LITTLE_ENDIAN).getInt(1);
        // Attributes 1 and 3 come back as the title "Ann" and the text "Hi" that post() set.
        watch.readNotificationAttributes(id, 1, 3);
        Phone.run(1000);
        assertEquals(Map.of(1, "Ann", 3, "Hi"), watch.phoneAttributes.get(id));

        // Bob is a favorite too; then Ann leaves the contacts and Bob is renamed: only Bob stays.
        favorites.favoriteManager.updateFavoriteContacts(new ArrayList<>(Arrays.asList(new FavoriteListDto("5", "Ann"), new FavoriteListDto("6", "Bob"))));
        phoneData.db.execSQL("DELETE FROM contacts WHERE _id = 5");
        phoneData.db.execSQL("UPDATE contacts SET display_name = 'Bobby' WHERE _id = 6");
        // Announcing the change on the contacts URI and then running lets the favorites be checked
        // again against the provider. The deleted id 5 drops out, and id 6 takes its new name.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        Phone.run(1000);
        assertEquals(Arrays.asList(new FavoriteListDto("6", "Bobby")), favorites.favoriteManager.getFavoriteContacts());
    }

    /**
     * The contact's URI goes in EXTRA_PEOPLE, the sender is the title and "Hi" the text. The
     * contact id doubles as the notification id, and 10001 is the uid.
     */
    StatusBarNotification post(String pkg, int contactId, String from) {
        Bundle people = new Bundle();
        people.putStringArray(Notification.EXTRA_PEOPLE, new String[] {"content://com.android.contacts/contacts/" + contactId});
        Notification notification = new Notification.Builder(app, "messages").setContentTitle(from).setContentText("Hi").addExtras(people).build();
        return new StatusBarNotification(pkg, pkg, contactId, pkg, 10001, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The visible view showing the text, or the row holding it. */
    static View find(View view, String text) {
        // Depth-first, and only exact full-text matches count; a view that is not VISIBLE ends the
        // search in its subtree. When a match is found below, a view whose parent is an
        // AdapterView returns itself, so a ListView gives the caller the whole row. Anywhere else,
        // including a RecyclerView, which is not an AdapterView, the matching TextView comes back.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once, as if it had no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return view.getParent() instanceof android.widget.AdapterView ? view : found;
            }
        }
        return null;
    }

    /** The phone's contacts and calendars: a table for each first path segment, queried as a provider does. */
    public static class PhoneData extends ContentProvider {
        /**
         * Lives only in memory, created in onCreate. Inserts, updates and deletes through a
         * resolver return without changing it, so rows are changed through add or db directly.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, calendar_displayName TEXT, ownerAccount TEXT, visible INTEGER)");
            return true;
        }

        /**
         * Arguments alternate column name and value, and every value is stored as its String form.
         * SQLite's column affinity turns "5" into the integer 5 in _id. An odd count of arguments
         * throws ArrayIndexOutOfBoundsException.
         */
        void add(String table, Object... columnsAndValues) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
            }
            db.insert(table, null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables(uri.getPathSegments().get(0));
            if (uri.getPathSegments().size() > 1) {
                query.appendWhere("_id = " + Long.parseLong(uri.getLastPathSegment()));
            }
            return query.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
