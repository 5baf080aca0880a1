/*
 * Closes the window of the given ContentDialog on any click; ContentDialog attaches it to its
 * close button.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final ContentDialog dialog;

    public DismissClickListener(ContentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dialog.dismiss();
    }
}
