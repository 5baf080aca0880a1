/*
 * Click handler that hides the shared static message dialog and closes its activity.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.MessageDialogActivity;

public final class MessageDialogDismissListener
  implements View.OnClickListener
{
  public final MessageDialogActivity activity;

  public MessageDialogDismissListener(MessageDialogActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    MessageDialogActivity activity = this.activity;
    // The dialog is hidden, not cancelled, and the static reference stays set; messageDialog must
    // be non-null here.
    MessageDialogActivity.messageDialog.dialog.hide();
    activity.finish();
  }
}
