/*
 * Exercises DataManager, which keeps per-FilterType sets and list modes. It also keeps
 * per-OverrideType override maps, strictness levels and default values, loading them all in its
 * constructor and writing them in save. The first test round-trips these maps through new
 * instances and through reset. The second test wraps notifications in OverriddenNotification,
 * which consults the store on each getter call. Changing the strictness after wrapping therefore
 * changes the answers.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.filter.mode.FilterListMode;
import app.filter.mode.FilterStrictness;
import app.filter.rule.FilterType;
import app.filter.rule.OverrideType;
import app.notification2.NotificationItem;
import app.notification2.OverriddenNotification;
import app.notification2.SimpleNotification;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notification filter store: its persistence and the override rule the listener applies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedListsModesAndOverridesComeBackAndResetClearsThem() {
        DataManager store = new DataManager(context);
        // A fresh store has every map pre-filled per type (an empty set, DISABLED mode, DEFAULT
        // strictness), so these gets do not return null.
        assertTrue(store.filterSets.get(FilterType.CONTACT).isEmpty());
        assertEquals(FilterListMode.DISABLED, store.filterModes.get(FilterType.CONTACT));
        assertEquals(FilterStrictness.DEFAULT, store.strictness.get(OverrideType.CATEGORY));

        store.filterSets.get(FilterType.PACKAGE).add("com.chat");
        store.filterModes.put(FilterType.PACKAGE, FilterListMode.WHITELIST);
        store.overrides.get(OverrideType.PRIORITY).put("com.chat", "5");
        store.strictness.put(OverrideType.CATEGORY, FilterStrictness.STRICT);
        store.defaultValues.put(OverrideType.CATEGORY, "4");
        // Nothing reaches another instance until save; the reload below sees only what this call
        // wrote.
        store.save();

        DataManager reloaded = new DataManager(context);
        assertEquals(Collections.singleton("com.chat"), reloaded.filterSets.get(FilterType.PACKAGE));
        assertEquals(FilterListMode.WHITELIST, reloaded.filterModes.get(FilterType.PACKAGE));
        assertEquals(Collections.singletonMap("com.chat", "5"), reloaded.overrides.get(OverrideType.PRIORITY));
        assertEquals(FilterStrictness.STRICT, reloaded.strictness.get(OverrideType.CATEGORY));
        assertEquals("4", reloaded.defaultValues.get(OverrideType.CATEGORY));

        // reset clears memory only; the save that follows is what empties storage for the third
        // instance.
        reloaded.reset();
        reloaded.save();
        DataManager cleared = new DataManager(context);
        assertTrue(cleared.filterSets.get(FilterType.PACKAGE).isEmpty());
        assertEquals(FilterListMode.DISABLED, cleared.filterModes.get(FilterType.PACKAGE));
        assertTrue(cleared.overrides.get(OverrideType.PRIORITY).isEmpty());
        assertEquals(FilterStrictness.DEFAULT, cleared.strictness.get(OverrideType.CATEGORY));
    }

    @Test
    public void overriddenNotificationTakesOverrideThenStrictDefaultThenFallback() {
        DataManager store = new DataManager(context);
        store.overrides.get(OverrideType.PRIORITY).put("com.chat", "5");
        store.overrides.get(OverrideType.PRIORITY).put("com.bad", "high");
        // The sixth and seventh SimpleNotification arguments are the category and priority the
        // asserts read back: 6 and 3 for chat, 2 and 3 for the other two.
        NotificationItem chat = new OverriddenNotification(new SimpleNotification("com.chat", null, "t", "x", 0L, 6, 3, null), store);
        NotificationItem mail = new OverriddenNotification(new SimpleNotification("com.mail", null, "t", "x", 0L, 2, 3, null), store);
        NotificationItem bad = new OverriddenNotification(new SimpleNotification("com.bad", null, "t", "x", 0L, 2, 3, null), store);

        // DEFAULT: an override wins, else the notification's own value; a non-numeric one is ignored.
        assertEquals(5, chat.getPriority());
        // com.mail has no override, so its own priority 3 is returned.
        assertEquals(3, mail.getPriority());
        // "high" does not parse as a number, so that override is skipped and the notification's
        // own priority 3 is used.
        assertEquals(3, bad.getPriority());
        // Strictness is held per OverrideType. Chat has no CATEGORY override, so under DEFAULT its
        // own category 6 comes back.
        assertEquals(6, chat.getCategoryId());

        // STRICT: without an override the type's default, else the fallback 255.
        store.strictness.put(OverrideType.CATEGORY, FilterStrictness.STRICT);
        // With no override for com.mail and no CATEGORY default yet, STRICT gives the fallback 255
        // rather than mail's own category 2.
        assertEquals(255, mail.getCategoryId());
        store.defaultValues.put(OverrideType.CATEGORY, "4");
        assertEquals(4, mail.getCategoryId());

        // DISABLED: overrides are not looked at.
        store.strictness.put(OverrideType.PRIORITY, FilterStrictness.DISABLED);
        // Chat still has the override "5", but DISABLED for PRIORITY bypasses the map and returns
        // the notification's own 3.
        assertEquals(3, chat.getPriority());
    }
}
