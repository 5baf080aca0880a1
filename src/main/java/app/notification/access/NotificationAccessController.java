/*
 * Drives the path from a user request to the notification screen. connectAndThen stores an action
 * and arms the flow. startConnection then goes straight on if the watch is already enabled;
 * otherwise it starts BLE request 15, sends a system config and arms a 20-second timeout. A
 * successful response starts a config sync, and its result checks the notification listener
 * permission, opening system settings if it is missing or the notification screen if it is
 * granted. A failed response or the timeout removes the bond and returns to the connect screen.
 * service is not set here, and while it is null connectAndThen and tryConnect return false.
 */
package app.notification.access;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import app.ble.callback.EntryListener;
import app.device.command2.BaseObj;
import app.notification.NotificationSourceManager;
import app.sync.SyncAllConfigService;

import com.hp.android.notificationsdk.listener.ListenerService;
import com.hp.controller.MainService;
import com.hp.wearable_template_app.activity.ConnectYourWatchActivity;
import com.hp.wearable_template_app.activity.NotificationActivity;

/**
 * Controls the process of granting notification access
 */
public class NotificationAccessController {

    public Activity activity;
    /**
     * Set only by connectAndThen and cleared by disconnect; tryConnect resumes only while it is
     * true.
     */
    public boolean ready;
    /**
     * Bound to the activity's main looper, so connectTimeout runs on that looper's thread.
     */
    public Handler handler;

    /**
     * Runs just before either destination activity is started, on success or on timeout.
     */
    public Runnable pendingAction;

    public MainService service = null;

    public NotificationAccessController(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(activity.getMainLooper());
    }

    /**
     * Continues the connection flow if one was started
     */
    public boolean tryConnect() {
        if (!ready) {
            return false;
        }
        if (service == null) {
            return false;
        }

        startConnection();

        return true;
    }

    public final void startConnection() {
        if (!service.isWatchEnabled()) {
            // Stopping before starting keeps connectionListener registered only once for request
            // 15.
            service.stopBleRequest((byte) 15, connectionListener);
            service.startBleRequest((byte) 15, connectionListener);

            byte enable = (byte) 1;
            byte type = (byte) 4;

            service.setSystemConfig(type, enable);
            // If no response cancels it within 20,000 ms, connectTimeout tears the attempt down.
            handler.postDelayed(connectTimeout, 20000);
        } else {
            launchNotificationActivity();
        }
    }

    public void disconnect() {
        // The timeout is cancelled first, so it cannot navigate away after the flow is abandoned.
        handler.removeCallbacks(connectTimeout);
        ready = false;
        if (service != null) {
            service.stopBleRequest((byte) 15, connectionListener);

            SyncAllConfigService sc = service.getSyncManager();
            if (sc.callbacks.contains(permissionListener)) {
                sc.callbacks.remove(permissionListener);
            }
        }
    }

    public SyncAllConfigService.ResultCallback permissionListener = new SyncAllConfigService.ResultCallback() {
        public void onResult(boolean state) {
            ComponentName componentName = new ComponentName(activity, ListenerService.class);
            // The secure setting lists enabled listener components as flattened names; a substring
            // check for this app's ListenerService decides access, and the state argument is not
            // read.
            String flat = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
            boolean enabled = flat != null && flat.contains(componentName.flattenToString());

            if (!enabled) {
                // show permission requirement screen
                NotificationSourceManager.getInstance();
                activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            } else {
                launchNotificationActivity();
            }
        }
    };

    public EntryListener connectionListener = new EntryListener() {

        @Override
        public void onReceive(BaseObj response) {

            // Any response cancels the pending timeout; a failure then runs the timeout path at
            // once.
            handler.removeCallbacks(connectTimeout);

            if (response.ok) {
                if (service != null) {
                    SyncAllConfigService syncAllConfigService = service.getSyncManager();
                    // The permission listener is removed and then added again around the sync
                    // start, so it stays registered exactly once.
                    if (syncAllConfigService.callbacks.contains(permissionListener)) {
                        syncAllConfigService.callbacks.remove(permissionListener);
                    }
                    service.stopBleRequest((byte) 15, connectionListener);
                    service.handleSyncState(true);
                    SyncAllConfigService sc = service.getSyncManager();
                    if (!sc.callbacks.contains(permissionListener)) {
                        sc.callbacks.add(permissionListener);
                    }
                    service.getSyncManager().startSync();
                }
            } else {
                connectTimeout.run();
            }
        }
    };

    public Runnable connectTimeout = new Runnable() {
        public void run() {
            if (service != null) {
                service.stopBleRequest((byte) 15, connectionListener);
                // The stored action still runs on this path before the connect screen replaces the
                // current task.
                service.triggerBondRemoval();
                if (pendingAction != null) {
                    pendingAction.run();
                }

                Intent newIntent = new Intent(activity, ConnectYourWatchActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(newIntent);
            }
        }
    };

    public final void launchNotificationActivity() {
        if (pendingAction != null)
            pendingAction.run();

        Intent intent = new Intent(activity, NotificationActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the existing task, so back does not return to the
        // caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Nav to the notification activity or config your watch
     */
    public boolean connectAndThen(Runnable pendingAction) {

        if (service == null) {
            return false;
        }

        // A new call overwrites any earlier stored action.
        this.pendingAction = pendingAction;

        ready = true;
        startConnection();

        return true;
    }
}
