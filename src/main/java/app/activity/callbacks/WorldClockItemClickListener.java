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
        // With no results the click is ignored and the screen stays open.
        if (!activity.results.isEmpty()) {
            WorldClockController controller = activity.controller;
            if (controller != null) {
                WorldClockDto dto = activity.results.get(i);
                // A clock already in the list is not added twice. setClocks gets a new list, not
                // the controller's own.
                if (dto != null && !controller.clocks.contains(dto)) {
                    ArrayList list = new ArrayList<>(controller.clocks);
                    list.add(dto);
                    controller.setClocks(list);
                }
                // Listeners and the analytics event run even when nothing was added.
                for (WorldClockController.Listener listener : activity.controller.listeners) {
                    listener.onClocksChanged();
                }
                Bundle bundle = new Bundle();
                bundle.putString("description", "Location_Created");
                FirebaseAnalytics.getInstance(activity).logEvent("World_Clock", bundle);
            }
            // The screen closes after a selection even when the controller is null.
            activity.finish();
        }
    }
}
