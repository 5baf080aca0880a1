/*
 * Drives the cloud profile upload through the launched app with a paired simulated watch. Setup
 * pairs the watch and stores one 1234-step record. The first test starts the sync from Home's
 * MainService and polls the task's status string: first it ends in Failure with no access token,
 * then in Success once a token row exists. It then checks the items the task built, keyed by scope
 * and hash key, and that the stored record is still unposted. The second test shows that a
 * declined term with a data pause refuses the sync before any task exists.
 */
package app.activitydownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.data.DataService;
import app.data.constants.ActivityRecordSql;
import app.sync.SettingsSyncTest;
import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.ProfileItem;
import com.hp.models.dtos.ActivityRecordDto;
import com.hp.wearable_template_app.activity.HomeActivity;
import host.Phone;
import host.Watch;

/**
 * The profile upload to the cloud. No transport exists in the code: the task builds its items
 * from the stores and reports success without sending them.
 */
@RunWith(Phone.Runner.class)
public class ProfileUploadTaskTest {
    Application app;
    DataService data;

    /**
     * The app, its signature and the Bluetooth radio are set up before the watch advertises and is
     * paired. The record saved afterwards is the one the upload test expects back as its
     * STEP_COUNT item.
     */
    @Before
    public void thePairedWatch() throws Exception {
        app = Phone.app();
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(app);
        watch.advertise();
        data = SettingsSyncTest.paired(app, watch);
        ActivityRecordDto record = new ActivityRecordDto();
        record.setEventTime(1700000000000L);
        // This 1234 comes back as the STEP_COUNT item's value, 1234L, in the first test.
        record.setStepCount(1234);
        data.saveActivityRecord(record);
    }

    /** What the sign-in stores. */
    void signIn() {
        // Writes the token row directly, with bound arguments, an empty secret, expires and
        // refresh, and is_anon 0. Only the presence of this row differs between the Failure run
        // and the Success run.
        data.databaseHolder.accessTokenDbHelper.database.execSQL("INSERT INTO access_token_table (account_id, access_token, secret, expires, refresh, is_anon) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {"user", "token", "", "", "", 0});
    }

    /** The launcher, until Home shows the watch connected. */
    static MainService launch() throws InterruptedException {
        Phone.launch();
        // Polls until the shown Home activity's service reports a BLE connection, giving up at the
        // 15000 limit. The service is then read again from whichever activity is shown.
        Phone.runUntil(() -> ((HomeActivity) Phone.shown()).mainService.isBleConnected(), 15000);
        return ((HomeActivity) Phone.shown()).mainService;
    }

    @Test
    public void theUploadFailsWithoutATokenAndWithOneBuildsThePreferenceAndStepItemsWithoutSendingThem() throws Exception {
        MainService service = launch();
        assertTrue(service.startProfileSync()); // as a changed setting starts it
        // The wait only polls; the assertion after it is what fails the test if the status never
        // reaches Failure.
        Phone.passUntil(() -> "Failure".equals(service.profileSyncTask.status), 60);
        assertEquals("Failure", service.profileSyncTask.status);

        signIn();
        // A second start on the same service is accepted after the failed run, and its task
        // replaces profileSyncTask.
        assertTrue(service.startProfileSync());
        Phone.passUntil(() -> "Success".equals(service.profileSyncTask.status), 60);

        ProfileUploadTask task = service.profileSyncTask;
        assertEquals("Success", task.status);
        Map<String, Object> items = new HashMap<>();
        for (ProfileItem item : task.profileItems) {
            // Items are keyed as scope + "/" + hash key, so an item with an empty hash key gives
            // "STEP_COUNT/". Two items with the same key keep only the later value.
            items.put(item.getScopeString() + "/" + item.getHashKey(), item.getHashValue());
        }
        assertEquals("{\"GoalSteps\":10000}", items.get("PREFERENCES/PREFERENCES_GLOBAL_SETTING"));
        assertEquals(1234L, items.get("STEP_COUNT/"));
        // Nothing was sent: the record is still unposted.
        assertEquals(1, data.databaseHolder.activityDbHelper.queryActivityRecords(ActivityRecordSql.selectUnpostedQueryOld).size());
    }

    @Test
    public void aDeclinedTermThatPausesDataStopsTheUpload() throws Exception {
        signIn();
        // Term 32 offers version 2 with datapause true, and a DECLINED status for that version
        // waits to be sent; both are written before the launch.
        app.getSharedPreferences("wearables", Context.MODE_PRIVATE).edit()
                .putString("terms_and_conditions_available", "{\"value\":[{\"id\":\"32\",\"latest\":{\"datapause\":true,\"version\":2}}]}")
                .putString("terms_and_conditions_to_send", "[{\"id\":\"32\",\"version\":2,\"status\":\"DECLINED\"}]")
                .apply();

        MainService service = launch();

        // A refused start returns false and leaves profileSyncTask null, unlike the started syncs
        // above.
        assertFalse(service.startProfileSync());
        assertNull(service.profileSyncTask);
    }
}
