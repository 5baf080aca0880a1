/*
 * Handles a tap on a search result on the world clock add screen. The tapped clock is added to a
 * copy of the controller's list if not already there, and every controller listener is told to
 * reload. A Firebase analytics event then records the creation, and the screen closes.
 */
package app.activity.callbacks;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.worldclock.WorldClockController;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.models.dtos.WorldClockDto;
import com.hp.wearable_template_app.activity.WorldClockAddActivity;

import java.util.ArrayList;

public final class WorldClockItemClickListener implements AdapterView.OnItemClickListener {
    public final WorldClockAddActivity activity;

    public WorldClockItemClickListener(WorldClockAddActivity worldClockAddActivity) {
        this.activity = worldClockAddActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        WorldClockAddActivity activity = this.activity;
        // When the result list is empty, the tap is ignored and the screen stays open.
        if (!activity.results.isEmpty()) {
            WorldClockController controller = activity.controller;
            // Without a controller nothing is added or logged, but the screen still finishes.
            if (controller != null) {
                // Position i indexes activity.results directly, so that list must match the rows
                // the adapter shows.
                WorldClockDto dto = activity.results.get(i);
                // A clock already in the list is not added twice. setWorldClocks gets a new list, not
                // the controller's own.
                if (dto != null && !controller.worldClocks.contains(dto)) {
                    ArrayList list = new ArrayList<>(controller.worldClocks);
                    list.add(dto);
                    controller.setWorldClocks(list);
                }
                // Listeners are told to reload even when the clock was already present and nothing
                // changed.
                for (WorldClockController.WorldClockListener listener : activity.controller.listeners) {
                    listener.onReloaded();
                }
                Bundle bundle = new Bundle();
                bundle.putString("description", "Location_Created");
                FirebaseAnalytics.getInstance(activity).logEvent("World_Clock", bundle);
            }
            activity.finish();
        }
    }
}
