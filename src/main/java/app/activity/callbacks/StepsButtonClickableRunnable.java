/*
 * Sets whether the goal button in the steps screen's day fragment can be clicked, reaching it
 * through the button owner's activity. Nothing happens when the button is null, but the day
 * fragment is not null-checked, so it must exist.
 */
package app.activity.callbacks;

import android.widget.Button;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsButtonClickableRunnable implements Runnable {
    public final boolean clickable;
    public final StepsProgressActivity.ButtonOwner owner;

    public StepsButtonClickableRunnable(StepsProgressActivity.ButtonOwner buttonOwner, boolean z) {
        this.owner = buttonOwner;
        this.clickable = z;
    }

    @Override
    public final void run() {
        StepsProgressActivity.ButtonOwner buttonOwner = this.owner;
        boolean clickable = this.clickable;
        Button goalButton = buttonOwner.activity.dayFragment.goalButton;
        if (goalButton != null) {
            goalButton.setClickable(clickable);
        }
    }
}
