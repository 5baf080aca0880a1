/*
 * Builds a popup with an optional icon, title, message and up to two buttons, on a non-cancelable
 * Dialog with no title bar. The constructor inflates the layout and calls each setter with empty
 * values, so every part starts hidden. Callers then fill in the parts they need and call show().
 * Each button click goes through a wrapper listener that dismisses the dialog before running the
 * caller's listener. show() does not show the dialog when the host activity is gone or finishing.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.wearable.tommy.R;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;

public class MessageDialog extends DialogWrapper {
    /**
     * Held weakly so show() can tell whether the activity has been collected.
     */
    public WeakReference<AppCompatActivity> activityRef;

    public MessageDialog(AppCompatActivity activity) {
        this.activityRef = new WeakReference<AppCompatActivity>(activity);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.message_dialog);
        dialog.findViewById(R.id.container_main).bringToFront();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The back key and outside touches don't close it, so a button with text is needed to get
        // out.
        dialog.setCancelable(false);
        setIcon(0, 0, 0);
        setTitle(null);
        setMessage(null);
        setButtons(null, null, null, null);
    }

    /**
     * A button is shown and enabled only when its text is non-empty, and a null listener makes it
     * only dismiss; e.g. setButtons("OK", l, null, null) shows just the left button and hides the
     * right one and the divider.
     */
    public void setButtons(String leftText, View.OnClickListener leftClickListener, String rightText, View.OnClickListener rightClickListener) {
        boolean leftButton = false;
        boolean rightButton = false;

        if (!TextUtils.isEmpty(leftText)) {
            leftButton = true;
            Button popupMsgButtonLeft = (Button) dialog.findViewById(R.id.popupMsgButtonLeft_btn);
            popupMsgButtonLeft.setText(leftText);
            popupMsgButtonLeft.setOnClickListener(new DialogLeftButtonListener(this, leftClickListener));
        }

        if (!TextUtils.isEmpty(rightText)) {
            rightButton = true;
            Button popupMsgButtonRight = (Button) dialog.findViewById(R.id.popupMsgButtonRight_btn);
            popupMsgButtonRight.setText(rightText);
            popupMsgButtonRight.setOnClickListener(new DialogRightButtonListener(this, rightClickListener));
        }
        // Visibility and enabled state are set for both buttons on every call, so a later call
        // with empty text hides a button shown earlier.
        Button dialog_buttonLeft = (Button) dialog.findViewById(R.id.popupMsgButtonLeft_btn);
        Button dialog_buttonRight = (Button) dialog.findViewById(R.id.popupMsgButtonRight_btn);
        dialog_buttonLeft.setEnabled(leftButton);
        int vis = leftButton ? View.VISIBLE : View.GONE;
        dialog_buttonLeft.setVisibility(vis);
        dialog_buttonRight.setEnabled(rightButton);
        vis = rightButton ? View.VISIBLE : View.GONE;
        dialog_buttonRight.setVisibility(vis);
        // The divider appears only when both buttons are present.
        if (leftButton && rightButton) {
            ((LinearLayout) dialog.findViewById(R.id.buttonDivider)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) dialog.findViewById(R.id.buttonDivider)).setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text hides the message view; any other text is set and shown.
     */
    public void setMessage(String msgText) {
        if (msgText == null || TextUtils.isEmpty(msgText)) {
            dialog.findViewById(R.id.popup_msg_content).setVisibility(View.GONE);
            return;
        }
        ((TextView) dialog.findViewById(R.id.popup_msg_content)).setText(msgText);
        dialog.findViewById(R.id.popup_msg_content).setVisibility(View.VISIBLE);
    }

    /**
     * Only a positive resource id shows the icon. Note the argument order, height then width:
     * setIcon(id, 24, 32) sets height to dpToPx(24) and width to dpToPx(32).
     */
    public void setIcon(int icon, int height, int width) {
        if (icon > 0) {
            ImageView popup_msg_icon = (ImageView) dialog.findViewById(R.id.popup_msg_icon);
            popup_msg_icon.setImageResource(icon);
            popup_msg_icon.getLayoutParams().width = dpToPx(width);
            popup_msg_icon.getLayoutParams().height = dpToPx(height);
            // Changing the layout params alone does not resize the view; requestLayout applies the
            // new size.
            popup_msg_icon.requestLayout();
            dialog.findViewById(R.id.popup_msg_icon).setVisibility(View.VISIBLE);
            return;
        }
        dialog.findViewById(R.id.popup_msg_icon).setVisibility(View.GONE);
    }

    /**
     * A null or empty title hides the title view.
     */
    public void setTitle(String msgTitle) {
        if (msgTitle == null || TextUtils.isEmpty(msgTitle)) {
            dialog.findViewById(R.id.popup_msg_title).setVisibility(View.GONE);
            return;
        }
        ((TextView) dialog.findViewById(R.id.popup_msg_title)).setText(msgTitle);
        dialog.findViewById(R.id.popup_msg_title).setVisibility(View.VISIBLE);
    }

    public void show() {
        AppCompatActivity parentActivity = activityRef.get();
        // If the activity was collected or is finishing, the dialog field is cleared and nothing
        // is shown.
        if (parentActivity == null || parentActivity.isFinishing()) {
            dialog = null;
        } else {
            (dialog).show();
        }
    }
}
