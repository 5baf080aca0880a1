/*
 * Reacts to watch link events from the BLE layer and drives the service's connection side effects.
 * onFlag records the connected flag and sets stateChanged when it differs from the previous value.
 * On a drop it arms a one-day alarm, refreshes service state and may reconnect; on a connect it
 * undoes that setup and may post a delayed disconnect check. onConnected reads the stateChanged
 * left by onFlag, starts a status request through connectListener and posts reconnectRunnable as a
 * 5 second fallback. Whichever of onSysSts or that runnable runs first stops the request and
 * starts syncing, with all timers going through service.mainHandler.
 */
package app.service.listener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.ble.callback.BleConnectCallback;
import app.ble.callback.DeviceListener;
import app.ble.callback.FlagListener;
import app.status.WatchFailure;
import app.settings.AppUtils;
import app.event.codec.ByteUtils;
import app.device.command2.SysStatus;
import app.model.config.WatchPrefs;
import app.sync.ActivityReadHelper;
import app.sync.ConnectionState;
import app.sync.TimerRestartTask;
import app.sync.WatchDisconnectedNotificationController;
import app.service.receiver.WatchDisconnectAlarmReceiver;

import app.util.Logger;

import com.hp.controller.MainService;

import java.util.Calendar;

public class ConnectionStatusListener implements FlagListener, DeviceListener {

    public final MainService service;
    /**
     * One receiver instance, so the same object is registered on a disconnect and unregistered on
     * a later connect.
     */
    public BroadcastReceiver watchDisconnectReceiver = new WatchDisconnectAlarmReceiver();
    public Runnable disconnectRunnable;
    public Runnable reconnectRunnable;
    /**
     * True when the latest onFlag value differed from the one before it; onConnected also reads
     * it.
     */
    public boolean stateChanged;
    public boolean connected;
    public BleConnectCallback connectListener;
    /**
     * Last value sent by broadcastConnectionStatus, guarded by this object's monitor so each flip
     * of the flag is broadcast once.
     */
    public boolean notifiedConnected;

    public ConnectionStatusListener(MainService mainService) {
        this.service = mainService;
        disconnectRunnable = new DisconnectCheckRunnable(this);
        reconnectRunnable = new ReconnectCheckRunnable(this);
        // Answers the status request that onConnected starts, and stays registered until onSysSts
        // or ReconnectCheckRunnable stops it.
        connectListener = new BleConnectCallback() {

            @Override
            public void onSysSts(SysStatus sysStatus) {

                // Cancels the 5 second fallback so one connection does not start a sync twice.
                service.mainHandler.removeCallbacks(reconnectRunnable);
                MainService mainService = service;
                mainService.stopBleRequest((byte) 1, connectListener);
                // Preferences are reloaded on every status reply, so needSyncToWatch reflects the
                // latest stored value.
                WatchPrefs watchPrefs = new WatchPrefs(service);
                watchPrefs.loadPreferences();
                // Bit 8 of the reported flags, or a pending local change, forces a full sync. For
                // example, flags 0x100 take this branch even when needSyncToWatch is false.
                if (SysStatus.hasFlag(sysStatus.flags, 1 << 8) || watchPrefs.needSyncToWatch) {
                    service.getSyncManager().startSync();
                } else {
                    service.startSyncIfEnabled();
                }

            }
        };
    }

