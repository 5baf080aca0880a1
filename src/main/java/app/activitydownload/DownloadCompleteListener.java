/*
 * Handles a finished request: logs error and note, posts a null status, removes pending
 * taskRunnable and launchRunnable from the controller's handler, then posts taskRunnable once, so
 * a single task run stays queued.
 */
package app.activitydownload;

import android.util.Log;

import app.request.listener.CompleteListener;
import app.request.result.ErrorResult;

import java.util.Objects;

public final class DownloadCompleteListener implements CompleteListener {

    public final ActivityDownloadController controller;
    public DownloadCompleteListener(ActivityDownloadController controller) { this.controller = controller; }

    @Override
    public final void onComplete(final String note, final ErrorResult error) {
        final ActivityDownloadController c = controller;

        String.format("%s.onComplete : %s , %s", "mCompleteListener", error, note);
        // A null error throws here, before the status is posted or the handler touched.
        Objects.requireNonNull(error);
        Log.e("FN123(ActivityDownload)", String.format("%s.onComplete : %s , %s", "mCompleteListener", error, note));

        c.postStatus(null);
        c.handler.removeCallbacks(c.taskRunnable);
        c.handler.removeCallbacks(c.launchRunnable);
        c.handler.post(c.taskRunnable);

    }
}
