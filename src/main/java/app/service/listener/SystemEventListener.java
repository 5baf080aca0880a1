/*
 * Dispatches system events from the watch to service reads and broadcasts, keyed by eventType.
 * Events are dropped while the service is paused, and failed events are only logged.
 */
package app.service.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.ble.callback.BleListener;
import app.settings.AppUtils;
import app.device.command2.SystemEvent;

import com.hp.controller.MainService;

public class SystemEventListener extends BleListener {

    public MainService service;

    public SystemEventListener(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void onSysEvent(SystemEvent systemEvent) {
        // Paused means every event, failed or not, is ignored.
        if (service.isPaused) {
            return;
        }

        if (systemEvent.ok) {
            switch (systemEvent.eventType) {
                // Type 5 only triggers a battery read.
                case 5:
                    service.readBatteryInfo();
                    break;
                // Type 1 reads the goal entry, asks for the next read, and broadcasts ReachGoal
                // both through the application context and explicitly.
                case 1:
                    service.readGoalEntry();
                    service.refreshHelper.requestNextRead();
                    Context context = service;
                    Intent intent = new Intent(context.getApplicationContext().getPackageName() + ".ReachGoal");
                    context.getApplicationContext().sendBroadcast(intent);
                    AppUtils.sendExplicitBroadcast(context, intent);
                    break;
                // Types 6, 7 and 8 all just refresh listener state.
                case 6:

                    service.refreshListenerState();
                    break;

                case 7:

                    service.refreshListenerState();
                    break;

                case 8:

                    service.refreshListenerState();
                    break;
                // Types 2 and 3 only ask the refresh helper for the next read; any other type is
                // ignored.
                case 2:
                    service.refreshHelper.requestNextRead();
                    break;
                case 3:
                    service.refreshHelper.requestNextRead();
                    break;
                default:
                    break;
            }

        } else {
            Log.e("MainService", "Main Service - onReceive system event, status failed");
        }


    }


}
