/*
 * On each broadcast, starts a sync through startSyncIfEnabled when the watch is paired and the
 * service is not paused.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.codec.ByteUtils;

import com.hp.controller.MainService;

public class ReconnectReceiver extends BroadcastReceiver {
    public MainService service;

    public ReconnectReceiver(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ByteUtils.formatTimestamp(System.currentTimeMillis());
        // An unpaired watch or a paused service makes the broadcast do nothing beyond the
        // timestamp call.
        if (service.isWatchPaired()) {
            MainService mainService = service;
            if (!mainService.isPaused) {
                mainService.startSyncIfEnabled();
            }
        }
    }
}
