/*
 * Shows world clock search results on the add screen. It hides the progress bar and copies the
 * results into activity.results. It then either shows the no-result message with the list hidden,
 * or sets a new WorldClockAdapter with the error text hidden.
 */
package app.activity.callbacks;

import android.view.View;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.WorldClockAddActivity;

import app.home.WorldClockAdapter;

import java.util.ArrayList;

public final class WorldClockResultsRunnable implements Runnable {
    public final WorldClockAddActivity activity;
    public final ArrayList results;

    public WorldClockResultsRunnable(WorldClockAddActivity worldClockAddActivity, ArrayList arrayList) {
        this.activity = worldClockAddActivity;
        this.results = arrayList;
    }

    @Override
    public final void run() {
        WorldClockAddActivity activity = this.activity;
        ArrayList found = this.results;
        activity.hideProgress();
        // activity.results is the list WorldClockItemClickListener indexes by tap position, so it
        // is replaced here before the adapter is set.
        activity.results.clear();
        activity.results.addAll(found);
        // An empty result also detaches the old adapter, so no earlier rows remain in the list.
        if (found.isEmpty()) {
            String string = activity.getString(R.string.world_clock_add_no_world_clock_found);
            activity.listView.setVisibility(View.GONE);
            activity.listView.setAdapter(null);
            activity.errorText.setText(string);
            activity.errorText.setVisibility(View.VISIBLE);
        } else {
            // The adapter gets the found list itself rather than activity.results, and it gets the
            // application context.
            activity.listView.setAdapter(new WorldClockAdapter(activity.getApplicationContext(), found, R.layout.list_item_world_clock_add));
            activity.errorText.setVisibility(View.GONE);
            activity.errorText.setText("");
            activity.listView.setVisibility(View.VISIBLE);
        }
    }
}
