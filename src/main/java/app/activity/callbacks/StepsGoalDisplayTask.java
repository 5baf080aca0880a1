/*
 * Runnable that shows the stored daily step goal on the day fragment's goal button, then redraws
 * the fragment with its current daily steps.
 */
package app.activity.callbacks;

import android.widget.Button;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

import app.progress.DayProgressFragment;

import java.text.NumberFormat;
import java.util.Locale;

public final class StepsGoalDisplayTask implements Runnable {
    public final StepsProgressActivity.StepsGoalListener owner;

    public StepsGoalDisplayTask(StepsProgressActivity.StepsGoalListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DayProgressFragment fragment = this.owner.activity.dayFragment;
        // The goal is narrowed to int, then widened to long for the US-grouped formatter; a goal
        // of 10000 shows as "10,000".
        String sGoal = NumberFormat.getNumberInstance(Locale.US).format((long) ((int) this.owner.activity.stepsStore.dailyGoalStep));
        Button btn = fragment.goalButton;
        if (btn != null) {
            btn.setText(sGoal);
        }
        fragment.setSteps(fragment.dailySteps);
    }
}
