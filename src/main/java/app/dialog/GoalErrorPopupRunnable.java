/*
 * Builds and shows the out-of-range popup over the goal dialog's host activity. The popup names
 * the allowed minimum and maximum and has one OK button, which hands focus back to the goal field.
 */
package app.dialog;

import com.hp.wearable.tommy.R;

import app.model.config.WatchConfig;

public final class GoalErrorPopupRunnable implements Runnable {
    public final GoalDialogFragment fragment;

    public GoalErrorPopupRunnable(GoalDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        GoalDialogFragment fragment = this.fragment;

        MessageDialog messageDialog = new MessageDialog(fragment.host);
        messageDialog.setTitle(fragment.getString(R.string.activity_label_daily_goal_text));
        String minValue = Integer.toString(WatchConfig.defaults.dailyGoalMin);
        String maxValue = Integer.toString(WatchConfig.defaults.dailyGoalMax);
        // The format string gets the minimum first and the maximum second, both already turned
        // into strings.
        messageDialog.setMessage(
                String.format(fragment.getString(R.string.activity_daily_goal_error_notification_message), minValue, maxValue));
        // Only the left button gets text; the null right text hides the right button and the
        // divider.
        messageDialog.setButtons(fragment.getString(R.string.btn_OK), new GoalErrorOkListener(fragment, messageDialog), null, null);
        messageDialog.show();
    }
}
