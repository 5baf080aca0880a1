/*
 * Drives the paired, connected app from its Home screen through a simulated phone (Phone) and a
 * simulated watch (Watch), then checks both the screens that open and the values the watch ends up
 * holding. The @Before method pairs and launches before every test and waits until Home shows with
 * a live link, so each test starts on Home. The tile helper wraps the tap, check and return of a
 * Home tile. The goal helper wraps filling and saving the goal dialog. The first test changes
 * WatchConfig.defaults in place (brand and home features) partway through.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import app.event.codec.ByteUtils;
import app.model.config.WatchConfig;
import app.progress.MonthProgressFragment;
import app.progress.WeekProgressFragment;
import app.sync.SettingsSyncTest;
import com.hp.wearable.tommy.R;
import host.Phone;
import host.Watch;

/** Home and the screens reached from it, with the paired watch connected. */
@RunWith(Phone.Runner.class)
public class HomeScreensTest {
    Application app;
    /**
     * Created fresh before each test; the tests read its fields directly to see what the app sent
     * to the watch.
     */
    Watch watch;

    @Before
    public void thePairedWatchAtHome() throws Exception {
        // As in SplashActivityTest: what an earlier setup left (with the attributes read at
        // pairing), then the launcher.
        app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
        // Comes before Phone.launch(), so the launcher starts from the stored pairing and the
        // attributes read at that point.
        SettingsSyncTest.paired(app, watch);
        Phone.launch();
        // Until the watch has subscribed to the phone's notification server, the app renews the link.
        do {
            // Advances the simulated clock by 500 ms per round; the loop ends only when three
            // conditions hold together: the subscribed bit is set on the watch, Home is in front,
            // and its service reports a BLE connection.
            Phone.run(500);
        } while ((watch.statusFlags & 128) == 0 || !(Phone.shown() instanceof HomeActivity) || !((HomeActivity) Phone.shown()).mainService.isBleConnected());
    }

    @Test
    public void homeTilesOpenTheirScreensAndTheStatusFollowsTheWatch() throws Exception {
        // Kept for the end of the test, since each tile call returns to this same Home instance.
        HomeActivity home = (HomeActivity) Phone.shown();
        // Each call taps the tile, asserts the class of the screen in front, and finishes that
        // screen unless it is Home itself.
        tile(R.string.home_tiles_worldclock_titletext, WorldClockListActivity.class);
        tile(R.string.home_tiles_activity_titletext, StepsProgressActivity.class);
        tile(R.string.settings_title, SettingsActivity.class);
        tile(R.string.home_tiles_notifications_titletext, NotificationActivity.class);
        // The shop of the config's brand opens in the browser; "Example Brand" asks first.
        tile(R.string.home_tiles_shop_titletext, HomeActivity.class);
        assertEquals(WatchConfig.defaults.brandUrl, Phone.outside.getDataString());
        Phone.back();
        // Only the brand is changed on the shared defaults, and the same tile then shows a dialog
        // instead of leaving the app.
        WatchConfig.defaults.brand = "Example Brand";
        tile(R.string.home_tiles_shop_titletext, HomeActivity.class);
        Dialog shop = ShadowDialog.getLatestDialog();
        // Passes only if the dialog is showing and some visible TextView carries exactly the
        // brand-shop message text.
        assertTrue(shop.isShowing() && Ui.visible(TextView.class).stream().anyMatch(v -> v.getText().toString().equals(app.getString(R.string.juicy_shop_url_dialog_message))));
        shop.dismiss();
        // Without a Settings tile, the toolbar's button opens Settings.
        WatchConfig.defaults.homeScreenFeatures.remove("Settings");
        // The menu is built and its pref_btn item selected by calling the activity's own
        // callbacks, after the Settings feature was removed.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.pref_btn));
        Phone.run(500);
        assertEquals(SettingsActivity.class, Phone.shown().getClass());
        Phone.shown().finish();

        // Taking the watch out of range and running 2 s lets the app notice the lost link; the
        // labels are checked on the Home instance kept from the start.
        watch.leaveRange();
        Phone.run(2000);
        assertEquals(app.getString(R.string.home_not_connected_label), home.connectionStatusLabel.getText().toString());
        assertEquals(app.getString(R.string.tap_for_help_reconnecting), home.connectionHelpLabel.getText().toString());
        assertEquals(View.VISIBLE, home.connectionHelpLabel.getVisibility());
        assertEquals(View.GONE, home.batteryStatusLabel.getVisibility());
    }

