/*
 * Handles the reply to the date format setup step. It clears the owner's retry count, sets the
 * next state from the parsed status and posts the owner's sync runnable so that state runs.
 */
package app.sync;

import app.activitydownload.RetryTask;

public final class DateFormatSyncTask implements Runnable {

  public final SyncAllConfigService.SyncSetupTask task;
  public final String sourceValue;

  public DateFormatSyncTask(SyncAllConfigService.SyncSetupTask task, String sourceValue) {
    this.task = task;
    this.sourceValue = sourceValue;
  }

  @Override
  public final void run() {
    SyncAllConfigService.SyncSetupTask localThis = this.task;
    String value = this.sourceValue;

    // Reset retry
    localThis.owner.retryCount = 0;

    // Only the parsed status whose ordinal is 5 counts as success and leads on to SetDateFormat.
    // Any other status ends the sync in SyncFailed.
    if (RetryTask.parseStatus(value).ordinal() == 5) {
      localThis.owner.state = SyncAllConfigService.SyncState.SetDateFormat;
      localThis.owner.setListening(false, SyncAllConfigService.SyncState.SetTimeConfig);
    } else {
      localThis.owner.state = SyncAllConfigService.SyncState.SyncFailed;
    }

    localThis.owner.handler.post(localThis.owner.syncRunnable);
  }
}
