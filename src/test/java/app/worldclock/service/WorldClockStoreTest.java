/*
 * Tests two paths of the world clock code under Robolectric with a plain Application: the stored
 * clock list, written and read back through WorldClockSyncService, and the city search of
 * WorldClockSearcher, whose results reach listeners through messages posted on its handler's
 * looper. Before each test the static shared database of SmartWatchDbHelper is closed if one is
 * open, so no test starts on a connection left by an earlier one.
 */
package app.worldclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.ble.control.ActivityTracker;
import app.data.SmartWatchDbHelper;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The synced clock list (world_clock_list) and the city search over the shipped world_cities.db. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorldClockStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; the null check covers the first test, when no connection has been
     * opened yet.
     */
    @Before
    public void closeSharedDatabase() {
        if (SmartWatchDbHelper.sharedDatabase != null) {
            SmartWatchDbHelper.sharedDatabase.close();
        }
    }

    @Test
    public void clockListIsReplacedInOrderAndEmptiesToNull() {
        // The ActivityTracker is an empty anonymous implementation that overrides nothing.
        WorldClockSyncService sync = new WorldClockSyncService(context, new ActivityTracker() { });
        WorldClockDto paris = new WorldClockDto("2", "Paris", "Ile-de-France", "France", 3600, 3600, 10L, 20L);
        WorldClockDto tokyo = new WorldClockDto("7", "Tokyo", "Tokyo", "Japan", 32400, 0, 0L, 0L);

        // A non-empty list is stored and read back in insertion order, Paris then Tokyo; the list
        // comparison uses WorldClockDto's equals on each element.
        assertTrue(sync.insertClocks(Arrays.asList(paris, tokyo)));
        assertEquals(Arrays.asList(paris, tokyo), sync.selectAllClocks());

        // An empty list is refused with false, yet the delete still reports true, and afterwards
        // selectAllClocks gives null rather than an empty list.
        assertFalse(sync.insertClocks(new ArrayList<WorldClockDto>()));
        assertTrue(sync.deleteAllClocks());
        assertNull(sync.selectAllClocks());
    }

    @Test
    public void searchMatchesAlternateNamesIgnoringCaseAndGivesOffsetsInSeconds() {
        WorldClockSearcher searcher = new WorldClockSearcher(Robolectric.buildService(MainService.class).get());
        List<List<WorldClockDto>> reports = new ArrayList<>();
        // Each finished search appends one report, so the count of reports equals the count of
        // searches delivered.
        searcher.resultListeners.add(reports::add);

        // Each SearchRun runs on the test thread; idling the handler's looper then delivers its
        // posted result before the next search starts, which keeps the reports in order.
        new SearchRun(searcher, "BOMBAY").run();
        shadowOf(searcher.handler.getLooper()).idle();
        new SearchRun(searcher, "atlantis").run();
        shadowOf(searcher.handler.getLooper()).idle();

        // "BOMBAY" matches one city through an alternate name regardless of case and comes back
        // under the name Mumbai, with 19800 seconds as its offset (5 × 3600 + 30 × 60). "atlantis"
        // matches nothing but still yields a report, an empty list.
        assertEquals(2, reports.size());
        assertEquals(1, reports.get(0).size());
        WorldClockDto mumbai = reports.get(0).get(0);
        assertEquals("5", mumbai.getId());
        assertEquals("Mumbai", mumbai.getCity());
        assertEquals("India", mumbai.getCountry());
        assertEquals(19800, mumbai.getRawOffset());
        assertTrue(reports.get(1).isEmpty());
    }
}
