/*
 * Shows the outcome of a watch connection attempt in one of three modes taken from the fragment
 * arguments: connected, failed, or wrong model paired. onAttach takes the host activity as the
 * ConnectResultListener. onCreateView inflates the layout and wires the three buttons, then sets
 * the title, description, image and button visibility for the chosen mode. Next and retry forward
 * to the listener, and support opens a contact dialog through SupportContactClickListener.
 */
package app.pairing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.location.ResourceResolver;
import app.model.config.WatchConfig;
import app.settings.AppUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.wearable.tommy.R;

public class ConnectResultFragment extends Fragment {

    public Button supportButton;
    public Button retryButton;

    // interface
    public TextView resultTitle;
    public TextView resultDescr;
    public ImageView watchImage;
    public Button nextButton;
    /**
     * -1 marks an unknown mode, and onCreateView refuses to build the view while it stays at -1.
     */
    public int viewMode = -1;

    /**
     * The model id read from the arguments; it picks the artwork and texts and is printed in hex
     * for the wrong-model message.
     */
    public short pairedModelId = -1;

    public ConnectResultListener listener;

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onNextClicked();
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onRetryClicked();
        }
    };

    /**
     * Holds this fragment so the dialog can be built from its context and strings.
     */
    public View.OnClickListener supportClickListener = new SupportContactClickListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ConnectResultListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            listener = (ConnectResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_watch_connected_result, container, false);

        resultTitle = layout.findViewById(R.id.text_watch_connect_result);
        resultDescr = layout.findViewById(R.id.text_connect_result_descr);

        watchImage = layout.findViewById(R.id.imageview_watch);

        nextButton = layout.findViewById(R.id.next_btn);
        retryButton = layout.findViewById(R.id.failureRetry_btn);
        supportButton = layout.findViewById(R.id.customer_support_btn);

        // Listeners are set on all three buttons every time; the mode switch below only decides
        // which of them are visible.
        nextButton.setOnClickListener(nextClickListener);
        retryButton.setOnClickListener(retryClickListener);
        supportButton.setOnClickListener(supportClickListener);

        Bundle args = this.getArguments();
        if (args != null) {
            // A missing mode key leaves -1, and a missing model id reads as 0 from the Bundle.
            viewMode = args.getInt("VIEW_MODE_SUCCESS", -1);
            pairedModelId = args.getShort("paired_watch_model_id");
        }

        // Also reached when no arguments were passed at all. Values other than 0, 1 and 2 pass
        // this check but match no case, so the layout is returned as inflated.
        if (viewMode == -1) {
            throw new IllegalStateException("View mode cannot be unknown at this point");
        }

        switch (viewMode) {
            case 0: // connected
                // The model id chooses the artwork suffix and, through indexOfCode, the position
                // the resolver uses to look the drawable up in this package.
                String graphicsName = AppUtils.isLimerickOneOrTwo(pairedModelId) ? "_background" : "_background_on";
                ResourceResolver resolver = ResourceResolver.getInstance();
                int position = resolver.indexOfCode(pairedModelId);
                String packageName = getActivity().getPackageName();
                int drawableId = resolver.getDrawableId(graphicsName, position, packageName);
                if (drawableId != 0) { // Do not change image if no drawable is found
                    watchImage.setImageResource(drawableId);
                }

                resultTitle.setText(R.string.connect_success_title);
                resultDescr.setText("");

                nextButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                supportButton.setVisibility(View.GONE);
                // Hide the home/up navigation on success
                AppCompatActivity activity = (AppCompatActivity) this.getActivity();
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setHomeButtonEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(false);
                }
                break;
            case 1: // connection failed
                watchImage.setImageResource(R.drawable.ic_warning);

                resultTitle.setText(R.string.could_not_connect_title);
                resultDescr.setText(AppUtils.isLimerickOneOrTwo(pairedModelId) ? R.string.could_not_connect_limerick : R.string.could_not_connect_tralee);

                nextButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                supportButton.setVisibility(View.GONE);
                break;
            case 2: // wrong watch model paired
                WatchConfig defaultWatchConfig = WatchConfig.defaults;
                short configuredWatchModelId = defaultWatchConfig.vendorIdValue;
                watchImage.setImageResource(R.drawable.ic_warning);

                resultTitle.setText(R.string.could_not_connect_title);

                // Both ids are shown as four uppercase hex digits, so 0x00A5 becomes "00A5". The
                // paired id is masked to 16 bits first: a short of -2 becomes 65534 and prints
                // "FFFE".
                String configuredModelCode = String.format("%04X", configuredWatchModelId);
                String pairedModelCode = String.format("%04X", pairedModelId & 0xFFFF);
                resultDescr.setText((getString(R.string.could_not_connect_wrong_model, configuredModelCode, pairedModelCode)));

                nextButton.setVisibility(View.GONE);
                supportButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                break;
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the host reference taken in onAttach.
        listener = null;
    }

    public interface ConnectResultListener {
        void onRetryClicked();

        void onNextClicked();
    }
}