    @Override
    public void onFlag(boolean connected) {
        // Computed before connected is overwritten, so a repeated false leaves stateChanged false
        // and the alarm, analytics and reconnect below run once per drop.
        stateChanged = this.connected != connected;
        this.connected = connected;
        service.updateForegroundNotification();
        if (connected) {
            ByteUtils.formatTimestamp(Calendar.getInstance().getTimeInMillis());
            WatchDisconnectedNotificationController.getInstance().cancelNotification(service);
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that is ignored because a connect can arrive without an earlier drop.
            try {
                service.unregisterReceiver(watchDisconnectReceiver);
            } catch (IllegalArgumentException e) {
            }
            // The flag says connected but the BLE link is down. After 60 seconds
            // DisconnectCheckRunnable restarts the connection if that is still true.
            if (!service.isBleConnected()) {
                service.mainHandler.postDelayed(disconnectRunnable, 60000);
            }
        } else {
            if (stateChanged) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // 86400000 ms is 24 hours, so the alarm time is one day after the drop.
                    long currentTimeMillis = calendar.getTimeInMillis() + 86400000;
                    // The receiver is registered for the same action string the PendingIntent
                    // broadcasts, so the alarm reaches watchDisconnectReceiver.
                    service.registerReceiver(watchDisconnectReceiver, new IntentFilter(service.getPackageName() + "." + "WatchDisconnectAlarm"));
                    ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).set(0, currentTimeMillis, PendingIntent.getBroadcast(service, 7, new Intent(service.getPackageName() + "." + "WatchDisconnectAlarm"), 268435456));
                    ByteUtils.formatTimestamp(calendar.getTimeInMillis());
                } catch (Exception exception) {
                    Logger.logError(exception, Logger.builder("enableWatchDisconnectedAlarm.Exception = "), "ConnStatusListener");
                }
                AppUtils.sendAnalyticsConnectionBroadcast(service, ConnectionState.DISCONNECTED);
                // Drops any disconnect check still pending from an earlier connected flag.
                service.mainHandler.removeCallbacks(disconnectRunnable);
            }
            // These refreshes run on every disconnected flag, whether or not it changed.
            service.refreshCalendars();
            service.cancelDeferredTask();
            service.refreshSyncManager();
            // While paused, nothing reconnects or clears. An enabled watch reconnects only on a
            // fresh drop, and a disabled watch that is no longer paired has its data cleared and
            // bond removal started.
            if (!service.isPaused) {
                if (service.isWatchEnabled()) {
                    if (stateChanged) {
                        service.reconnect(false);
                    }
                } else if (!service.isWatchPaired()) {
                    service.clearAllData();
                    service.triggerBondRemoval();
                }
            }
        }
        // Synchronized so two callers cannot both see the old value and broadcast twice.
        synchronized (this) {
            if (notifiedConnected != connected) {
                notifiedConnected = connected;
                broadcastConnectionStatus(connected);
            }
        }

    }

    @Override
    public void onDeviceError(WatchFailure failure, int errorCode) {
        service.updateForegroundNotification();
        // Only error code 133 gets its own analytics event; every error refreshes the
        // notification.
        if (errorCode == 133) {
            AppUtils.sendAnalyticsConnectionBroadcast(service, ConnectionState.ERROR_133);
        }
    }

    @Override
    public void onConnected(boolean stsOnly) {
        // Uses the stateChanged left by the latest onFlag, so CONNECTED is reported only after a
        // change.
        if (stateChanged) {
            AppUtils.sendAnalyticsConnectionBroadcast(service, ConnectionState.CONNECTED);
        }
        service.updateForegroundNotification();
        // With stsOnly set, the status request, fallback timer, status read and scheduled task are
        // skipped, but locale config and the refresh timer still run.
        if (service.isWatchEnabled() && service.isWatchPaired() && !service.isPaused) {
            if (!stsOnly) {
                service.startBleRequest((byte) 1, connectListener);
                service.mainHandler.postDelayed(reconnectRunnable, 5000);
                service.readSystemStatus();
                service.scheduleDelayedTask();
            }
            service.updateLocaleConfig();
            ActivityReadHelper refreshHelper = service.refreshHelper;
            refreshHelper.handler.post(new TimerRestartTask(refreshHelper));
        }
    }


    public final void broadcastConnectionStatus(boolean connected) {
        Context context = service;
        // The action is the application package name plus .ConnectionStatusChange, and the boolean
        // goes under the same key.
        Intent intent = new Intent(context.getApplicationContext().getPackageName() + ".ConnectionStatusChange");
        intent.putExtra("ConnectionStatusChange", connected);
        context.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onPaired(boolean paired) {
        String btAddress = service.getBtAddress();
        // Requests a pair key only when a watch address is stored, the device reports unpaired and
        // the service still believes it is paired.
        if (btAddress != null && !btAddress.isEmpty() && !paired && service.isWatchPaired()) {
            Context context = service;
            Intent intent = new Intent(context.getApplicationContext().getPackageName() + ".RequestPairKey");
            context.getApplicationContext().sendBroadcast(intent);
            // The same intent goes out twice: once through the application context and once
            // through sendExplicitBroadcast.
            AppUtils.sendExplicitBroadcast(context, intent);
        }
    }

    @Override
    public void onReady() {

    }
}
