/*
 * Maps request progress to controller progress and queues a SentWait progress action on every
 * update. Progress 55 gives (45 / 90) * 40 + 5 = 25, and 100 gives 45.
 */
package app.activitydownload;

import app.request.listener.ProgressListener;

public final class DownloadProgressListener implements ProgressListener {

    public final ActivityDownloadController controller;
    public DownloadProgressListener(ActivityDownloadController controller) { this.controller = controller; }

    @Override
    public final void onProgress(final int progress) {

        ActivityDownloadController c = controller;

        //10 이하는 5로 두고, 그 뒤 10~100 구간을 5~45로 환산한다.
        c.updateProgress((progress <= 10) ?
                5 :
                Math.round((progress - 10) / 90.0F * 40.0F + 5.0F));
        c.reschedule(new SendProgressAction(c, c.statusName(RetryTask.TaskStatus.SentWait)), 0);
    }
}
