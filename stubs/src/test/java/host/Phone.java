package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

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
     * Each test runs at local noon, away from the app's 23:50 to 00:10 rule for the watch's time.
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

        @Override
        protected Statement methodBlock(FrameworkMethod method) {
            Statement test = super.methodBlock(method);
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    TimeZone zone = TimeZone.getDefault();
                    TimeZone.setDefault(zoneAt(12));
                    try {
                        test.evaluate();
                    } finally {
                        TimeZone.setDefault(zone);
                    }
                }
            };
        }
    }

    /** A fixed zone where it is now the given hour (00:00 give or take 7 minutes for 0). */
    public static TimeZone zoneAt(int hour) {
        long offset = Math.floorMod(hour * 3600000L - System.currentTimeMillis() % 86400000L + 12 * 3600000L, 86400000L) - 12 * 3600000L;
        long quarters = Math.round(offset / 900000.0);
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", quarters < 0 ? "-" : "+", Math.abs(quarters) / 4, Math.abs(quarters) % 4 * 15));
    }

    /**
     * The phone's Bluetooth stack removing a bond it made: Robolectric drops it, and here the
     * adapter's list and the apps hear of it too. robolectric.properties names it for every test.
     */
    @Implements(BluetoothDevice.class)
    public static class Bonds extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        @Implementation
        @Override
        protected boolean removeBond() {
            int previous = device.getBondState();
            if (!super.removeBond()) {
                return false;
            }
            BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.remove(device);
            shadowOf(adapter).setBondedDevices(bonded);
            bondState(device, previous, BluetoothDevice.BOND_NONE);
            return true;
        }
    }

    /** The device's bond changes, and the apps hear of it. */
    public static void bondState(BluetoothDevice device, int previous, int state) {
        shadowOf(device).setBondState(state);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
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
     * file is encrypted for it), on a phone with an Android id and the platform's permission groups.
     */
    public static void installSignature() throws Exception {
        try (InputStream in = Phone.class.getResourceAsStream("/signing/test-cert.der")) {
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                    new Signature[] {new Signature(in.readAllBytes())};
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The platform's permission groups that Robolectric leaves out, with their labels.
        String[][] groups = {{"LOCATION", "Location"}, {"PHONE", "Phone"}, {"SMS", "SMS"}, {"CALL_LOG", "Call logs"}};
        for (String[] group : groups) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = "android.permission-group." + group[0];
            info.nonLocalizedLabel = group[1];
            shadowOf(app().getPackageManager()).addPermissionGroupInfo(info);
        }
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
            startNext();
            runServices();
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

    /** The services the app started, each kept created by a binding of the system's own, as Android keeps a started service. */
    public static final Map<ComponentName, ServiceConnection> started = new HashMap<>();
    /** The starts not delivered yet, from any thread. */
    static final Queue<Intent> starts = new ConcurrentLinkedQueue<>();
    static int startId;

    /** The app's context starting a service: Robolectric records it, and the phone runs it. robolectric.properties names it for every test. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Starts extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            starts.add(service);
            return super.startService(service);
        }
    }

    /**
     * Runs the services the app started, as the system does: each start reaches the one instance
     * of its service (created for it, or already bound by the app), a service that stops itself
     * or is stopped goes, and the activity manager lists those that run.
     */
    static void runServices() {
        for (Intent start : starts) {
            if (!started.containsKey(start.getComponent())) {
                ServiceConnection system = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                app().bindService(new Intent().setComponent(start.getComponent()), system, Context.BIND_AUTO_CREATE);
                started.put(start.getComponent(), system);
            }
            Service service = instance(start.getComponent());
            if (service != null) {
                starts.remove(start);
                service.onStartCommand(start, 0, ++startId);
            }
        }
        Intent intent;
        List<ComponentName> stopped = new ArrayList<>();
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent());
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName component : new ArrayList<>(started.keySet())) {
            Service service = instance(component);
            if (stopped.contains(component) || service != null && shadowOf(service).isStoppedBySelf()) {
                app().unbindService(started.remove(component));
            } else {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = component;
                info.pid = Process.myPid();
                running.add(info);
            }
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The instance Robolectric created for the bindings of the service, once it is created. */
    static Service instance(ComponentName component) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Map<?, ?> records = ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        Object record = records.get(component);
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    /** Brings up what the app started since. */
    static void startNext() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            start(next);
        }
    }

    /**
     * Lets the given seconds pass ten times faster than run does, for the app's long timers
     * (reconnect loop, retries): each second the looper clock jumps 900 ms, then runs 100 ms.
     */
    public static void pass(int seconds) throws InterruptedException {
        for (int s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
            run(100);
        }
    }

    /**
     * Runs as run does until the condition holds, for at most the given time: a fast machine goes
     * on as soon as the app is there, a slow one gets the time it needs. A condition that fails
     * or throws (its screen not up yet) does not hold.
     */
    public static void runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !holds(condition); t += 100) {
            run(100);
        }
    }

    /** Runs as runUntil does until the checks pass, then makes them once more. */
    public static void runUntilChecked(Runnable checks, long maxMillis) throws InterruptedException {
        runUntil(() -> {
            checks.run();
            return true;
        }, maxMillis);
        checks.run();
    }

    /** Passes as pass does until the condition holds, for at most the given seconds. */
    public static void passUntil(BooleanSupplier condition, int maxSeconds) throws InterruptedException {
        for (int s = 0; s < maxSeconds && !holds(condition); s++) {
            pass(1);
        }
    }

    static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError | RuntimeException notYet) {
            return false;
        }
    }

    /** How often the user denied each permission: twice, and Android no longer asks for it. */
    static final Map<String, Integer> denials = new HashMap<>();

    /**
     * The system's permission dialog: the user allows, or denies, what the shown screen asked for.
     * The result reaches the screen through its result dispatch, as the dialog's own, so the screen
     * may ask for the next permission from there.
     */
    public static void answerPermissions(boolean allow) throws InterruptedException {
        startNext(); // the dialog comes up
        System.out.println("[phone] " + (allow ? "allowed: " : "denied: ") + Arrays.toString(outside.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        answer(allow);
        startNext();
        if (outside == null) {
            back();
        }
    }

    /**
     * The answer to the request shown: as from Android 11, once denied the app may show why it
     * asks, and denied again it is not asked any more.
     */
    static void answer(boolean allow) {
        Intent dialog = outside;
        outside = null;
        String[] permissions = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(app()).grantPermissions(permissions[i]);
                denials.remove(permissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
                denials.merge(permissions[i], 1, Integer::sum);
            }
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], denials.getOrDefault(permissions[i], 0) == 1);
        }
        shadowOf(shown()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * The user comes back from the screen outside the app, with the notification access asked
     * for there given to the app's notification listener, which the system then binds.
     */
    public static void allowNotificationAccess() throws Exception {
        Intent listener = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        ServiceInfo service = app().getPackageManager().queryIntentServices(listener, 0).get(0).serviceInfo;
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(service.packageName, service.name).flattenToString());
        System.out.println("[phone] notification access: " + service.name);
        Robolectric.buildService(Class.forName(service.name).asSubclass(NotificationListenerService.class), listener)
                .create().bind().get().onListenerConnected();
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
            // A permission denied twice: Android answers at once, without the dialog.
            String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (asked != null && Arrays.stream(asked).allMatch(p -> denials.getOrDefault(p, 0) > 1)) {
                outside = intent;
                answer(false);
                return;
            }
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
