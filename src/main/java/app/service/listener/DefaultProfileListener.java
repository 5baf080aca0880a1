/*
 * Base task listener whose callbacks do nothing; subclasses override onComplete and set
 * profileName.
 */
package app.service.listener;

import app.activitydownload.TaskListener;

public class DefaultProfileListener implements TaskListener {

    public String profileName = "DefaultProfileListener";

    @Override
    public void onComplete(String status) {
    }

    @Override
    public void onProgress(String status) {
    }
}
