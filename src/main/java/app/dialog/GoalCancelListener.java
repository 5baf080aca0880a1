/*
 * Cancel handler for the goal dialog: it cancels the fragment's window without reporting a goal,
 * so the host's listener is not called.
 */
package app.dialog;

import android.view.View;

public final class GoalCancelListener implements View.OnClickListener {
    public final GoalDialogFragment fragment;

    public GoalCancelListener(GoalDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.dialog.cancel();
    }
}
