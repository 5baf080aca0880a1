/*
 * Profile task listener whose onComplete starts another profile sync unless the status names
 * Failure or Completed.
 */
package app.service.listener;

import app.activitydownload.RetryTask;

import com.hp.controller.MainService;

public class ProfileUploaderListener extends DefaultProfileListener {

    public final MainService service;

    public ProfileUploaderListener(MainService mainService) {
        profileName = "ProfileUploaderListener";
        this.service = mainService;
    }

    @Override
    public void onComplete(String status) {

        // Statuses are compared with RetryTask.statusName strings, and any other text falls
        // through to startProfileSync.
        if(status.equals(RetryTask.statusName(RetryTask.TaskStatus.Failure)) ||
          status.equals(RetryTask.statusName(RetryTask.TaskStatus.Completed))){
            return;
        }

        service.startProfileSync();

    }
}
