/*
 * Tracks which of two GATT broadcast actions, STARTED or STOPPED, arrived last, starting from
 * STOPPED. A STARTED that follows STOPPED forces the watch controller to disconnect and close GATT
 * with auto retry on. A STOPPED that follows STARTED cancels the service's deferred task. A
 * repeated action causes no work, and intents without an action are ignored.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ble.control.NormalModeController;
import app.ble.control.ActivityTracker;

import com.hp.controller.MainService;

public class GattStatusReceiver extends BroadcastReceiver {
    public MainService service;
    /**
     * Starts as the STOPPED action, so the first STARTED broadcast counts as a transition.
     */
    public String lastGattAction = "com.hp.android.notificationserver.gatt.STOPPED";

    public GattStatusReceiver(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if (intent.getAction() != null) {
            action = intent.getAction();
            switch (action) {
                case "com.hp.android.notificationserver.gatt.STARTED":
                    if (lastGattAction.equals("com.hp.android.notificationserver.gatt.STOPPED")) {
                        MainService mainService = service;
                        ActivityTracker bleController = mainService.bleController;
                        // The disconnect needs an existing controller and a watch that is ready
                        // and enabled.
                        if (bleController != null && mainService.isWatchReady() && service.isWatchEnabled()) {
                            // The cast assumes the controller is a NormalModeController; any other
                            // ActivityTracker subtype would throw ClassCastException.
                            NormalModeController normalModeController = (NormalModeController) bleController;
                            normalModeController.mEnableAutoRetry = true;
                            normalModeController.disconnect();
                            normalModeController.closeGatt();
                        }
                    }
                    // Recorded even when the guard above fails, so a later STOPPED still counts as
                    // a transition.
                    lastGattAction = "com.hp.android.notificationserver.gatt.STARTED";
                    return;
                case "com.hp.android.notificationserver.gatt.STOPPED":
                    // The state moves to STOPPED only on an actual transition, along with the
                    // deferred-task cancel.
                    if (lastGattAction.equals("com.hp.android.notificationserver.gatt.STARTED")) {
                        service.cancelDeferredTask();
                        lastGattAction = "com.hp.android.notificationserver.gatt.STOPPED";
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
