/*
 * Shows a dialog that says where to get the app and offers a sign-in/register button. onAttach
 * takes the host as the ShopUrlListener, which ShopUrlOkListener later calls. onCreateDialog
 * builds a window with no title bar at zero offsets. onCreateView fills the description from
 * string resources and wires the button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hp.wearable.tommy.R;

import app.model.config.WatchConfig;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class ShopUrlDialogFragment extends DialogFragment {
    public Dialog dialog;
    /**
     * Called by ShopUrlOkListener when the button is pressed; it is set in onAttach.
     */
    public ShopUrlListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement ShopUrlListener and be an AppCompatActivity. Otherwise either cast throws
        // ClassCastException.
        listener = (ShopUrlListener) context;
        AppCompatActivity host = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_url_message_dialog, container, false);
        view.findViewById(R.id.container_main).bringToFront();

        TextView shopUrlDialogDescription = view.findViewById(R.id.message_dialog_description);
        String appName = getContext().getString(R.string.app_short_name);
        String shopUrl =  getContext().getString(R.string.shop_url_app_name);
        // The shop text fills the first format argument and the short app name the second.
        String desc = getContext().getString(R.string.shop_popup_description, shopUrl, appName);
        shopUrlDialogDescription.setText(desc);
        TextView urlTextView = view.findViewById(R.id.url_link);
        // The link colour changes only for this exact brand string. brand must not be
        // null.
        if(WatchConfig.defaults.brand.equals("TitanJUXT")){
            urlTextView.setLinkTextColor(Color.parseColor("#16A085"));
        }
        // Pressing it calls the listener first and then dismisses the dialog.
        Button signInRegisterButton = view.findViewById(R.id.btnSignInRegister);
        signInRegisterButton.setOnClickListener(new ShopUrlOkListener(this));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // getArguments() must not be null here, or containsKey throws.
        Bundle bundle = getArguments();
        // The arguments are read but their values are not used.
        if (bundle.containsKey("Watch_Paired")) {
            bundle.getBoolean("Watch_Paired");
            bundle.getBoolean("News_Terms_Available");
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
        return dialog;
    }

    /**
     * The host activity implements this to react when the button is pressed.
     */
    public interface ShopUrlListener {
        void onSignIn();
    }
}
