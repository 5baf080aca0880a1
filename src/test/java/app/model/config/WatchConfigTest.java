/*
 * Loads the app's packaged configuration through WatchConfig and checks the values it yields.
 * loadWatchFeatures fills one instance's feature flags, home screen list and preference defaults
 * for one model id. Creating MainService fills the static WatchConfig.defaults with the database
 * key, the BLE service and characteristic UUIDs and the supported model ids. Both paths decrypt
 * the file with the installed signing certificate, so each test needs Phone.installSignature to
 * have run first.
 */
package app.model.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hp.controller.MainService;

import host.Phone;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shipped res/raw/config, decrypted with the signing certificate: the service start's keys and its one watch model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installSigningCertificate() throws Exception {
        // Runs before every test, because both loading paths decrypt with the certificate this
        // installs.
        Phone.installSignature();
    }

    @Test
    public void modelFeaturesAndPreferenceDefaultsAreLoaded() {
        WatchConfig config = new WatchConfig();
        // 0x0B21 is the model id the configuration lists; the second test finds it as the only
        // entry of sensorIds.
        config.loadWatchFeatures(context, (short) 0x0B21, true);

        assertTrue(config.calendarFeatureEnabled);
        assertTrue(config.worldClockEnabled);
        assertTrue(config.preferenceFeatureEnabled);
        assertTrue(config.favoriteContactEnabled);
        // The home screen features come back in the file's order, which the list equality checks.
        assertEquals(Arrays.asList("WorldClock", "Activity", "BrandUrl", "Settings", "Notifications"), config.homeScreenFeatures);
        assertTrue(config.gridLayout);
        assertEquals("file:///android_asset/help/faq_%s.html", config.offlineFaqsUrl);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), config.preferenceFeatureIds);
        // Each default sits inside its limits: brightness 3 lies in 1..3 and the daily goal 10000
        // lies in 1000..50000.
        assertEquals(Arrays.asList(3, 3, 1), Arrays.asList(config.brightnessValue, config.brightnessMax, config.brightnessMin));
        assertEquals(0, config.clockFormat);
        assertFalse(config.dndEnabled);
        assertEquals(Arrays.asList(22, 0, 7, 0),
                Arrays.asList(config.dndStartHour, config.dndStartMinute, config.dndEndHour, config.dndEndMinute));
        assertTrue(config.activityTrackingEnabled);
        assertEquals(Arrays.asList(10000, 50000, 1000), Arrays.asList(config.dailyGoalValue, config.dailyGoalMax, config.dailyGoalMin));
    }

    @Test
    public void serviceStartReadsTheSharedKeysUuidsAndModelIds() {
        // Only create is driven. The asserts below read the static defaults that the service start
        // filled, not a new instance.
        Robolectric.buildService(MainService.class).create();

        WatchConfig config = WatchConfig.defaults;
        assertEquals("29d3cc7b607e2295a7144a76a205a1c9", config.databaseKey);
        assertEquals("88ad63e2-f45a-44ba-87e8-13733a422896", config.normalPrimaryServiceUuid);
        assertEquals("27f4ad60-4cdc-454e-9ee7-0f9293443493", config.normalTxRxCharacteristicUuid);
        assertEquals("331c2964-a898-4e40-bc2e-31e5b47c5b37", config.normalPairKeyCharacteristicUuid);
        assertEquals("2c173eab-3be5-4072-8f1b-ab0d0e465b7c", config.dfuMcuPrimaryServiceUuid);
        // The standard Bluetooth client characteristic configuration descriptor UUID, written to
        // turn on notifications.
        assertEquals("00002902-0000-1000-8000-00805f9b34fb", config.clientCharacteristicConfigUuid);
        assertArrayEquals(new short[] {0x0B21}, config.sensorIds);
        assertEquals((short) 0x2C5A, config.vendorIdValue);
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(config.mcuBaseVersion, config.radioBaseVersion));
    }

    @Test
    public void anUnknownModelLeavesTheLoadedOneInPlace() {
        WatchConfig config = new WatchConfig();
        config.loadWatchFeatures(context, (short) 0x0B21, true);
        // 0x0B22 is not in the file, so this call must leave every field from the first load in
        // place instead of clearing it.
        config.loadWatchFeatures(context, (short) 0x0B22, true);

        assertTrue(config.worldClockEnabled);
        assertEquals(10000, config.dailyGoalValue);
    }
}
