/*
 * Click handler that asks the bound main service to start sync if enabled, then hides the shared
 * dialog and closes the activity. A null service only skips the sync step.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.controller.MainService;
import com.hp.wearable_template_app.activity.MessageDialogActivity;

public final class MessageDialogStopListener
  implements View.OnClickListener
{
  public final MessageDialogActivity activity;

  public MessageDialogStopListener(MessageDialogActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    MessageDialogActivity activity = this.activity;
    MainService service = activity.mainService;
    if (service != null) {
        service.startSyncIfEnabled();
    }
    MessageDialogActivity.messageDialog.dialog.hide();
    activity.finish();
  }
}
