/*
 * Runnable that replaces the activity's single static message dialog. It dismisses and drops any
 * dialog still held, builds a new MessageDialog with the title, the message and an OK button, and
 * shows it. The cancelable value becomes MessageDialogOkListener's login-after flag, so true means
 * a tap on OK leads to the login screen.
 */
package app.activity.callbacks;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.MessageDialogActivity;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

public final class MessageDialogShowTask
  implements Runnable
{
  public final MessageDialogActivity activity;
  public final boolean cancelable;
  public final String message;
  public final String title;

  public MessageDialogShowTask(MessageDialogActivity activity, String title, String message, boolean cancelable)
  {
    this.activity = activity;
    this.title = title;
    this.message = message;
    this.cancelable = cancelable;
  }

  public final void run()
  {
    MessageDialogActivity activity = this.activity;
    String title = this.title;
    String message = this.message;
    boolean cancelable = this.cancelable;
    DialogWrapper current = MessageDialogActivity.messageDialog;
    if (current != null)
    {
      // Dismissed first because the static field is its only reference, and overwriting it would
      // leave the old window showing with no way to close it.
      current.dialog.dismiss();
      MessageDialogActivity.messageDialog = null;
    }

    (MessageDialogActivity.messageDialog = new MessageDialog(activity)).setTitle(title);
    MessageDialogActivity.messageDialog.setMessage(message);
    MessageDialogActivity.messageDialog.setButtons(activity.getString(R.string.btn_OK), new MessageDialogOkListener(activity, cancelable), null, null);
    MessageDialogActivity.messageDialog.show();
  }
}
