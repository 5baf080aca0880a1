/*
 * OK-button handler for the message dialog. It cancels the shared dialog, clears the static
 * reference, closes the activity and, when loginAfter is true, opens the social login screen.
 * MessageDialogShowTask passes its cancelable value as this flag.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import com.hp.wearable_template_app.activity.MessageDialogActivity;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

public final class MessageDialogOkListener
  implements View.OnClickListener
{
  public final MessageDialogActivity activity;
  public final boolean loginAfter;

  public MessageDialogOkListener(MessageDialogActivity activity, boolean flag)
  {
    this.activity = activity;
    this.loginAfter = flag;
  }

  public final void onClick(View view)
  {
    MessageDialogActivity activity = this.activity;
    boolean loginAfter = this.loginAfter;

    MessageDialogActivity.messageDialog.dialog.cancel();
    // Clearing the static field leaves no stale dialog for the next show task to dismiss.
    MessageDialogActivity.messageDialog = null;
    activity.finish();
    if (loginAfter)
    {
      Intent intent = new Intent(activity, LoginWithSocialActivity.class);
      // NEW_TASK with CLEAR_TOP brings up login as the top screen and removes activities above an
      // existing login instance in its task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

      activity.startActivity(intent);
      activity.finish();
    }
  }
}
