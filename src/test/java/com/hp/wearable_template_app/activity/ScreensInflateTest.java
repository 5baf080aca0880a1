/*
 * Starts each screen with Robolectric using the intent and extras its starter uses, and asserts
 * that the views it looks up exist and are shown. A screen opened from another is not built by
 * hand: follow takes the intent the first screen actually started and builds the next from it, so
 * a wrong target fails the test. After each start or click the main looper is idled, so posted
 * work and fragment changes finish before any check. Dialogs are read through ShadowDialog, or
 * through their fragment tag.
 */
package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.login.LoginWithEmailActivity;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Phone;

/**
 * Every screen starts as the app starts it (the intent and extras of its starter), inflates its
 * layout and shows the views it looks up, with its fragments and the dialogs it opens.
 */
@RunWith(Phone.Runner.class)
public class ScreensInflateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host gives the package its signing certificate (MainService reads the config with it),
     * Bluetooth, an Android id and the location permission; the screens bind MainService, whose
     * connection binds their rows and fragments.
     */
    @Before
    public void host() throws Exception {
        // Runs before every test, so each screen finds the certificate, Bluetooth, Android id and
        // location permission in place.
        Phone.installSignature();
        Phone.bluetoothOn();
        // A fixed Android id, so reads of ANDROID_ID return a value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5c0ffee42");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Runs whatever the setup calls posted to the main looper before a test starts.
        shadowMainLooper().idle();
    }

    @Test
    public void startAndSetupScreens() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        // Splash is started with the launcher intent itself, and the app name must be on screen.
        assertTrue(withText(start(SplashActivity.class, launcher), R.string.app_name).isShown());
        shown(start(LoginWithEmailActivity.class, new Intent(app, LoginWithEmailActivity.class)), R.id.webview);
        // signing in loads the terms and opens the legal documents
        Activity login = start(LoginWithSocialActivity.class, new Intent(app, LoginWithSocialActivity.class));
        // The Google sign-in click must lead the login screen to start the legal documents screen.
        shown(login, R.id.btn_login_google).performClick();
        Activity legal = follow(login, LegalDocumentsActivity.class);
        assertTitle(legal, R.string.signin_legal_titletext);
        shown(legal, R.id.termsAndConditions_ctn);
        shown(legal, R.id.accept_btn);
        // a tap on a document's link shows it
        TextView terms = (TextView) shown(legal, R.id.terms_lbl);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The first clickable span in the terms label was clicked directly, as a tap on the link
        // would; the idle lets the document view show.
        shadowMainLooper().idle();
        shown(legal, R.id.webview_document);
        assertTitle(start(LocationPermissionRequestActivity.class, new Intent(app, LocationPermissionRequestActivity.class)), R.string.permission_request);
        shown(start(RequestLocationPermissionActivity.class, new Intent(app, RequestLocationPermissionActivity.class)), R.id.give_permission_btn);
        shown(start(BluetoothOffActivity.class, new Intent(app, BluetoothOffActivity.class)), R.id.textview_bluetooth_off_descr);
        shown(start(ReconnectWatchActivity.class, new Intent(app, ReconnectWatchActivity.class)), R.id.imageview_watch);
        // Started with SEARCH_ATTEMPTS set to 1.
        shown(start(WatchNotFoundActivity.class, new Intent(app, WatchNotFoundActivity.class).putExtra("SEARCH_ATTEMPTS", 1)), R.id.btn_retry_search);
    }

    @Test
    public void pairingScreensShowTheirFragments() {
        ConnectYourWatchActivity connect = start(ConnectYourWatchActivity.class, new Intent(app, ConnectYourWatchActivity.class));
        assertTitle(connect, R.string.pairing_navtitle);
        shown(connect, R.id.textview_searching_descr);
        // a failed pairing shows the result with retry and support
        connect.finishSetup(false);
        shadowMainLooper().idle();
        shown(connect, R.id.failureRetry_btn);
        // The support button must open a dialog holding the FAQ text.
        connect.findViewById(R.id.customer_support_btn).performClick();
        shadowMainLooper().idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.content_dialog_faq_text));

        shown(start(RequestClickPairKeyActivity.class, new Intent(app, RequestClickPairKeyActivity.class)), R.id.text_view_pairing_prompt);
    }

    @Test
    public void notificationScreens() {
        // the setup flow opens it without extras; its Finish leads to the tutorial
        NotificationActivity notifications = start(NotificationActivity.class, new Intent(app, NotificationActivity.class));
        assertTitle(notifications, R.string.setup_notifications_titletext);
        shown(notifications.findViewById(R.id.messaging_ctn), R.id.notification_swt);
        // The Finish button is found by its btn_done label.
        click(notifications, R.string.btn_done);
        shown(follow(notifications, TutorialActivity.class), R.id.textview_title);

        // With the home extra, the screen's edit buttons start the pickers. The same instance is
        // used for both, since follow consumes the intents it reads.
        Activity fromHome = start(NotificationActivity.class, new Intent(app, NotificationActivity.class).putExtra("NAVIGATION_STRATEGY_HOME", true));
        fromHome.findViewById(R.id.messaging_ctn).findViewById(R.id.notificationEdit_btn).performClick();
        shown(follow(fromHome, NotificationPickerActivity.class), R.id.listview_applications);
        fromHome.findViewById(R.id.calendar_ctn).findViewById(R.id.notificationEdit_btn).performClick();
        shown(follow(fromHome, NotificationCalendarsActivity.class), R.id.list_view_calendars);
        // its row shows only for a paired model with favourites; started as the row starts it
        Activity favorites = start(NotificationFavoriteContactsActivity.class, new Intent(app, NotificationFavoriteContactsActivity.class)
                .putExtra("KEY_NOTIFICATION_TYPE", "FAVORITES").putExtra("NAVIGATION_STRATEGY_HOME", true));
        // The add button must start the search screen for new favorites.
        favorites.findViewById(R.id.button_add).performClick();
        shown(follow(favorites, NotificationFavoriteAddActivity.class), R.id.edit_searchbar);
    }

    @Test
    public void homeSettingsAndHelpScreens() {
        Activity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        shown(home, R.id.homeScreen_ctn);
        shown(home, R.id.connectionStatus_lbl);

        Activity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertTitle(settings, R.string.settings_title);
        // The goal dialog is a DialogFragment found by its GoalTracker_fragment tag.
        settings.findViewById(R.id.button_set_goal).performClick();
        shadowMainLooper().idle();
        assertNotNull(dialogView(settings, "GoalTracker_fragment", R.id.edit_text_goal_step));

        Activity help = start(HelpActivity.class, new Intent(app, HelpActivity.class));
        assertTitle(help, R.string.help_navbar_titletext);
        shown(help, R.id.textview_firmware_version);
        // Taps the first view carrying the support label.
        click(help, R.string.customer_support_help_label);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.content_dialog_support_phone_ctn));
        click(help, R.string.help_privacypolicy_titletext);
        Activity viewer = follow(help, HelpViewerActivity.class);
        assertTitle(viewer, R.string.help_privacypolicy_titletext);
        shown(viewer, R.id.webview_content);
        shown(start(DebugActivity.class, new Intent(app, DebugActivity.class)), R.id.device_nodeid);
        shown(start(BrandUrlViewerActivity.class, new Intent(app, BrandUrlViewerActivity.class)), R.id.web_view);
    }

    @Test
    public void stepsProgressShowsEachTab() {
        Activity steps = start(StepsProgressActivity.class, new Intent(app, StepsProgressActivity.class));
        shown(steps, R.id.daily_step_number);
        steps.findViewById(R.id.week_tab).performClick();
        shadowMainLooper().idle();
        shown(steps, R.id.bar_chart_view);
        steps.findViewById(R.id.month_tab).performClick();
        shadowMainLooper().idle();
        shown(steps, R.id.month_view);
    }

    @Test
    public void firmwareScreens() {
        shown(start(FirmwareNewFeaturesActivity.class, new Intent(app, FirmwareNewFeaturesActivity.class)), R.id.btnDownloadInstall);
        shown(start(FirmwareUpdatingActivity.class, new Intent(app, FirmwareUpdatingActivity.class)), R.id.progressPieChart);
        assertTitle(start(FirmwareFailureActivity.class, new Intent(app, FirmwareFailureActivity.class)), R.string.error_updating_watch);
    }

    @Test
    public void worldClockScreens() {
        Activity list = start(WorldClockListActivity.class, new Intent(app, WorldClockListActivity.class));
        assertTitle(list, R.string.world_clock_list_title);
        list.findViewById(R.id.button_add).performClick();
        Activity add = follow(list, WorldClockAddActivity.class);
        assertTitle(add, R.string.world_clock_add_title);
        shown(add, R.id.edit_text_search);
        add.findViewById(R.id.button_info).performClick();
        shadowMainLooper().idle();
        assertNotNull(dialogView(add, "WorldClockInfoDialogFragment", R.id.url_link));
    }

    /**
     * The event is passed as its enum ordinal under the ActionType extra. The dialog shown must
     * carry the error title and a visible right button.
     */
    @Test
    public void commandErrorShowsMessageDialog() {
        // CommandResponseActionReceiver passes the service's event on as ActionType
        start(MessageDialogActivity.class, new Intent(app, MessageDialogActivity.class)
                .putExtra("ActionType", MainService.ServiceEvent.SET_TIME_CONFIG_ERROR.ordinal()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.command_response_action_error_type),
                ((TextView) dialog.findViewById(R.id.popup_msg_title)).getText().toString());
        assertTrue(dialog.findViewById(R.id.popupMsgButtonRight_btn).isShown());
    }

    /**
     * setup() runs create, start, resume and makes the window visible; the idle afterwards runs
     * the work those steps posted.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowMainLooper().idle();
        return activity;
    }

    /** Starts the screen that from asked for, as the system would. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Pops started intents in order and discards those for other classes, as well as intents
        // with no component. The first one naming screen is started through start with its exact
        // extras. If none matches, an AssertionError names both screens.
        shadowMainLooper().idle();
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return start(screen, next);
            }
        }
        throw new AssertionError(from.getLocalClassName() + " did not start " + screen.getSimpleName());
    }

    /**
     * Searches the whole window, so toolbar views are found too.
     */
    private static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /**
     * Failure messages use the id's resource entry name. isShown requires the view and each
     * ancestor to be visible and attached.
     */
    private static View shown(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        assertTrue(root.getResources().getResourceEntryName(id) + " not shown", view.isShown());
        return view;
    }

    /**
     * Every titled screen shows its title in the shared toolbar label.
     */
    private static void assertTitle(Activity activity, int title) {
        assertEquals(activity.getString(title), ((TextView) shown(activity, R.id.text_view_toolbar_title)).getText().toString());
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case, so the first
     * hit in tree order may hold longer text.
     */
    private static View withText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(activity.getString(text), found.isEmpty());
        return found.get(0);
    }

    /** Clicks the view carrying the text, as a user would. */
    private static void click(Activity activity, int text) {
        // The idle lets the screen or dialog the click opens come up before the caller checks.
        withText(activity, text).performClick();
        shadowMainLooper().idle();
    }

    /**
     * Looked up by tag in the support fragment manager, so the activity must be a
     * FragmentActivity. requireDialog throws IllegalStateException if the fragment has no dialog.
     */
    private static View dialogView(Activity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.requireDialog().findViewById(id);
    }
}
