/*
 * Turns connection-state broadcasts into Firebase Analytics events. Each intent carrying a
 * ConnectionState under ExtraConnectedStatus is logged as a Watch event whose description names
 * that state. Intents without that extra are ignored.
 */
package com.hp.wearable_template_app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.sync.ConnectionState
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsConnectionReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or context returns early, since the context is needed for
        // FirebaseAnalytics.getInstance.
        intent ?: return
        context ?: return

        if (!intent.hasExtra("ExtraConnectedStatus")) return

        // The extra must hold a ConnectionState; any other value fails the cast and
        // throws.
        when(intent.getSerializableExtra("ExtraConnectedStatus") as ConnectionState) {
            // All three branches log the same event name, Watch, and differ only in the
            // description parameter.
            ConnectionState.ERROR_133 -> {
                val bundle = Bundle().also { it.putString("description", "Bluetooth_Error133") }
                FirebaseAnalytics.getInstance(context).logEvent("Watch", bundle)
            }

            ConnectionState.DISCONNECTED -> {
                val bundle = Bundle().also { it.putString("description", "Disconnection") }
                FirebaseAnalytics.getInstance(context).logEvent("Watch", bundle)
            }

            ConnectionState.CONNECTED -> {
                val bundle = Bundle().also { it.putString("description", "Reconnection") }
                FirebaseAnalytics.getInstance(context).logEvent("Watch", bundle)
            }

        }
    }
}