    @Test
    public void settingsChangeTheWatchHelpLeadsToDebugAndForgettingTheWatchRestartsPairing() throws Exception {
        Ui.tap(app.getString(R.string.settings_title));
        SettingsActivity settings = (SettingsActivity) Phone.shown();
        // Each change is followed by a run of the clock, so the app sends it before the next tap.
        settings.silencePeriodSwitch.performClick();
        Phone.run(1000);
        settings.silenceEndButton.performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the end of the window is picked here; its start stays at the config's 22:00.
        end.updateTime(6, 30);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(1000);
        settings.brightnessButton.performClick();
        Phone.run(1000);
        settings.dateFormatButton.performClick();
        Phone.run(1000);
        settings.activityTrackingSwitch.performClick();
        Phone.run(1000);
        settings.setGoalButton.performClick();
        Phone.run(500);
        goal("12000");
        // Each is sent as the watch keeps it: do-not-disturb as a timed window (2) from the
        // config's 22:00 to 06:30 in minutes of the day, brightness, 24-hour clock, tracking off, goal.
        assertArrayEquals(new byte[] {1, 5, 2, 0x28, 0x05, (byte) 0x86, 0x01}, watch.sysConfig.get(1));
        // After one press of the brightness button, the value sent equals
        // WatchConfig.defaults.brightnessMin.
        assertArrayEquals(new byte[] {3, 1, (byte) WatchConfig.defaults.brightnessMin}, watch.sysConfig.get(3));
        assertArrayEquals(new byte[] {8, 1, 1}, watch.sysConfig.get(8));
        // Tracking switched off arrives as 0 under app-config key 2.
        assertEquals(0, (int) watch.appConfig.get(2));
        assertEquals(12000, watch.goal);

        // Five quick taps on the watch details in Help open Debug in a debuggable build.
        Ui.tap(app.getString(R.string.help_navbar_titletext));
        // The flag is set on the live ApplicationInfo before the taps, so the build reads as
        // debuggable when the fifth tap lands.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The taps go to the parent of the serial-number label, which is the view holding the
        // watch details.
        View details = (View) Phone.shown().findViewById(R.id.textview_serial_number).getParent();
        for (int i = 0; i < 5; i++) {
            details.performClick();
        }
        Phone.run(1000);
        DebugActivity debug = (DebugActivity) Phone.shown();
        assertTrue(debug.deviceNodeIdView.getText().toString().contains("0123456789abcdef"));
        // The watch's node id is shown as the hex form of the watch's attribute 2.
        assertTrue(debug.watchNodeIdView.getText().toString().contains(ByteUtils.toHex(watch.attributes.get(2))));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ViewGroup ids = (ViewGroup) debug.watchNodeIdView.getParent();
        // The copy control is the view placed right after the watch node id in the same parent;
        // its click must put exactly that text on the clipboard.
        ids.getChildAt(ids.indexOfChild(debug.watchNodeIdView) + 1).performClick();
        assertEquals(debug.watchNodeIdView.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        debug.finish();
        Phone.run(500);
        // Closes Help, so the forget entry on the screen below can be tapped.
        Phone.shown().finish();
        Phone.run(500);

        Ui.tap(app.getString(R.string.forget_device_title_forget));
        // The forget tap is followed by two OK confirmations before the pairing screen shows and
        // the bond is removed.
        Ui.tap(app.getString(R.string.btn_OK));
        Ui.tap(app.getString(R.string.btn_OK));
        assertEquals(ConnectYourWatchActivity.class, Phone.shown().getClass());
        assertEquals(BluetoothDevice.BOND_NONE, watch.device.getBondState());
    }

    @Test
    public void stepsProgressShowsTheWatchStepsAndSetsItsGoal() throws Exception {
        // The screen formats the watch's count with a grouping separator, so 4321 shows as
        // "4,321".
        watch.steps = 4321;
        Ui.tap(app.getString(R.string.home_tiles_activity_titletext));
        StepsProgressActivity steps = (StepsProgressActivity) Phone.shown();
        assertEquals("4,321", steps.dayFragment.stepsText.getText().toString());
        assertTrue(steps.lastUpdatedText.getText().toString().startsWith(app.getString(R.string.activity_label_last_updated_text)));
        // The watch counted steps three and two days ago and today (its count), and says so: the
        // app reads its entries into its records.
        Calendar today = Calendar.getInstance();
        Map<Integer, Long> expected = new HashMap<>();
        for (int back : new int[] {3, 2}) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DAY_OF_MONTH, -back);
            day.set(Calendar.HOUR_OF_DAY, 12);
            // Each entry is {seconds since epoch, steps}. The two entries a minute apart at noon
            // sum to that day's total; for example, 3 days back gives 3000 + 500 = 3500.
            watch.activity.add(new int[] {(int) (day.getTimeInMillis() / 1000), 1000 * back});
            watch.activity.add(new int[] {(int) (day.getTimeInMillis() / 1000) + 60, 500});
            expected.put(back, 1000L * back + 500);
        }
        // One minute before now, carrying the same 4321 as the live count; expected is keyed by
        // days back: 0, 2 and 3.
        watch.activity.add(new int[] {(int) (today.getTimeInMillis() / 1000) - 60, 4321});
        expected.put(0, 4321L);
        watch.event(3);
        Phone.run(1000);

