/*
 * Covers the persisted filter queues. CategoryNotificationFilter normalises stored category names.
 * DataService's categoryFilter and calendarFilter filter an id on removeById, let it through again
 * on push, and write to storage on flush or clear. getFilterList reads them back by index: 0 for
 * categories, 1 for calendars.
 */
package app.storage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.data.DataService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The category and calendar filter queues behind DataService.getFilterList and MainService's add/removeFilter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationFilterQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void legacyCategoryNamesAreMigratedAndSaved() {
        context.getSharedPreferences("notification_category_filter", Context.MODE_MULTI_PROCESS).edit()
                .putStringSet("notification_filter_set", new HashSet<>(Arrays.asList("Call", "Others", "SOCIAL")))
                .apply();

        // This first instance migrates the mixed-case names and saves them. The second instance
        // reads the saved set, which proves the migration was written, not just held in memory.
        new CategoryNotificationFilter(context);

        assertEquals(new HashSet<>(Arrays.asList("CALL", "OTHERS", "SOCIAL")),
                new HashSet<>(new CategoryNotificationFilter(context).snapshot()));
    }

    @Test
    public void removedIdsAreFilteredUntilAddedBackAndSurviveAReloadOnceFlushed() {
        DataService service = new DataService(context);
        service.categoryFilter.removeById(0);
        service.categoryFilter.removeById(5);
        // push undoes the removal of 0, so only id 5 stays filtered; getFilterList(0) reports it
        // as SOCIAL.
        service.categoryFilter.push(0);
        service.categoryFilter.flush();
        service.calendarFilter.removeById(42);
        service.calendarFilter.flush();

        DataService reloaded = new DataService(context);
        assertEquals(Collections.singletonList("SOCIAL"), reloaded.getFilterList(0));
        // Calendar ids come back as strings, and index 2 has nothing filtered.
        assertEquals(Collections.singletonList("42"), reloaded.getFilterList(1));
        assertTrue(reloaded.getFilterList(2).isEmpty());

        // No flush follows, so clear itself must persist the empty queue that the new DataService
        // reads.
        reloaded.calendarFilter.clear();
        assertTrue(new DataService(context).getFilterList(1).isEmpty());
    }
}
