package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the phone around the app, the parts Robolectric leaves to its caller: the
 * package's signature (the test certificate the config file is encrypted for), the Bluetooth
 * switch, services created when they are bound (Runner), and the activity manager that brings up
 * each screen the app starts and drops each one it finishes.
 */
public class Phone {
    /**
     * Robolectric's runner, with bound services created and run as Android runs them, and each
     * test in a process of its own (a sandbox of its own), so the app's static state starts empty.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            System.setProperty("robolectric.bindRealServices", "true");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                    .build();
        }
    }

    /** The screens started and not finished, the one shown last. */
    public static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The screen outside the app shown over it, if any. */
    public static Intent outside;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs the package as this phone holds it: signed with the test certificate (the config
     * file is encrypted for it), on a phone with an Android id.
     */
    public static void installSignature() throws Exception {
        try (InputStream in = Phone.class.getResourceAsStream("/signing/test-cert.der")) {
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                    new Signature[] {new Signature(in.readAllBytes())};
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    public static void bluetoothOn() {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
    }

    /** Taps the app's icon: the launcher intent of the package, in a run with no screens yet. */
    public static void launch() {
        screens.clear();
        outside = null;
        start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public static Activity shown() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /**
     * Lets the main looper run for the given time, screens coming and going. Its clock keeps pace
     * with the wall clock, which the app also reads, and background threads get their turn.
     */
    public static void run(long millis) throws InterruptedException {
        long begin = System.currentTimeMillis();
        for (long t = 100; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(Math.max(1, begin + t - System.currentTimeMillis()));
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                start(next);
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> screen = screens.get(i);
                if (screen.get().isFinishing()) {
                    screens.remove(i);
                    if (i == screens.size()) {
                        screen.pause().stop();
                        if (!screens.isEmpty()) {
                            screens.get(i - 1).restart().resume();
                        }
                    }
                    screen.destroy();
                }
            }
        }
    }

    /** The system's permission dialog: the user allows what the shown screen asked for. */
    public static void allowPermissions() throws InterruptedException {
        ShadowActivity.PermissionsRequest request = shadowOf(shown()).getLastRequestedPermission();
        System.out.println("[phone] allowed: " + Arrays.toString(request.requestedPermissions));
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shown().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        back();
    }

    /**
     * The user comes back from the screen outside the app, with the notification access asked
     * for there given to the app's notification listener.
     */
    public static void allowNotificationAccess() throws InterruptedException {
        Intent listener = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        ServiceInfo service = app().getPackageManager().queryIntentServices(listener, 0).get(0).serviceInfo;
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(service.packageName, service.name).flattenToString());
        System.out.println("[phone] notification access: " + service.name);
        back();
    }

    /** Back from a screen outside the app (settings, a permission dialog) to the app's screen. */
    public static void back() throws InterruptedException {
        outside = null;
        screens.get(screens.size() - 1).resume();
        run(5000);
    }

    public static void start(Intent intent) {
        if (intent.getComponent() == null || !app().getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("[phone] outside the app: " + intent);
            // A system screen or dialog comes to the front.
            if (outside == null && !screens.isEmpty()) {
                screens.get(screens.size() - 1).pause();
            }
            outside = intent;
            return;
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        screens.add(Robolectric.buildActivity(screen, intent).setup());
    }
}
