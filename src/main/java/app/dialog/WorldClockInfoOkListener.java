/*
 * Closes the world clock info window when OK is pressed, dismissing the dialog the fragment built
 * in onCreateDialog.
 */
package app.dialog;

import android.view.View;

public final class WorldClockInfoOkListener implements View.OnClickListener {
    public final WorldClockInfoDialogFragment fragment;

    public WorldClockInfoOkListener(WorldClockInfoDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dialog.dismiss();
    }

}
