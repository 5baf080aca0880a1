/*
 * OK handler for the goal error popup. It cancels the popup, then posts ShowKeyboardRunnable to
 * the goal field, so focus and the keyboard go back to the field after this click has been
 * handled.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

public final class GoalErrorOkListener implements View.OnClickListener {
    public final GoalDialogFragment goalFragment;
    public final MessageDialog errorDialog;

    public GoalErrorOkListener(GoalDialogFragment goalFragment, MessageDialog errorDialog) {
        this.goalFragment = goalFragment;
        this.errorDialog = errorDialog;
    }

    @Override
    public final void onClick(View view) {
        GoalDialogFragment fragment = this.goalFragment;
        DialogWrapper errorDialogWrapper = this.errorDialog;

        errorDialogWrapper.dialog.cancel();
        EditText goalEditText = fragment.goalEditText;
        goalEditText.post(new ShowKeyboardRunnable(goalEditText));
    }
}
