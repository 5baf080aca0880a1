/*
 * Checks the goal typed into the goal dialog when Save is pressed and reports it to the host. A
 * value outside the configured range is swapped for the current goal, and an error popup is
 * posted.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import app.util.Logger;
import app.model.config.WatchConfig;

public final class GoalSaveListener implements View.OnClickListener {
    public final GoalDialogFragment fragment;

    public GoalSaveListener(GoalDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        GoalDialogFragment fragment = this.fragment;

        try {
            String goalStepString = fragment.goalEditText.getText().toString();
            int value;
            // An empty field counts as 0, which then goes through the same range check as any
            // other value.
            if (!goalStepString.equals(""))
                value = Integer.parseInt(fragment.goalEditText.getText().toString());
            else value = 0;

            int minGoal = WatchConfig.defaults.dailyGoalMin;
            int maxGoal = WatchConfig.defaults.dailyGoalMax;
            // Out-of-range goal: keep the current goal and show an error popup.
            if (maxGoal < value || value < minGoal) {
                value = fragment.goal;

                // The handler is created once and kept on the fragment; posting makes the popup
                // appear after this click has been handled.
                if (fragment.handler == null) {
                    fragment.handler = new Handler(Looper.getMainLooper());
                }
                fragment.handler.post(new GoalErrorPopupRunnable(fragment));
            }
            GoalDialogFragment.GoalSelectionListener listener = fragment.listener;
            // The listener is called even after an out-of-range entry, and then receives the
            // unchanged current goal.
            listener.onGoalSelected(value);
            // The dialog closes only when the reported value differs from the current goal; with a
            // current goal G, typing G again or an out-of-range number leaves it open.
            if (value != fragment.goal) {
                fragment.dialog.cancel();
            }
        } catch (NumberFormatException e) {
            // Non-numeric input, or a number too large for an int, is only logged; the listener is
            // not called and the dialog stays open.
            Log.e("Goal Dialog", Logger.builder("NumberFormatException : ").append(e.getMessage()).toString());
        }
    }
}
