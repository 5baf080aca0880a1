package app.activity.callbacks;

import com.hp.wearable_template_app.activity.ReconnectWatchActivity;

/**
 * On timeout, hides the loading overlay and cancels the pending forget timeout so it cannot fire
 * afterwards.
 */
public final class ReconnectTimeoutTask implements Runnable {
    public final ReconnectWatchActivity.ConnectionListener owner;

    public ReconnectTimeoutTask(ReconnectWatchActivity.ConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.getActivity().hideLoadingOverlay();
        ReconnectWatchActivity activity = owner.getActivity();
        activity.handler.removeCallbacks(activity.forgetTimeoutRunnable);
    }
}
