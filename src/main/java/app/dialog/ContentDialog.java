/*
 * Shows a caller-supplied view in a dialog with no title bar and an optional header, closed by its
 * own close button. The constructor inflates the layout and wires the close button to
 * DismissClickListener. It then sets or hides the header from the title and swaps the content into
 * the container. setHeaderVisible shows or hides the header, its separator and the title text
 * together.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.wearable.tommy.R;

public class ContentDialog extends DialogWrapper {


    public ContentDialog(Context context, String title, View content) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.content_dialog);
        dialog.findViewById(R.id.container_main).bringToFront();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Because the dialog can't be cancelled, the back key and outside touches leave it open,
        // so the close button is what closes it.
        dialog.setCancelable(false);
        View closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new DismissClickListener(this));
        // A null or empty title hides the whole header rather than showing an empty one.
        if (!(title == null || TextUtils.isEmpty(title))) {
            ((TextView) dialog.findViewById(R.id.popup_msg_content)).setText(title);
            setHeaderVisible(true);
        } else {
            setHeaderVisible(false);
        }
        LinearLayout contentContainer = (LinearLayout) dialog.findViewById(R.id.contentContainer);
        // Clearing first makes the given view the container's only child; the view must not
        // already have a parent, or addView throws IllegalStateException.
        contentContainer.removeAllViews();
        contentContainer.addView(content);
    }
    public void setHeaderVisible(boolean headerVisible) {
        int vis = headerVisible?View.VISIBLE:View.GONE;
        dialog.findViewById(R.id.popup_header).setVisibility(vis);
        dialog.findViewById(R.id.header_separator).setVisibility(vis);
        dialog.findViewById(R.id.popup_msg_content).setVisibility(vis);
    }
}
