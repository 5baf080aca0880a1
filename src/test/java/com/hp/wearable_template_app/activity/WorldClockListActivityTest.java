/*
 * Drives the world clock screens end to end with a paired watch. Add opens the city search and
 * picks the first result, and edit mode moves and removes rows. After each step, the names the
 * watch received and the clocks stored by the list's data service are both compared, in order.
 * names decodes the watch's byte payload and cities reads the stored rows.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.sync.SettingsSyncTest;
import com.hp.models.dtos.WorldClockDto;
import com.hp.wearable.tommy.R;
import host.Phone;
import host.Watch;

/** The world clocks: added from the city search, reordered and deleted, kept and sent to the watch. */
@RunWith(Phone.Runner.class)
public class WorldClockListActivityTest {

    @Test
    public void citiesFoundAndPickedThenReorderedAndDeletedReachTheWatchAndTheList() throws Exception {
        Application app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(app);
        watch.advertise();
        SettingsSyncTest.paired(app, watch);
        SettingsSyncTest.start();

        Ui.tap(app.getString(R.string.home_tiles_worldclock_titletext));
        WorldClockListActivity list = (WorldClockListActivity) Phone.shown();
        add(list, "Paris");
        add(list, "tokyo");
        // The city is typed as tokyo but expected as Tokyo, because the name comes from the picked
        // search result, not from the input.
        assertEquals(Arrays.asList("Paris", "Tokyo"), names(watch.worldClocks));
        assertEquals(Arrays.asList("Paris", "Tokyo"), cities(list.controller.dataService.selectAllClocks()));

        // In edit mode Tokyo is dragged above Paris, and Paris is deleted.
        shadowOf(list).clickMenuItem(R.id.action_edit_list);
        Phone.run(500);
        // Tokyo is at adapter position 2 and Paris at 1, so after this move the remove control at
        // position 2 belongs to Paris.
        list.adapter.onItemMove(2, 1);
        Phone.run(500);
        list.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_view_remove).performClick();
        Phone.run(500);
        // The second click on the edit item closes edit mode, and the watch and the store are
        // checked only after it and a longer run.
        shadowOf(list).clickMenuItem(R.id.action_edit_list);
        Phone.run(1000);
        assertEquals(Arrays.asList("Tokyo"), names(watch.worldClocks));
        assertEquals(Arrays.asList("Tokyo"), cities(list.controller.dataService.selectAllClocks()));
    }

    /** Taps Add, types the city and Enter, and taps the first city found. */
    static void add(WorldClockListActivity list, String city) throws Exception {
        list.findViewById(R.id.button_add).performClick();
        Phone.run(1000);
        WorldClockAddActivity add = (WorldClockAddActivity) Phone.shown();
        add.searchInput.setText(city);
        add.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.run(1000);
        // The view passed is null, so this relies on the item-click handler not reading its view
        // argument.
        add.listView.performItemClick(null, 0, 0);
        Phone.run(2000);
    }

    /** The names of the watch's world clocks: count, then offset, name length and name each. */
    static List<String> names(byte[] clocks) {
        List<String> names = new ArrayList<>();
        // Each entry takes 2 bytes plus its name, and its offset byte is never read. For Paris and
        // Tokyo, the count is at 0, Paris's length 5 is at 2 with its name at 3 to 7, and Tokyo's
        // entry starts at 8 with its name at 10 to 14. Bytes after the last counted name are
        // ignored.
        for (int i = 1; names.size() < clocks[0]; i += 2 + clocks[i + 1]) {
            names.add(new String(clocks, i + 2, clocks[i + 1], StandardCharsets.UTF_8));
        }
        return names;
    }

    static List<String> cities(List<WorldClockDto> clocks) {
        List<String> cities = new ArrayList<>();
        for (WorldClockDto clock : clocks) {
            cities.add(clock.getCity());
        }
        return cities;
    }
}
