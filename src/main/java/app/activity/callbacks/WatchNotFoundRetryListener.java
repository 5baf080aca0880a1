/*
 * Click handler for the retry button on the watch-not-found screen; each click calls the
 * activity's retry method once and ignores the clicked view.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.WatchNotFoundActivity;

public final class WatchNotFoundRetryListener implements View.OnClickListener {
    public final WatchNotFoundActivity activity;

    public WatchNotFoundRetryListener(WatchNotFoundActivity watchNotFoundActivity) {
        this.activity = watchNotFoundActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.retry();
    }
}
