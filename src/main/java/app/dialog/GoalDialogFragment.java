/*
 * Lets the user type a daily step goal in a dialog and reports it to the host activity. onAttach
 * takes the host as both the result listener and the activity used for error popups.
 * onCreateDialog reads an optional current goal from the arguments and builds the window.
 * onCreateView then shows that goal and wires the Save and Cancel listeners, which read and change
 * this fragment's public fields.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.wearable.tommy.R;

import app.model.config.WatchConfig;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class GoalDialogFragment extends DialogFragment {
    /**
     * Receives the goal from GoalSaveListener; it is set in onAttach.
     */
    public GoalSelectionListener listener;
    public AppCompatActivity host;
    public EditText goalEditText;
    /**
     * Window built in onCreateDialog; the Save and Cancel listeners cancel it directly.
     */
    public Dialog dialog;
    /**
     * GoalSaveListener creates it on first use, on the main looper, to post error popups.
     */
    public Handler handler;
    /**
     * Starts at the configured default, can be replaced from the arguments, and is reported again
     * when a typed value is out of range.
     */
    public int goal = WatchConfig.defaults.dailyGoalValue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement GoalSelectionListener and be an AppCompatActivity, or these casts throw
        // ClassCastException.
        listener = (GoalSelectionListener) context;
        host = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goal_tracker_message_dialog, container, false);
        view.findViewById(R.id.container_main).bringToFront();
        goalEditText = (EditText) view.findViewById(R.id.edit_text_goal_step);
        // onCreateDialog runs before onCreateView, so the field shows the goal taken from the
        // arguments, if there was one.
        goalEditText.setText(Long.toString(goal), TextView.BufferType.EDITABLE);
        Button save = (Button) view.findViewById(R.id.btnSave);
        save.setOnClickListener(new GoalSaveListener(this));
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new GoalCancelListener(this));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not be null here; without a "Current_Goal" key the default goal
        // stays.
        if (bundle.containsKey("Current_Goal")) {
            int goal = bundle.getInt("Current_Goal");
            this.goal = goal;
        }
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero offsets leave the window where its gravity places it.
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        // Asks for the soft keyboard to open with the window, so the goal can be typed straight
        // away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    public interface GoalSelectionListener {
        void onGoalSelected(int i);
    }
}
