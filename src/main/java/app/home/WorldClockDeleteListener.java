/*
 * A click listener for a world clock row's delete button. It logs a "World_Clock" Firebase
 * Analytics event described as "Location_Deleted" using the adapter's context, then asks the
 * adapter to remove the city captured when the listener was made.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.models.dtos.WorldClockDto;

public final class WorldClockDeleteListener implements View.OnClickListener {
    public final WorldClockListAdapter adapter;
    public final WorldClockDto worldClock;

    @Override
    public final void onClick(View view) {
        // The adapter's context must be set before any click, since the analytics instance is
        // obtained from it.
        Context context = this.adapter.context;
        Bundle bundle = new Bundle();
        bundle.putString("description", "Location_Deleted");
        // Logged before removeCity runs, so the event is sent whatever that call then does.
        FirebaseAnalytics.getInstance(context).logEvent("World_Clock", bundle);
        this.adapter.removeCity(this.worldClock);
    }

    public WorldClockDeleteListener(WorldClockListAdapter worldClockAdapter, WorldClockDto worldClockDto) {
        this.adapter = worldClockAdapter;
        this.worldClock = worldClockDto;
    }
}
