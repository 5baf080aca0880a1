/*
 * Shows world clock information with a tappable license link and an OK button. onAttach keeps the
 * host activity for error toasts. onCreateDialog builds a window with no title bar at zero
 * offsets. onCreateView makes the whole link text clickable and wires OK to
 * WorldClockInfoOkListener, which dismisses that window.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hp.wearable.tommy.R;

import app.settings.AppUtils;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class WorldClockInfoDialogFragment extends DialogFragment {
    /**
     * Used to show the toast when no app can open the link.
     */
    public AppCompatActivity activity;
    public Dialog dialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.world_clock_info_dialog, container, false);
        view.findViewById(R.id.container_main).bringToFront();
        TextView urlTextView = (TextView) view.findViewById(R.id.url_link);
        final String cc_link = getString(R.string.world_clock_info_dialog_link);
        SpannableString ss = new SpannableString(cc_link);
        // A tap on the link opens the license page with ACTION_VIEW, in a new task.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://creativecommons.org/licenses/by/4.0/"));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With no package set, any app that handles the view intent may open it.
                in.setPackage(null);
                try {
                    startActivity(in);
                } catch (ActivityNotFoundException ex) {
                    String errMsg = getString(R.string.no_browser_configured);
                    AppUtils.showCenteredToast(activity, errMsg);
                }
            }
        };
        // The span runs from 0 to the string's length, so the whole link text reacts to taps.
        ss.setSpan(clickableSpan, 0, cc_link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        urlTextView.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        urlTextView.setMovementMethod(LinkMovementMethod.getInstance());
        Button ok = (Button) view.findViewById(R.id.btnOk);
        ok.setOnClickListener(new WorldClockInfoOkListener(this));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Kept in the field so WorldClockInfoOkListener can dismiss it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return dialog;
    }

}
