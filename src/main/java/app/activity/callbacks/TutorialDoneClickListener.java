package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;
import com.hp.wearable_template_app.activity.TutorialActivity;

/**
 * Leaves the tutorial for the notification settings screen.
 */
public final class TutorialDoneClickListener implements View.OnClickListener {
    public final TutorialActivity activity;

    public TutorialDoneClickListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        TutorialActivity tutorialActivity = this.activity;
        tutorialActivity.startActivity(new Intent(tutorialActivity, NotificationActivity.class));
        // Finishing the tutorial means Back does not return to it.
        tutorialActivity.finish();
    }
}
