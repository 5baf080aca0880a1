package com.hp.wearable_template_app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hp.wearable_template_app.activity.RequestClickPairKeyActivity;

/**
 * Receives this package's RequestPairKey broadcast, sent when the watch has lost its pairing, and
 * opens the screen asking the user to press the watch's pairing key.
 */
public class RequestPairKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pairKeyIntent = new Intent(context, RequestClickPairKeyActivity.class);
        // A receiver has no task of its own, so the screen needs a new one.
        pairKeyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(pairKeyIntent);
    }
}
