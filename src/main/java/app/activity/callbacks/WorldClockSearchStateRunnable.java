/*
 * Reflects the world clock search state on the add screen. Searching hides the result list and
 * error text, detaches the adapter and shows a progress bar. SearchFinished only hides the
 * progress, and any other state changes nothing.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.ProgressBar;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.WorldClockAddActivity;

import app.worldclock.WorldClockController;

public final class WorldClockSearchStateRunnable implements Runnable {
    public final WorldClockAddActivity activity;
    public final WorldClockController.SearchState searchState;

    public WorldClockSearchStateRunnable(WorldClockAddActivity worldClockAddActivity, WorldClockController.SearchState searchState) {
        this.activity = worldClockAddActivity;
        this.searchState = searchState;
    }

    @Override
    public final void run() {
        WorldClockAddActivity worldClockAddActivity = this.activity;
        WorldClockController.SearchState searchState = this.searchState;
        if (searchState == WorldClockController.SearchState.Searching) {
            worldClockAddActivity.listView.setVisibility(View.GONE);
            // Detaching the adapter clears the old rows while a new search runs.
            worldClockAddActivity.listView.setAdapter(null);
            worldClockAddActivity.errorText.setVisibility(View.GONE);
            // The progress bar is looked up and given its loading drawable only the first time,
            // then reused for later searches.
            if (worldClockAddActivity.progressBar == null) {
                worldClockAddActivity.progressBar = (ProgressBar) worldClockAddActivity.findViewById(R.id.progress_bar);
                worldClockAddActivity.progressBar.setIndeterminateDrawable(worldClockAddActivity.getResources().getDrawable(R.drawable.ic_loading));
            }
            worldClockAddActivity.progressBar.setVisibility(View.VISIBLE);
            // Returning here keeps the Searching case from reaching the SearchFinished check.
            return;
        }
        if (searchState == WorldClockController.SearchState.SearchFinished) {
            // Results themselves are shown by WorldClockResultsRunnable, which also calls
            // hideProgress.
            worldClockAddActivity.hideProgress();
        }
    }
}
