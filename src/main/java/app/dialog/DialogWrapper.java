/*
 * Base for dialogs that keep their Dialog in a public field, which each subclass assigns in its
 * constructor; dpToPx scales a size using that dialog's display metrics.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.util.TypedValue;

public abstract class DialogWrapper {
    public Dialog dialog;

    public int dpToPx(int i) {
        Resources resources = this.dialog.getContext().getResources();
        // Needs dialog to be set already; the float result is truncated toward zero, so 37.5
        // becomes 37.
        return (int) TypedValue.applyDimension(1, (float) i, resources.getDisplayMetrics());
    }
}
