/*
 * Forwards every click on its view to the pair-key activity's back handling, so the button acts
 * like the system back key.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.RequestClickPairKeyActivity;

public final class BackClickListener
  implements View.OnClickListener
{
  public final RequestClickPairKeyActivity activity;

  public BackClickListener(RequestClickPairKeyActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.onBackPressed();
  }
}
