/*
 * Keeps the notification ListenerService alive in this app's process. When this service is
 * created, it looks for ListenerService among the running services with the same process id. If it
 * finds no such entry, it disables and then re-enables that component so the system starts it
 * again. The service refuses binding and asks to be restarted after being killed.
 */
package com.hp.wearable_template_app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.hp.android.notificationsdk.listener.ListenerService;

import java.util.List;

public class NotificationListenerMonitorService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        ensureCollectorRunning();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is the value of START_STICKY, so the system recreates this service after killing it,
        // which runs onCreate and the check again.
        return 1;
    }

    /**
     * Ensures that the ListenerService is running in this process. If it is not, the component
     * is disabled and enabled again.
     */
    private void ensureCollectorRunning() {
        ComponentName collectorComponent = new ComponentName(this, ListenerService.class);
        String log = "ensureCollectorRunning collectorComponent: " + collectorComponent;
        boolean collectorRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        // With no list the check cannot be made, so the component is left as it is.
        if (runningServices == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.equals(collectorComponent)) {
                android.os.Process.myPid();
                if (service.clientLabel != 0) {
                    getResources().getString(service.clientLabel);
                }
                // A match in another process does not count; only an entry in this process marks
                // the collector as running.
                if (service.pid == android.os.Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (!collectorRunning) {
            ComponentName component = new ComponentName(this, ListenerService.class);
            PackageManager pm = getPackageManager();
            // Disabling first and enabling second leaves the component enabled, and DONT_KILL_APP
            // keeps this process alive through both changes.
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
