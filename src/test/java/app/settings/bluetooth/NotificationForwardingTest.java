/*
 * Drives one phone notification end to end. The paired fake Watch advertises and the app is
 * launched. Once the watch has subscribed to the phone's notification server, a ListenerService is
 * handed posted notifications. Posts that pass the package blacklist and the category filter reach
 * the watch as a 13-byte little-endian event: a kind byte, an int id and a category byte. The
 * watch then asks for attributes by that id and receives answers in phoneAttributes and phoneData.
 * Removing the notification sends a second event with kind 3 and the same id.
 */
package app.settings.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;
import app.model.filter.EventCategory;
import app.notification.DataManager;
import app.sync.SettingsSyncTest;
import com.hp.android.notificationsdk.listener.ListenerService;
import host.Phone;
import host.Watch;

/** Phone notifications forwarded to the paired watch through the notification GATT server. */
@RunWith(Phone.Runner.class)
public class NotificationForwardingTest {
    @Test
    public void aPostedNotificationReachesTheWatchWhichReadsItsTextThenItsRemoval() throws Exception {
        Application app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(app);
        watch.advertise();
        // What an earlier setup left (as SplashActivityTest), with one app muted and social off.
        SettingsSyncTest.paired(app, watch);
        DataManager filters = new DataManager(app);
        // BLACKLIST drops the listed packages, so com.example.muted below must not reach the
        // watch.
        filters.filterModes.put(FilterType.PACKAGE, FilterListMode.BLACKLIST);
        filters.filterSets.get(FilterType.PACKAGE).add("com.example.muted");
        filters.save();
        // The category filter stores enum names; putting SOCIAL in this set turns that category
        // off.
        app.getSharedPreferences("notification_category_filter", Context.MODE_MULTI_PROCESS).edit()
                .putStringSet("notification_filter_set", Collections.singleton(EventCategory.SOCIAL.name())).apply();

        // After launch, the loop polls in 1 s steps for up to 12 s until bit 128 of the watch's
        // status flags is set. This covers the 5 to 10 s delay, and the assert fails if the bit
        // never appears.
        Phone.launch();
        // The notification server opens 5 to 10 s after start; the watch then subscribes.
        for (int i = 0; i < 12 && (watch.statusFlags & 128) == 0; i++) {
            Phone.run(1000);
        }
        assertTrue((watch.statusFlags & 128) != 0);

        // Splash started the monitor, which re-enables the listener component.
        ComponentName listenerComponent = new ComponentName(app, ListenerService.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listenerComponent));

        // With notification access, the system connects the listener and hands it what is posted.
        ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();
        listener.onListenerConnected();
        StatusBarNotification chat = posted(app, "com.example.chat", "Ann", "Lunch at noon?");
        listener.onNotificationPosted(chat);
        listener.onNotificationPosted(posted(app, "com.example.muted", "Bob", "Muted"));
        listener.onNotificationPosted(posted(app, "com.facebook.katana", "Cy", "Social"));
        // One second of phone time lets forwarding run before the watch's received events are
        // read.
        Phone.run(1000);

        // Of the three posts only the chat one passes: the muted package is blacklisted and the
        // social one falls in the disabled SOCIAL category.
        assertEquals(1, watch.phoneNotifications.size());
        ByteBuffer event = ByteBuffer.wrap(watch.phoneNotifications.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // 13 bytes: the kind byte, the 4-byte id, the category byte and 7 more bytes not checked
        // here.
        assertEquals(13, event.remaining());
        assertEquals(1, event.get()); // posted
        int id = event.getInt();
        assertEquals(6, event.get()); // CATEGORY_MESSAGE

        // Asks for attributes 1 and 3, which come back as the title and the text.
        watch.readNotificationAttributes(id, 1, 3);
        Phone.run(1000);
        Map<Integer, String> expected = new HashMap<>();
        expected.put(1, "Ann");
        expected.put(3, "Lunch at noon?");
        assertEquals(expected, watch.phoneAttributes.get(id));
        // Listing its extended attributes (opcode 4) is answered: opcode 4, the id and no sections.
        watch.writeControlPoint(200, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 4).putInt(id).array());
        Phone.run(1000);
        assertArrayEquals(ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 4).putInt(id).put((byte) 0).array(),
                watch.phoneData.toByteArray());
        // Emptied so that later reads of phoneData see only what follows.
        watch.phoneData.reset();

        listener.onNotificationRemoved(chat);
        Phone.run(1000);
        assertEquals(2, watch.phoneNotifications.size());
        ByteBuffer removed = ByteBuffer.wrap(watch.phoneNotifications.get(1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, removed.get());
        assertEquals(id, removed.getInt());
    }

    /**
     * Builds a message-category notification with the given package, title and text. Every post
     * uses notification id 1 and uid 10001, so the three posts differ by package and content only.
     */
    static StatusBarNotification posted(Context context, String pkg, String title, String text) {
        Notification notification = new Notification.Builder(context, "messages").setContentTitle(title).setContentText(text)
                .setCategory(Notification.CATEGORY_MESSAGE).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