        // Each day's bar of this week and of this month.
        steps.progressTabs.weekTab.performClick();
        Phone.run(500);
        // Read while the week tab is shown; the array is indexed by day counted from weekStart.
        long[] weekSteps = ((WeekProgressFragment) steps.currentFragment).weekSteps;
        Calendar weekStart = (Calendar) today.clone();
        // weekStart keeps today's clock time, so the difference to each date below is a whole
        // number of days, and rounding absorbs a daylight-saving hour. Example: 2 days back from a
        // Wednesday, with Sunday as first day, gives index 1.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        steps.progressTabs.monthTab.performClick();
        Phone.run(1000);
        for (Map.Entry<Integer, Long> day : expected.entrySet()) {
            Calendar date = (Calendar) today.clone();
            date.add(Calendar.DAY_OF_MONTH, -day.getKey());
            int inWeek = (int) Math.round((date.getTimeInMillis() - weekStart.getTimeInMillis()) / 86400000.0);
            // A negative index is a day before this week's start and has no week bar. Only days in
            // today's month have a month bar, at day-of-month minus 1, since items are zero-based.
            if (inWeek >= 0) {
                assertEquals(day.getValue().longValue(), weekSteps[inWeek]);
            }
            if (date.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                assertEquals(day.getValue().longValue(), ((MonthProgressFragment) steps.currentFragment).barChart.items.get(date.get(Calendar.DAY_OF_MONTH) - 1).value);
            }
        }
        steps.progressTabs.dayTab.performClick();
        Phone.run(500);
        steps.dayFragment.goalButton.performClick();
        Phone.run(500);
        goal("8000");
        assertEquals(8000, watch.goal);
        assertEquals("8,000", steps.dayFragment.goalButton.getText().toString());
        watch.steps = 5000;
        // The refresh menu item re-reads the watch, which now reports 5000.
        shadowOf(steps).clickMenuItem(R.id.action_refresh);
        Phone.run(1000);
        assertEquals("5,000", steps.dayFragment.stepsText.getText().toString());
    }

    /** Enters the goal in the goal dialog shown, and saves it. */
    void goal(String steps) throws Exception {
        // Uses the newest dialog, so it must be called right after the goal dialog opens; the
        // one-second run lets the goal reach the watch before the caller checks watch.goal.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_text_goal_step)).setText(steps);
        dialog.findViewById(R.id.btnSave).performClick();
        Phone.run(1000);
    }

    /** Taps the Home tile with the title, checks the screen it opens, and comes back. */
    void tile(int title, Class<?> opens) throws Exception {
        // For screens other than Home, the opened screen is finished and the clock run 500 ms, so
        // Home is in front again for the next call; for HomeActivity nothing was opened in the
        // app, so nothing is finished.
        Ui.tap(app.getString(title));
        assertEquals(opens, Phone.shown().getClass());
        if (opens != HomeActivity.class) {
            Phone.shown().finish();
            Phone.run(500);
        }
    }
}
