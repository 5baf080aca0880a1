/*
 * Reacts to battery updates from ReadBatteryInfoHelper by branching on the state's ordinal. It
 * either cancels the battery notification or posts a NightModeTask to the service's main handler
 * ten seconds later, passing the level through.
 */
package app.sync;

import app.settings.AppUtils;

import com.hp.controller.MainService;

/**
 * Receives battery state updates from {@link ReadBatteryInfoHelper} and either
 * cancels the battery notification or posts a delayed {@link NightModeTask}.
 */
public final class BatteryListener implements ReadBatteryInfoHelper.Callback {
    public final MainService service;

    public BatteryListener(MainService service) {
        this.service = service;
    }

    @Override
    public final void onUpdate(ReadBatteryInfoHelper.BatteryState state, int level, long startExecTime /* ms */) {
        final MainService svc = this.service;
        Object[] vs = { state, level, startExecTime };
        String.format("mBatteryInfoListener.onUpdate(%s, %d, %d)", vs);
        switch (state.ordinal()) {
            // Ordinal 3 acts only when BLE is connected, the watch is paired and the level is at
            // least 100; otherwise it returns without changes.
            case 3: {
                BatteryNotificationController controller = BatteryNotificationController.getInstance();
                if (svc.isBleConnected() && svc.isWatchPaired()) {
                    if (level >= 100) {
                        controller.cancelNotification(svc.getApplicationContext());
                        AppUtils.sendBatteryLevelBroadcast(svc.getApplicationContext(), level);
                    }
                }
                return;
            }
            // Ordinals 2 and 4 share this delayed path; every update posts its own task, and none
            // is removed first.
            case 2: {
                final int delay = 10000; // 10 seconds
                svc.mainHandler.postDelayed(new NightModeTask(svc, level), delay);
                return;
            }
            case 4: {
                final int delay = 10000; // 10 seconds
                svc.mainHandler.postDelayed(new NightModeTask(svc, level), delay);
                return;
            }
            // Any other ordinal cancels the notification, passing the service itself as the
            // Context.
            default: {
                BatteryNotificationController.getInstance().cancelNotification(svc);
                return;
            }
        }
    }
}
