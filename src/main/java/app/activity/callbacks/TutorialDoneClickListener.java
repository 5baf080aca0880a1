package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import app.data.DataService;

import com.hp.wearable_template_app.activity.HomeActivity;
import com.hp.wearable_template_app.activity.TutorialActivity;

/**
 * Leaves the tutorial, the last setup screen, for the home screen.
 */
public final class TutorialDoneClickListener implements View.OnClickListener {
    public final TutorialActivity activity;

    public TutorialDoneClickListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        TutorialActivity tutorialActivity = this.activity;
        // The setup is over: from now on the splash opens Home (MainService.isWatchPaired).
        new DataService(tutorialActivity).setFirstRunCompleted(true);
        tutorialActivity.startActivity(new Intent(tutorialActivity, HomeActivity.class));
        // Finishing the tutorial means Back does not return to it.
        tutorialActivity.finish();
    }
}
